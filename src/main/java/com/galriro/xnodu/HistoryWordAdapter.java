/*
 * Shows a list of word-book entries, one per row. Each row holds the word, four spaces and its
 * meaning, with the word drawn larger and darker than the meaning. getView inflates a row once and
 * caches its title view in a ViewHolder tag. It then builds the text and hands it to populate,
 * which applies the size and color spans.
 */
package com.galriro.xnodu;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;
import com.tormevex.rwordbook.WordBook;

import java.util.List;

public class HistoryWordAdapter<T> extends ArrayAdapter<WordBook> {
	private List<WordBook> items = null;

	public HistoryWordAdapter(Context context, List<WordBook> items) {
		// Passes 0 as the layout resource because createView inflates the rows; the list lives in
		// items, so getCount and getItem read only that field.
		super(context, 0);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public WordBook getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	class ViewHolder {
		TextView title;
	}

	public View createView(int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(getContext()).inflate(
				R.layout.cetbest_ebook_book_query_hotword_row, parent, false);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(position, parent);

			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);
			}
		}
		WordBook data = getItem(position);
		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			String title = new StringBuilder(String.valueOf(data.getWord())).append("    ")
					.append(data.getMeans()).toString();
			// The split point is the word's length. For word "abc" and meaning "x" the title is
			// "abc    x", so 0–3 gets dark 16dp text and 3–8 gets grey 12dp text.
			populate(holder.title, title, data.getWord().length(), title.length());
		}
		return convertView;
	}

	public static void populate(TextView textView, String title, int start, int end) {
		// An empty title leaves the view's previous text in place, which shows on a recycled row.
		if (title != null && !TextUtils.isEmpty(title)) {
			Spannable span = new SpannableString(title);
			span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(textView.getContext(), 16)), 0,
					start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(0xff191919), 0, start,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(0xff999999), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(textView.getContext(), 12)),
					start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(span);
		}
	}
}
