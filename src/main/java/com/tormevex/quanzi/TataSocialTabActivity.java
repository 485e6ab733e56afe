/*
 * Hosts a two-page social screen. A ViewPager fed by TabPagerAdapter shows a message-list page and
 * a topic page, and both a tab strip and two custom header tabs steer it. onCreate must run
 * initView before initTabsValue, because initTabsValue restyles the tab strip that initView looks
 * up. Page changes come back through the tab strip's listener into selectTab, which restyles the
 * two header texts; header clicks only move the pager. A separate add button opens topic posting
 * for a logged-in user and otherwise sends the visitor to login.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tormevex.base.ETBackFragmentActivity;
import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

public class TataSocialTabActivity extends ETBackFragmentActivity{
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quanzi_socailtab_activity);

		initView();
		initTabsValue();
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

	private void initView() {

		contentPager = (ViewPager) findViewById(R.id.socialpager);

		adapter = new TabPagerAdapter(getSupportFragmentManager());

		contentPager.setAdapter(adapter);
		// With only two pages, a limit of one neighbour keeps both page fragments alive, so
		// swiping back and forth does not rebuild them.
		contentPager.setOffscreenPageLimit(1);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.socialtabs);
		
		// Several of these colours are set again by initTabsValue right after initView returns, so
		// the later values are the ones that stay.
		tabs.setTextColorResource(R.color.black);
		tabs.setDividerColorResource(R.color.common_list_divider);
		tabs.setIndicatorColorResource(R.color.red);
		
		tabs.setSelectedTextColorResource(R.color.red);

		tabs.setViewPager(contentPager);
		// Selections are routed here from the tab strip, so swipes and header clicks both end in
		// selectTab and the header styling follows the visible page.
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
		  
		selectedLine = findViewById(R.id.selectedLine);
		selectedLine2 = findViewById(R.id.selectedLine2);
		localBookText = (TextView)findViewById(R.id.localBookText);
		webHeadText = (TextView)findViewById(R.id.webHeadText);
		localTab = findViewById(R.id.localTab);
		webTab = findViewById(R.id.webTab);
		  
		localTab.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only moves the pager; the header restyle comes from the page-change listener
				// above.
				contentPager.setCurrentItem(0);
			}});
		webTab.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				contentPager.setCurrentItem(1);
			}});
		View addBtn = findViewById(R.id.addBtn);
		addBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A null user means nobody is logged in; then a toast asks to log in before
				// posting and the login screen opens instead of the posting screen.
				User user = UserDataMan.getUserDataMan().getUser();
				if(user!=null){
					QuanziForwardHelper.toAddTopicActicleActivity(TataSocialTabActivity.this);	
				} else {
					ToastUtils.show("请先登录,再发布话题");
					UserForwardHelper.toThirdLoginActivity(TataSocialTabActivity.this);
				}
			}});
		// The headers are styled directly because the pager is already on page 0 and may not
		// report a selection for the page it already shows.
		selectTab(0);
		contentPager.setCurrentItem(0);
	}
	/**
	 * Gives the chosen header the darker text and the selected-tab drawable, and the other the
	 * lighter text on white; both selection lines are hidden in either branch, and any value other
	 * than 0 or 1 changes nothing.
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
	 * Builds a fresh fragment for each requested position: 0 gives the message list, 1 the topic
	 * page, other positions null; every page reports the same fixed title.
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
	 * Sizes are converted from dp to pixels for this screen, e.g. at density 2.0 the 5dp indicator
	 * becomes 10px and the 1dp underline 2px after the int cast.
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
