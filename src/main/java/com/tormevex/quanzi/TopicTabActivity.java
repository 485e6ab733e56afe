/*
 * Hosts two swipeable pages, the latest-topics list and the topic categories, under a header of
 * two custom tabs whose text color and underline follow the current page. Tab clicks move the
 * pager, the page-change listener set on the strip calls selectTab with the new page, and startup
 * sets the header for page 0 directly. A PagerSlidingTabStrip is also bound to the pager and
 * styled in two passes, resource colors first and fixed values second. An add button opens topic
 * creation for a logged-in user and otherwise sends the user to login.
 */
package com.tormevex.quanzi;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tormevex.base.ETBackFragmentActivity;
import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

public class TopicTabActivity extends ETBackFragmentActivity {

    private ViewPager contentPager;
    private PagerSlidingTabStrip tabs;
    private TextView localBookText, webHeadText;
    private TabPagerAdapter adapter;
    private View localTab, webTab;
    private View selectedLine, selectedLine2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanzi_topic_tab_activity);
        initView();
        initTabsValue();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The back control simply closes this screen.
     */
    @Override
    public void loginBack(View view) {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView() {
        contentPager = (ViewPager) findViewById(R.id.tpager);
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps both fragments alive while either one is shown.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.ttabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);
        // Page changes reach the header through this listener; scroll events are ignored.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int page) {
                selectTab(page);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        selectedLine = findViewById(R.id.selectedLine);
        selectedLine2 = findViewById(R.id.selectedLine2);
        localBookText = (TextView) findViewById(R.id.localBookText);
        webHeadText = (TextView) findViewById(R.id.webHeadText);
        localTab = findViewById(R.id.localTab);
        webTab = findViewById(R.id.webTab);
        // Header tabs only move the pager; their highlight is updated by the page-change path, not
        // here.
        localTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentPager.setCurrentItem(0);
            }
        });
        webTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentPager.setCurrentItem(1);
            }
        });

        View addBtn = findViewById(R.id.addBtn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null user counts as logged out: a hint is shown and the third-party login
                // opens instead of the add screen.
                User user = UserDataMan.getUserDataMan().getUser();
                if (user != null) {
                    QuanziForwardHelper.toAddTopicActicleActivity(TopicTabActivity.this);
                } else {
                    ToastUtils.show("请先登录,再发布话题");
                    UserForwardHelper.toThirdLoginActivity(TopicTabActivity.this);
                }
            }
        });

        // The header is set for page 0 directly instead of waiting for a page-change callback,
        // since the pager starts on page 0.
        selectTab(0);
        contentPager.setCurrentItem(0);
    }

    /**
     * Colors the tab for position 0 or 1 with the main color and shows its underline, and greys
     * the other tab at 0xff808080 with its underline gone; any other position leaves the header
     * unchanged.
     */
    public void selectTab(int position) {
        if (position == 0) {
            localBookText.setTextColor(getResources().getColor(R.color.main_color));
            webHeadText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.VISIBLE);
            selectedLine2.setVisibility(View.GONE);
        } else if (position == 1) {
            webHeadText.setTextColor(getResources().getColor(R.color.main_color));
            localBookText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs after initView, so where it sets the same strip property as the resource-based calls
     * there, its value is applied last. Heights are dp converted to pixels for the screen and
     * truncated: at density 2.0 the 1dp underline is 2px and the 5dp indicator is 10px.
     */
    private void initTabsValue() {
        // 底部游标颜色
        tabs.setIndicatorColor(0xffffffff);
        // tab的分割线颜色
        tabs.setDividerColor(Color.TRANSPARENT);
        // tab背景
        tabs.setBackgroundColor(0xffffffff);
        // 底部下划线高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                        .getDisplayMetrics()));
        // 底部游标高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics()));
        // 选中的文字颜色
        tabs.setSelectedTextColor(0xff333333);
        // 正常文字颜色
        tabs.setTextColor(0xffa0a0a0);
    }

    /**
     * FragmentStatePagerAdapter calls getItem to build a fresh fragment whenever a page has no
     * saved state.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 is the latest list and 1 the categories; any other position yields null,
         * which getCount's limit of 2 keeps from being requested.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment ft = null;
            if (position == 0)
                ft = new TopicLastestFragment();
            else if (position == 1)
                ft = new TopicCategoryFragment();

            return ft;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Every page gets the same title, whichever position is asked for.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "示例应用";
        }
    }

}
