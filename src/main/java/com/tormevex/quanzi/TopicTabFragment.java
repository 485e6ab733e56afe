/*
 * Builds the same two-page pager and two-tab header as TopicTabActivity, embedded as a Fragment
 * and without the add button. In onCreateView, initView binds the pager, strip and header, then
 * initTabsValue restyles the strip, so the fixed values there are applied after the resource
 * colors. Page changes reach selectTab through the listener set on the strip, and tab clicks only
 * move the pager.
 */
package com.tormevex.quanzi;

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

public class TopicTabFragment extends Fragment {
    private ViewPager

            contentPager;
    private PagerSlidingTabStrip tabs;
    private TextView localBookText, webHeadText;
    private TabPagerAdapter adapter;
    private View localTab, webTab;
    private View selectedLine, selectedLine2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The value returned by super is not used; the inflated layout below is what this fragment
        // returns.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.quanzi_topictab, container, false);
        initView(view);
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

    private void initView(View view) {
        contentPager = (ViewPager) view.findViewById(R.id.topicpager);
        // The pages are nested inside this fragment, so they are managed by the child fragment
        // manager and follow this fragment's lifecycle.
        adapter = new TabPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(adapter);
        // Two pages with a limit of 1 keeps both page fragments alive at once.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.topictabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);
        // Swipes and tab clicks both end here, which keeps the header highlight in step with the
        // pager.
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

        selectedLine = view.findViewById(R.id.selectedLine);
        selectedLine2 = view.findViewById(R.id.selectedLine2);
        localBookText = (TextView) view.findViewById(R.id.localBookText);
        webHeadText = (TextView) view.findViewById(R.id.webHeadText);
        localTab = view.findViewById(R.id.localTab);
        webTab = view.findViewById(R.id.webTab);
        // Clicks only change the current page; the highlight follows through the page-change
        // listener.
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

        // The header is set for page 0 directly, since the pager starts there and no page-change
        // callback is relied on.
        selectTab(0);
        contentPager.setCurrentItem(0);
    }

    /**
     * Colors the tab for position 0 or 1 with the main color and shows its underline, greying the
     * other at 0xff808080; other positions change nothing.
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
     * Dp values become whole pixels for the current screen: at density 3.0 the 1dp underline is
     * 3px and the 5dp indicator 15px.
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
     * A fragment is created through getItem whenever a page has no saved state, so page fragments
     * are not kept as fields here.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 gives the latest list and 1 the categories; other positions yield null, which
         * getCount's limit of 2 keeps out.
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
         * Both pages share one title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "示例应用";
        }
    }
}
