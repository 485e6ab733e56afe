/*
 * Shows an article's HTML transcript in a WebView beside a MediaView player and keeps the two in
 * step. The static openers fetch the article through VideoDataMan and then launch the activity, or
 * hand the article to the live instance. onCreate wires the views, the first onResume loads the
 * HTML and starts playback, and onPageFinished then injects the asset scripts. Page scripts call
 * ReadBrowserApi, whose calls are posted on EventBus and handled on the main thread by the
 * onEventMainThread overloads. A one-second Timer posts a String event that moves the seek bar and
 * highlights the current line, using the parallel line-start lists that addLine events fill.
 */
package com.tormevex.video.listen;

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
import android.view.View;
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
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.ClientMetadata;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.Md5Util;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Note;
import com.tormevex.note.NoteDetailActivity;
import com.tormevex.rtranslate.WordLookupDialog;
import com.tormevex.rtranslate.WordQuery;
import com.tormevex.rwordbook.WordBookDataMan;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.share.ShareDialog;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.video.MediaView;
import com.tormevex.video.R;
import com.tormevex.video.VideoActicle;
import com.tormevex.video.VideoAdRenderer;
import com.tormevex.video.VideoDataMan;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * getStatType and getStatValue are overrides of ETActivity; the static instance field points at
 * the created screen from the end of onCreate until onDestroy.
 */
public class VideoListenerPowerBrowser extends ETActivity {

    /**
     * Panel around the rotating cover image: shown in the mode without readable text, hidden in
     * text mode.
     */
    private View rotataBarPanel;
    private View playNextBtn,playPrevBtn;

    private TextView playTitle;

    public interface FinishListener {
        public void finish(Context ctx);
    }
    /**
     * Kept statically through setFinishListener and told about every finish of this screen.
     */
    public interface ListenFinishListener {
        public void finish(Context ctx);
    }
    /**
     * Article being played; changeListen replaces it, and checkPlayModel, initVideo, putListenData
     * and the note code all read it.
     */
    private ListenActicle news;

    private WebView mWebView;
    private ReadBrowserApi readBrowserApi;
    /**
     * Static, so a listener set before launch stays in place across screen instances until it is
     * replaced.
     */
    private static ListenFinishListener finishListener;
    private TextView leftTime;
    private ImageView playBtn;
    private SeekBar playSeekBar;
    private MediaView mediaView;
    /**
     * Comment summary text from refreshCommentNum; empty until that call answers, and handed to
     * the settings dialog.
     */
    private String count = "";
    /**
     * Makes onResume load the content only on the first resume.
     */
    private boolean isFirstFlag = true;
    /**
     * Created late in onCreate; the show and dismiss helpers do nothing while it is still null.
     */
    private ProgressDialog progressDialog = null;
    private View playContainer;
    private ImageView playImage;
    private ImageView pauseImage;

    /**
     * Comes from the va extra; supplies the share data and the landing page for initVideo.
     */
    private BaikeActicle videoActicle;
    /**
     * Rotation for playImage; onCreate gives it a linear interpolator so the spin keeps an even
     * speed.
     */
    private Animation operatingAnim;

    public static boolean isLocal = false;

