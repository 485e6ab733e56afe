/*
 * Adapts a caller-owned list of FollowRead items to a ListView, labeling each row only by its
 * position as "句子1", "句子2" and so on. addAll replaces the list contents and redraws. Rows reuse
 * the course_item_row layout, keeping the title view in a ViewHolder stored as the view's tag.
 */
package com.galriro.xnodu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.readfollow.FollowRead;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseListenLineAdapter extends ArrayAdapter<FollowRead> {

    Map<String, String> categoryLabelMap = new HashMap<String, String>();

    private List<FollowRead> items;

    public CourseListenLineAdapter(Context context, List<FollowRead> items) {
        // Resource 0 is passed because getView inflates its own row layout; the count and items
        // come from the list given here.
        super(context, 0);
        this.items = items;

        categoryLabelMap.put("listen", "我的听力");
        categoryLabelMap.put("baike", "我的百科");
        categoryLabelMap.put("read", "我的阅读");
        categoryLabelMap.put("radio", "我的电台");
        categoryLabelMap.put("book", "我的图书");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FollowRead getItem(int position) {
        // Returns null for positions outside the list instead of throwing.
        if (position >= 0 && position < getCount()) return items.get(position);
        return null;
    }

    public void addAll(List<FollowRead> lms) {
        // Clears before adding, so the list shows exactly lms; passing the items list itself would
        // empty it.
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        return layoutInflater.inflate(R.layout.course_item_row, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItem(position);
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }
        }
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.title != null) {
                // The label depends on position alone: position 0 shows "句子1" and position 4 shows
                // "句子5".
                holder.title.setText("句子"+(position+1));
            }
           
        }

        return convertView;
    }

    class ViewHolder {
        TextView title;
    }
}
