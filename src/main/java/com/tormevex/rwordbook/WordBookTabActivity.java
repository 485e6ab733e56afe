/*
 * Hosts two swipeable word-book pages, one fragment each, under a tab strip and two custom header
 * tabs. onCreate inflates the layout and wires the pager, strip and header clicks in initView.
 * initTabsValue then restyles the strip, overriding colours that initView set from resources.
 * Swipes, strip taps and header taps all lead to selectTab, which recolours the two header labels
 * so they follow the visible page.
 */
package com.tormevex.rwordbook;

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
import com.tormevex.rtranslate.R;

public class WordBookTabActivity extends ETBackFragmentActivity {

    /**
     * The adapter, pager, strip and header views are looked up once in initView and reused by
     * selectTab and the click handlers.
     */
    private TabPagerAdapter adapter;
    private ViewPager contentPager;
    private PagerSlidingTabStrip tabs;
    private View selectedLine;
    private TextView localBookText;
    private TextView webHeadText;
    private View selectedLine2;
    private View localTab;
    private View webTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbooktab_activity);
        initView();
        initTabsValue();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    private void initView() {
        contentPager = (ViewPager) findViewById(R.id.socialpager);

        adapter = new TabPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(adapter);
        // With only two pages, a limit of one keeps both pages alive while either is shown.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.socialtabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);
        // The strip reports page changes through this listener, so swiping keeps the header labels
        // in step with the pager.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                selectTab(page);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        selectedLine = findViewById(R.id.selectedLine);
        selectedLine2 = findViewById(R.id.selectedLine2);
        localBookText = (TextView) findViewById(R.id.localBookText);
        webHeadText = (TextView) findViewById(R.id.webHeadText);

        localTab = findViewById(R.id.localTab);
        webTab = findViewById(R.id.webTab);

        // Header taps only move the pager; the highlight then follows from the page-change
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
        // Styles the header for page 0 directly rather than waiting for a page-change event.
        selectTab(0);
        contentPager.setCurrentItem(0);
    }

    /**
     * Page 1 gives the web header the dark text and selected background and the local header the
     * lighter ones; page 0 does the reverse. Both underline views are hidden in either case, and
     * any other index changes nothing.
     */
    public void selectTab(int i) {
        if (i == 1) {
            webHeadText.setTextColor(0xff333333);
            localBookText.setTextColor(0xff808080);

            webHeadText.setBackgroundResource(R.drawable.rtranslate_btn_tab_selected);
            localBookText.setBackgroundResource(R.drawable.rtranslate_btn_tab_selected_white);

            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.GONE);

        } else if (i == 0) {
            localBookText.setTextColor(0xff333333);
            webHeadText.setTextColor(0xff808080);

            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.GONE);

            webHeadText.setBackgroundResource(R.drawable.rtranslate_btn_tab_selected_white);
            localBookText.setBackgroundResource(R.drawable.rtranslate_btn_tab_selected);
        }
    }


    private void initTabsValue() {
        tabs.setIndicatorColor(0xffffffff);
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setBackgroundColor(0xffffffff);
        // applyDimension converts dp to pixels for the current screen, and the int cast truncates.
        // At density 2.0, 1dp becomes 2px and 5dp becomes 10px; at 1.5, 1dp gives 1.5 and is cut
        // to 1px.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        tabs.setSelectedTextColor(0xff333333);
        tabs.setTextColor(0xffa0a0a0);
    }

    /**
     * Creates a new fragment for each requested position; FragmentStatePagerAdapter can destroy a
     * page's fragment and rebuild that page with a later getItem call.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Positions other than 0 and 1 are not requested while getCount returns 2.
            Fragment ft = null;
            if (i == 0) {
                ft = new WordBookByCharacterFragment();
            } else if (i == 1) {
                ft = new WordBookByDayFragment();
            }
            return ft;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page gets the same fixed title text.
            return "英语";
        }
    }

}
