package com.galriro.xnodu;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The marker of the study charts (ChatUtils): shows the count of the point touched.
 */
public class MyMarkerView extends MarkerView {

	private TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		// The layout given must hold a TextView with id tvContent, or refreshContent fails.
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// The value is cut to a whole number, so 3.9 shows as 3.
		tvContent.setText(String.valueOf((int) e.getVal()));
	}
}
