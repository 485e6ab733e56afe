/*
 * Binds the grouped category list to grid cells, using one layout for entries whose category is
 * null and another for the rest. It reads the caller's list directly instead of ArrayAdapter's own
 * storage, so the owner changes that list and then calls notifyDataSetChanged. Tapping a title
 * opens the category screen, but only for entries that carry a category.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.ebase.data.ListenCategoryItem;

import java.util.List;

public class NewListenCategoryAdapter<T> extends ArrayAdapter<ListenCategoryItem> {
    List<ListenCategoryItem> items;

    /**
     * The base adapter gets layout id 0 and no data; getCount and getItem are overridden to read
     * the shared list.
     */
    public NewListenCategoryAdapter(Context context, List<ListenCategoryItem> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenCategoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        ListenCategoryItem data = getItem(position);
        // Two view types make the grid hand a recycled view back only to a row of the same kind,
        // since each kind has its own layout.
        return data.getCategory() == null ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView;

        if (getItemViewType(position) == 0) {
            convertView = layoutInflater.inflate(R.layout.listen_category_item_head, parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.listen_category_item, parent, false);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);

            // The holder caches the title view once per inflated cell and is stored on the view
            // tag for reuse.
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);

                convertView.setTag(holder);
            }
        }

        final ListenCategoryItem data = getItem(position);

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            final String title = data.getTitle();

            // An empty title hides the text but keeps its space, and the click listener is removed
            // so a recycled cell does not open a stale category.
            if (holder.title != null) {
                if (!TextUtils.isEmpty(title)) {
                    holder.title.setText(title);
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String title = data.getTitle();
                            // The item is read again at click time; an entry without a category
                            // does nothing.
                            if (!TextUtils.isEmpty(data.getCategory())) {
                                ListenForwardHelper.toListenCategoryActivity((Activity) getContext(),title);
                            }
                        }
                    });
                } else {
                    holder.title.setVisibility(View.INVISIBLE);
                    holder.title.setOnClickListener(null);
                }
            }

        }
        return convertView;
    }

    class ViewHolder {
        TextView title;
    }


}
