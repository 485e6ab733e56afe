/*
 * Builds a home screen for the currently chosen exam level. It has a horizontal head bar of text
 * tabs, a ViewPager of CetExamListFragment pages, a countdown label and four shortcut buttons.
 * onCreateView loads the menus matching the level from CetDataMan, wires the views, then calls
 * refreshCetLevel. That call reloads the menus, rebuilds the head bar, recreates the pages and
 * selects the first one. The head bar and the pager adapter share the menus list, so both must be
 * rebuilt together whenever it changes. Head-bar clicks and pager swipes both go through selectTab
 * to keep the highlight and the scroll position in step.
 */
package com.galriro.xnodu;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.listen.ListenForwardHelper;
import com.tormevex.read.ReadForwardHelper;
import com.tormevex.rwordbook.WordBookForwardHelper;

import java.util.ArrayList;
import java.util.List;

public class IndexTabFragment extends Fragment {

	private ViewPager contentPager;
	private PagerSlidingTabStrip tabs;

	private boolean isFirst = true;
	/**
	 * Shared with TabPagerAdapter, whose getCount and getItem read it directly, so it must be
	 * refilled before notifyDataSetChanged.
	 */
	private volatile List<NavigationMenu> menus = new ArrayList<NavigationMenu>();
	private LinearLayout headTab;
	private TabPagerAdapter adapter;
	private HorizontalScrollView scrollView;
	private TextView dayText;
	private TextView cetLevelLabel;

	private void initNavigation(View v) {
		dayText = (TextView) v.findViewById(R.id.dayText);
		cetLevelLabel = (TextView) v.findViewById(R.id.cetLevelLabel);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.cet_indextab, container, false);
		headTab = (LinearLayout) v.findViewById(R.id.headTab);
		scrollView = (HorizontalScrollView) v.findViewById(R.id.scrollView);
		// Filled before initView so the adapter attached there already sees this level's pages.
		menus.clear();
		menus.addAll(getSelectedNavigationMenus());
		initNavigation(v);
		initView(v);
		initTabsValue();

		// Must come after initNavigation and initView, since it writes dayText, rebuilds headTab
		// and notifies adapter.
		refreshCetLevel();

