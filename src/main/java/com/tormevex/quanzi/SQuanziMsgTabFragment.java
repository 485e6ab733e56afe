/*
 * Builds a three-page ViewPager of message index fragments (latest, hottest, highest-scored) under
 * a PagerSlidingTabStrip and a custom three-tab header. Tapping a header tab moves the pager.
 * Every page change comes back through the strip's listener to selectTab, which colours the header
 * text and shows one underline. initTabsValue runs after initView and overrides several strip
 * colours set there. A right-hand button opens the topic tab screen.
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

public class SQuanziMsgTabFragment extends Fragment {
    private ViewPager contentPager;
    private TabPagerAdapter adapter;

    private PagerSlidingTabStrip tabs;

    private View localTab;

    private TextView webHeadText;

    private TextView strongHeadText;

    private TextView localBookText;

    private View webTab;

    private View strongTab;

    private View selectedLine;

    private View selectedLine2;
    private View selectedLine3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.quanzi_squanzimsgtab, container, false);

        // Must run first: it assigns tabs, which initTabsValue dereferences.
        initView(view);

        // Runs after initView, so its indicator, divider, text and selected-text colours replace
        // the resource colours set there.
        initTabsValue();

        return view;
    }


    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    private void initView(View view) {
        contentPager = (ViewPager) view.findViewById(R.id.pager);
        // Pages are added to this fragment's child fragment manager, so they live and die with
        // this fragment.
        adapter = new TabPagerAdapter(getChildFragmentManager());

        contentPager.setAdapter(adapter);

        // With three pages and a limit of one, the middle page keeps both neighbours alive, while
        // the first or last page drops the far one.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);

        tabs.setIndicatorColorResource(R.color.red);

        tabs.setSelectedTextColorResource(R.color.red);

        tabs.setViewPager(contentPager);

        // The page-change listener is given to the strip, not directly to the pager; selectTab
        // depends on the strip passing page selections on.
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

        // The header views must be found before the selectTab(0) call below, which uses all six of
        // them.
        selectedLine = view.findViewById(R.id.selectedLine);
        selectedLine2 = view.findViewById(R.id.selectedLine2);
        selectedLine3 = view.findViewById(R.id.selectedLine3);
        localBookText = (TextView) view.findViewById(R.id.localBookText);
        webHeadText = (TextView) view.findViewById(R.id.webHeadText);
        strongHeadText = (TextView) view.findViewById(R.id.strongHeadText);

        localTab = view.findViewById(R.id.localTab);
        webTab = view.findViewById(R.id.webTab);
        strongTab = view.findViewById(R.id.strongTab);
        localTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(0);
            }
        });
        webTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(1);
            }
        });

        strongTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(2);
            }
        });

        View indexRightBtn = view.findViewById(R.id.indexRightBtn);
        indexRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuanziForwardHelper.toTopicTabActivity(getActivity());
            }
        });

        // Called directly because the pager already starts at page 0, and setting the same page
        // again does not report a page selection.
        selectTab(0);
        contentPager.setCurrentItem(0);
    }

    /**
     * Only 0 and 1 are tested; any other value, including 2, styles the third tab. The selected
     * label takes the main colour, the others grey, and only the matching underline is shown.
     */
    public void selectTab(int tab) {
        if (tab==0){
            localBookText.setTextColor(getResources().getColor(R.color.main_color));
            webHeadText.setTextColor(0xff808080);
            strongHeadText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.VISIBLE);
            selectedLine2.setVisibility(View.GONE);
            selectedLine3.setVisibility(View.GONE);
        }else if (tab==1){
            webHeadText.setTextColor(getResources().getColor(R.color.main_color));
            strongHeadText.setTextColor(0xff808080);
            localBookText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.VISIBLE);
            selectedLine3.setVisibility(View.GONE);
        }else{
            strongHeadText.setTextColor(getResources().getColor(R.color.main_color));
            webHeadText.setTextColor(0xff808080);
            localBookText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.GONE);
            selectedLine3.setVisibility(View.VISIBLE);
        }
    }

    private void initTabsValue() {
        // A white indicator on the white strip background is effectively invisible; the header
        // underlines show the selection instead.
        tabs.setIndicatorColor(Color.WHITE);
        tabs.setDividerColor(Color.TRANSPARENT);

        tabs.setBackgroundColor(android.graphics.Color.WHITE);

        // set the height

        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        // Heights are converted from dp to pixels and truncated by the int cast, e.g. 5 dp at
        // density 1.5 gives 7.5, stored as 7.
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

        // set the color

        tabs.setSelectedTextColor(0xff333333);

        tabs.setTextColor(0xffa0a0a0);

    }


    /**
     * The state pager adapter may destroy pages beyond the offscreen limit and call getItem again,
     * so each call builds a new fragment.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment ft;
            // Positions 0 and 1 map to their own fragments; every other position gets the
            // highest-scores page, which getCount limits to 2.
            if (position == 0) {
               ft = new QuanziMsgIndexFragment();
            } else if (position == 1) {
                ft = new QuanziMsgHotestIndexFragment();
            } else {
                ft = new QuanziMsgHighestScoresIndexFragment();
            }
            return ft;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page gets the same title, regardless of position.
            return "塔塔英语";
        }

    }
}
