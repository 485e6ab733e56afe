package com.tormevex.read;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The days of the reading history, one date (yyyy-MM-dd) a row, backed by the caller's list.
 * A position outside the list (the header's) gives null.
 */
public class HistoryReadIndexListAdapter extends ArrayAdapter<String> {

    public HistoryReadIndexListAdapter(Context context, List<String> days) {
        // ArrayAdapter keeps the caller's list itself, so later changes show after
        // notifyDataSetChanged.
        super(context, R.layout.read_history_row, R.id.title, days);
    }

    @Override
    public String getItem(int position) {
        // A header shifts ListView positions. Out-of-range positions return null here instead of
        // throwing.
        return position >= 0 && position < getCount() ? super.getItem(position) : null;
    }
}
