/*
 * Drives the app's main Android screen: a grid of feature tiles, a left side drawer with more
 * navigation and settings entries, a title showing the number of days to the gaokao, and an
 * app-update check. onCreate styles the status bar, sets the layout, wires the tiles in initView
 * and then the drawer in initDrawer, and registers the activity in a static field that getInstance
 * returns. On the first onResume, updateAppVersion fetches update data asynchronously. updateApp
 * then decides between an update dialog and the market prompt, and the fetched AppUpdate is cached
 * for a later manual check and download. The isDrawLayout flag is shared between the drawer
 * callbacks, the drawer buttons and onKeyDown, so that the back key closes an open drawer before
 * it counts towards the two-press exit.
 */
package com.galriro.xnodu;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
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
import com.tormevex.base.util.ToastUtils;
import com.tormevex.listen.ListenForwardHelper;
import com.tormevex.listen.ListenMgr;
import com.tormevex.market.MarketUtils;
import com.tormevex.read.ReadForwardHelper;
import com.tormevex.rwordbook.WordBookForwardHelper;
import com.tormevex.settings.SettingsForwardHelper;

public class TabhomeOld extends ETNoBackFragmentActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first back press ever is always treated as a first press.
     */
    private long firstTime = 0L;
    private DrawerLayout drawer_layout;
    /**
     * Makes onResume start the update fetch once per activity instance, not on every return to
     * this screen.
     */
    private boolean isFirstIn = true;
    private TextView titleLabel;

    private ImageView btn6;
    
    /**
     * True while the drawer is being dragged or is opened from woBtn, and false once it closes.
     * onKeyDown reads it to decide whether back closes the drawer or counts towards exiting.
     */
    private boolean isDrawLayout = false;

    private Handler handler = new Handler();
    
    /**
     * Static reference to the most recently created activity. It is null until the first onCreate
     * finishes, and getInstance returns it.
     */
    private static TabhomeOld instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatus();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhome);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Both setup methods look views up in R.layout.tabhome, so they must run after
        // setContentView. initDrawer also ends by filling titleLabel.
        initView();
        initDrawer();
        
        // Assigned after the views are wired, so a caller that reaches the activity through
        // getInstance finds titleLabel already set.
        instance = this;
    }

    private void initDrawer() {
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Drag or close events keep isDrawLayout in step with the drawer. A slide event sets it
        // true even while the drawer is closing, and onDrawerClosed resets it to false.
        drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {}
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {isDrawLayout = true;}
			@Override
			public void onDrawerOpened(View drawerView) {}
			@Override
			public void onDrawerClosed(View drawerView) {isDrawLayout = false;}
		});
        
        View woBtn = findViewById(R.id.woBtn);
        woBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDrawLayout = true;
                // Opens the start-side drawer and unlocks it so it can also be swiped afterwards.
                drawer_layout.openDrawer(Gravity.START);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            }
        });

        titleLabel = (TextView) findViewById(R.id.titleLabel);


        View wordBtn = findViewById(R.id.wordBtn);
        wordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordBookForwardHelper.toWordBookTabActivity(TabhomeOld.this);
            }
        });

        View readBtn = findViewById(R.id.readBtn);
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadForwardHelper.toReadFavorListActivity(TabhomeOld.this);
            }
        });

        View listenBtn = findViewById(R.id.listenBtn);
        listenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenForwardHelper.toListenFavorListActivity(TabhomeOld.this);
            }
        });

        View aboutBtn = findViewById(R.id.aboutBtn);
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsForwardHelper.toFeedActivity(TabhomeOld.this);
            }
        });

        View appUpdateBtn = findViewById(R.id.appUpdateBtn);
        appUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });

        View marketBtn = findViewById(R.id.marketBtn);
        marketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.launchAppDetail(TabhomeOld.this);
            }
        });

        View feedBtn = findViewById(R.id.feedBtn);
        feedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsForwardHelper.toFeedToMeActivity(TabhomeOld.this);
            }
        });
        
        View headBtn = findViewById(R.id.headBtn);
        headBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Closes the drawer and clears the flag directly, so the next back press goes to
            	// the exit logic.
            	isDrawLayout = false;
            	drawer_layout.closeDrawers();
            }
        });
        // Must come after titleLabel is looked up above, or refreshCetLevel would dereference
        // null.
        refreshCetLevel();
    }

    /**
     * Public so another screen can refresh the title, for example through getInstance. The day
     * count comes from GaokaoUtils. If it returns 30, the label reads "距离高考考试30天".
     */
    public void refreshCetLevel(){
        titleLabel.setText("距离高考考试" + GaokaoUtils.getDayIntervalToGaokao() + "天");
    }

    /**
     * Manual check behind appUpdateBtn. It reuses the AppUpdate cached by updateAppVersion, so
     * nothing happens while that fetch is pending or after it failed. Unlike updateApp, it ignores
     * the shown-today flag, but it still sets that flag when it shows the dialog.
     */
    public void checkUpdate(){
        if (appUpdate != null) {
            int newVersionCode = appUpdate.getVerCode();
            if (AndroidUtils.isUpdate(newVersionCode, TabhomeOld.this)) {
                showUpdateNormalDia(appUpdate);
                AppUpdateDataMan.getAppUpdateDataMan().setShowUpdateToday();
            } else {
                ToastUtils.show("已经是最新版了");
            }
        }
    }

    /**
     * Wires the six main tiles. btn6 is kept in a field, while the other five are local views.
     */
    private void initView() {
        View btn1 = findViewById(R.id.btn1);
        View btn2 = findViewById(R.id.btn2);
        View btn3 = findViewById(R.id.btn3);
        View btn4 = findViewById(R.id.btn4);

        View btn5 = findViewById(R.id.btn5);
        btn6 = (ImageView) findViewById(R.id.btn6);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.toWordBookMenuActivity(TabhomeOld.this);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.toCetExamListActivity(TabhomeOld.this);
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category is chosen by a fixed label string rather than an id.
                CetForwardHelper.toListenCategoryActivity(TabhomeOld.this, "高考真题");
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.toTranslateActivity(TabhomeOld.this);
            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes an empty string as the second argument to the read index list.
                ForwardHelper.toReadIndexListActivity(TabhomeOld.this, "");
            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.toGaokaoCategoryActivity(TabhomeOld.this);
            }
        });
    }

    @SuppressLint("NewApi")
    private void setStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.main_color));
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                // set a custom tint color for the status bar
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_color));
                // enable status bar tint
                tintManager.setStatusBarTintEnabled(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the fetch starts, so resuming again while the request is
        // still in flight does not start a second one.
        if (isFirstIn) {
            isFirstIn = false;
            updateAppVersion();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
        	// The press is consumed here, so closing the drawer never counts as the first press of
        	// the exit pair.
        	if(isDrawLayout){
        		drawer_layout.closeDrawers();
        		isDrawLayout = false;
        		return true;
        	}
        	
            long secondTime = System.currentTimeMillis();
            // For example, with firstTime = 10000, a press at 11000 (gap 1000 > 800) shows the
            // toast, stores 11000 and returns false without calling super. A press at 11500 (gap
            // 500) then falls through to super.onKeyDown.
            if (secondTime - firstTime > 800) {
                Toast.makeText(this, "再按一次退出程序", 1000).show();
                firstTime = secondTime; // 更新firstTime
                return result;
            } else {
                // On the confirming press, playback in ListenMgr is stopped unless the
                // background-play setting is on.
                boolean isContinue = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_BACKGROUND, false);
                if (!isContinue && ListenMgr.mp != null && ListenMgr.mp.isPlaying()) {
                    ListenMgr.stop();
                }
            }
        }

        // Non-back keys, and back presses that passed the checks above, get the default handling.
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * The download in progress, if any. It is kept so a second tap on "升级" while isDownloading()
     * is true shows a toast instead of starting a parallel download.
     */
    private AppDData appData;
    /**
     * Reads the URL from the cached appUpdate field, so it relies on updateAppVersion having
     * completed. Its only caller in this class is the dialog, which is shown only for a non-null
     * AppUpdate.
     */
    public void downloadApp(String versionName) {
        if (appData != null && appData.isDownloading()) {
            ToastUtils.show(TabhomeOld.this, "已在下载了，请稍后!");
        } else {
            appData = new AppDData(appUpdate.getUrl(), UserConfig.APP_NAME);
            AppDownload download = new AppDownload(getApplicationContext(), appData);
            download.startDownload();
        }
    }

    /**
     * Filled by the onComplete callback of updateAppVersion, and read later by checkUpdate and
     * downloadApp.
     */
    private AppUpdate appUpdate;
    /**
     * Asynchronous fetch of the latest release info. On failure it falls back to the market-rating
     * prompt. On success the result is cached and passed to updateApp.
     */
    public void updateAppVersion() {
        AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                MarketUtils.checkToScores(TabhomeOld.this);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                appUpdate = (AppUpdate) datas;
                updateApp(appUpdate);
            }
        });
    }

    /**
     * The parameter shadows the field. The cases are: a newer version not yet shown today gets the
     * dialog and is marked shown; a newer version already shown today, or no newer version, gets
     * MarketUtils.checkToScores; null does nothing.
     */
    public void updateApp(AppUpdate appUpdate) {
        if (appUpdate != null) {
            int newVersionCode = appUpdate.getVerCode();
            if (AndroidUtils.isUpdate(newVersionCode, TabhomeOld.this)) {
                if (!AppUpdateDataMan.getAppUpdateDataMan().isShowUpdateToday()) {
                    showUpdateNormalDia(appUpdate);
                    AppUpdateDataMan.getAppUpdateDataMan().setShowUpdateToday();
                } else {
                    MarketUtils.checkToScores(TabhomeOld.this);
                }
            } else {
                MarketUtils.checkToScores(TabhomeOld.this);
            }
        }
    }

    /**
     * The dialog title joins the release title and version code. Only the confirm button ("升级")
     * gets a listener here, and it starts downloadApp.
     */
    private void showUpdateNormalDia(final AppUpdate appUpdate) {
        DialogUtils.showConfirmNormalDia("发现新版本：" + appUpdate.getTitle() + " " + appUpdate.getVerCode(),
                appUpdate.getRemark(), "升级", "取消", TabhomeOld.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadApp(appUpdate.getTitle() + " " + appUpdate.getVerCode());
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	/**
	 * Returns null before any TabhomeOld has finished onCreate.
	 */
	public static TabhomeOld getInstance() {
		return instance;
	}
}
