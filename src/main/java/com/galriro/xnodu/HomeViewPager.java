package com.galriro.xnodu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the home screen's two tabs (layout tabhome).
 */
public class HomeViewPager extends ViewPager {

	public HomeViewPager(Context context) {
		super(context);
	}

	/**
	 * This constructor is the one used when the pager is inflated from XML.
	 */
	public HomeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
