/*
 * Fills a grid of loaded items, each row showing a title and a school icon whose colour follows
 * the item's learn flag. Rows are inflated once, and their child views are kept in an
 * AdapterHolder in the view tag for reuse. Taps on the icon and on the surrounding study_layout
 * are passed to the parent GridView's performItemClick with the row position. The grid's
 * OnItemClickListener receives them and can tell the two apart by the view it is given.
 */
package com.talvenix.englishlock.elClasses.DictionarySettings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvenix.englishlock.R;

import java.util.ArrayList;

public class elLoadsAdapter extends ArrayAdapter<elItemsForLoads> {

    /**
     * Reassigned on each getView call, so it holds the holder of the last bound row.
     */
    public AdapterHolder holder = null;
    private Context context;
    private int myLayout;
    ArrayList<elItemsForLoads> items = null;
    /**
     * Static and shared by all instances; it is set to the position of the latest getView call,
     * not of any tapped row.
     */
    public static int btnPos;

    public elLoadsAdapter(Context context, int resource, ArrayList<elItemsForLoads> objects) {
        super(context, resource, objects);
        this.context = context;
        this.myLayout = resource;
        this.items = objects;
    }

    public class AdapterHolder {
        public TextView name;
        public ImageView studyImg;
        public LinearLayout cats_layout;
        public RelativeLayout study_layout;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        btnPos = position;

        if (view == null) {
            // The cast needs an Activity context, otherwise it throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(myLayout, parent, false);

            holder = new AdapterHolder();

            holder.name = (TextView) view.findViewById(R.id.name);
            holder.studyImg = (ImageView) view.findViewById(R.id.school);

            holder.cats_layout = (LinearLayout) view.findViewById(R.id.cats_layout);
            holder.study_layout = (RelativeLayout) view.findViewById(R.id.study_layout);

            view.setTag(holder);

        } else {
            holder = (AdapterHolder) view.getTag();

        }

        // Forward clicks on the row's views to the grid's item click listener
        holder.studyImg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((GridView) parent).performItemClick(v, position, 0);
            }
        });

        holder.study_layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((GridView) parent).performItemClick(v, position, 0);
            }
        });


        // The font applies only when the inflated root is itself a TextView, and it is loaded from
        // assets again on every such call.
        if (view instanceof TextView) {
            Typeface tp = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.RobotoThin));
            ((TextView) view).setTypeface(tp);
        }

        elItemsForLoads item = items.get(position);
        holder.name.setText(""+item.title);
        holder.name.setSelected(true);

        // Both branches set an icon, so a recycled row never keeps the previous item's icon.
        if(item.learn){
            holder.studyImg.setImageResource(R.drawable.ic_school_blue_24dp);
        }else{

            holder.studyImg.setImageResource(R.drawable.ic_school_white_24dp);
        }

        return view;
    }
}
