/*
 * Shows the detail screen of one course collection: a header with its image, title, download count
 * and course count, and a two-page pager with the catalog list and the description. The collection
 * arrives as a Serializable intent extra sent by toCourseDetailActivity, and onCreate derives code
 * from its id before it builds anything. onCreate then runs the header setup, the pager setup and
 * the data binding in that order. The header buttons and pager swipes both go through selectTab,
 * which keeps the separators, the button colors and the current page in step. The first page
 * receives code and title; the second receives the collection subtitle.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.ETFragmentActivity;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.tools.imageviewer.ImageViewerHelper;

public class CourseDetailActivity extends ETFragmentActivity {
    
    private ImageView mainImage ;
    private TextView titleText;
    private TextView downloadText ;
    private TextView mainCatagoryText;
    
    private TextView muluBtn ;
    private TextView introBtn ;
    
    
    private View sep1 ;
    private View sep2 ;
    
    private PagerSlidingTabStrip tabs;
    private ViewPager contentPager;
    
    /**
     * String form of the collection id; it is the menu code the catalog page loads by.
     */
    private String code ;
    private String title ;
    private TataActicle collection;
    private TabPagerAdapter adapter;
    private boolean isFirst = true;

    private SystemBarTintManager tintManager;

    /**
     * 通过具体的合集跳转详情页
     */
    public static void toCourseDetailActivity(Activity activity, TataActicle acticle) {
        Intent in = new Intent(activity, CourseDetailActivity.class);
        // The receiver reads this back with getSerializableExtra under the same "collection" key.
        in.putExtra("collection", acticle);
        activity.startActivity(in);
        // Called right after startActivity so these animations apply to this transition.
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    private void initHeaderView() {
        mainImage = (ImageView) findViewById(R.id.mainImage);
        titleText = (TextView) findViewById(R.id.titleText);
        downloadText = (TextView) findViewById(R.id.downloadText);
        mainCatagoryText = (TextView) findViewById(R.id.mainCatagoryText);
        introBtn = (TextView) findViewById(R.id.introBtn);
        muluBtn = (TextView) findViewById(R.id.muluBtn);
        
        // Index 0 is the catalog button and index 1 the intro button, matching the pager positions
        // built in TabPagerAdapter.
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
    }

    private void initView() {
        contentPager = (ViewPager) findViewById(R.id.pager);
        adapter = new TabPagerAdapter(getSupportFragmentManager());

        contentPager.setAdapter(adapter);
        // With only two pages, an offscreen limit of 1 keeps both fragments alive whichever page
        // is shown.
        contentPager.setOffscreenPageLimit(1);
        // tab 栏
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);

        tabs.setViewPager(contentPager);

        // Swiping the pager reports the new page here, so the header buttons and separators follow
        // swipes as well as clicks.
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
    }

    @SuppressLint("NewApi")
    public void setStatusColor() {

        // Below KitKat nothing changes; on API 19 and 20 the bars become translucent and
        // SystemBarTintManager paints a tint behind the status bar; above KITKAT_WATCH the window
        // sets the status bar color directly.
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
        // The window flags are applied before super.onCreate and before the content view is set.
        setStatusColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_detail);
        
        // The intent must carry a "collection" extra; without it collection is null and the next
        // line throws.
        collection = (TataActicle) getIntent().getSerializableExtra("collection");
        code = String.valueOf(collection.getId());
        title = collection.getTitle();
        
        sep1 = findViewById(R.id.sep1);
        sep2 = findViewById(R.id.sep2);

        // Order matters: initData uses the header views found in initHeaderView, and selectTab
        // needs the separators, the buttons and the pager, so it runs last.
        initHeaderView();
        initView();
        initData();
        selectTab(0);
    }

    
    public void selectTab(int tabIndex) {
        
        // Any index other than 0 is treated as the second page.
        if (tabIndex ==0 ) {
            sep1.setVisibility(View.VISIBLE);
            sep2.setVisibility(View.INVISIBLE);
            contentPager.setCurrentItem(0 );
            // 0xFF555555 is an opaque grey for the unselected button, while the selected one takes
            // main_color.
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
    
    public void refreshBookDetailInfo() {
        // Nothing is shown when the collection or its id is null.
        if(collection == null|| collection.getId() == null) return ;
        if (!TextUtils.isEmpty(collection.getTitle())) {
            titleText.setText(collection.getTitle());
        }
        
        // For example, a view count of 120 is shown as "120次下载".
        downloadText.setText(collection.getViewTimes() + "次下载");
        
        if (!TextUtils.isEmpty(collection.getTypeName())) {
            collection.getTypeName();
        }
        // For example, a collection with 8 courses shows "包含课程8个".
        mainCatagoryText.setText("包含课程" + collection.getNum() + "个");

        if (!TextUtils.isEmpty(collection.getSubtitle())) {
            collection.getSubtitle();
        }
    }

    public void initData() {
        if (!TextUtils.isEmpty(collection.getTitle())) {
            titleText.setText(collection.getTitle());
        }
        ImageManager.bindImage(mainImage, collection.getImgUrl());
        mainImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(collection.getImgUrl())) {
                    if (collection.getImgUrl().toLowerCase().startsWith("http"))
                        ImageViewerHelper.imageBrower(CourseDetailActivity.this, collection.getImgUrl());
                }
            }
        });
        
        // Sets the title again and fills the download and course counts from the same collection.
        refreshBookDetailInfo();
    }
    
    

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        }
    }

    public String getStatType() {
        return "course_detail_menu";
    }

    /**
     * Pairs with the fixed type key above; the collection id is turned into a string, e.g. id 42
     * gives "42".
     */
    public String getStatValue() {
        return String.valueOf(collection.getId());
    }
    
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Each call builds a new fragment from the activity's current code and title.
                return new CourseCatalogListFragment(code, title);
            } else {
                return new CourseDescListFragment(collection.getSubtitle());
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page reports the same title text.
            return "test";
        }

    }
}
