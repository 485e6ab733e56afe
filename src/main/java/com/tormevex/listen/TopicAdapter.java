/*
 * Adapter that shows Topic items as rows inflated from listen_radio_topic_row. getView inflates a
 * row only when no recycled view is passed and caches the child views in a ViewHolder stored as
 * the view's tag. It then fills the title with a leading # and loads the topic image through
 * ImageManager.
 */
package com.tormevex.listen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;

import java.util.List;

public class TopicAdapter<T> extends ArrayAdapter<Topic> {
    List<Topic> items;

    public TopicAdapter(Context context, List<Topic> objects) {
        // The list is handed to the superclass, so getItem and getCount read items.
        super(context, 0, objects);
        this.items = objects;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.listen_radio_topic_row, parent, false);
        return convertView;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View view = convertView;
        // A recycled convertView already carries its ViewHolder tag, so inflation and child
        // lookups happen only for new rows.
        if (view == null) {
            view = createView(position, parent);

            ViewHolder holder = new ViewHolder();
            if (view != null) {
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.mainimage = (ImageView) view.findViewById(R.id.mainimage);
                holder.bgPanel =  view.findViewById(R.id.bgpanel);
                view.setTag(holder);
            }
        }

        Topic lci = getItem(position);
        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();

            String s = lci.getTitle();
            // The title gets a # prefix, so a topic titled music displays as #music.
            holder.title.setText("#"+s);
            // The layout may lack a mainimage view, so the image is guarded; title has no guard
            // and must exist in the row layout.
            if (holder.mainimage != null) {
                ImageManager.bindImage(holder.mainimage, lci.getImgUrl());
            }
        }

        return view;
    }


    class ViewHolder {
        TextView title;
        ImageView mainimage;
        View bgPanel;

        TextView label1;
        TextView label2;
    }
}
