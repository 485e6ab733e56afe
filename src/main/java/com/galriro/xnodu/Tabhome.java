/*
 * Home screen activity that hosts a two-page pager with tab buttons, a side drawer of shortcuts, a
 * now-playing indicator and an app-update check. On the first resume, updateAppVersion fetches
 * update data asynchronously and caches it in appUpdate. updateApp then chooses between an update
 * dialog and a market rating prompt, and the drawer's update button later reuses the same cached
 * value through checkUpdate. The drawer listener, the drawer buttons and the Back-key handler all
 * share the isDrawLayout flag. onCreate publishes the activity in a static field, which the finish
 * listener registered with ListenerPowerBrowser reads.
 */
package com.galriro.xnodu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.appupdate.AppDData;
import com.tormevex.appupdate.AppDownload;
import com.tormevex.appupdate.AppUpdate;
import com.tormevex.appupdate.AppUpdateDataMan;
import com.tormevex.base.ETNoBackFragmentActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.ebase.basic.SystemSettingDataMan;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.listen.ListenForwardHelper;
import com.tormevex.listen.ListenMgr;
import com.tormevex.listen.ListenerPowerBrowser;
import com.tormevex.listen.RecentDataMan;
import com.tormevex.market.MarketUtils;
import com.tormevex.read.ReadForwardHelper;
import com.tormevex.rwordbook.WordBookForwardHelper;
import com.tormevex.settings.SettingsForwardHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class Tabhome extends ETNoBackFragmentActivity
{
    private HomeViewPager mTabPager;
    private ImageView mTab1;
    private ImageView mTab2;
    private View index_tab1, index_tab2;
    private TextView timerText;
    private ImageView playImage;
    private AnimationDrawable rocketAnimation;
    private Timer timer;
    private View translateBtn;

    private int zero = 0;
    /**
     * one is half the display width and two is twice that, both set in onCreate; a 1080-pixel-wide
     * display gives one = 540 and two = 1080.
     */
    private int one;
    private int two;

    private TextView tView1;
    private TextView tView2;

    /**
     * Time of the last Back press that showed the exit prompt; starting at 0 makes the first press
     * always exceed the two-second window, because currentTimeMillis is far larger.
     */
    private long firstTime = 0;
    /**
     * Limits the update check in onResume to the first resume of this instance.
     */
    private boolean isFirstIn = true;

    private SystemBarTintManager tintManager;

    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread and
     * may touch views.
     */
    private Handler playAnimateHandler = new Handler();
    /**
     * Assigned in onCreate and read through getInstance by the playback finish listener.
     */
    public static Tabhome instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhome);


        // Keeps the soft keyboard hidden when the screen opens, even though a search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        instance = this;
        mTabPager = (HomeViewPager) findViewById(R.id.tabhomepager);
        mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());

        mTab1 = (ImageView) findViewById(R.id.index_tab1_img);
        mTab2 = (ImageView) findViewById(R.id.index_tab2_img);
        index_tab1 = findViewById(R.id.index_tab1);
        index_tab2 = findViewById(R.id.index_tab2);

        // Indexes 0 and 1 must match the order the fragments are added below.
        index_tab1.setOnClickListener(new MyOnClickListener(0));
        index_tab2.setOnClickListener(new MyOnClickListener(1));

        tView1 = (TextView) findViewById(R.id.index_tab1_text);
        tView2 = (TextView) findViewById(R.id.index_tab2_text);

        Display currDisplay = getWindowManager().getDefaultDisplay();
        int displayWidth = currDisplay.getWidth();
        one = displayWidth / 2;
        two = one * 2;

        // List order fixes the page positions: the index fragment is page 0 and the course list is
        // page 1.
        List<Fragment> fragments = new ArrayList<Fragment>(2);
        fragments.add(new IndexTabFragment());
        fragments.add(new TataCourseListFragment());

        MainPagerAdapter pagerAdapter = new MainPagerAdapter(
                getSupportFragmentManager(), fragments);

        mTabPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages retained, so switching tabs does not recreate either
        // fragment.
        mTabPager.setOffscreenPageLimit(2);

        // Static hook: when the player screen finishes and this home screen is gone or finishing,
        // the main screen is opened from the player's context so the user is not left without a
        // home.
        ListenerPowerBrowser.setFinishListener(new ListenerPowerBrowser.ListenFinishListener()
        {

            @Override
            public void finish(Context context)
            {
                Tabhome tagCourseBrowser = Tabhome.getInstance();

                if (tagCourseBrowser == null || tagCourseBrowser.isFinishing())
                    ForwardHelper.toMain((Activity) context);
            }
        });

        View queryEdit = findViewById(R.id.queryEdit);
        queryEdit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ForwardHelper.toTranslateActivity(Tabhome.this);
            }
        });
        View playingBtn = findViewById(R.id.playingBtn);
        playingBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                RecentDataMan.getDataMan().openLastActicle(Tabhome.this);

            }
        });

        playImage = (ImageView) findViewById(R.id.playImage);
        playImage.setBackgroundResource(R.drawable.playingdrawable);
        // The cast requires the playingdrawable resource to be an animation drawable; otherwise it
        // throws ClassCastException here.
        rocketAnimation = (AnimationDrawable) playImage.getBackground();

        initDrawer();

    }

    private DrawerLayout drawer_layout;

    private void initDrawer()
    {
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Any slide marks the drawer as open, so a drawer that is only partly dragged still makes
        // Back close it; only a full close clears the flag.
        drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener()
        {

            @Override
            public void onDrawerStateChanged(int newState)
            {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                isDrawLayout = true;
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                isDrawLayout = false;
            }
        });
        View woBtn = findViewById(R.id.woBtn);
        woBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                isDrawLayout = true;
                drawer_layout.openDrawer(Gravity.START);
                // Unlocking after opening lets the user swipe the drawer shut as well as tap the
                // head button.
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                        Gravity.START);
            }
        });
        View wordBtn = findViewById(R.id.wordBtn);
        wordBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                WordBookForwardHelper.toWordBookTabActivity(Tabhome.this);
            }
        });
        View readBtn = findViewById(R.id.readBtn);
        readBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ReadForwardHelper.toReadFavorListActivity(Tabhome.this);
            }
        });
        View listenBtn = findViewById(R.id.listenBtn);
        listenBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ListenForwardHelper.toListenFavorListActivity(Tabhome.this);
            }
        });
        View aboutBtn = findViewById(R.id.aboutBtn);
        aboutBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                SettingsForwardHelper.toFeedActivity(Tabhome.this);
            }
        });
        View appUpdateBtn = findViewById(R.id.appUpdateBtn);
        appUpdateBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                checkUpdate();
            }
        });

        View marketBtn = findViewById(R.id.marketBtn);
        marketBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                MarketUtils.launchAppDetail(Tabhome.this);
            }
        });

        View feedBtn = findViewById(R.id.feedBtn);
        feedBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                SettingsForwardHelper.toFeedToMeActivity(Tabhome.this);
            }
        });

        View headBtn = findViewById(R.id.headBtn);
        headBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                isDrawLayout = false;
                drawer_layout.closeDrawers();
            }
        });

    }

    private void refreshTimerSetting()
    {
        // A null setting falls back to the default label; any non-null string is shown as is.
        String timeStr = SystemSettingDataMan.getDataMan()
                .getSettingCloseTime();
        if (timeStr != null)
            timerText.setText(timeStr);
        else
            timerText.setText("定时关闭");
    }


    /**
     * Uses the update data cached by updateAppVersion; if that request has not completed or
     * failed, appUpdate is null and the button does nothing.
     */
    public void checkUpdate()
    {
        if (appUpdate != null)
        {
            int newVersionCode = appUpdate.getVerCode();
            // True when the fetched version code is newer than the installed app's.
            boolean updated = AndroidUtils.isUpdate(newVersionCode, this);

            if (updated)
            {
                showUpdateNormalDia(appUpdate);
                // Marks the dialog as shown today so the automatic check in updateApp switches to
                // the rating prompt for the rest of the day.
                AppUpdateDataMan.getAppUpdateDataMan().setShowUpdateToday();
            } else
            {
                ToastUtils.show("已经是最新版了");
            }
        }
    }

    /**
     * While playing, the frame animation runs and the foreground image is cleared so the animated
     * background shows; otherwise the animation stops and a static icon covers it.
     */
    public void playAnimate()
    {
        if (ListenMgr.isPlaying())
        {
            rocketAnimation.start();
            playImage.setImageBitmap(null);
        } else
        {
            rocketAnimation.stop();
            playImage.setImageResource(R.drawable.tingshu_playing);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        rocketAnimation.start();
    }

    @Override
    protected void onResume()
    {

        super.onResume();

        if (isFirstIn)
        {
            isFirstIn = false;
            updateAppVersion();
        }

        // Refreshes the playing indicator 200 ms after every resume, so it reflects playback that
        // started or stopped while this screen was hidden.
        playAnimateHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                playAnimate();
            }
        }, 200);
    }
    public void toIndex()
    {
        // ViewPager does not report a selection when the item is unchanged, so the first tab's
        // icon and colour are set directly here rather than left to the page listener.
        mTabPager.setCurrentItem(0, false);
        mTab1.setImageDrawable(getResources().getDrawable(R.drawable.tingshu_liebiao));
        tView1.setTextColor(getResources().getColor(R.color.main_color));
    }
    /**
     * Dims both tabs first, then highlights only the selected one, so exactly one tab looks active
     * after every page change.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageSelected(int position)
        {
            mTab1.setImageDrawable(getResources().getDrawable(R.drawable.zhuye_blur));
            mTab2.setImageDrawable(getResources().getDrawable(R.drawable.fenlei_blur));


            tView1.setTextColor(getResources().getColor(R.color.main_color_disabled));
            tView2.setTextColor(getResources().getColor(R.color.main_color_disabled));
            // A position other than 0 or 1 leaves both tabs dimmed.
            switch (position)
            {
                case 0:

                    mTab1.setImageDrawable(getResources().getDrawable(R.drawable.zhuye));
                    tView1.setTextColor(getResources().getColor(R.color.main_color));

                    break;
                case 1:

                    mTab2.setImageDrawable(getResources().getDrawable(R.drawable.fenlei));
                    tView2.setTextColor(getResources().getColor(R.color.main_color));

                    break;
            }

            currIndex = position;

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

    }

    /**
     * Tab click handler bound to a fixed page index.
     */
    public class MyOnClickListener implements View.OnClickListener
    {
        private int index = 0;

        public MyOnClickListener(int i)
        {
            index = i;
        }

        public void onClick(View v)
        {
            // Jumps without smooth scrolling; the page-change listener then updates the tab
            // highlight.
            mTabPager.setCurrentItem(index, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result is only logged; no request code triggers any action.
        Log.i("TAG", String.valueOf(requestCode) + " ： " + resultCode);

    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    public void onDestroy()
    {
        // The timer is cancelled only when one exists, so onDestroy runs safely when none was
        // started.
        if (timer != null)
        {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Updated by the page-change listener with the selected page position.
     */
    private int currIndex = 0;
    /**
     * True while the drawer is open or being dragged; set by the drawer listener and buttons, and
     * read by onKeyDown.
     */
    private boolean isDrawLayout = false;

    // Back closes an open drawer first; otherwise a second press within two seconds is needed to exit
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (isDrawLayout)
            {
                isDrawLayout = false;
                drawer_layout.closeDrawers();
                // Returning here without calling super stops the default Back handling, so the
                // activity stays open.
                return false;
            }
            long secondTime = System.currentTimeMillis();
            // Worked example: a first press at time t shows the prompt and stores t. A second
            // press at t + 1500 ms falls through to super and exits. A press at t + 2500 ms
            // instead shows the prompt again and stores the new time.
            if (secondTime - firstTime > 2000)
            {
                Toast.makeText(this, "再按一次退出程序", 1000).show();
                firstTime = secondTime;
                return false;
            }

        }
        // Only a Back press that reaches this point stops playback, and only when background play
        // is off.
        boolean isContinue=SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_BACKGROUND,false);
        // The null check on the player comes before isPlaying, so Back with no media player
        // created does not throw.
        if (keyCode == KeyEvent.KEYCODE_BACK&&!isContinue&&ListenMgr.mp != null && ListenMgr.mp.isPlaying())
            ListenMgr.stop();

        // Other keys, and a second Back press inside the window, get the default handling.
        return super.onKeyDown(keyCode, event);

    }


    /**
     * The current download job; a new job is created only when none exists or the last one is no
     * longer downloading.
     */
    private AppDData appData;

    /**
     * Requires appUpdate to be non-null for its URL. The update dialog is its only caller, and
     * that dialog is built from a non-null appUpdate.
     */
    public void downloadApp(String versionName)
    {
        if (appData != null && appData.isDownloading())
        {
            ToastUtils.show(this, "已在下载了，请稍后!");
        } else
        {
            appData = new AppDData(appUpdate.getUrl(), UserConfig.APP_NAME);
            new AppDownload(getApplicationContext(), appData).startDownload();
        }
    }

    private AppUpdate appUpdate;

    /**
     * Asynchronous request whose failures are ignored. On success the result is cached in
     * appUpdate for checkUpdate and passed straight to updateApp.
     */
    public void updateAppVersion()
    {
        AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(
                new HttpModuleHandleListener()
                {

                    @Override
                    public void onFail(Object input, String msg)
                    {
                    }

                    @Override
                    public void onComplete(Object input, Object datas)
                    {
                        // Assumes the completed data is an AppUpdate; any other type fails this
                        // cast.
                        appUpdate = (AppUpdate) datas;
                        updateApp(appUpdate);
                    }
                });
    }

    /**
     * Nothing happens for a null result or a version that is not newer. For a newer version, the
     * first call of the day shows the dialog, and later calls show the market rating prompt
     * instead.
     */
    public void updateApp(final AppUpdate appUpdate)
    {

        if (appUpdate != null)
        {

            int newVersionCode = appUpdate.getVerCode();
            boolean updated = AndroidUtils.isUpdate(newVersionCode, this);

            if (updated)
            {
                if (!AppUpdateDataMan.getAppUpdateDataMan().isShowUpdateToday())
                {
                    showUpdateNormalDia(appUpdate);
                    AppUpdateDataMan.getAppUpdateDataMan().setShowUpdateToday();
                } else
                {
                    MarketUtils.checkToScores(Tabhome.this);
                }
            }
        }
    }

    private void showUpdateNormalDia(final AppUpdate appUpdate)
    {
        // The title joins the update title with its version code and the remark becomes the body;
        // only the confirm button has a listener, and it starts the download.
        DialogUtils.showConfirmNormalDia("发现新版本：" + appUpdate.getTitle()
                + " " + appUpdate.getVerCode(), appUpdate.getRemark(), "升级",
                "取消", Tabhome.this, new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        downloadApp(appUpdate.getTitle() + " "
                                + appUpdate.getVerCode());

                    }
                });
    }

    /**
     * Returns the last instance stored by onCreate, or null before any was created.
     */
    public static Tabhome getInstance()
    {
        return instance;
    }
}
