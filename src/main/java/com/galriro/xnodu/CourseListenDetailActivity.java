/*
 * Shows the listening screen of one course: a title header and two pager pages, each a
 * CourseListenLineListFragment for the same code, labeled "练习" or "测试". The code and title arrive
 * as string extras sent by toCourseListenDetailActivity. onCreate sets the status bar, inflates
 * the layout and reads the extras, then initView wires the buttons, the pager and the tab strip.
 * onCreate ends with selectTab(0), so the screen opens on the first page. Button clicks and pager
 * swipes both go through selectTab.
 */
package com.galriro.xnodu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.ETFragmentActivity;
import com.tormevex.base.view.PagerSlidingTabStrip;

public class CourseListenDetailActivity extends ETFragmentActivity {
    
    private TextView titleText;
    private TextView progressText ;
    
    private TextView muluBtn ;
    private TextView introBtn ;
    
    
    private View sep1 ;
    private View sep2 ;
    
    private PagerSlidingTabStrip tabs;
    private ViewPager contentPager;
    
    /**
     * Course id as text, passed unchanged to both pages and used as the stat value.
     */
    private String code ;
    private String title ;
    private TabPagerAdapter adapter;
    private boolean isFirst = true;

    private SystemBarTintManager tintManager;
    
    /**
     * 通过具体的合集跳转详情页
     */
    public static void toCourseListenDetailActivity(Activity activity, String code, String title) {
        Intent in = new Intent(activity, CourseListenDetailActivity.class);
        // These keys must match the getStringExtra calls in onCreate.
        in.putExtra("code", code);
        in.putExtra("title", title);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.titleText);
        progressText = (TextView) findViewById(R.id.progressText);
        introBtn = (TextView) findViewById(R.id.introBtn);
        muluBtn = (TextView) findViewById(R.id.muluBtn);
        
        muluBtn.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        
        introBtn.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        contentPager = (ViewPager) findViewById(R.id.pager);
        adapter = new TabPagerAdapter(getSupportFragmentManager());

        contentPager.setAdapter(adapter);
        // With two pages, a limit of 1 keeps both list fragments alive.
        contentPager.setOffscreenPageLimit(1);
        // tab 栏
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);

        tabs.setViewPager(contentPager);

        // Forwards swipes to selectTab so the buttons and separators follow the visible page.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                
            }

        });
        
        // Relies on title having been read from the intent before initView runs.
        titleText.setText(title);
    }
    
    @SuppressLint("NewApi")
    public void setStatusColor() {

        // Same three cases as before: nothing below KitKat, translucent bars with a tint on API 19
        // and 20, and a direct status bar color after that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.main_statusbar_color));
            } else {
                getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                tintManager = new SystemBarTintManager(this);
                // enable status bar tint
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_statusbar_color));
                tintManager.setStatusBarTintEnabled(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and before the layout is inflated.
        setStatusColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_listen_detail);
        
        // Missing extras leave code or title null; the title text then shows empty and
        // getStatValue returns the text "null".
        code = getIntent().getStringExtra("code");
        title = getIntent().getStringExtra("title");
        
        sep1 = findViewById(R.id.sep1);
        sep2 = findViewById(R.id.sep2);

        // initView finds the buttons and the pager that selectTab updates, so it must run first.
        initView();
        selectTab(0);
    }

    
    public void selectTab(int tabIndex) {
        
        // Index 0 selects the practice page and any other value the test page, matching the pages
        // in TabPagerAdapter.
        if (tabIndex ==0 ) {
            sep1.setVisibility(View.VISIBLE);
            sep2.setVisibility(View.INVISIBLE);
            contentPager.setCurrentItem(0 );
            introBtn.setTextColor(0xFF555555);
            muluBtn.setTextColor( getResources().getColor(R.color.main_color));
        } else {
            sep1.setVisibility(View.INVISIBLE);
            sep2.setVisibility(View.VISIBLE);
            contentPager.setCurrentItem(1 );
            introBtn.setTextColor(getResources().getColor(R.color.main_color));
            muluBtn.setTextColor( 0xFF555555);
        }
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        }
    }

    public String getStatType() {
        return "course_listen_detail_menu";
    }

    public String getStatValue() {
        // code is passed to String.valueOf(Object), so a null code gives "null".
        return String.valueOf(code);
    }
    
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Both pages share the same code; only the label passed as the second argument
                // differs.
                return new CourseListenLineListFragment(code, "练习");
            } else {
                return new CourseListenLineListFragment(code, "测试");
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "test";
        }

    }
}
