package com.galriro.xnodu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the home screen: one fragment per tab, in the order given.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks here only when it holds no fragment for a position; position
		// stays below getCount.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
