/*
 * Runs a listening player screen: an audio article is fetched, its HTML transcript is shown in a
 * WebView with bundled scripts, and the shared ListenMgr player plays the audio while this screen
 * mirrors its state. Page script calls the ReadBrowserApi bridge, whose methods post EventData or
 * WordQuery objects on the default EventBus; the onEventMainThread overloads receive them on the
 * main thread. A one-second timer posts a String event that drives the seek bar, remaining time,
 * buffer bar and line highlighting, using line start times collected from addLine calls. The
 * static instance field lets _open hand a new article to a live screen; later article switches go
 * through changeListen, which refetches, resets the line tables and calls putListenData.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.base.ETActivity;
import com.tormevex.base.ETApplication;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.ClientMetadata;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.Md5Util;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Note;
import com.tormevex.ebase.history.TTSQLDataMan;
import com.tormevex.rtranslate.WordLookupDialog;
import com.tormevex.rtranslate.WordQuery;
import com.tormevex.rwordbook.WordBookDataMan;
import com.tormevex.share.ShareDialog;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenerPowerBrowser extends ETActivity {
    private ImageView bgImg;

    private ImageView pauseImage;
    private ImageView playImage;
    private View rotataBarPanel;
    /**
     * Rotation loaded in onCreate with a linear interpolator so the cover image spins at a
     * constant speed; the null checks around it guard only against use before onCreate loads it.
     */
    Animation operatingAnim;
    /**
     * Article currently shown. It is replaced by changeListen and by checkCurrentListen when the
     * shared player has moved to another article. Many methods read it directly, so it must be set
     * from the "la" intent extra before they run.
     */
    private ListenActicle news;

    /**
     * Set as the last step of onCreate and cleared in onDestroy; while set, _open passes new
     * articles to this screen through changeListen instead of fetching them itself.
     */
    public static ListenerPowerBrowser instance;

    private WebView mWebView;
    private ReadBrowserApi readBrowserApi;
    private TextView titleText;
    private View playContainer;
    private TextView playTitle;
    private ImageView playBtn;
    private View playNextBtn;
    private View playPrevBtn;
    private TextView leftTime;
    private SeekBar playSeekBar;
    private Timer timer;
    /**
     * Parallel tables filled by addLine events: entry i holds a transcript line's start second,
     * and entry i of lineStartTimesIds holds that line's id. Both are added to together and
     * cleared together in changeListen, so they keep the same size.
     */
    private List<Integer> lineStartTimes = new ArrayList<Integer>();
    private List<String> lineStartTimesIds = new ArrayList<String>();

    private int model = 1;
    /**
     * When true, the play-mode button only shows a toast and leaves the mode as it is; _open
     * resets it to false before a network fetch.
     */
    public static boolean isLocal = false;
    /**
     * Comment count text from refreshCommentNum, handed to the settings dialog; it stays empty
     * until that request completes.
     */
    private String count = "";

    /**
     * Static hooks shared by every instance, set through setFinishListener and setStartListener
     * and called from finish and onCreate.
     */
    private static ListenFinishListener finishListener;
    private static ListenStartListener startListener;

    /**
     * Makes onResume load the page and the comment count on the first resume only, not on each
     * return to the screen.
     */
    private boolean isFirstFlag = true;
    private ProgressDialog progressDialog = null;

    /**
     * Delegates to _open, which does nothing for a null article or a null context.
     */
    public static void open(ListenActicle la, Context activity) {
        _open(la, activity);
    }

    /**
     * Two paths. When a screen is already live, it starts its own fetch through changeListen and
     * is brought forward with an intent. Otherwise the article is fetched first, and the new
     * screen starts only on success, with the fetched object as its "la" extra rather than the
     * argument.
     */
    public static void _open(final ListenActicle la, final Context context) {
        if (la == null || context == null) return;

        if (instance != null) {
            instance.changeListen(la);
            Intent intent = new Intent(context, ListenerPowerBrowser.class);
            intent.putExtra("la", la);
            context.startActivity(intent);
        } else {
            isLocal = false;
            ListenDataMan.getListenDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input,String msg) {
                    ToastUtils.show("无法获取听力文件");
                }

                @Override
                public void onComplete(Object input,Object datas) {
                    if(datas == null){
                        ToastUtils.show("无法获取听力文件");
                        return;
                    }
                    // The argument is what gets saved to history, while the fetched datas is what
                    // the new screen shows.
                    TTSQLDataMan.getDbDataManager().saveSync(la);
                    Intent intent = new Intent(context, ListenerPowerBrowser.class);
                    intent.putExtra("la", (ListenActicle)datas);
                    // FLAG_ACTIVITY_NEW_TASK allows a non-Activity context, such as an application
                    // or service context, to start this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(context instanceof Activity){
                        Activity activity = (Activity) context;
                        // An Activity caller uses the result path; onCreate sets RESULT_OK at
                        // once, so that is the result the caller receives.
                        activity.startActivityForResult(intent, 0);
                        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
                    }else{
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Shows the dialog only when it exists and is hidden, so repeated calls during loading do not
     * show it again. Calls made before onCreate creates the dialog are ignored.
     */
    private void showLoadingView(final String text) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(text);
            progressDialog.show();
        }
    }

    private void dismissLoadingView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Layout for articles without a usable transcript: the large background image and the spinning
     * cover take over, and playContainer is hidden. The title of news is read, so news must be set
     * before this is called.
     */
    public void enableNoContentPlay() {
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.listen_testbig);
        bgImg.setImageBitmap(bg);
        rotataBarPanel.setVisibility(View.VISIBLE);
        if (news != null && !TextUtils.isEmpty(news.getImgUrl())) {
            ImageManager.bindCircleImage(playImage, news.getImgUrl(), DensityUtil.dip2px(this, 120));
        }
        playContainer.setVisibility(View.GONE);
        playAnimate();
        playTitle.setText("正在播放:" + news.getTitle());
    }

    /**
     * Transcript layout: hides the background and rotating panel, stops the cover spin, and shows
     * playContainer again.
     */
    public void clearNoContentPlay() {
        bgImg.setVisibility(View.GONE);
        rotataBarPanel.setVisibility(View.GONE);
        if (news != null && !TextUtils.isEmpty(news.getImgUrl())) {
            ImageManager.bindCircleImage(playImage, news.getImgUrl(), DensityUtil.dip2px(this, 120));
        }
        if (operatingAnim != null) {
            playImage.clearAnimation();
        }
        playContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Clears any running animation before starting the spin, so repeated calls restart it instead
     * of stacking animations.
     */
    public void playAnimate() {
        if (operatingAnim != null) {
            playImage.clearAnimation();
            playImage.startAnimation(operatingAnim);
            rotataBarPanel.setVisibility(View.VISIBLE);
        } else if (operatingAnim != null) {
            playImage.clearAnimation();
        }
    }

    /**
     * Chooses the layout by transcript length: content of 50 or more characters counts as a
     * transcript. A 49-character or null body gets the no-content layout instead. It is called
     * only from onCreate, so articles switched in later keep the layout chosen for the first one.
     */
    private void checkPlayModel() {
        if (news != null && !TextUtils.isEmpty(news.getContent()) && news.getContent().length() >= 50) {
            clearNoContentPlay();
        } else {
            enableNoContentPlay();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else can fail, so a caller that used startActivityForResult receives
        // RESULT_OK.
        setResult(RESULT_OK);
        // Window features can only be requested before setContentView. The exception is swallowed
        // so a window that rejects the progress feature still opens.
        try{
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        }catch (Exception e){

        }

        setContentView(R.layout.listenerpowerbrowser);
        bgImg = (ImageView) this.findViewById(R.id.bgImg);
        rotataBarPanel = findViewById(R.id.rotataBarPanel);
        playImage = (ImageView) this.findViewById(R.id.playImage);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.listen_play_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // The screen depends on this extra: news is read later in onCreate, for example for the
        // title and in checkPlayModel.
        news = (ListenActicle) getIntent().getSerializableExtra("la");
        playContainer = findViewById(R.id.playContainer);
        titleText = (TextView) findViewById(R.id.titleText);
        playTitle = (TextView) findViewById(R.id.playTitle);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        WebSettings webSettings = mWebView.getSettings();
        readBrowserApi = new ReadBrowserApi();
        webSettings.setJavaScriptEnabled(true);
        // Exposes the bridge to page script as window.readBrowserApi. Bridge methods are called on
        // the WebView's own bridge thread, not the main thread, which is why they only post
        // events.
        mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
        // Registration pairs with the unregister in onDestroy; bridge and timer events reach this
        // screen only in between.
        EventBus.getDefault().register(this);
        // Consuming the long click keeps the WebView from starting its default text selection.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                return true;
            }
        });
        playBtn = (ImageView) findViewById(R.id.playBtn);
        playNextBtn = findViewById(R.id.playNextBtn);
        playPrevBtn = findViewById(R.id.playPrevBtn);
        leftTime = (TextView) findViewById(R.id.leftTime);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }



            // Scripts can only be injected once the page has loaded, because each javascript: URL
            // runs in the current document. The order is: jQuery and helpers first, then the
            // Chinese toggle and font size, which use jQuery selectors, then the body padding.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadInitial(view);
                refreshChineseSwitch();
                refreshFontSize();
                mWebView.loadUrl("javascript:document.body.style.padding=\"20px\"; void 0");
            }
        });
        checkPlayModel();
        playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        playSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player. The timer's setProgress calls arrive with
                // fromUser false, so they do not feed back into playback.
                if (fromUser) {
                    ListenMgr.playTo(ListenerPowerBrowser.this, progress);
                }
            }
        });
        mWebView.getSettings().setAppCacheEnabled(true);
        enableCookies();

        playBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the shared player directly and keeps the button icon and the cover spin
                // in step with it; pausePlay and startPlay repeat the same work for other callers.
                if (ListenMgr.isPlaying()) {
                    ListenMgr.mp.pause();
                    playBtn.setImageResource(R.drawable.listen_play_bar1_btn_play);
                    if (operatingAnim != null) {
                        playImage.clearAnimation();
                    }
                } else {
                    ListenMgr.mp.start();
                    playBtn.setImageResource(R.drawable.listening_play_p);
                    if (operatingAnim != null) {
                        playImage.clearAnimation();
                        playImage.startAnimation(operatingAnim);
                        rotataBarPanel.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        playPrevBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Prev and next ask ListenMgr for the neighbouring article, and switch only on a
                // non-null result; a null result leaves the screen unchanged.
                if (news != null) {
                    ListenActicle la = ListenMgr.playPrev();
                    if (la != null)
                        changeListen(la);
                }
            }
        });
        playNextBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (news != null) {
                    ListenActicle la = ListenMgr.playNext();
                    if (la != null)
                        changeListen(la);
                }
            }
        });
        ImageView listBtn = (ImageView) findViewById(R.id.listBtn);
        listBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showListenMenuDialog();
            }
        });
        final ImageView playModelBtn = (ImageView) findViewById(R.id.playModelBtn);
        playModelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLocal) {
                    ToastUtils.show("亲，离线播放无法设置播放模式");
                } else {
                    // changePlayModelAndTip returns the new mode. Values 0, 1 and 2 each map to an
                    // icon, and any other value leaves the icon as it was.
                    int model = ListenDataMan.getListenDataMan().changePlayModelAndTip();
                    if (model == 0) {
                        playModelBtn.setImageResource(R.drawable.listen_play_single_circle_black);
                    } else if (1 == model) {
                        playModelBtn.setImageResource(R.drawable.listen_liebiao_xunhuan_black);
                    } else if (2 == model) {
                        playModelBtn.setImageResource(R.drawable.listen_suiji_black);
                    }
                }

            }
        });
        // The same mapping is applied once at start, so the icon shows the stored mode; this local
        // shadows the model field.
        int model = ListenDataMan.getListenDataMan().getPlayModel();
        if (model == 0) {
            playModelBtn.setImageResource(R.drawable.listen_play_single_circle_black);
        } else if (1 == model) {
            playModelBtn.setImageResource(R.drawable.listen_liebiao_xunhuan_black);
        } else if (2 == model) {
            playModelBtn.setImageResource(R.drawable.listen_suiji_black);
        }
        // The dialog is created only here, and showLoadingView ignores calls until it exists.
        progressDialog = new ProgressDialog(this);
        mBtn = findViewById(R.id.mBtn);
        mBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showMoreList();
            }
        });
        View shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog();
            }
        });
        if(!ListenConfig.supportListenShare){
            shareBtn.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(news.getTitle())) {
            titleText.setText(news.getTitle());
        }
        // The dividers are shown below Lollipop (API 21) and hidden from Lollipop on. The catch
        // covers layouts where the views are missing.
        try {
            View title_dividerline = findViewById(R.id.title_separator);
            View title_dividerline2 = findViewById(R.id.title_separator2);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                title_dividerline.setVisibility(View.VISIBLE);
                title_dividerline2.setVisibility(View.VISIBLE);
            } else {
                title_dividerline.setVisibility(View.GONE);
                title_dividerline2.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        refreshScreenLight();
        // The dialog stays up until one of three things happens. The tick sees the player
        // advancing with progress under 400, a type 0 or 1 bridge event is handled, or a
        // changeListen fetch ends.
        showLoadingView("正在加载,请稍等");
        // Ticks once a second; handled on the main thread by onEventMainThread(String)
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Posted from the timer thread. EventBus routes it to onEventMainThread(String) by
                // argument type, so any other String posted on the bus triggers the same refresh.
                EventBus.getDefault().post("refresh_seekbar");

            }
        }, 0, 1000);
        // The article is saved to history and stored as the last one listened to before the start
        // listener is told about it.
        TTSQLDataMan.getDbDataManager().saveSync(news);
        ListenDataMan.getListenDataMan().saveLastListenActicle(news);
        if (startListener != null) {
            startListener.start(this, news);
        }
        // Set last, so _open only reuses a screen whose setup has finished.
        instance = this;
    }

    @Override
    public void finish() {
        // The finish listener runs after super.finish, each time this screen finishes.
        super.finish();
        if (finishListener != null) {
            finishListener.finish(this);
        }
    }

    /**
     * Builds a share link from the article id, product, device ids and title. A signed-in user
     * also adds open id, login type and a digest: for id 42 and open id u1, the digest is the MD5
     * of "42-audio-u1". In that branch each "&" in the title becomes a space before it is
     * appended. The same title is also passed to ShareDialog.
     */
    private void shareDialog() {
        String title = news.getTitle();
        ClientMetadata clientData = ClientMetadata.getInstance(ETApplication.getInstance());
        String imei = clientData.getImei();
        String androidId = clientData.getAuid();
        User user = UserDataMan.getUserDataMan().getUser();
        String url;
        if (user == null) {
            url = "http://share.example/ttlistenshare.html?id=" + news.getId() + "&type=listen&product=" + UserConfig.product + "&imei=" + imei + "&aId=" + androidId + "&title=" + title;
        } else {
            try {
                title = title.replace("&", " ");
            } catch (Exception e) {
            }
            String digest = Md5Util.MD5(news.getId() + "-audio-" + user.getOpenId());
            url = "http://share.example/ttlistenshare.html?id=" + news.getId() + "&type=listen&product=" + UserConfig.product + "&imei=" + imei + "&aId=" + androidId + "&uId=" + user.getOpenId() + "&lType=" + user.getLoginType() + "&digest=" + digest + "&title=" + title;
        }
        String imgUrl = news.getImgUrl();

        ShareDialog sd = new ShareDialog(this, title, "listen", url, imgUrl, news.getId(), news.getTypeName());
        sd.showShare(mWebView, 0, 0, 0);
    }

    private View mBtn;

    /**
     * Lists the articles of the current menu; picking one goes through changeListen, like prev and
     * next.
     */
    public void showListenMenuDialog() {
        ListenMenuDialog sd = new ListenMenuDialog(this, news.getMenuId(), news.getMenuName(), news);
        sd.setItemClickListener(new ListenMenuDialog.ListenItemClickListener() {

            @Override
            public void onClick(ListenActicle listenActicle) {
                changeListen(listenActicle);

            }
        });
        sd.showShare(mWebView, 0, 0, 0);
    }

    private void showWordlookupDialog(final WordQuery wordQuery) {
        WordLookupDialog sd = new WordLookupDialog(this, wordQuery);
        sd.showShare(mWebView, 0, 0, 0);
    }

    /**
     * Message from the bridge to the main thread. type selects the action in
     * onEventMainThread(EventData). 0 seeks to the time in data, and 1 records line id data
     * starting at data2. 10 is a note, 11 note stats and 14 follow-read. 2 is a word lookup, with
     * data2 holding "x,y".
     */
    class EventData {
        int type;
        String data;
        String data2;
    }

    @SuppressLint("JavascriptInterface")
    class ReadBrowserApi {
        public ReadBrowserApi() {
        }

        @JavascriptInterface
        public void play(String lineId, String time) {
            EventData ed = new EventData();
            ed.type = 0;
            ed.data = time;
            EventBus.getDefault().post(ed);
        }

        @JavascriptInterface
        public void showNoteInfo(String noteIds) {
            EventData ed = new EventData();
            ed.type = 11;
            ed.data = noteIds;
            EventBus.getDefault().post(ed);
        }

        @JavascriptInterface
        public void toFollowRead(String followReadId) {
            EventData ed = new EventData();
            ed.type = 14;
            ed.data = followReadId;
            EventBus.getDefault().post(ed);
        }

        @JavascriptInterface
        public String chineseOpen() {
            boolean f = ListenDataMan.getListenDataMan().isChineseSwitch();
            return f ? "open" : "close";
        }

        @JavascriptInterface
        public String md5(String str) {
            if (str == null) return "";
            else
                return Md5Util.MD5(str.replace("\n", " ").replace("\t", " ").trim()).toLowerCase();
        }

        @JavascriptInterface
        public void addLine(String lineId, String lineTime) {
            EventData ed = new EventData();
            ed.type = 1;
            ed.data = lineId;
            ed.data2 = lineTime;
            EventBus.getDefault().post(ed);
        }

        @JavascriptInterface
        public void showNote(String md5, String title) {
            EventData ed = new EventData();
            ed.type = 10;
            ed.data = md5;
            ed.data2 = title;
            EventBus.getDefault().post(ed);
        }

        @JavascriptInterface
        public void showTranslate(final String word, final String sentence, final String x, final String y) {
            WordQuery wordQuery = new WordQuery();
            wordQuery.setWord(word);
            wordQuery.setX(x);
            wordQuery.setY(y);
            wordQuery.setSentence(sentence);
            EventBus.getDefault().post(wordQuery);
        }

        @JavascriptInterface
        public void hideTranslate() {
            EventBus.getDefault().post(View.GONE);
        }
    }

    public void showMoreList() {
        ListenSettingDialog sd = new ListenSettingDialog(this, news);
        sd.setListener(new ListenSettingDialog.ListenSettingListener() {

            @Override
            public void setCatch(boolean flag) {

            }

            @Override
            public void setChineseSwitch(boolean flag) {
                // The Chinese switch only hides or shows elements in the loaded page.
                // refreshChineseSwitch reapplies the stored value after each page load.
                if (flag) {
                    openChinese();
                } else {
                    closeChinese();
                }
            }

            @Override
            public void setScreenLight(boolean flag) {
                if (flag) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            @Override
            public void setFontSize() {
                refreshFontSize();
            }
        });
        // count is empty until refreshCommentNum returns.
        sd.setCommentText(count);
        sd.showShare(mWebView, 0, 0, 0);
    }

    private void refreshScreenLight() {
        boolean flag = ListenDataMan.getListenDataMan().isScreenLight();
        if (flag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Reads the stored switch and applies it to the page; it does nothing before mWebView exists.
     */
    public void refreshChineseSwitch() {
        if (mWebView != null) {
            boolean flag = ListenDataMan.getListenDataMan().isChineseSwitch();
            if (flag) {
                openChinese();
            } else {
                closeChinese();
            }
        }
    }

    /**
     * Does the same as the pause branch of the play button: pauses the shared player, shows the
     * play icon and stops the spin.
     */
    public void pausePlay() {
        ListenMgr.mp.pause();
        playBtn.setImageResource(R.drawable.listen_play_bar1_btn_play);
        if (operatingAnim != null) {
            playImage.clearAnimation();
        }
    }

    public void startPlay() {
        ListenMgr.mp.start();
        playBtn.setImageResource(R.drawable.listening_play_p);
        if (operatingAnim != null) {
            playImage.clearAnimation();
            playImage.startAnimation(operatingAnim);
            rotataBarPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the article by id. On success it replaces news, saves it, clears the line tables,
     * loads the new page and refreshes the comment count. On failure a toast shows, the loading
     * dialog closes and the current article stays.
     */
    public void changeListen(ListenActicle la) {
        showLoadingView("正在加载");
        ListenDataMan.getListenDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
                dismissLoadingView();
            }

            @Override
            public void onComplete(Object input, Object datas) {
                ListenActicle lla = (ListenActicle) datas;
                news = lla;
                ListenDataMan.getListenDataMan().saveLastListenActicle(lla);
                TTSQLDataMan.getDbDataManager().saveSync(lla);
                // Cleared before the new page loads, so lines added for the new page are not
                // appended after the old article's times.
                lineStartTimes.clear();
                lineStartTimesIds.clear();
                putListenData();
                dismissLoadingView();
                refreshCommentNum();
            }
        });
    }

    /**
     * A null body is replaced with "", and only the audio is played in that case. Otherwise the
     * HTML is loaded with no base URL, and playback starts at once.
     */
    public void putListenData() {
        if (news.getContent() == null) {
            news.setContent("");
            ListenMgr.startPlay(this, news);
        } else {
            final String content = news.getContent();
            // With a null base URL, relative links in the content do not resolve against any site.
            // onPageFinished then injects the scripts into this page.
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            if (!TextUtils.isEmpty(news.getTitle())) {
                titleText.setText(news.getTitle());
            }
            playBtn.setImageResource(R.drawable.listening_play_p);
            ListenMgr.startPlay(this, news);
        }
    }

    /**
     * Applies the first stored font-size string to every p, div and span through jQuery, so it
     * only has an effect once loadBasic has injected jQuery.
     */
    private void refreshFontSize() {
        String[] fonts = SystemDataMan.getSystemDataMan().getListenFontSizeStr();
        mWebView.loadUrl("javascript:$(\"p,div,span\").css(\"font-size\",\"" + fonts[0] + "\"); void 0");
    }

    /**
     * Injects jQuery and then initial.js. Each is read whole from the assets and run through a
     * javascript: URL. A failure only shows a toast, and the next script still loads.
     */
    public void loadBasic(WebView webView) {
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/jquery-1.4.4.min.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            webView.loadUrl("javascript:" + new String(buffer, "utf-8"));
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/initial.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            webView.loadUrl("javascript:" + new String(buffer, "utf-8"));
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * jQuery and initial.js come first, then the catch-word script, then the play script. The
     * jQuery calls in refreshChineseSwitch and refreshFontSize run after this in onPageFinished.
     */
    public void loadInitial(WebView webView) {
        loadBasic(webView);
        loadCatchWord(webView);
        loadPlay(webView);
    }

    public void loadPlay(WebView webView) {
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/play.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            webView.loadUrl("javascript:" + new String(buffer, "utf-8"));
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides elements with class china and any chinese elements; the page must already have jQuery.
     */
    public void closeChinese() {
        mWebView.loadUrl("javascript:$(\".china,chinese\").hide(); void 0");
    }

    public void openChinese() {
        mWebView.loadUrl("javascript:$(\".china,chinese\").show(); void 0");
    }

    /**
     * Calls loadBasic itself, so it also works when used alone. Through loadInitial, jQuery and
     * initial.js therefore run twice for each page load.
     */
    public void loadCatchWord(WebView webView) {
        loadBasic(webView);
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/listen_catchword.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            webView.loadUrl("javascript:" + new String(buffer, "utf-8"));
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The play-close setting defaults to true, and then nothing is paused, so ListenMgr's static
     * player keeps playing after this screen is gone. When the setting is false, playback pauses
     * and the position is saved under "CurrentPosition".
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        try {
            boolean isContinue = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true);
            if (!isContinue) {
                if (ListenMgr.mp != null) {
                    ListenMgr.pausePlay(this);
                    SuperDataMan.savePref("CurrentPosition", ListenMgr.mp.getCurrentPosition());
                }
            }
        } catch (Exception e) {

        }
        // Cancelling the timer stops the ticks, and clearing instance makes _open fetch and start
        // a fresh screen next time.
        timer.cancel();
        instance = null;
    }

    /**
     * Normalizes content the same way as the bridge's md5, then builds a Note that targets this
     * audio article. Empty content only shows a toast.
     */
    public void showNote(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("该笔记不支持点评");
        } else {
            content = content.replace("\n", " ");
            content = content.replace("\t", " ");
            content = content.trim();
            Note note = new Note();
            note.setContent(content);
            note.setTargetId(String.valueOf(news.getId()));
            note.setTargetType("audio");
            note.setTargetTitle(news.getTitle());

        }

    }

    public void onEventMainThread(WordQuery wordQuery) {
        showWordlookupDialog(wordQuery);
    }

    /**
     * Types 10, 11 and 14 return early and leave the loading dialog up. Types 0 and 1 fall through
     * to dismissLoadingView, and type 2 does too unless its position data is missing. An
     * exception, such as a time string that cannot be parsed, is swallowed and the dialog is still
     * dismissed.
     */
    public void onEventMainThread(EventData ed) {
        try {
            if (ed.type == 10){
                showNote(ed.data2);
                return;
            }else if (ed.type == 11) {
                showNoteInfo(ed.data);
                return;
            }else if (ed.type == 14) {
                showFollowRead(ed.data);
                return;
            }else if (ed.type == 0) {
                int time = TimeUtil.getHourSeconds(ed.data);
                ListenMgr.playToSeconds(this, time);
            } else if (ed.type == 1) {
                int time = TimeUtil.getHourSeconds(ed.data2);
                lineStartTimes.add(time);
                lineStartTimesIds.add(ed.data);
            } else if (ed.type == 2) {
                if (TextUtils.isEmpty(ed.data2))
                    return;
                // For example, data2 "120,340" gives x "120" and y "340". Text without a comma
                // gives a single part, and the event is dropped.
                String[] pos = ed.data2.split(",");
                if (pos.length < 2)
                    return;
                String x = pos[0];
                String y = pos[1];

                WordQuery wordQuery = new WordQuery();
                wordQuery.setWord(ed.data);
                wordQuery.setX(x);
                wordQuery.setY(y);
                showWordlookupDialog(wordQuery);
            }
        } catch (Exception e) {
        }
        dismissLoadingView();
    }

    /**
     * Removes one trailing comma from the id list, so "3,7," becomes "3,7", then asks for comment
     * stats. The result's string form goes straight into readerController.addCommentStat, so it
     * must print as a valid JavaScript value. Empty input does nothing.
     */
    public void showNoteInfo(String content) {
        if(!TextUtils.isEmpty(content)){
            if(content.endsWith(",")){
                content = content.substring(0, content.length() - 1);
            }
            CommentDataMan.getCommentDataMan().listCommentStatByTargetId(content, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {

                }

                @Override
                public void onComplete(Object input, Object datas) {
                    mWebView.loadUrl("javascript:window.readerController.addCommentStat(" + datas + "); void 0");
                }
            });

        }
    }

    /**
     * Accepts only ids that parse as an int, such as "12" but not "12a" or "". It then pauses
     * playback with the same icon and spin updates as the pause button.
     */
    public void showFollowRead(String followId) {
        try {
            Integer.parseInt(followId);
        } catch (Exception e) {
            return;
        }
        try {
            if (ListenMgr.isPlaying()) {
                ListenMgr.mp.pause();
                playBtn.setImageResource(R.drawable.listen_play_bar1_btn_play);
                if (operatingAnim != null) {
                    playImage.clearAnimation();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Buffering is shown only for audio that is not a local file. When the mp3 path exists, the
     * secondary bar is left alone; otherwise it shows ListenMgr's cache progress on the same 0 to
     * 400 scale as the main bar.
     */
    public void refreshCacheProgress() {
        if (!FileDownload.isExistFile(news.getMp3path())) {
            int progress = ListenMgr.getPlayCacheProgress(400);
            Log.w("ttttttttt", "==================" + progress);
            playSeekBar.setSecondaryProgress(progress);
        }
    }

    /**
     * Finds the line whose interval, from its own start up to the next start, contains time. With
     * starts 0, 5 and 12, time 7 returns the second id. The last line has no following start, so
     * times at or past it return null. Times before the first start, and any time when fewer than
     * two lines are known, also return null.
     */
    public String getPlayLine(int time) {
        String s = null;
        for (int i = 0; i < lineStartTimes.size() - 1; i++) {
            int start = lineStartTimes.get(i);
            int end = lineStartTimes.get(i + 1);
            if (time >= start && time < end) {
                s = lineStartTimesIds.get(i);
                break;
            }
        }

        return s;
    }

    /**
     * Each tick, while playing, it highlights the current line, follows the shared player to
     * another article through checkCurrentListen, and refreshes the seek bar, remaining time and
     * buffer bar. The second block closes the loading dialog once playback has moved past position
     * 1 with progress under 400. For example, 1500 ms at 120 of 400 dismisses it. Both blocks
     * swallow exceptions, such as a null player.
     */
    public void onEventMainThread(String type) {
        try {
            if (ListenMgr.mp != null && ListenMgr.mp.isPlaying()) {
                String pl = getPlayLine(ListenMgr.getPlayPosition() / 1000);
                // Checks against the last line sent, so selectLine runs only when the line changes
                // rather than on every tick.
                if (pl != null && lastLineId != pl) {
                    lastLineId = pl;
                    mWebView.loadUrl("javascript:window.playController.selectLine('" + pl + "');");
                }
                checkCurrentListen();
                playSeekBar.setProgress(ListenMgr.getPlayProgress(400));
                leftTime.setText(ListenMgr.getLeftSeconds());
                refreshCacheProgress();
            }
        } catch (Exception e) {

        }

        try {
            int playProgress = ListenMgr.getPlayProgress(400);
            if (playProgress < 400 && ListenMgr.mp.getCurrentPosition() > 1) {
                dismissLoadingView();
            }
        } catch (Exception e) {

        }
    }

    private String lastLineId;

    public void enableCookies() {
    }

    /**
     * Stops the word book's media player when the screen is paused; the article audio in ListenMgr
     * is left playing.
     */
    @Override
    public void onPause() {
        super.onPause();
        WordBookDataMan.getWordBookDataMan().getMediaPlayer().stop();
    }

    /**
     * Asynchronous; on failure count keeps its previous value.
     */
    private void refreshCommentNum() {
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

    @Override
    public void onResume() {
        super.onResume();
        // The first load uses the intent's article as it is, without the refetch changeListen
        // does.
        if (isFirstFlag) {
            isFirstFlag = false;
            putListenData();
            refreshCommentNum();
        }
    }

    /**
     * Keeps the screen on the article ListenMgr is really playing, for example after the player
     * moves on by itself. ids are compared with equals, so boxed Long values are compared by
     * value. news is set before changeListen, so the next tick sees matching ids and does not
     * start another fetch while this one runs.
     */
    private void checkCurrentListen() {
        ListenActicle la = ListenMgr.listenActicle;
        if (la == null)
            return;
        Long id = la.getId();
        if (id == null)
            return;
        if (!id.equals(news.getId())) {
            news = la;
            changeListen(news);
        }
    }

    @Override
    public String getStatType() {
        return "listen_browser";
    }

    @Override
    public String getStatValue() {
        // Yields "<id>-<title>", for example "42-Lesson one"; news must be set.
        return news.getId() + "-" + news.getTitle();
    }

    public static interface FinishListener {
        public void finish(Context context);
    }

    /**
     * Receives the finishing screen as its Context.
     */
    public static interface ListenFinishListener {
        public void finish(Context context);
    }

    public static interface ListenStartListener {
        public void start(Context context, ListenActicle la);
    }

    /**
     * A single static slot: a new listener replaces the old one, and null clears it.
     */
    public static void setFinishListener(
            ListenFinishListener fListener) {
        finishListener = fListener;
    }

    public static void setStartListener(
            ListenStartListener sListener) {
        startListener = sListener;
    }
}
