/*
 * Shows one listening article, passed in the launching Intent under "la", as a swipeable pager of
 * fragments with a sliding tab strip and a separate row of four header text tabs that mirror the
 * selected page. Which pages exist depends on the article: follow-read articles get four pages,
 * articles with empty content get one page, and the rest get three. getTitles and the adapter's
 * getItem must keep the same count and order. onCreate reads the article, then runs initView and
 * initTabsValue, and publishes a static instance so other classes can close this screen; a static
 * listener is told when it finishes.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.base.ETBackFragmentActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.listen.question.QuestionDetailFragment;
import com.tormevex.rwordbook.WordListFragment;

public class ListenerBrowserTabActivity extends ETBackFragmentActivity {

    /**
     * Fixed row of four header tabs; when the article is not follow-read, mTab1 is hidden and
     * pages 0..2 map to mTab2..mTab4.
     */
    private TextView mTab1;
    private TextView mTab2;
    private TextView mTab3;
    private TextView mTab4;

    /**
     * Marker views shown only under the tab that matches the selected page; selectTab hides all
     * four before showing one.
     */
    private TextView tabpoint1;
    private TextView tabpoint2;
    private TextView tabpoint3;
    private TextView tabpoint4;

    private View index_tab1;
    private View index_tab2;
    private View index_tab3;
    private View index_tab4;

    /**
     * Holds a fragment returned by adapter.getItem, which builds a new instance on every call, so
     * this is not the instance the pager is displaying.
     */
    private Fragment currentTab;

    private PagerSlidingTabStrip tabs;
    private ViewPager contentPager;
    private TabPagerAdapter adapter;

    /**
     * Static, so the listener outlives any single activity instance and is called from finish by
     * whichever instance closes.
     */
    private static ListenFinishListener finishListener;
    private ListenActicle news;

    /**
     * Comment summary text filled in asynchronously by refreshCommentNum; it stays empty until
     * that request completes, and showMoreList passes whatever it holds at that moment.
     */
    private String count = "";

    public static interface ListenFinishListener {
        public void finish(Context context);
    }

    /**
     * Creates a fresh fragment whenever the pager asks for a position; page count and titles both
     * come from getTitles.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment ft = null;
            // Position mapping: follow-read gives 0 word list, 1 browser, 2 word list, 3
            // questions; empty content gives only 0 browser; otherwise 0 browser, 1 word list, 2
            // questions. Any unmatched position returns null.
            if(news.followRead()){
                if(position == 0){
                    ft = new WordListFragment();
                }else if(position == 1){
                    ft = new ListenerBrowserFragment();
                }else if(position == 2){
                    ft = new WordListFragment();
                }else if(position == 3){
                    ft = new QuestionDetailFragment();
                }
            }else{
                if(news != null && TextUtils.isEmpty(news.getContent())){
                    if(position == 0){
                        ft = new ListenerBrowserFragment();
                    }
                }else{
                    if(position == 0){
                        ft = new ListenerBrowserFragment();
                    }else if(position == 1){
                        ft = new WordListFragment();
                    }else if(position == 2){
                        ft = new QuestionDetailFragment();
                    }
                }
            }

            return ft;
        }

        @Override
        public int getCount() {
            return getTitles().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitles()[position];
        }

    }

    /**
     * Tab labels that also fix the page count. A null article fails both checks and falls through
     * to the three-title list.
     */
    public String[] getTitles() {
        if (news != null && news.followRead()) {
            return new String[] { "跟读", "原文", "单词", "提问" };
        } else {
            if (news != null && TextUtils.isEmpty(news.getContent())) {
                return new String[] { "电台" };
            } else {
                return new String[] { "原文", "单词", "提问" };
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listenerbrowsertab);

        // Must be read before initView, because initView and the adapter dereference the article.
        news = (ListenActicle) getIntent().getSerializableExtra("la");
        initView();
        initTabsValue();

        // Published after setup so ListenerBrowserTabForwardHelper._open can finish this screen
        // before opening another article.
        instance = this;
    }

    /**
     * Makes the comment summary request run only on the first onResume, not on every return to the
     * screen.
     */
    private boolean isFirst = true;

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            refreshCommentNum();
        }
    }

    /**
     * Hands the article to ListenerBrowserTabForwardHelper.open, which forwards it to
     * ListenerPowerBrowser.open.
     */
    public void changeListen(ListenActicle acticle) {
        ListenerBrowserTabForwardHelper.open(acticle, this);
    }

    public static ListenerBrowserTabActivity instance;

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Finishes first, then notifies the static listener with this activity as the Context.
     */
    @Override
    public void finish() {
        super.finish();

        if (finishListener != null) {
            finishListener.finish(this);
        }
    }

    @Override
    public void loginBack(View v) {
        finish();
    }

    private View moreBtn;

    /**
     * Settings dialog anchored to moreBtn. Its callbacks act on the static
     * ListenerBrowserFragment.listenBrowserFragment and do nothing while that is null; the
     * keep-screen-on toggle also changes window flags only while it exists.
     */
    public void showMoreList() {
        final ListenSettingDialog sd = new ListenSettingDialog(this, news);
        sd.setListener(new ListenSettingDialog.ListenSettingListener() {

            @Override
            public void setCatch(boolean isset) {
                if (ListenerBrowserFragment.listenBrowserFragment != null) {
                    ListenerBrowserFragment.listenBrowserFragment.refreshCatchBtn();
                }
            }

            @Override
            public void setChineseSwitch(boolean isset) {
                if (ListenerBrowserFragment.listenBrowserFragment != null) {
                    if (isset) {
                        ListenerBrowserFragment.listenBrowserFragment.openChinese();
                    } else {
                        ListenerBrowserFragment.listenBrowserFragment.closeChinese();
                    }
                }
            }

            @Override
            public void setFontSize() {

            }

            @Override
            public void setScreenLight(boolean isset) {
                if (ListenerBrowserFragment.listenBrowserFragment != null) {
                    if (isset) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        });
        // Empty string here means the comment summary has not arrived yet.
        sd.setCommentText(count);
        sd.showShare(moreBtn, 0, 0, 0);
    }

    /**
     * Applies the stored keep-screen-on setting to this window; onDestroy clears the flag again.
     */
    private void refreshScreenLight() {
        boolean flag = ListenDataMan.getListenDataMan().isScreenLight();
        if (flag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void initView() {
        contentPager = (ViewPager) findViewById(R.id.categorypager);
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(adapter);
        // A limit of 4 keeps every page alive in all three layouts, at most four pages, so
        // switching tabs does not rebuild fragments.
        contentPager.setOffscreenPageLimit(4);

        // get the reference of PagerSlidingTabStrip from the layout
        tabs = (PagerSlidingTabStrip) findViewById(R.id.categorytabs);

        // connect the PagerSlidingTabStrip with the ViewPager
        tabs.setViewPager(contentPager);
        // Keeps the header row in step with swipes and tab-strip taps by recoloring it through
        // selectTab.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentTab = adapter.getItem(position);
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Replaced by the 3dp indicator height set in initTabsValue, which onCreate calls after
        // initView.
        tabs.setIndicatorHeight(8);

        mTab1 = (TextView) findViewById(R.id.tab1);
        mTab2 = (TextView) findViewById(R.id.tab2);
        mTab3 = (TextView) findViewById(R.id.tab3);
        mTab4 = (TextView) findViewById(R.id.tab4);

        tabpoint1 = (TextView) findViewById(R.id.tabpoint1);
        tabpoint2 = (TextView) findViewById(R.id.tabpoint2);
        tabpoint3 = (TextView) findViewById(R.id.tabpoint3);
        tabpoint4 = (TextView) findViewById(R.id.tabpoint4);

        index_tab1 = findViewById(R.id.index_tab1);
        index_tab2 = findViewById(R.id.index_tab2);
        index_tab3 = findViewById(R.id.index_tab3);
        index_tab4 = findViewById(R.id.index_tab4);

        headBar = (RelativeLayout) findViewById(R.id.headBar);

        mTab1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(0);
            }
        });
        mTab2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Follow-read pages line up one-to-one with the header tabs; in the other layouts
                // mTab1 is hidden, so mTab2 points at page 0.
                if (news.followRead()) {
                    contentPager.setCurrentItem(1);
                } else {
                    if (TextUtils.isEmpty(news.getContent())) {
                        contentPager.setCurrentItem(0);
                    } else {
                        contentPager.setCurrentItem(0);
                    }
                }
            }
        });
        mTab3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same one-step shift: mTab3 shows page 2 for follow-read, page 1 otherwise.
                if (news.followRead()) {
                    contentPager.setCurrentItem(2);
                } else {
                    contentPager.setCurrentItem(1);
                }
            }
        });

        mTab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (news.followRead()) {
                    contentPager.setCurrentItem(3);
                } else {
                    contentPager.setCurrentItem(2);
                }
            }
        });
        moreBtn = findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMoreList();
            }
        });
        View title_dividerline = findViewById(R.id.title_separator);

        // Picks the start page. Follow-read opens on page 1, the original text. Empty content
        // shows one page, hides all header tabs and paints the head bar and divider black.
        // Otherwise it opens page 0 with mTab1 hidden.
        if (news.followRead()) {
            contentPager.setCurrentItem(1);
            currentTab = adapter.getItem(1);
        } else {
            if (TextUtils.isEmpty(news.getContent())) {
                contentPager.setCurrentItem(0);
                currentTab = adapter.getItem(0);

                mTab1.setVisibility(View.GONE);
                tabpoint1.setVisibility(View.GONE);
                index_tab1.setVisibility(View.GONE);
                mTab2.setVisibility(View.GONE);
                tabpoint2.setVisibility(View.GONE);
                index_tab2.setVisibility(View.GONE);
                mTab3.setVisibility(View.GONE);
                tabpoint3.setVisibility(View.GONE);
                index_tab3.setVisibility(View.GONE);
                mTab4.setVisibility(View.GONE);
                tabpoint4.setVisibility(View.GONE);
                index_tab4.setVisibility(View.GONE);
                headBar.setBackgroundColor(Color.BLACK);
                title_dividerline.setBackgroundColor(Color.BLACK);
                selectTab(0);

            } else {
                contentPager.setCurrentItem(0);
                currentTab = adapter.getItem(0);
                mTab1.setVisibility(View.GONE);
                tabpoint1.setVisibility(View.GONE);
                index_tab1.setVisibility(View.GONE);
                selectTab(0);
            }
        }

        // The title divider is visible only below API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            title_dividerline.setVisibility(View.VISIBLE);
        } else {
            title_dividerline.setVisibility(View.GONE);
        }

        refreshScreenLight();
    }

    private void refreshCommentNum() {
        // Requests the comment summary for this article with type "audio"; success stores the
        // result cast to String, and failure leaves count unchanged.
        CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "audio", new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                count = (String) datas;
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    public void selectTab(int position) {
        int sc = getResources().getColor(R.color.main_color);
        int dc = 0xffaaaaaa;

        mTab1.setTextColor(dc);
        mTab2.setTextColor(dc);
        mTab3.setTextColor(dc);
        mTab4.setTextColor(dc);

        tabpoint1.setVisibility(View.GONE);
        tabpoint2.setVisibility(View.GONE);
        tabpoint3.setVisibility(View.GONE);
        tabpoint4.setVisibility(View.GONE);

        if (!news.followRead()) {
            mTab1.setVisibility(View.GONE);
            tabpoint1.setVisibility(View.GONE);
            if (position == 0) {
                mTab2.setTextColor(sc);
                tabpoint2.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                mTab3.setTextColor(sc);
                tabpoint3.setVisibility(View.VISIBLE);
            } else {
                mTab4.setTextColor(sc);
                tabpoint4.setVisibility(View.VISIBLE);
            }
        } else {
            if (position == 0) {
                mTab1.setTextColor(sc);
                tabpoint1.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                mTab2.setTextColor(sc);
                tabpoint2.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                mTab3.setTextColor(sc);
                tabpoint3.setVisibility(View.VISIBLE);
            } else {
                mTab4.setTextColor(sc);
                tabpoint4.setVisibility(View.VISIBLE);
            }
        }
    }@Override
    protected void onDestroy() {
        try{
            // Reads SETTING_PLAY_CLOSE, default true. When it is false and a player exists,
            // playback is paused and its position saved under "CurrentPosition". Exceptions are
            // swallowed so the screen-on flag is still cleared and super.onDestroy still runs.
            boolean isContinue = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true);
            if (!isContinue && ListenMgr.mp != null) {
                ListenMgr.pausePlay(this);
                SuperDataMan.savePref("CurrentPosition", ListenMgr.mp.getCurrentPosition());
            }
        }catch(Exception e){

        }
        // Removes keep-screen-on set by refreshScreenLight or the settings dialog so it does not
        // persist after this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Needs tabs assigned by initView. Converts 1dp and 3dp to pixels with the display density; at
     * density 2.0 the underline is 2px and the indicator 6px.
     */
    private void initTabsValue() {
        // set the color of the indicator
        tabs.setIndicatorColor(0xffbe1029);
        tabs.setDividerColor(0x00000000);

        // set the background color of the tab
        tabs.setBackgroundColor(0xffffffff);

        // set the height of the underline
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                .getDisplayMetrics()));

        // set the height of the indicator
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
                .getDisplayMetrics()));

        // set the text colors of the tabs
        tabs.setSelectedTextColor(0xffbe1029);
        tabs.setTextColor(0xffa0a0a0);
    }

    /**
     * Replaces any earlier listener; passing null turns the finish callback off.
     */
    public static void setFinishListener(ListenFinishListener fListener) {
        finishListener = fListener;
    }

    private RelativeLayout headBar;

}
