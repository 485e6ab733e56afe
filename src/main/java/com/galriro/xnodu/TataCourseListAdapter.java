/*
 * Adapts a caller-owned list of TataActicle rows for a ListView. The list is not copied into
 * ArrayAdapter's own storage; getCount, getItem and clear are redirected to it. Rows use one view
 * type. getView inflates course_menu_row on demand, caches its child views in a ViewHolder tag,
 * and fills type name, title, course count and image. updateTailNews and addNews grow the list at
 * its end or its front.
 */
package com.galriro.xnodu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.TataActicle;

import java.util.List;

public class TataCourseListAdapter extends ArrayAdapter<TataActicle> {

    public String keyword;
    /**
     * The same List instance the constructor received. Changes the caller makes to it appear in
     * the rows after notifyDataSetChanged.
     */
    List<TataActicle> items;

    public TataCourseListAdapter(Context context, List<TataActicle> items) {
        // No objects are passed to ArrayAdapter, so its internal array stays empty and the
        // overrides below are what the list view actually sees.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Having a single view type means every recycled convertView came from createView and
        // carries a ViewHolder tag.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public TataActicle getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public View createView(int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.course_menu_row, parent, false);
        return convertView;
    }

    class ViewHolder {
        TextView author;
        TextView title;
        TextView subtitle;
        ImageView mainimage;

        ImageView saveBtn;
    }


    /**
     * Appends at the end. It notifies even when newses is null, which just redraws the current
     * rows.
     */
    public void updateTailNews(List<TataActicle> newses) {
        if (newses != null) {
            items.addAll(newses);
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts at the front in the given order, for example [A, B] plus [C] gives [C, A, B]. It
     * notifies only when something was added.
     */
    public void addNews(List<TataActicle> newses) {
        if (newses != null) {
            items.addAll(0, newses);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.author = (TextView) convertView.findViewById(R.id.author);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.saveBtn = (ImageView) convertView.findViewById(R.id.saveBtn);

                convertView.setTag(holder);
            }
        }

        final TataActicle tataActicle = items.get(position);

        if (convertView != null) {

            ViewHolder holder = (ViewHolder) convertView.getTag();
            String title = tataActicle.getTitle();
            // Each view is null-checked because findViewById returns null when the inflated layout
            // lacks that id.
            if (holder.author != null) {
                String type = "";
                // A null or empty type name is shown as an empty string.
                if (!TextUtils.isEmpty(tataActicle.getTypeName())){
                    type = tataActicle.getTypeName();
                }
                holder.author.setText(type);
            }
            if (holder.title != null) {
                holder.title.setText(title);
            }

            if (holder.subtitle != null) {
                // A course count of 12 shows as "12个课程".
                holder.subtitle.setText(tataActicle.getNum() +"个课程");
            }
            if (holder.mainimage != null) {
                ImageManager.bindImage(holder.mainimage, tataActicle.getImgUrl());
            }
        }

        return convertView;
    }

    /**
     * Empties the shared list without calling super or notifying, so callers must call
     * notifyDataSetChanged themselves, as clearData in the fragment does.
     */
    @Override
    public void clear() {
        items.clear();
    }
}
