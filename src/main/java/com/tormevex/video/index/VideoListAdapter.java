/*
 * Binds articles to rows showing a title, a play-count subtitle and an image, over the list the
 * caller passes in. updateTailNews appends, addNews prepends and clear empties that same list, and
 * every row uses one layout and one view type.
 */
package com.tormevex.video.index;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.video.R;

import java.util.List;

public class VideoListAdapter extends ArrayAdapter<BaikeActicle> {
    List<BaikeActicle> items;


    public String keyword;

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public VideoListAdapter(Context context, List<BaikeActicle> items) {
        // The base ArrayAdapter shows items itself, the list updateTailNews, addNews and clear change.
        super(context, 0, items);
        this.items = items;

    }

    /**
     * Holds the row's child views in the view's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {

        TextView title;
        TextView subtitle;
        ImageView mainimage;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(this.getContext());
        View convertView = li.inflate(R.layout.video_bycategory_row, parent, false);

        return convertView;
    }

    /**
     * Appends at the end, and notifies even when the argument is null.
     */
    public void updateTailNews(List<BaikeActicle> newses) {
        if (newses != null)
            items.addAll(newses);
        this.notifyDataSetChanged();
    }

    /**
     * Inserts at the head in the given order; a null argument changes nothing and sends no
     * notification.
     */
    public void addNews(List<BaikeActicle> newses) {
        if (newses != null) {
            items.addAll(0, newses);
            this.notifyDataSetChanged();
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Only a freshly inflated row gets a new holder; a recycled row already carries one in its
        // tag.
        if (convertView == null) {
            convertView = createView(position, parent);
            holder = new ViewHolder();
            if (convertView != null) {

                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                convertView.setTag(holder);
            }
        }
        BaikeActicle news = this.getItem(position);
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            String title = news.getTitle();
            if (holder.title != null) {
                holder.title.setText(title);
            }
            if (holder.subtitle != null) {
                // The view count is followed by a "plays" suffix, so a count of 120 shows
                // "120次播放".
                holder.subtitle.setText(news.getViewNum() + "次播放");
            }
            if (holder.mainimage != null) {
                // Empty image URLs clear the image, so a recycled row does not keep the image it
                // showed before.
                if (!TextUtils.isEmpty(news.getImgUrl()))
                    ImageManager.bindImage(holder.mainimage, news.getImgUrl());
                else
                    holder.mainimage.setImageDrawable(null);
            }

        }
        return convertView;
    }

    @Override
    public void clear() {
        items.clear();
    }


}
