/*
 * Adapts a list of navigation menus to two row layouts: a menu with a null category is a head row
 * of type 0, any other is a navigation item of type 1. getView inflates the layout for the row's
 * type only when no view is recycled, caches the title TextView in a ViewHolder tag, and on every
 * bind sets the title text and the selected or normal style from isSelected.
 */
package com.tormevex.video.index;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.video.NavigationMenu;
import com.tormevex.video.R;

import java.util.List;

public class TypeNavigationAdapter<T> extends ArrayAdapter<NavigationMenu> {
    List<NavigationMenu> items ;
    public TypeNavigationAdapter(Context context, List<NavigationMenu> items) {
        // The superclass shows the items list itself, so the menus added to it are the rows.
        super(context, 0, items);
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        NavigationMenu data = getItem(position);
        if (data.getCategory() == null)
            return 0;
        else
            return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = null;

        if (getItemViewType(position) == 0) {
            convertView = layoutInflater.inflate(R.layout.video_listen_category_item_head,
                    parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.video_navigation_item,
                    parent, false);
        }

        return  convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);

            TypeNavigationAdapter<T>.ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }
        }

        NavigationMenu data = getItem(position);

        if (convertView != null) {
            TypeNavigationAdapter<T>.ViewHolder holder = (TypeNavigationAdapter<T>.ViewHolder) convertView.getTag();
            String title = data.getCategory();

            // A layout without R.id.title gets a holder whose title is null, and then nothing is
            // bound.
            if (holder.title != null) {
                // An empty but non-null category still uses the item layout, and INVISIBLE hides
                // the text while keeping its space.
                if (!TextUtils.isEmpty(title)) {
                    holder.title.setText(title);
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.INVISIBLE);
                }
                // Both branches set background and color, since a recycled view keeps the style of
                // the last menu bound to it.
                if (data.isSelected) {
                    holder.title.setBackgroundResource(R.drawable.video_navigation_pressed);
                    holder.title.setTextColor(Color.WHITE);
                } else {
                    holder.title.setBackgroundResource(R.drawable.video_navigation_btn);
                    holder.title.setTextColor(0xff808080);
                }
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView title;
    }
}
