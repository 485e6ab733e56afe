/*
 * Binds search results to rows showing a title, a duration text, a type name and a rounded image.
 * Like the category adapter, it keeps the caller's list and overrides getCount and getItem to read
 * it, leaving ArrayAdapter's own storage unused. Its addAll replaces the list rather than
 * appending, and getItem returns null for any position outside the list.
 */
package com.tormevex.listen;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETApplication;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class QueryListenAdapter extends ArrayAdapter<ListenActicle> {

    private List<ListenActicle> items;

    public QueryListenAdapter(Context context, List<ListenActicle> items) {
        // Layout id 0 is passed because createView inflates each row itself.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenActicle getItem(int position) {
        // Out-of-range positions yield null instead of throwing.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    public void addAll(List<ListenActicle> lms) {
        // Clears first, so addAll swaps in a whole new result set, and an empty list empties the
        // view.
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflating with the parent but attachToRoot false gives the row its layout params without
        // adding it to the list yet.
        View convertView = layoutInflater.inflate(R.layout.listen_query_listen_row, parent, false);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= 0 && position < getCount() ? 1 : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListenActicle news = (ListenActicle) getItem(position);
        if (convertView == null) {
            convertView = createView(position, parent);

            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);

                // The app font is applied once when a row is inflated; recycled rows keep it, so
                // nothing needs to be reset when binding.
                Typeface typeFace = ETApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null)
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);

                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.title != null) {
                holder.title.setText(news.getTitle());
            }

            if (holder.subtitle != null) {
                // The article's mp3 duration value is formatted by TimeUtil for the subtitle.
                holder.subtitle.setText(TimeUtil.getTimestr(news.getMp3TimeComsume()));
            }

            if (holder.category != null) {
                holder.category.setText(news.getTypeName());
            }

            // With no image URL, the picture is cleared, so a recycled row does not keep the
            // picture from the last article it showed.
            if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
                // The corner radius is 4 dp converted to pixels for the screen density, for
                // example 8 px at density 2.
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), DensityUtil.dip2px(getContext(), 4.0F));
            } else if (holder.mainimage != null) {
                holder.mainimage.setImageDrawable(null);
            }
        }
        return convertView;
    }

    /**
     * Holds a row's views found at inflation and is stored as the view tag, so binding a recycled
     * row skips findViewById.
     */
    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView numText;
        TextView category;

        View topSeparator;
        ImageView mainimage;

        ImageView downloadBtn;
        ImageView readedIcon;
        TextView dateText;
        TextView downloadProgress;
    }
}