		return v;
	}

	public void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initView(View parentContent) {
		contentPager = (ViewPager) parentContent.findViewById(R.id.pager);
		// Uses the child fragment manager, so the page fragments belong to this fragment.
		adapter = new TabPagerAdapter(getChildFragmentManager());
		contentPager.setAdapter(adapter);
		// Keeps one page on each side of the current one alive; the state adapter destroys pages
		// further away.
		contentPager.setOffscreenPageLimit(1);

		tabs = (PagerSlidingTabStrip) parentContent.findViewById(R.id.tabs);
		tabs.setTextColorResource(R.color.black);
		tabs.setDividerColorResource(R.color.common_list_divider);
		tabs.setIndicatorColorResource(R.color.red);
		tabs.setSelectedTextColorResource(R.color.red);
		tabs.setViewPager(contentPager);

		tabs = (PagerSlidingTabStrip) parentContent.findViewById(R.id.tabs);
		tabs.setTextColorResource(R.color.black);
		tabs.setDividerColorResource(R.color.common_list_divider);
		tabs.setIndicatorColorResource(R.color.red);
		tabs.setSelectedTextColorResource(R.color.red);
		tabs.setViewPager(contentPager);

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swipes keep the head-bar highlight in step with the visible page.
				selectTab(position);
			}
		});
		
        View btn1 = parentContent.findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only three level values open the listening list, each with its own label; for
				// any other level the click does nothing.
				String cet = CetDataMan.getDataMan().getCetLevel();
				if(cet.equalsIgnoreCase("cet4")){
					ListenForwardHelper.toListenCategoryActivity(getActivity(), "四级");
				}else if(cet.equalsIgnoreCase("cet6")){
					ListenForwardHelper.toListenCategoryActivity(getActivity(), "六级");					
				}else if(cet.equalsIgnoreCase("gaokao")){
					ListenForwardHelper.toListenCategoryActivity(getActivity(), "高考");					
				}
			}
		});

        View btn2 = parentContent.findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WordBookForwardHelper.toWordBookMenuActivity(getActivity());
			}
		});        
        
        View btn3 = parentContent.findViewById(R.id.btn3);
        btn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReadForwardHelper.toReadIndexListActivity(getActivity());
			}
		});    
        
        View btn4 = parentContent.findViewById(R.id.btn4);
        btn4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForwardHelper.toGaokaoCategoryActivity(getActivity());
			}
		});          

		RecognitionDataMan.getDataMan();
	}

	/**
	 * Recomputes everything that depends on the exam level: countdown text, filtered menus, head
	 * bar and pages. It then returns to the first page without animation. Callers must wait until
	 * onCreateView has run, because it uses the views and the adapter set there.
	 */
	public void refreshCetLevel() {
		dayText.setText(new StringBuilder(String.valueOf(GaokaoUtils.getDayIntervalToGaokao())).append("天").toString());
		menus.clear();
		menus.addAll(getSelectedNavigationMenus());
		initAndRefreshHeadBar();
		// Because getItemPosition returns POSITION_NONE, this recreates every page fragment rather
		// than reusing those built for the old level.
		adapter.notifyDataSetChanged();
		selectTab(0);
		contentPager.setCurrentItem(0, false);
	}

	/**
	 * Keeps only the menus whose category equals the current level, ignoring case, in their loaded
	 * order; an empty result leaves the pager and head bar with no tabs.
	 */
	private List<NavigationMenu> getSelectedNavigationMenus() {
		List<NavigationMenu> allExameMenu = CetDataMan.getDataMan().loadExameMenu();
		List<NavigationMenu> rs = new ArrayList<NavigationMenu>();
		String category = CetDataMan.getDataMan().getCetLevel();
		for (NavigationMenu tsm : allExameMenu) {
			if (category.equalsIgnoreCase(tsm.getCategory())) {
				rs.add(tsm);
			}
		}

		return rs;

	}

	private void initAndRefreshHeadBar() {
		headTab.removeAllViews();
		Context c = getActivity();
		LayoutInflater layoutInflater = LayoutInflater.from(c);
		int i = 0;
		List<NavigationMenu> nms = menus;
		for (final NavigationMenu tsm : nms) {
			View v = layoutInflater.inflate(R.layout.indextab_item, headTab, false);
			TextView headText = (TextView) v.findViewById(R.id.headText);
			headText.setText(tsm.getCode());
			// The tag joins category and code, so category "cet4" and code "A" give "cet4A".
			v.setTag(new StringBuilder(String.valueOf(tsm.getCategory()))
					.append(tsm.getCode()).toString());

			// Copies the loop index into a final local so each click listener keeps its own
			// position.
			final int j = i;
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					contentPager.setCurrentItem(j);
					selectTab(j);
				}
			});
			headTab.addView(v);

			i++;
		}
	}

	/**
	 * Highlights tab i and scrolls the head bar to i times 70dp, so i = 2 scrolls to 140dp in
	 * pixels; an index past the last child is ignored.
	 */
	public void selectTab(int i) {
		if (i < headTab.getChildCount()) {
			int left = i * DensityUtil.dip2px(getActivity(), 70);

			for (int k = 0; k < headTab.getChildCount(); k++) {
				View v = headTab.getChildAt(k);

				TextView tabText = (TextView) v.findViewById(R.id.headText);
				View selectedLine = v.findViewById(R.id.selectedLine);
				if (k == i) {
					tabText.setTextColor(getResources().getColor(R.color.main_color));
					selectedLine.setVisibility(View.VISIBLE);
				} else {
					selectedLine.setVisibility(View.GONE);
					tabText.setTextColor(0xFF555555);
				}
			}

			scrollView.smoothScrollTo(left, 0);
		}
	}

	@SuppressLint("ResourceAsColor")
	private void initTabsValue() {
		// Runs after initView, so these colors replace the indicator and selected-text colors set
		// there.
		tabs.setIndicatorColor(0xffffffff);
		tabs.setDividerColor(Color.TRANSPARENT);
		tabs.setBackgroundColor(0xffffffff);
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics()));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				getResources().getDisplayMetrics()));
		tabs.setSelectedTextColor(getResources().getColor(R.color.main_color));
		tabs.setTextColor(0xffa0a0a0);
	}

	private class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returning POSITION_NONE for every page makes notifyDataSetChanged drop and rebuild all
		 * existing pages.
		 */
		public int getItemPosition(Object object) {
			return FragmentStatePagerAdapter.POSITION_NONE;
		}

		public Fragment getItem(int position) {

			Fragment f = null;
			// A position beyond the current menus gives null instead of throwing.
			if (position < menus.size()) {
				NavigationMenu tsm = menus.get(position);
				f = new CetExamListFragment(tsm.getCode());
			}
			return f;
		}

		@Override
		public int getCount() {
			return menus.size();
		}

		public CharSequence getPageTitle(int position) {
			return "test";
		}
	}
}
