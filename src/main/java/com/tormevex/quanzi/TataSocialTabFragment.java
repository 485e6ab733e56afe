/*
 * Embeds the same two-page social view as the activity variant, but as a fragment. onCreateView
 * inflates the layout, wires the pager, tab strip, header tabs and add button in initView, then
 * restyles the strip in initTabsValue; this order matters because tabs is only assigned inside
 * initView. Page changes reported by the tab strip call selectTab to restyle the headers, and
 * header clicks only move the pager. Unlike the activity, it opens on the topic page (index 1) and
 * navigates through the hosting activity.
 */
package com.tormevex.quanzi;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

public class TataSocialTabFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Not attached to the container here, because the fragment manager adds the returned view
		// itself.
		View view = inflater.inflate(R.layout.quanzi_socailtab, container, false);
		
		initView(view);
		// Runs while the fragment is attached, which getResources in initTabsValue relies on for
		// the display metrics.
		initTabsValue();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	private ViewPager contentPager;
	private PagerSlidingTabStrip tabs;
	private TabPagerAdapter adapter;

	private View selectedLine;
	private View selectedLine2;
	private TextView localBookText;
	private TextView webHeadText;
	private View localTab;
	private View webTab;

	private void initView(View view) {

		contentPager = (ViewPager) view.findViewById(R.id.socialpager);

		// The child pages are registered with this fragment's child fragment manager.
		adapter = new TabPagerAdapter(getChildFragmentManager());

		contentPager.setAdapter(adapter);
		// Both pages stay alive, since one neighbour on either side covers the whole two-page set.
		contentPager.setOffscreenPageLimit(1);
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.socialtabs);
		
		// Colours set here are partly replaced by initTabsValue, which runs afterwards and wins.
		tabs.setTextColorResource(R.color.black);
		tabs.setDividerColorResource(R.color.common_list_divider);
		tabs.setIndicatorColorResource(R.color.red);
		
		tabs.setSelectedTextColorResource(R.color.red);

		tabs.setViewPager(contentPager);
		// Every page change reported by the strip, from a swipe or a header click, ends in
		// selectTab.
		tabs.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}});
		  
		selectedLine = view.findViewById(R.id.selectedLine);
		selectedLine2 = view.findViewById(R.id.selectedLine2);
		localBookText = (TextView)view.findViewById(R.id.localBookText);
		webHeadText = (TextView)view.findViewById(R.id.webHeadText);
		localTab = view.findViewById(R.id.localTab);
		webTab = view.findViewById(R.id.webTab);
		  
		localTab.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				contentPager.setCurrentItem(0);
			}});
		webTab.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Header clicks move the pager only; styling follows through the page-change
				// listener.
				contentPager.setCurrentItem(1);
			}});
		View addBtn = view.findViewById(R.id.addBtn);
		addBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Without a logged-in user a toast asks to log in first and the login screen opens
				// from the hosting activity.
				User user = UserDataMan.getUserDataMan().getUser();
				if(user!=null){
					QuanziForwardHelper.toAddTopicActicleActivity(getActivity());	
				} else {
					ToastUtils.show("请先登录,再发布话题");
					UserForwardHelper.toThirdLoginActivity(getActivity());
				}
			}});
		// Opens on the topic page; moving the pager off its initial page 0 reports a selection, so
		// selectTab(1) may run again and repeat the same styling.
		selectTab(1);
		contentPager.setCurrentItem(1);
	}
	/**
	 * Highlights the chosen header with the darker text and the selected drawable and resets the
	 * other to lighter text on white; both selection lines are hidden either way and values other
	 * than 0 or 1 are ignored.
	 */
	public void selectTab(int tab) {
		if (tab == 1) {
			webHeadText.setTextColor(0xff333333);
			localBookText.setTextColor(0xff808080);
			webHeadText.setBackgroundResource(R.drawable.quanzi_btn_tab_selected);
			localBookText.setBackgroundColor(Color.WHITE);

			selectedLine.setVisibility(View.GONE);
			selectedLine2.setVisibility(View.GONE);
		}else if (tab == 0) {
			localBookText.setTextColor(0xff333333);
			webHeadText.setTextColor(0xff808080);

			selectedLine.setVisibility(View.GONE);
			selectedLine2.setVisibility(View.GONE);
			
			webHeadText.setBackgroundColor(Color.WHITE);
			localBookText.setBackgroundResource(R.drawable.quanzi_btn_tab_selected);

		}
	}

	/**
	 * Creates a new fragment for each position asked for: 0 is the message list, 1 the topic page,
	 * anything else null; all pages share one fixed title.
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			Fragment ft = null;
			
			if(position==0)ft = new QuanziMsgTopFragment();
			else if(position==1)ft = new TopicTopFragment();
			
			return ft;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "塔塔英语";
		}
	}

	/**
	 * Overrides the strip colours from initView and converts dp to pixels, e.g. 1dp underline at
	 * density 3.0 gives 3px, 5dp indicator gives 15px.
	 */
	private void initTabsValue() {

		tabs.setIndicatorColor(Color.WHITE);
		tabs.setDividerColor(Color.TRANSPARENT);
		tabs.setBackgroundColor(Color.WHITE);

		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

		tabs.setSelectedTextColor(0xff333333);
		tabs.setTextColor(0xffa0a0a0);
	}
}
