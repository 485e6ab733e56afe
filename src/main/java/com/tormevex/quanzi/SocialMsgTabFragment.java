/*
 * Fragment version of the two-page messages and topics screen: a ViewPager under a
 * PagerSlidingTabStrip and a custom two-tab header. Header taps move the pager. Page changes reach
 * selectTab through the strip's listener. The add button sends a logged-in user to post a topic
 * and anyone else to the login screen. onCreateView inflates the layout, wires it in initView,
 * then overrides some strip colours in initTabsValue.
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
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

public class SocialMsgTabFragment extends Fragment {
    private ViewPager contentPager;
    private TabPagerAdapter adapter;

    private PagerSlidingTabStrip tabs;

    private View localTab;

    private View webTab;

    private View selectedLine;

    private View selectedLine2;

    private TextView webHeadText;

    private TextView localBookText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.quanzi_socailtab, container, false);

        // Must run before initTabsValue, which uses the tabs field assigned in initView.
        initView(view);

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
        contentPager = (ViewPager) view.findViewById(R.id.socialpager);
        // The pages go into this fragment's own child fragment manager.
        adapter = new TabPagerAdapter(getChildFragmentManager());

        contentPager.setAdapter(adapter);

        // Both of the two pages stay alive once created.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.socialtabs);

        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);

        tabs.setIndicatorColorResource(R.color.red);

        tabs.setSelectedTextColorResource(R.color.red);

        tabs.setViewPager(contentPager);

        // selectTab depends on the strip passing page selections on to this listener.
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

        selectedLine = view.findViewById(R.id.selectedLine);
        selectedLine2 = view.findViewById(R.id.selectedLine2);
        localBookText = (TextView) view.findViewById(R.id.localBookText);
        webHeadText = (TextView) view.findViewById(R.id.webHeadText);

        localTab = view.findViewById(R.id.localTab);
        webTab = view.findViewById(R.id.webTab);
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

        View addBtn = view.findViewById(R.id.addBtn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user counts as not logged in. Navigation uses the hosting activity, so
                // this assumes the fragment is attached when the button is tapped.
                User user = UserDataMan.getUserDataMan().getUser();
                if (user != null) {
                    QuanziForwardHelper.toAddTopicActicleActivity(getActivity());
                } else {
                    ToastUtils.show("请先登录,再发布话题");
                    UserForwardHelper.toThirdLoginActivity(getActivity());
                }


            }
        });

        // The header is styled explicitly, since setting the page the pager already shows does not
        // report a selection.
        selectTab(0);
        contentPager.setCurrentItem(0);
    }

    /**
     * Only 0 and 1 change the header. The chosen label gets dark text and the selected drawable,
     * and the other gets grey text on white. Both underline views are hidden either way.
     */
    public void selectTab(int tab) {
        if (tab == 1) {
            webHeadText.setTextColor(0xff333333);
            localBookText.setTextColor(0xff808080);
            webHeadText.setBackgroundResource(R.drawable.quanzi_btn_tab_selected);
            localBookText.setBackgroundColor(Color.WHITE);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.GONE);
        } else if (tab == 0) {
            localBookText.setTextColor(0xff333333);
            webHeadText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.GONE);

            webHeadText.setBackgroundColor(Color.WHITE);
            localBookText.setBackgroundResource(R.drawable.quanzi_btn_tab_selected);

        }
    }

    private void initTabsValue() {
        tabs.setIndicatorColor(Color.WHITE);
        // With the white indicator and white background, the strip's own divider and indicator are
        // not visible.
        tabs.setDividerColor(Color.TRANSPARENT);

        tabs.setBackgroundColor(android.graphics.Color.WHITE);

        // set the height

        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        // 1 dp underline and 5 dp indicator, each converted to pixels and truncated, e.g. 5 dp at
        // density 2.75 gives 13.75, stored as 13.
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

        // set the color

        tabs.setSelectedTextColor(0xff333333);

        tabs.setTextColor(0xffa0a0a0);

    }


    /**
     * The state pager adapter may destroy pages and call getItem again, so every call returns a
     * fresh fragment.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Null for any position other than 0 or 1; getCount keeps requests within that range.
            Fragment ft = null;
            if (position == 0) {
                ft = new QuanziMsgTabFragment();
            } else if (position == 1) {
                ft = new TopicTabFragment();
            }
            return ft;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The same title is returned for both pages.
            return "塔塔英语";
        }

    }
}
