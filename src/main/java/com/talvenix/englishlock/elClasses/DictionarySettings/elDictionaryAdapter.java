/*
 * Feeds a grid of dictionary packs, each row showing a pack's name, download count and word count.
 * Row views are inflated once, and their child views are cached in an AdapterHolder stored in the
 * view tag. Taps on the setup1 image and on the name are passed to the parent GridView's
 * performItemClick with the row position, so one OnItemClickListener on the grid handles both.
 * Each position is also looked up in elDict.catArray, which must be at least as long as this
 * adapter's list.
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
import android.widget.TextView;

import com.talvenix.englishlock.R;
import com.talvenix.englishlock.elPrefActivities.elDict;

import java.util.ArrayList;

public class elDictionaryAdapter extends ArrayAdapter<elItemsForAdapter>{

    /**
     * Overwritten on every getView call, so it refers to the holder of the last row bound rather
     * than to any particular row.
     */
    public AdapterHolder holder = null;
    private Context context;
    private int myLayout;
    ArrayList<elItemsForAdapter> items = null;
    /**
     * Static, so shared by all instances; it holds the position of the most recent getView call,
     * which need not be the row the user tapped.
     */
    public static int btnPos;

    public elDictionaryAdapter(Context context, int resource, ArrayList<elItemsForAdapter> objects) {
        super(context, resource, objects);
        this.context = context;
        this.myLayout = resource;
        this.items = objects;
    }

    public class AdapterHolder {
        public TextView name;
        public TextView downloads;
        public TextView price;
        public TextView words;
        public TextView info;
        public ImageView setup1;
        public LinearLayout cats_layout;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        btnPos = position;

        if (view == null) {
            // Needs an Activity context; the cast throws ClassCastException otherwise.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(myLayout, parent, false);

            holder = new AdapterHolder();

            holder.name = (TextView) view.findViewById(R.id.name);
            holder.downloads = (TextView) view.findViewById(R.id.downloads);
            holder.words = (TextView) view.findViewById(R.id.words);
            holder.setup1 = (ImageView) view.findViewById(R.id.setup1);
            holder.cats_layout = (LinearLayout) view.findViewById(R.id.cats_layout);

            view.setTag(holder);

        } else {
            holder = (AdapterHolder) view.getTag();

        }

        // Forward clicks on the row's views to the grid's item click listener
        holder.setup1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((GridView) parent).performItemClick(v, position, 0);
            }
        });

        holder.name.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((GridView) parent).performItemClick(v, position, 0);
            }
        });

        if (view instanceof TextView) {
            Typeface tp = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.RobotoThin));
            ((TextView) view).setTypeface(tp);
        }

        elItemsForAdapter item = items.get(position);
        // String concatenation shows a null name as the text null instead of throwing.
        holder.name.setText(""+item.name);
        holder.downloads.setText(""+item.downloads);
        holder.words.setText(""+item.wordsCount);
        holder.name.setSelected(true);

        // Reads elDict.catArray at the same position, so that list must hold at least position+1
        // entries or get throws IndexOutOfBoundsException.
        if(!(item.id == elDict.catArray.get(position).id && elDict.catArray.get(position).install == true)){

            System.out.println("Проверка на установленные пакеты: " + item.install + " " + position);
        }else{
            System.out.println("Проверка на установленные пакеты: " + item.install + " " + position);
        }

        return view;
    }
}
