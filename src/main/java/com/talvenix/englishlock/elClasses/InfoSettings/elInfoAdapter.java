/*
 * Turns a list of elItemsForInfo into grid cells, each showing English and Russian text and a
 * study icon whose colour follows the item's dontShow flag. Views are recycled through an
 * AdapterHolder kept in the cell's tag, so findViewById runs only when a cell is first inflated.
 * Tapping the icon is passed to the enclosing GridView as an item click, so the grid's own
 * listener handles icon taps and cell taps alike.
 */
package com.talvenix.englishlock.elClasses.InfoSettings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvenix.englishlock.R;

import java.util.ArrayList;

public class elInfoAdapter extends ArrayAdapter<elItemsForInfo> {
    private Context context;
    private int myLayout;

    ArrayList<elItemsForInfo> items = null;

    public elInfoAdapter(Context context, int textViewResourceId, ArrayList<elItemsForInfo> array) {
        super(context, textViewResourceId, array);

        this.context = context;
        this.myLayout = textViewResourceId;
        this.items = array;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        AdapterHolder holder;
        if (convertView == null) {
            // The cast needs the adapter to be built with an Activity context; any other Context
            // throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(myLayout, parent, false);

            holder = new AdapterHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.studyImg);
            holder.enTV = (TextView) convertView.findViewById(R.id.enTV);
            holder.ruTV = (TextView) convertView.findViewById(R.id.ruTV);
            convertView.setTag(holder);
        } else {
            holder = (AdapterHolder) convertView.getTag();
        }

        if (convertView instanceof TextView){
            ((TextView) convertView).setTypeface(Typeface.DEFAULT_BOLD);
            ((TextView) convertView).setTextSize(1000);
            ((TextView) convertView).setText("fgdfg");
        }
        elItemsForInfo item = items.get(position);

        holder.enTV.setText(item.enTV);
        holder.ruTV.setText(item.ruTV);
        holder.img.setImageResource(item.img);
        // This branch sets the image after item.img, so the white or blue icon is what the cell
        // ends up showing.
        if (items.get(position).dontShow){
            holder.img.setImageResource(R.drawable.ic_school_white_24dp);
        }
        else{
            holder.img.setImageResource(R.drawable.ic_school_blue_24dp);
        }

        // The parent must be a GridView. A fresh listener is set on every bind, so position is the
        // row the recycled cell holds now; the item id is passed as 0.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view,position,0);
                System.out.println("Сообщение вызывается внутри адаптера");
            }
        });
        System.out.println("Обновление " + position);
        return convertView;
    }

    /**
     * Caches a cell's child views; one instance lives in the tag of each inflated cell.
     */
    static class AdapterHolder{
        ImageView img;
        TextView enTV;
        TextView ruTV;
    }
}
