package com.tormevex.readfollow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.base.util.EToolUtils;

import java.util.List;

/**
 * Rows of the user's saved follow-reads: the sentence and where it comes from. Backed by the
 * caller's list, so addAll, addAllAtHead and clear change that list.
 */
public class FollowReadIndexAdapter extends ArrayAdapter<FollowRead> {
    private List<FollowRead> items;

    public FollowReadIndexAdapter(Context context, List<FollowRead> items) {
        // The resource id is 0 because getView inflates its own row layout.
        super(context, 0, items);
        this.items = items;
    }

    public void addAllAtHead(List<FollowRead> frs) {
        // Inserts at index 0 of the same list the adapter shows, so new entries appear first. The
        // caller's list changes too.
        items.addAll(0, frs);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.followread_index_row, parent, false);
        }
        // Rows are reused, so both text views are set on every bind.
        FollowRead fr = getItem(position);
        ((TextView) convertView.findViewById(R.id.content)).setText(fr.getContent());
        ((TextView) convertView.findViewById(R.id.source)).setText("来源：" + EToolUtils.getTypeLabel(fr.getSource()) + "  " + fr.getFromTitle());
        return convertView;
    }
}