    /**
     * Fetches the listening article by id and, on success, starts this screen with it under la and
     * the given BaikeActicle under va; a failure or a null result shows a toast instead. From an
     * Activity the screen opens for a result with the open animation; from any other Context it is
     * started directly, which the NEW_TASK flag permits.
     */
    public static void openById(Long id, final BaikeActicle videoActicle, final Context context) {
        VideoDataMan.getDataMan().listArticle(id, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                if (datas == null) {
                    ToastUtils.show("无法获取听力文件");
                    return;
                }

                Intent intent = new Intent(context, VideoListenerPowerBrowser.class);
                intent.putExtra("la", (ListenActicle) datas);
                intent.putExtra("va", videoActicle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.startActivityForResult(intent, 0);
                    activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
                } else {
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Delegates to _open.
     */
    public static void open(ListenActicle la, Context activity) {
        _open(la, activity);
    }

    /**
     * Unlike openById, this puts no va extra on the intent and checks the live instance before
     * fetching.
     */
    public static void _open(final ListenActicle la, final Context context) {
        if (la == null || context == null) return;

        // When a screen already exists, the new article is loaded into it through changeListen.
        // The intent then only brings it forward, with no transition.
        if (instance != null) {
            instance.changeListen(la);
            Intent intent = new Intent(context, VideoListenerPowerBrowser.class);
            intent.putExtra("la", la);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        // Only the fetching path resets isLocal.
        isLocal = false;
        VideoDataMan.getDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                if (datas == null) {
                    ToastUtils.show("无法获取听力文件");
                    return;
                }

                Intent intent = new Intent(context, VideoListenerPowerBrowser.class);
                intent.putExtra("la", (ListenActicle) datas);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.startActivityForResult(intent, 0);
                    activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
                } else {
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Ignores calls while the dialog is already showing, so a second message does not replace the
     * first.
     */
    private void showLoadingView(String msg) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    private void dismissLoadingView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Mode for short or empty text: hides the transcript container, shows the cover image
     * circle-cropped to 120 dp when the article has an image URL, starts the spin and writes the
     * title after a fixed prefix into playTitle.
     */
    public void enableNoContentPlay() {
        BitmapFactory.decodeResource(getResources(), R.drawable.video_testbig);

        rotataBarPanel.setVisibility(View.VISIBLE);
        if (news != null && !TextUtils.isEmpty(news.getImgUrl())){
            ImageManager.bindCircleImage(playImage, news.getImgUrl(), DensityUtil.dip2px(this,120));
        }

        playContainer.setVisibility(View.GONE);
        playAnimate();

        playTitle.setText("正在播放:"+news.getTitle());
    }

    /**
     * Text mode: hides the rotating panel, stops the spin and shows the transcript container; the
     * cover image is still bound.
     */
    public void clearNoContentPlay() {
        rotataBarPanel.setVisibility(View.GONE);

        if (news != null && !TextUtils.isEmpty(news.getImgUrl())){
            ImageManager.bindCircleImage(playImage, news.getImgUrl(), DensityUtil.dip2px(this,120));
        }

        if (operatingAnim != null ) {
            playImage.clearAnimation();
        }

        playContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing before starting restarts the rotation from its first frame instead of leaving a
     * running one in place.
     */
    public void playAnimate() {
        if (operatingAnim != null ) {
            playImage.clearAnimation();

            playImage.startAnimation(operatingAnim);

            rotataBarPanel.setVisibility(View.VISIBLE);
        } else if (operatingAnim != null ) {
            playImage.clearAnimation();
        }
    }
    private int model = 1;
    /**
     * Picks the mode from the length of the article content: 50 or more characters gives text
     * mode, so a 49-character or empty content gives the rotating-image mode. It runs once in
     * onCreate, with the article from the intent.
     */
    private void checkPlayModel() {
        if (!TextUtils.isEmpty(news.getContent())
                && news.getContent().length() >= 50) { //启动本文模式
            clearNoContentPlay();
        } else {
            enableNoContentPlay();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set at the start, so a startActivityForResult caller receives RESULT_OK however the
        // screen closes.
        setResult(RESULT_OK);
        // Window features must be requested before setContentView; the try keeps a refused request
        // from stopping the screen.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                    Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }
        setContentView(R.layout.video_listenerpowerbrowser);

        rotataBarPanel = findViewById(R.id.rotataBarPanel);

        playImage = (ImageView) findViewById(R.id.playImage);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.video_play_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // The extras must be read before checkPlayModel and initVideo, which both use them.
        news = (ListenActicle) getIntent().getSerializableExtra("la");
        videoActicle = (BaikeActicle) getIntent().getSerializableExtra("va");
        playContainer = findViewById(R.id.playContainer);
        playTitle = (TextView) findViewById(R.id.playTitle);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);

        WebSettings webSettings = mWebView.getSettings();

        readBrowserApi = new ReadBrowserApi();
        // JavaScript is needed both for the injected asset scripts and for the page to reach
        // readBrowserApi.
        webSettings.setJavaScriptEnabled(true);

        // The page reaches this object as window.readBrowserApi; its methods run off the main
        // thread, so they only post events.
        mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");

        // Registered before the Timer starts, so the first tick already reaches
        // onEventMainThread(String).
        EventBus.getDefault().register(this);

        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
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
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Order matters: loadInitial injects jQuery, and the Chinese switch and font size
                // calls use it through $, so they must come after it. Every new page, including
                // one loaded by changeListen, repeats this injection.
                loadInitial(view);
                refreshChineseSwitch();
                refreshFontSize();
                // void 0 makes the javascript: URL evaluate to undefined, so the page is not
                // replaced by the script's result.
                mWebView.loadUrl("javascript:document.body.style.padding=\"20px\"; void 0");
            }
        });
        checkPlayModel();
        playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user touches seek; the timer's own setProgress calls report fromUser false,
                // so they do not loop back into a seek. The bar runs at four times the player's
                // progress scale: a bar value of 200 seeks to progress 50.
                if (fromUser) {
                    mediaView.seekToProgress(progress / 4);
                }
            }
        });

        mWebView.getSettings().setAppCacheEnabled(true);
        enableCookies();
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stopped player is started fresh; otherwise clickStartBtn acts on the running
                // player. The icon is then chosen from the isPlaying state that results.
                if (mediaView.isStop()) {
                    mediaView.play();

                } else {
                    mediaView.clickStartBtn();
                }

                if (!mediaView.isPlaying()) {
                    playBtn.setImageResource(R.drawable.video_play_bar1_btn_play);
                } else {
                    playBtn.setImageResource(R.drawable.video_listening_play_p);
                }
            }
        });
        playPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping between lines seeks, so it needs a player that has been started.
                if (mediaView.isStop()) {
                    ToastUtils.show("请先点击播放");
                    return;
                }

                prevLine();
            }
        });
        playNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaView.isStop()) {
                    ToastUtils.show("请先点击播放");
                    return;
                }
                nextLine();
            }
        });
        ImageView shareBtn = (ImageView)findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(v);
            }
        });

        ImageView playModelBtn = (ImageView) findViewById(R.id.playModelBtn);
        playModelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreList();
            }
        });

        progressDialog = new ProgressDialog(this);
        // The separator is shown only below Lollipop.
        try {
            View title_dividerline2 = findViewById(R.id.title_separator2);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                title_dividerline2.setVisibility(View.VISIBLE);
            } else {
                title_dividerline2.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
        refreshScreenLight();
        showLoadingView("正在加载,请稍等");

        // Fires at once and then every 1000 ms on the Timer's own thread; posting the String moves
        // the work to onEventMainThread(String) on the main thread. onDestroy cancels it.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post("refresh_seekbar");
            }
        }, 0, 1000);
        initVideo();
        // Set last, so _open only sees a screen whose views are ready.
        instance = this;
    }

    /**
     * Builds the share link from videoActicle's id and title plus the device ids from
     * ClientMetadata. A signed-in user also adds the open id, the login type and an MD5 digest of
     * id-baike-openId (for id 42 and open id u1 the input is 42-baike-u1); only on that path is
     * every & in the title replaced with a space.
     */
    private void showShare(View mView){
        String type = "baike";
        BaikeActicle ba = videoActicle;
        String title = ba.getTitle();
        ClientMetadata clientData = ClientMetadata.getInstance(this);
        String imei = clientData.getImei();
        String androidId = clientData.getAuid();

        User user = UserDataMan.getUserDataMan().getUser();
        String url="";
        if (user == null) {
            url = "http://share.example/ttshare.html?id="+ ba.getId()+"&type=baike&product="+UserConfig.product+"&imei=" + imei + "&aId=" + androidId;
            url = url + "&title=" + title;
        } else {
            try {
                title = title.replace("&"," ");
            } catch (Exception ex) {

            }

            String digest = Md5Util.MD5(ba.getId() + "-" + "baike" + "-" + user.getOpenId());

            url = "http://share.example/ttshare.html?id="+ ba.getId()+"&type=baike&product="+UserConfig.product+"&imei=" + imei + "&aId=" + androidId;
            url = url + "&uId=" + user.getOpenId();
            url = url + "&lType=" + user.getLoginType();
            url = url + "&digest=" + digest + "&title="+ title;
        }
        String imgUrl= ba.getImgUrl();
        ShareDialog sd=new ShareDialog(this,title,type,url,imgUrl,ba.getId());
        sd.showShare(mView, 0, 0, 0);
    }

    /**
     * Renders into mediaView a VideoActicle made from videoActicle's landing page and from news's
     * image, title, id and type name, through VideoAdRenderer and the baike_head view binder, so
     * both fields must be set first.
     */
    private void initVideo() {
        VideoAdRenderer videoadRenderer = new VideoAdRenderer(
                new ViewBinder.Builder(R.layout.baike_head).videoId(R.id.mediaView).mainImageId(R.id.mainimage)
                        .build());


        mediaView = (MediaView)findViewById(R.id.mediaView);
        videoadRenderer.renderAdView(mediaView, new NativeResponse(new VideoActicle(videoActicle.getLandpage(), news.getImgUrl(), news.getTitle(),news.getId(), news.getTypeName())));
    }

    /**
     * The static listener hears of the finish after the activity's own finish has run.
     */
    @Override
    public void finish() {
        super.finish();

        if (finishListener != null) finishListener.finish(this);
    }

    public void showListenMenuDialog() {


    }

    /**
     * Opens the lookup dialog for the queried word, anchored on the WebView.
     */
    private void showWordlookupDialog(WordQuery wordQuery){
        WordLookupDialog sd=new WordLookupDialog(this,wordQuery);
        sd.showShare(mWebView, 0, 0, 0);
    }

    /**
     * Opens the settings dialog. Its listener maps the Chinese switch to show or hide calls on the
     * page, the screen-light switch to the keep-screen-on flag, and font changes to
     * refreshFontSize; setCatch does nothing here.
     */
    public void showMoreList() {
        VideoListenSettingDialog sd=new VideoListenSettingDialog(this,news, videoActicle);

        VideoListenSettingDialog.ListenSettingListener listener = new VideoListenSettingDialog.ListenSettingListener() {
            @Override
            public void setCatch(boolean needCatch) {
            }

            @Override
            public void setChineseSwitch(boolean isChinese) {

                if (isChinese) {
                    openChinese();
                } else {
                    closeChinese();
                }

            }

            @Override
            public void setScreenLight(boolean isScreenLight) {
                VideoListenerPowerBrowser vlb = VideoListenerPowerBrowser.this;
                if (isScreenLight) {
                    vlb.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    vlb.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            @Override
            public void setFontSize() {
                refreshFontSize();
            }
        };

        sd.setListener(listener);

        // count holds the last comment summary, or an empty string until one arrives.
        sd.setCommentText(count);
        sd.showShare(mWebView, 0, 0, 0);
    }

    /**
     * Applies the stored screen-light preference when the screen is created; the dialog listener
     * applies later changes directly.
     */
    private void refreshScreenLight() {
        boolean ret = VideoDataMan.getDataMan().isScreenLight();
        if (ret) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * Applies the stored switch to the loaded page, which needs jQuery to be injected already.
     */
    public void refreshChineseSwitch() {
        if (mWebView != null) {
            boolean ret = VideoDataMan.getDataMan().isChineseSwitch();
            if (ret) {
                openChinese();
            } else {
                closeChinese();
            }
        }
    }

    /**
     * Takes the first entry of the stored book font sizes and sets it as the CSS font-size of
     * every p, div and span through jQuery.
     */
    private void refreshFontSize() {
        String[] fontSize = SystemDataMan.getSystemDataMan()
                .getBookFontSizeStr();
        mWebView.loadUrl("javascript:$(\"p,div,span\").css(\"font-size\",\""
                + fontSize[0] + "\"); void 0");

    }

    /**
     * Pauses the player, shows the play icon and stops the cover rotation.
     */
    public void pausePlay() {
        mediaView.pause();
        playBtn.setImageResource(R.drawable.video_play_bar1_btn_play);

        if (operatingAnim != null ) {
            playImage.clearAnimation();
        }
    }

    /**
     * Mirror of pausePlay: starts playback, shows the pause icon and restarts the cover rotation.
     */
    public void startPlay() {
        mediaView.play();

        playBtn.setImageResource(R.drawable.video_listening_play_p);

        if (operatingAnim != null ) {
            playImage.clearAnimation();

            playImage.startAnimation(operatingAnim);

            rotataBarPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * news and the previous article's lines are replaced before putListenData. A null result
     * arrives in onFail (SuperDataMan.handle), not here.
     */
    public void changeListen(ListenActicle la) {
        // Both callbacks dismiss the dialog, so it does not stay up after the fetch ends.
        showLoadingView("正在加载");
        VideoDataMan.getDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
                dismissLoadingView();
            }

            @Override
            public void onComplete(Object input, Object datas) {
                ListenActicle lla = (ListenActicle) datas;
                news = lla;
                // Clears the old line table and index so timings from the previous article cannot
                // map onto the new page; the new page's scripts refill them through addLine.
                lineStartTimes.clear();
                lineStartTimesIds.clear();
                lastLineIndex = -1;

                // Reloads the page, which runs onPageFinished and the script injection again.
                putListenData();
                dismissLoadingView();
                refreshCommentNum();
            }
        });
    }

    /**
     * A null content becomes an empty string, and nothing is loaded or played. Otherwise the HTML
     * loads with no base URL and playback starts with the pause icon shown, before the page
     * scripts have registered any lines.
     */
    public void putListenData() {
        if (news.getContent() == null) {
            news.setContent("");
        } else {
            String content = news.getContent();
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8",
                    null);
            playBtn.setImageResource(R.drawable.video_listening_play_p);
            mediaView.play();
        }
    }


    /**
     * Injects the bundled jQuery and then initial.js by reading each asset whole and running it as
     * a javascript: URL. Each script has its own try, so a failure on the first file still lets
     * the second load; any failure only shows a toast with the error text.
     */
    public void loadBasic(WebView webView) {
        try {
            InputStream is = webView.getContext().getAssets()
                    .open("scripts/jquery-1.4.4.min.js");

            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            webView.loadUrl("javascript:" + new String(buffer, "utf-8"));
        } catch (Exception ex) {
            Toast.makeText(webView.getContext(),
                    "add tranJs error: " + ex.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        }

        try {
            InputStream is = webView.getContext().getAssets()
                    .open("scripts/initial.js");

            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            webView.loadUrl("javascript:" + new String(buffer, "utf-8"));
        } catch (Exception ex) {
            Toast.makeText(webView.getContext(),
                    "add tranJs error: " + ex.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Injection order: basic scripts, then the word-catching script, then the play script.
     * loadCatchWord injects the basic scripts itself, so they run twice in this sequence.
     */
    public void loadInitial(WebView webView) {
        loadBasic(webView);

        loadCatchWord(webView);

        loadPlay(webView);
    }

    /**
     * Injects play.js the same way as the other asset scripts.
     */
    public void loadPlay(WebView webView) {
        try {
            InputStream is = webView.getContext().getAssets()
                    .open("scripts/play.js");

            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            webView.loadUrl("javascript:" + new String(buffer, "utf-8"));
        } catch (Exception ex) {
            Toast.makeText(webView.getContext(),
                    "add tranJs error: " + ex.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Hides elements with the class china or the tag chinese; openChinese shows the same set.
     */
    public void closeChinese() {
        mWebView.loadUrl("javascript:$(\".china,chinese\").hide(); void 0");
    }

    public void openChinese() {
        mWebView.loadUrl("javascript:$(\".china,chinese\").show(); void 0");
    }

    /**
     * Injects the basic scripts first and then listen_catchword.js, so it also works when called
     * on its own.
     */
    public void loadCatchWord(WebView webView) {
        loadBasic(webView);
        try {
            InputStream is = webView.getContext().getAssets()
                    .open("scripts/listen_catchword.js");

            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            webView.loadUrl("javascript:" + new String(buffer, "utf-8"));
        } catch (Exception ex) {
            Toast.makeText(webView.getContext(),
                    "add tranJs error: " + ex.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);


        try {
            mediaView.stop();
        } catch (Exception ex) {
        }
        timer.cancel();
        instance = null;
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
            boolean f = VideoDataMan.getDataMan().isChineseSwitch();
            return f ? "open" : "close";
        }

        @JavascriptInterface
        public String md5(String str) {
            if (str == null) {
                return "";
            }
            return Md5Util.MD5(str.replace("\n", " ").replace("\t", " ")
                    .trim()).toLowerCase();
        }

        @JavascriptInterface
        public void addLine(String lineId, String time) {
            EventData ed = new EventData();
            ed.type = 1;
            ed.data = lineId;
            ed.data2 = time;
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
        public void showTranslate(String word, String sentence, String x, String y) {
            WordQuery wordQuery=new WordQuery();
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

    /**
     * Turns the selected text into a Note aimed at this article as an audio target and opens the
     * note screen; empty text shows a toast and stops.
     */
    public void showNote(String title) {
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show("该笔记不支持点评");
            return;
        }
        String content = title.replace("\n", " ").replace("\t", " ").trim();
        Note note = new Note();
        note.setContent(content);

        note.setTargetId(String.valueOf(news.getId()));
        note.setTargetType("audio");
        note.setTargetTitle(news.getTitle());
        NoteDetailActivity.open(note, this);
    }

    public void onEventMainThread(WordQuery wordQuery){
        showWordlookupDialog(wordQuery);
    }

    /**
     * Types 10, 11 and 14 return before the loading dialog is dismissed. Types 0, 1 and 2 fall
     * through to dismissLoadingView, so the first line the page registers also hides the loading
     * dialog. An exception is swallowed and still reaches the dismissal.
     */
    public void onEventMainThread(EventData ed) {
        try {
            if (ed.type == 10) {
                showNote(ed.data2);
                return;
            } else if (ed.type == 11) {
                showNoteInfo(ed.data);
                return;
            }else if (ed.type == 14) {
                showFollowRead(ed.data);
                return;
            } else if (ed.type == 0) {
                int time = TimeUtil.getHourSeconds(ed.data);
                // Seeks to the given second and records the matching line id, when one is found,
                // so the next tick does not reselect it.
                mediaView.seekToSecs(time);
                String pl = getPlayLine(time);
                if (pl != null) {
                    lastLineId = pl;
                }
            } else if (ed.type == 1) {
                int time = TimeUtil.getHourSeconds(ed.data2);
                // Appended in call order; getPlayLine only finds a line when the start times rise
                // with the index.
                lineStartTimes.add(time);
                lineStartTimesIds.add(ed.data);
            } else if (ed.type == 2) {
                // data2 holds a position as x,y and is ignored when empty or when it has fewer
                // than two parts; 10,20 gives x 10 and y 20.
                if (TextUtils.isEmpty(ed.data2))
                    return;
                String[] pos = ed.data2.split(",");
                if (pos.length < 2)
                    return;
                String x = pos[0];
                String y = pos[1];
                WordQuery wordQuery=new WordQuery();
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
     * Drops one trailing comma, so 3,5, becomes 3,5. It then asks for comment stats on those ids
     * and passes the raw result to readerController.addCommentStat on the page; failures are
     * ignored.
     */
    public void showNoteInfo(String noteIds) {
        if (TextUtils.isEmpty(noteIds)) {
            return;
        }

        String ids = noteIds;
        if (ids != null && ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }

        CommentDataMan.getCommentDataMan().listCommentStatByTargetId(ids, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                mWebView.loadUrl("javascript:window.readerController.addCommentStat(" + datas + "); void 0");
            }
        });
    }

    public void showFollowRead(String followId) {
        try {
            // a non-numeric id throws here and leaves playback untouched
            Integer.parseInt(followId);
            // When the id parses, a playing player is paused, the play icon is shown and the cover
            // rotation stops.
            if (mediaView.isPlaying()) {
                mediaView.pause();
                playBtn.setImageResource(R.drawable.video_play_bar1_btn_play);

                if (operatingAnim != null) {
                    playImage.clearAnimation();
                }
            }

        } catch (Exception ex) {
        }

    }

    /**
     * One-second tick source, created in onCreate and cancelled in onDestroy.
     */
    private Timer timer = null;

    /**
     * Runs for every String posted on the default EventBus, which here means the Timer tick. While
     * paused it only sets the play icon and returns, so the bar and time stay as they were. While
     * playing it tells the page to highlight the current line when its id differs from lastLineId,
     * then sets the bar to four times the player's progress and updates the remaining-time text.
     */
    public void onEventMainThread(String type) {
        try {
            if (!mediaView.isPlaying()) {
                playBtn.setImageResource(R.drawable.video_play_bar1_btn_play);
                return;
            } else {
                playBtn.setImageResource(R.drawable.video_listening_play_p);
            }
            // Lines start at whole seconds (TimeUtil.getHourSeconds), so the position is given in
            // seconds.
            String pl = getPlayLine(mediaView.getCurrentProgressMilliSecs() / 1000);
            if (pl != null) {
                if (lastLineId != pl) {
                    lastLineId = pl;
                    mWebView.loadUrl("javascript:window.playController.selectLine('"
                            + pl + "');");
                }
            }

            playSeekBar.setProgress(mediaView.getCurrentProgress() * 4);
            leftTime.setText(mediaView.getLeftSeconds());

            refreshCacheProgress();
        } catch (Exception e) {
        }
        try {
            // Kept in a separate try so the loading dialog can close even if the update above
            // failed. Once playback has passed 1 ms while the bar value is under 400, meaning
            // player progress under 100, the dialog is dismissed.
            if (mediaView.getCurrentProgress()*4 < 400) {
                if (mediaView.getCurrentProgressMilliSecs() > 1) {
                    dismissLoadingView();
                }
            }
        } catch (Exception e) {
        }

    }

    public void refreshCacheProgress() {
    }

    /**
     * Parallel lists: index i holds a line's start second and its id. addLine events fill them and
     * changeListen clears them.
     */
    private List<Integer> lineStartTimes = new ArrayList<Integer>();
    private List<String> lineStartTimesIds = new ArrayList<String>();
    /**
     * Index of the current line, -1 when there is none; the step buttons count from it.
     */
    private int lastLineIndex = -1;

    /**
     * Finds the pair with start <= time < next start, records its index in lastLineIndex and
     * returns its id. With starts 0, 5 and 12, time 7 gives the second id and index 1. A time at
     * or past the last start, or before the first, gives null and leaves the index unchanged.
     */
    public String getPlayLine(int time) {
        for (int i = 0; i < lineStartTimes.size() - 1; i++) {
            int start = lineStartTimes.get(i);
            int end = lineStartTimes.get(i + 1);
            if (time >= start && time < end) {
                lastLineIndex = i;
                return lineStartTimesIds.get(i);
            }
        }

        return null;
    }
    /**
     * Id last sent to selectLine; the tick compares against it so the page is told only when the
     * line changes.
     */
    private String lastLineId;

    /**
     * Steps forward and wraps around: with three lines, index 2 goes to 0, and -1 (no line yet)
     * also goes to 0. It seeks the player to that line's start and highlights it on the page.
     */
    private void nextLine(){
        if (lineStartTimesIds.isEmpty()) return;
        int tempIndex;
        tempIndex = lastLineIndex + 1;
        if (tempIndex >= lineStartTimesIds.size()){
            tempIndex = 0;
        }
        String pl = lineStartTimesIds.get(tempIndex);
        if (pl != null) {
            // The size check stops the id list from running ahead of the time list.
            if (tempIndex >= lineStartTimes.size()) return;
            lastLineId = pl;
            lastLineIndex = tempIndex;
            mediaView.seekToSecs(lineStartTimes.get(lastLineIndex));
            mWebView.loadUrl("javascript:window.playController.selectLine('"
                    + pl + "');");
        }
    }
    /**
     * Steps back and wraps around: with three lines, index 0 goes to 2, and -1 also goes to 2
     * because -2 is below zero.
     */
    private void prevLine(){
        if (lineStartTimesIds.isEmpty()) return;
        int tempIndex;
        tempIndex = lastLineIndex - 1;
        if (tempIndex< 0){
            tempIndex = lineStartTimesIds.size()-1;
        }
        String pl = lineStartTimesIds.get(tempIndex);
        if (pl != null) {
            if (tempIndex >= lineStartTimes.size()) return;
            lastLineId = pl;
            lastLineIndex = tempIndex;
            mediaView.seekToSecs(lineStartTimes.get(lastLineIndex));
            mWebView.loadUrl("javascript:window.playController.selectLine('"
                    + pl + "');");
        }
    }


    public void enableCookies() {
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the shared word-book player whenever this screen leaves the foreground; mediaView
        // is not touched here.
        WordBookDataMan.getWordBookDataMan().getMediaPlayer().stop();
    }

    /**
     * Stores the comment summary for this article, as an audio target, in count; a failure keeps
     * the old value.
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

        // Content is loaded once, on the first resume, when every view from onCreate exists; later
        // resumes leave the page and the player alone.
        if (isFirstFlag) {
            isFirstFlag = false;
            putListenData();
            refreshCommentNum();
        }
    }

    public static void setFinishListener(ListenFinishListener fListener) {
        finishListener = fListener;
    }

    /**
     * The live screen: set at the end of onCreate and cleared in onDestroy. _open uses it to load
     * a new article into the existing screen.
     */
    public static VideoListenerPowerBrowser instance;
    /**
     * type picks the handler branch (0 seek, 1 add line, 2 word lookup, 10 note, 11 note stats, 14
     * follow read); data and data2 carry its string arguments.
     */
    class EventData {
        String data;
        String data2;
        int type;
    }

    @Override
    public String getStatType() {
        return "video_listen_browser";
    }

    @Override
    public String getStatValue() {
        return news.getId() + "-" + news.getTitle();
    }
}
