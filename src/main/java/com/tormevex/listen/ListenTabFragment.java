/*
 * Hosts a two-page ViewPager of ListenCategoryFragment pages under a tab strip, plus two header
 * text views that act as a second, segmented tab control. onCreateView builds the pager and
 * adapter, wires the strip and the header clicks, then restyles the strip. Page selections from
 * the strip update currentTab and repaint the header through selectTab. The fragment registers
 * with EventBus while building its view and unregisters when that view is destroyed.
 */
package com.tormevex.listen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.base.view.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ListenTabFragment extends Fragment {

	private ViewPager contentPager;
	private TabPagerAdapter adapter;
	/**
	 * Set to the adapter's cached fragment for each selected page, starting with page 0.
	 */
	private Fragment currentTab;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.listentab, container, false);
		initView(view);
		// Runs after initView, so the indicator, divider and text colors set here replace the ones
		// set there.
		initTabsValue();
		return view;

	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	private TextView lastestTabText, allTabText;

	private void initView(View view) {
		contentPager = (ViewPager) view.findViewById(R.id.pager);

		// The adapter is built on the child fragment manager, so its pages belong to this
		// fragment.
		adapter = new TabPagerAdapter(getChildFragmentManager());
		contentPager.setAdapter(adapter);
		// With only two pages, keeping one page off screen keeps both page fragments alive.
		contentPager.setOffscreenPageLimit(1);
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabs.setTextColorResource(R.color.black);
		tabs.setDividerColorResource(R.color.common_list_divider);
		tabs.setIndicatorColorResource(R.color.red);
		tabs.setSelectedTextColorResource(R.color.red);
		tabs.setViewPager(contentPager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// getItem returns the cached instance here rather than a new fragment, because the
				// adapter stores each page it creates.
				currentTab = adapter.getItem(page);
				selectTab(page);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		EventBus.getDefault().register(this);
		currentTab = adapter.getItem(0);

		lastestTabText = (TextView) view.findViewById(R.id.lastestTabText);
		allTabText = (TextView) view.findViewById(R.id.allTabText);
		lastestTabText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentPager.setCurrentItem(0);
			}
		});
		allTabText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentPager.setCurrentItem(1);
			}
		});

		View indexRightBtn = view.findViewById(R.id.indexRightBtn);
		indexRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListenForwardHelper.toListenQuery(getActivity());
			}
		});

		// Opens on the second page. This runs after the header text views are found, because a
		// page selection passed through the strip's listener reaches selectTab, which styles them.
		contentPager.setCurrentItem(1);
	}

	/**
	 * Any position other than 0 counts as the second tab. The chosen side gets its select drawable
	 * and the other text color, and the opposite side gets the disselect drawable.
	 */
	public void selectTab(int position) {
		if (position == 0) {
			lastestTabText.setTextColor(0xff808080);
			lastestTabText
					.setBackgroundResource(R.drawable.listen_btn_head_left_select);

			allTabText.setTextColor(0xff333333);
			allTabText
					.setBackgroundResource(R.drawable.listen_btn_head_right_disselect);
		} else {
			lastestTabText.setTextColor(0xff333333);
			lastestTabText
					.setBackgroundResource(R.drawable.listen_btn_head_left_disselect);

			allTabText.setTextColor(0xff808080);
			allTabText
					.setBackgroundResource(R.drawable.listen_btn_head_right_select);
		}

	}

	public void onEventMainThread(String logout) {

	}

	private PagerSlidingTabStrip tabs;

	private void initTabsValue() {
		tabs.setIndicatorColor(Color.WHITE);
		tabs.setDividerColor(Color.TRANSPARENT);
		tabs.setBackgroundColor(Color.WHITE);
		// Converts 1 dp and 5 dp to pixels and truncates the result; at a density of 2.0 the
		// indicator is 5 × 2 = 10 px tall.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
						.getDisplayMetrics()));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics()));
		tabs.setSelectedTextColor(0xff333333);
		tabs.setTextColor(0xffa0a0a0);

	}

	/**
	 * Supplies the two pages and keeps their fragments in cacheFragment, so a position yields the
	 * same instance on every call.
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter {

		Map<Integer, Fragment> cacheFragment = new HashMap<>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int realPosition) {
			Fragment ft = (Fragment) cacheFragment.get(realPosition);
			if (null == ft) {
				// Position 0 and every other position both build a ListenCategoryFragment, so the
				// two pages are separate instances of one type.
				switch (realPosition) {
				case 0:
					ft = new ListenCategoryFragment();
					break;
				default:
					ft = new ListenCategoryFragment();
					break;
				}
				cacheFragment.put(realPosition, ft);
			}
			return ft;
		}

		@Override
		public int getCount() {
			// 2个tab
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Every page reports the same title to the tab strip.
			return "test";
		}

	}

}
