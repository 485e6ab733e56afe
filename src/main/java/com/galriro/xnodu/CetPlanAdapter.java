/*
 * Feeds a list of read articles to a list view, one row per article, showing its title.
 */
package com.galriro.xnodu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.ebase.data.ReadActicle;

import java.util.List;

/**
 * Rows of the study page (CetPlanFragment): the titles of read articles.
 */
public class CetPlanAdapter extends ArrayAdapter<ReadActicle> {

	public CetPlanAdapter(Context context, List<ReadActicle> items) {
		// Resource id 0 is passed because getView inflates its own row layout instead of using
		// ArrayAdapter's default row.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; a new one is inflated only when the list has none to give, and
		// parent supplies only its layout params.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cet_plan_row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(getItem(position).getTitle());
		return convertView;
	}
}
