/*
 * Adapter that shows Topic items as rows from listen_radio_new_topic_row, reusing recycled rows
 * through a ViewHolder kept in the view's tag. Each row shows the title as given, with no #
 * prefix, and binds the topic image through ImageManager.bindCircleImage with 2dp converted to
 * pixels.
 */
package com.tormevex.listen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;

import java.util.List;

public class TopicNewAdapter<T> extends ArrayAdapter<Topic> {
    List<Topic> items;

    public TopicNewAdapter(Context context, List<Topic> objects) {
        // The list is handed to the superclass, so getItem and getCount read items.
        super(context, 0, objects);
        this.items = objects;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.listen_radio_new_topic_row, parent, false);
        return convertView;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View view = convertView;
        // Only a fresh row needs inflating and child lookups; a recycled row keeps the holder set
        // in its tag.
        if (view == null) {
            view = createView(position, parent);

            ViewHolder holder = new ViewHolder();
            if (view != null) {
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.mainimage = (ImageView) view.findViewById(R.id.mainimage);
                view.setTag(holder);
            }
        }

        Topic lci = getItem(position);
        if (view != null) {
            // The holder is read from the tag set when the row was first inflated, so every view
            // passed back in must have been created by this adapter.
            ViewHolder holder = (ViewHolder) view.getTag();

            String s = lci.getTitle();
            holder.title.setText(s);
            // Image binding is skipped when the row layout has no mainimage view, while the title
            // is set without a check.
            if (holder.mainimage != null) {
                ImageManager.bindCircleImage(holder.mainimage, lci.getImgUrl(),DensityUtil.dip2px(getContext(),2));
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
