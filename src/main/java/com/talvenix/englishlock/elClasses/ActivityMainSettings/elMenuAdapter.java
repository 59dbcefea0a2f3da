/*
 * Binds an array of icon-and-title items to the rows of a list widget, inflating the given row
 * layout only when no recycled view is offered. A static holder caches each row's imgIcon and
 * txtTitle views in the view tag, so recycled rows skip the findViewById lookups. getView then
 * copies the item at the requested position into those cached views.
 */
package com.talvenix.englishlock.elClasses.ActivityMainSettings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvenix.englishlock.R;

public class elMenuAdapter extends ArrayAdapter<elItemsForAdapter> {

    private Context context;
    private int myLayout;

    /**
     * The same array is passed to the superclass, and getView indexes it directly, so position
     * must be below its length.
     */
    elItemsForAdapter[] items = null;

    public elMenuAdapter(Context context, int resource, elItemsForAdapter[] objects) {
        super(context, resource, objects);
        this.context = context;
        this.myLayout = resource;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            AdapterHolder holder;

            if (view == null) {
                // The cast requires the adapter to be built with an Activity context; any other
                // Context throws ClassCastException here.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(myLayout, parent, false);

                holder = new AdapterHolder();
                holder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);

                view.setTag(holder);

            } else {
                holder = (AdapterHolder) view.getTag();
            }
            if (view instanceof TextView) {
                Typeface tp = Typeface.DEFAULT_BOLD;

                ((TextView) view).setTypeface(tp);
                ((TextView) view).setTextSize(1000);
                ((TextView) view).setText("fgdfg");

            }
            elItemsForAdapter item = items[position];
            holder.txtTitle.setText(item.title);
            holder.imgIcon.setImageResource(item.img);

        return view;
    }

    static class AdapterHolder {
        ImageView imgIcon;
        TextView txtTitle;
    }

}
