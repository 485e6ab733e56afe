/*
 * Hosts three message lists in a ViewPager with a sliding tab strip, plus a row of three custom
 * headers that follow the selected page. Tapping a header sets the pager's page, and
 * onPageSelected runs selectTab, which colors that header and shows its underline. TabPagerAdapter
 * builds the pages: page 0 is the latest-messages list, and pages 1 and 2 are the two other list
 * fragments. initView must run before initTabsValue, because initTabsValue styles the strip that
 * initView looks up.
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

public class QuanziMsgTabFragment extends Fragment {

    private ViewPager contentPager;
    private TabPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    /**
     * Underlines under the three headers; selectTab makes exactly one of them visible.
     */
    private View selectedLine;
    private View selectedLine2;
    private View selectedLine3;

    /**
     * Header labels for pages 0, 1 and 2; the selected one gets main_color and the other two gray.
     */
    private TextView localBookText;
    private TextView webHeadText;
    private TextView strongHeadText;

    private View localTab;
    private View webTab;
    private View strongTab;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This calls the superclass onCreateView; its result is not used.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.quanzimsgtab, container, false);
        initView(view);
        // Runs after initView, so its indicator, divider and text colors replace the ones initView
        // set from resources.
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
        contentPager = (ViewPager) view.findViewById(R.id.pager);
        // Uses the child fragment manager, so the pages belong to this fragment instead of the
        // activity.
        adapter = new TabPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(adapter);

        //设置预加载tab
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);
        // Only onPageSelected acts here, passing the new page index to selectTab.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        selectedLine = view.findViewById(R.id.selectedLine);
        selectedLine2 = view.findViewById(R.id.selectedLine2);
        selectedLine3 = view.findViewById(R.id.selectedLine3);

        localBookText = (TextView) view.findViewById(R.id.localBookText);
        webHeadText = (TextView) view.findViewById(R.id.webHeadText);
        strongHeadText = (TextView) view.findViewById(R.id.strongHeadText);

        localTab = view.findViewById(R.id.localTab);
        webTab = view.findViewById(R.id.webTab);
        strongTab = view.findViewById(R.id.strongTab);

        // Each header moves the pager to its own page index, 0, 1 or 2.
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
        strongTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentPager.setCurrentItem(2);
            }
        });

        // Styles header 0 directly, so the first header is marked before any page change happens.
        selectTab(0);
        contentPager.setCurrentItem(0);
    }

    /**
     * Marks header i: its text takes main_color and its underline shows, while the other two turn
     * gray (0xff808080) and lose their lines. Any i other than 0 or 1 is treated as page 2.
     */
    public void selectTab(int i) {
        if (i == 0) {
            localBookText.setTextColor(getResources().getColor(R.color.main_color));
            webHeadText.setTextColor(0xff808080);
            strongHeadText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.VISIBLE);
            selectedLine2.setVisibility(View.GONE);
            selectedLine3.setVisibility(View.GONE);
        } else if (i == 1) {
            webHeadText.setTextColor(getResources().getColor(R.color.main_color));
            strongHeadText.setTextColor(0xff808080);
            localBookText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.VISIBLE);
            selectedLine3.setVisibility(View.GONE);
        } else {
            strongHeadText.setTextColor(getResources().getColor(R.color.main_color));
            webHeadText.setTextColor(0xff808080);
            localBookText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.GONE);
            selectedLine3.setVisibility(View.VISIBLE);
        }
    }

    private void initTabsValue() {
        // A white indicator on the white background set below is not visible, so only the headers'
        // own lines show the selection.
        tabs.setIndicatorColor(Color.WHITE);
        // Hides the dividers.
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setBackgroundColor(Color.WHITE);

        // set the height of the underline in the tabs
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

        // set the height of the "selector" in the tabs
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

        //选中的tab 文字颜色
        tabs.setSelectedTextColor(0xff333333);

        //未选中tab文字颜色
        tabs.setTextColor(0xffa0a0a0);
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a new fragment each time the pager asks. Page 0 uses the no-argument
         * constructor, so it keeps the default "index" channel, and any index other than 0 or 1
         * gives the highest-scores list.
         */
        public Fragment getItem(int i) {
            Fragment ft = null;
            if (i == 0) {
                ft = new QuanziMsgIndexFragment();
            } else if (i == 1) {
                ft = new QuanziMsgHotestIndexFragment();
            } else {
                ft = new QuanziMsgHighestScoresIndexFragment();
            }
            return ft;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page gets the same title.
            return "塔塔英语";
        }

        @Override
        public int getCount() {
            // Three pages, matching the three headers and the three branches in getItem.
            return 3;
        }

    }
}
