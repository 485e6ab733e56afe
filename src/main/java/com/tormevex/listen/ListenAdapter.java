/*
 * Adapts a list of ListenMenu entries for a list view, showing entries without a category as
 * header rows and the rest as file rows, each from its own layout. The adapter keeps and changes
 * the list object passed in, not ArrayAdapter's own storage, so getCount, getItem, addAll and
 * clear all work on that caller-owned list. getItemViewType and createView make the same category
 * test, so recycled rows come from the matching layout, and getView fills whichever text and image
 * views that layout contains.
 */
package com.tormevex.listen;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ListenMenu;

import java.util.List;

public class ListenAdapter<T> extends ArrayAdapter<ListenMenu> {

    private List<ListenMenu> items;

    public ListenAdapter(Context context, List<ListenMenu> items) {
        // Resource id 0 and no initial objects go to ArrayAdapter because every row is inflated by
        // createView and counted from items.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenMenu getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    public View createView(int position, ViewGroup parent) {
        ListenMenu lm = items.get(position);
        View convertView = null;
        if (lm.getCategory() == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.listen_head_row, parent, false);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.listen_file_simple_row, parent, false);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives 0 for header rows and 1 for file rows, matching the layouts createView picks and
        // within getViewTypeCount's range of 2; -1 marks an out-of-range position.
        int index = -1;
        if (position >= 0 && position < getCount()) {
            ListenMenu lm = items.get(position);
            index = 1;
            if (lm.getCategory() == null) {
                index = 0;
            }
        }
        return index;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void addAll(List<ListenMenu> lms) {
        // Replaces rather than appends: the list is emptied before lms is copied in, and then the
        // view is refreshed.
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListenMenu news = this.getItem(position);
        ViewHolder holder = null;
        // Views are looked up once per inflated row and kept as its ViewHolder tag; an id absent
        // from a layout leaves that field null, and later sets skip it.
        if (convertView == null) {
            convertView = createView(position, parent);
            holder = new ViewHolder();
            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
                convertView.setTag(holder);
            }
        }
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            if (holder.subtitle != null) {
                // With getNum returning 12, the subtitle shows "共12篇" and numText shows "12 篇".
                holder.subtitle.setText("共" + news.getNum() + "篇");
            }
            if (holder.title != null) {
                holder.title.setText(news.getMenuName());
            }
            if (holder.dateText != null) {
                holder.dateText.setText(TimeUtil.getDateMD(news.getCreateTime()));
            }
            if (holder.numText != null) {
                holder.numText.setText(news.getNum() + " 篇");
            }
            // With an empty image URL, a recycled row's image is cleared.
            if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindCircleImageCenterCrop(holder.mainimage, news.getImgUrl(), DensityUtil.dip2px(getContext(), 4f), 1.43f);
            } else if (holder.mainimage != null) {
                holder.mainimage.setImageDrawable(null);
            }
        }

        return convertView;

    }

    
    
    @Override
	public void clear() {
		// Only the backing list is emptied; no change notification is sent, so the view refreshes
		// only once notifyDataSetChanged is called.
		items.clear();
	}



	class ViewHolder {
        ImageView mainimage;
        TextView title;
        TextView subtitle;
        TextView dateText;
        TextView numText;

        ImageView readedIcon;
        View topSeparator;
    }

}
