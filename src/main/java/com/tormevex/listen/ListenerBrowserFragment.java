/*
 * Plays a listening article and shows its text in a WebView, with audio controls and a
 * tap-to-translate word popup. Page JavaScript calls ReadBrowserApi, which only posts EventData on
 * EventBus; onEventMainThread(EventData) then acts on the main thread by type code: it seeks,
 * records line start times, looks up a word, or loads comment stats. A Timer posts a String every
 * second, and onEventMainThread(String) uses it to move the seek bar, the remaining time, the
 * cache progress and the highlighted line. onCreateView builds the views, registers with EventBus
 * and starts the timer; the first onResume loads the article and starts audio; each finished page
 * load injects the scripts again; onDestroyView unregisters and cancels the timer. The fields
 * news, lineStartTimes/lineStartTimesIds, x/y and the static listenBrowserFragment are shared
 * across these paths.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import com.tormevex.base.AudioMgr;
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
import com.tormevex.rtranslate.WordQuery;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookDataMan;
import com.tormevex.rwordbook.WordBookDetailActivity;
import com.tormevex.rwordbook.WordBookSQLDataMan;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListenerBrowserFragment extends Fragment {
    private static FinishListener finishListener;
    /**
     * Set to false on the first onResume, so putListenData loads the page and starts audio only
     * once per instance, not on every return to the fragment.
     */
    private boolean isFirstFlag = true;
    /**
     * 1 means word-catch mode is off and audio runs; 0 means catch mode is on and audio is paused.
     * Only the catchSwitchBtn handler flips it. The locals named model in onCreateView hold the
     * play mode instead.
     */
    private int model = 1;
    private WebView mWebView;
    private ListenActicle news;
    private View bgCatchPanel;
    private TextView waitLabel, wordText, wordMeanText, wordSpellText;
    private ImageView readBtn, catchSwitchBtn, queryIcon, favorWordBtn;
    /**
     * mWordQuery is the last lookup result shown; queryingWord is the word most recently sent to
     * query, which showWordQuery uses to drop late results for other words.
     */
    private WordQuery mWordQuery, queryingWord;
    private View wordCatchBar;
    /**
     * Tap position from the page, kept as text and read in refreshDialogPosition as fractions of
     * screen width and height: x "0.5" on a 1080-pixel-wide screen gives a left margin of 540.
     */
    private String x = "0", y = "0";
    /**
     * Pronunciation URL of the word now in the popup, set by showWordQuery and played by the read
     * buttons.
     */
    private String speakRUrl;

    private Timer timer;
    private SeekBar playSeekBar;
    private TextView leftTime;

    /**
     * Filled in page order by type-1 events: entry i holds a line's start time in seconds and
     * entry i of lineStartTimesIds holds that line's id. getPlayLine needs both lists the same
     * length and the times ascending.
     */
    private List<Integer> lineStartTimes = new ArrayList<>();
    private List<String> lineStartTimesIds = new ArrayList<>();

    /**
     * Set at the end of onCreateView and cleared in onDestroyView, so it refers to this fragment
     * only while its views exist.
     */
    public static ListenerBrowserFragment listenBrowserFragment;


    private ImageView playBtn;
    private View playNextBtn, playPrevBtn;

    private ImageView playImage, pauseImage;
    private View rotataBarPanel;
    private View loadPanel;
    private View playContainer;
    private TextView playTitle;
    private ImageView bgImg;
    private ProgressDialog progressDialog;

    /**
     * Does nothing until onCreateView has created progressDialog, and does nothing while the
     * dialog is already up, so a second call keeps the first message.
     */
    private void showLoadingView(String mess) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(mess);
            progressDialog.show();
        }
    }

    private void dismissLoadingView() {

        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();

        }

    }

    /**
     * When true, the play-mode button only shows a toast and the stored mode stays as it is.
     */
    public static boolean isLocal = false;

    /**
     * Layout for an article with little or no text: the large background, the rotating cover
     * (loaded as a 120dp circle when news has an image URL), a hidden playContainer and a title
     * line.
     */
    public void enableNoContentPlay() {
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.listen_testbig);
        bgImg.setImageBitmap(bg);
        rotataBarPanel.setVisibility(View.VISIBLE);

        if (news != null && !TextUtils.isEmpty(news.getImgUrl())) {
            ImageManager.bindCircleImage(playImage, news.getImgUrl(), DensityUtil.dip2px(getActivity(), 120));
        }

        playContainer.setVisibility(View.GONE);
        playAnimate();
        playTitle.setText("正在播放:" + news.getTitle());
    }

    /**
     * Undoes enableNoContentPlay for articles with text: hides the background and the rotating
     * panel, stops the spin and shows playContainer again.
     */
    public void clearNoContentPlay() {
        bgImg.setVisibility(View.GONE);
        rotataBarPanel.setVisibility(View.GONE);
        if (news != null && !TextUtils.isEmpty(news.getImgUrl())) {
            ImageManager.bindCircleImage(playImage, news.getImgUrl(), DensityUtil.dip2px(getActivity(), 120));
        }
        if (operatingAnim != null) {
            playImage.clearAnimation();

        }
        playContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Clears before starting so each call restarts the rotation from the beginning rather than
     * leaving a running animation in place.
     */
    public void playAnimate() {
        if (operatingAnim != null) {
            playImage.clearAnimation();
            playImage.startAnimation(operatingAnim);
            rotataBarPanel.setVisibility(View.VISIBLE);
        } else {
            if (operatingAnim != null) {
                playImage.clearAnimation();
            }
        }
    }

    /**
     * Under 50 characters counts as no content: a 30-character body gets the cover layout, a
     * 200-character body gets the text layout. Null or empty content is treated the same as short
     * content.
     */
    private void checkPlayModel() {
        if (TextUtils.isEmpty(news.getContent()) || news.getContent().length() < 50) {
            enableNoContentPlay();
        } else {
            clearNoContentPlay();
        }
    }


    /**
     * Loaded in onCreateView; the null checks elsewhere cover calls made before that.
     */
    Animation operatingAnim;

    /**
     * Order matters here: news and operatingAnim must be set before checkPlayModel runs, and
     * progressDialog must exist before showLoadingView.
     */
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.listenerbrowserfragment, container, false);


        bgImg = (ImageView) view.findViewById(R.id.bgImg);
        rotataBarPanel = view.findViewById(R.id.rotataBarPanel);

        playImage = (ImageView) view.findViewById(R.id.playImage);
        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rlisten_play_rotate);
        // A linear interpolator keeps the rotation speed constant, so the cover does not slow down
        // and speed up at each loop.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // The article comes from the hosting activity's intent under the key "la".
        news = (ListenActicle) getActivity().getIntent().getSerializableExtra("la");


        playContainer = view.findViewById(R.id.playContainer);

        queryIcon = (ImageView) view.findViewById(R.id.queryIcon);
        moreBtn = view.findViewById(R.id.moreBtn);
        playTitle = (TextView) view.findViewById(R.id.playTitle);
        bgCatchPanel = view.findViewById(R.id.catchtips_Panel);
        favorWordBtn = (ImageView) view.findViewById(R.id.favorWordBtn);
        waitLabel = (TextView) view.findViewById(R.id.waitLabel);

        wordCatchBar = view.findViewById(R.id.wordCatchBar);
        wordText = (TextView) view.findViewById(R.id.word);
        wordMeanText = (TextView) view.findViewById(R.id.wordMeans);
        wordSpellText = (TextView) view.findViewById(R.id.wordSpell);

        readBtn = (ImageView) view.findViewById(R.id.readBtn);
        readBtn.setBackgroundResource(R.drawable.listen_readbtn);
        mWebView = (WebView) view.findViewById(R.id.webview);
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        mWebView.setVerticalScrollBarEnabled(true); //垂直显示

        WebSettings webSettings = mWebView.getSettings();
        readBrowserApi = new ReadBrowserApi();
        webSettings.setJavaScriptEnabled(true);
        // Page JavaScript reaches ReadBrowserApi under this name. Its methods run on the WebView's
        // bridge thread, not the main thread, so they only post events.
        mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
        // Routes EventData and String posts to the two onEventMainThread methods; onDestroyView
        // unregisters it.
        EventBus.getDefault().register(this);

        playBtn = (ImageView) view.findViewById(R.id.playBtn);
        playNextBtn = view.findViewById(R.id.playNextBtn);
        playPrevBtn = view.findViewById(R.id.playPrevBtn);
        leftTime = (TextView) view.findViewById(R.id.leftTime);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);


        // A tap on the dim backdrop closes the word popup and its query icon together.
        bgCatchPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bgCatchPanel.setVisibility(View.GONE);
                wordCatchBar.setVisibility(View.GONE);
                queryIcon.setVisibility(View.GONE);
            }
        });

        readBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                playVoice(speakRUrl);

            }
        });
        wordSpellText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                playVoice(speakRUrl);
            }
        });


        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // loadData replaces the whole document, which drops scripts injected earlier, so
        // onPageFinished injects them again after every load.
        mWebView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // jQuery and initial.js must come first: catchword.js, play.js and
                // refreshChineseSwitch's $(...) calls run after them.
                loadBasic(view);
                loadInitial(view);
                refreshChineseSwitch();
                // The trailing void 0 makes the javascript: URL evaluate to undefined, so the
                // WebView keeps the page instead of replacing it with the result.
                mWebView.loadUrl("javascript:document.body.style.padding=\"20px\"; void 0");
            }
        });


        // Needs news, which is read from the intent above.
        checkPlayModel();
        catchSwitchBtn = (ImageView) view.findViewById(R.id.catchSwitchBtn);
        catchSwitchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning catch mode on pauses audio while the user taps words; turning it off
                // resumes playback through startPlay.
                if (model == 1) {
                    model = 0;
                    mWebView.loadUrl("javascript:window.listenoptions.setCatch(true);");
                    catchSwitchBtn.setBackgroundResource(R.drawable.listen_nottoci);
                    ToastUtils.show("已开启取词模式，可点击单词，查看翻译");
                    pausePlay();
                } else {
                    model = 1;
                    catchSwitchBtn.setBackgroundResource(R.drawable.listen_toci);
                    mWebView.loadUrl("javascript:window.listenoptions.setCatch(false);");
                    ToastUtils.show("已关闭取词模式");
                    startPlay();
                }
            }
        });

        playSeekBar = (SeekBar) view.findViewById(R.id.playSeekBar);
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The timer's setProgress calls also reach this
                // callback with fromUser false, and skipping them stops the player from seeking to
                // its own position. The value is on the same 400-step scale the timer uses.
                if (fromUser) {
                    ListenMgr.playTo(getActivity(), progress);
                }

            }
        });
        mWebView.getSettings().setAppCacheEnabled(true);
        enableCookies();

        playBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same state change as pausePlay and startPlay, chosen by whether ListenMgr
                // reports playback.
                if (ListenMgr.isPlaying()) {
                    ListenMgr.mp.pause();
                    playBtn.setImageResource(R.drawable.listen_play);
                    if (operatingAnim != null) {
                        playImage.clearAnimation();
                    }

                } else {
                    ListenMgr.mp.start();
                    playBtn.setImageResource(R.drawable.listen_bofang);
                    if (operatingAnim != null) {
                        playImage.clearAnimation();
                        playImage.startAnimation(operatingAnim);
                        rotataBarPanel.setVisibility(View.VISIBLE);
                    }


                }
            }
        });

        playPrevBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (news != null) {
                    // A new article goes to changeListen only when ListenMgr returns one; on null
                    // the current article stays.
                    ListenActicle la = ListenMgr.playPrev();
                    if (la != null) {
                        changeListen(la);
                    }

                }
            }
        });


        playNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (news != null) {
                    ListenActicle la = ListenMgr.playNext();
                    if (la != null) {
                        changeListen(la);
                    }

                }
            }
        });


        final ImageView listBtn = (ImageView) view.findViewById(R.id.listBtn);
        listBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the article list for the current article's menu id and name.
                ListenForwardHelper.toListenListFileActivity(getActivity(), news.getMenuId(), news.getMenuName(), null);
            }
        });

        final ImageView playModelBtn = (ImageView) view.findViewById(R.id.playModelBtn);

        playModelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLocal) {
                    ToastUtils.show("亲，离线播放无法设置播放模式");
                } else {
                    // The new mode is 0, 1 or 2, and each picks its icon; any other value leaves
                    // the icon as it was.
                    int model = ListenDataMan.getListenDataMan().changePlayModelAndTip();
                    if (model == 0) {
                        playModelBtn.setImageResource(R.drawable.listen_play_single_circle_white);
                    } else if (1 == model) {
                        playModelBtn.setImageResource(R.drawable.listen_liebiao_xunhuan_white);
                    } else if (2 == model) {
                        playModelBtn.setImageResource(R.drawable.listen_suiji_white);
                    }
                }

            }
        });

        // Reads the stored mode once so the button opens with the matching icon.
        int model = ListenDataMan.getListenDataMan().getPlayModel();
        if (model == 0) {
            playModelBtn.setImageResource(R.drawable.listen_play_single_circle_white);
        } else if (1 == model) {
            playModelBtn.setImageResource(R.drawable.listen_liebiao_xunhuan_white);
        } else if (2 == model) {
            playModelBtn.setImageResource(R.drawable.listen_suiji_white);
        }


        progressDialog = new ProgressDialog(getActivity());
        showLoadingView("正在加载,请稍等");
        timer = new Timer();
        // Runs on the Timer's own thread every 1000 ms from no delay. Posting a String moves the
        // UI work onto the main thread in onEventMainThread(String), which handles every String
        // post, not only this one.
        timer.schedule(new TimerTask() {
            public void run() {
                // 触发事件
                EventBus.getDefault().post("refresh_seekbar");
            }
        }, 0, 1000);

        refreshCatchBtn();
        listenBrowserFragment = this;
        return view;
    }

    /**
     * The stored catch setting decides whether the catch switch is shown; calls before
     * onCreateView do nothing.
     */
    public void refreshCatchBtn() {
        if (catchSwitchBtn != null) {
            boolean flag = ListenDataMan.getListenDataMan().isCatchSwitch();
            if (flag) {
                catchSwitchBtn.setVisibility(View.VISIBLE);
            } else {
                catchSwitchBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * catchSwitchBtn being non-null serves as the sign that views exist; the page is then told to
     * show or hide its translations.
     */
    public void refreshChineseSwitch() {
        if (catchSwitchBtn != null) {
            boolean flag = ListenDataMan.getListenDataMan().isChineseSwitch();
            if (flag) {
                openChinese();
            } else {
                closeChinese();
            }
        }
    }

    /**
     * Plays speakRUrl only when it begins with "http"; an empty or other URL plays nothing.
     * Synchronized so that two quick taps do not start playback at the same time.
     */
    public synchronized void playVoice(String speakUrl) {
        if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
            ToastUtils.show("正在发音");
            AudioMgr.startPlayVoice(speakRUrl, new AudioMgr.SuccessListener() {

                @Override
                public void success() {

                }

                @Override
                public void playover() {

                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && playBtn != null) {
            pausePlay();
        }
        if (isVisibleToUser && playBtn != null) {
            refreshCatchBtn();
        }
    }

    /**
     * Stale results are dropped by a case-insensitive compare. If "apple" is tapped and then
     * "pear", a late reply for apple is ignored because queryingWord is pear. When the result has
     * a word, it replaces the spell-and-meaning text set just before.
     */
    public void showWordQuery(final WordQuery wordQuery) {
        if (wordQuery == null) {
            return;
        }
        if (queryingWord != null && queryingWord.getWord() != null && !queryingWord.getWord().equalsIgnoreCase(wordQuery.getWord())) {
            return;
        }
        mWordQuery = wordQuery;
        if (!TextUtils.isEmpty(wordQuery.getMean())) {
            wordMeanText.setText(wordQuery.getMean());
            String spell = wordQuery.getSpell();
            wordText.setText(spell + " " + wordQuery.getMean());
        }
        if (!TextUtils.isEmpty(wordQuery.getWord())) {
            wordText.setText(wordQuery.getWord());
        }
        if (!TextUtils.isEmpty(wordQuery.toSpellStr())) {
            wordSpellText.setText(wordQuery.toSpellStr());
            wordSpellText.setVisibility(View.VISIBLE);
            readBtn.setVisibility(View.VISIBLE);
        } else {
            wordSpellText.setVisibility(View.GONE);
            readBtn.setVisibility(View.GONE);
        }
        bgCatchPanel.setVisibility(View.VISIBLE);

        // The listeners are set again for each result so the favorite and more buttons act on the
        // word now shown.
        favorWordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleWordBarStatus(wordQuery.getWord(), wordQuery);
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WordBookDetailActivity.open(wordQuery.getWord(), getActivity());
            }
        });
        // Runs after the texts are filled so the layout pass measures the popup at its final
        // height.
        refreshDialogPosition();
        speakRUrl = wordQuery.getSpeakResourceUrl();
        favorWordBtn.setVisibility(View.VISIBLE);
        refreshWordBarStatus(wordQuery.getWord());
        readBtn.setBackgroundResource(R.drawable.listen_readbtn);


    }

    /**
     * Shows the popup and waits for one layout pass so getHeight is real. The listener removes
     * itself, so each call places the bar once. Example on a 1920-pixel screen at density 3 with a
     * 200-pixel bar: y "0.5" gives top 960-200-105=655, which is above 60dp=180, so the bar goes
     * at 655 and the icon at 655+200-120=735. y "0.05" gives 96-200-105=-209, so the bar goes at
     * -209+200+15=6 and the icon at 66.
     */
    public void refreshDialogPosition() {
        wordCatchBar.setVisibility(View.VISIBLE);
        ViewTreeObserver vto = wordCatchBar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wordCatchBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                float screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                float left = Float.parseFloat(x) * screenWidth;
                float top = Float.parseFloat(y) * screenHeight;

                float ch = wordCatchBar.getHeight();

                top -= ch;
                top -= DensityUtil.dip2px(getActivity(), 35);

                float minTop = DensityUtil.dip2px(getActivity(), 60);
                //wordBar显示空间不够时，wordBar和queryIcon显示在单词的下方
                if (top > minTop) {
                    //wordBar显示在单词的上方
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) wordCatchBar.getLayoutParams();
                    // The cast needs a parent layout that gives the bar and the icon margin layout
                    // params.
                    lp.setMargins(2, (int) top, 2, 0);
                    wordCatchBar.setLayoutParams(lp);
                    queryIcon.setVisibility(View.VISIBLE);
                    top += ch;

                    top -= DensityUtil.dip2px(getActivity(), 40);
                    ViewGroup.MarginLayoutParams queryIconLp = (ViewGroup.MarginLayoutParams) queryIcon.getLayoutParams();
                    queryIconLp.setMargins((int) left, (int) top, 30, 0);
                    queryIcon.setLayoutParams(queryIconLp);
                } else {
                    top += ch;
                    top += DensityUtil.dip2px(getActivity(), 5);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) wordCatchBar.getLayoutParams();
                    lp.setMargins(2, (int) top, 2, 0);
                    wordCatchBar.setLayoutParams(lp);
                    queryIcon.setVisibility(View.VISIBLE);

                    top += DensityUtil.dip2px(getActivity(), 20);
                    ViewGroup.MarginLayoutParams queryIconLp = (ViewGroup.MarginLayoutParams) queryIcon.getLayoutParams();
                    queryIconLp.setMargins((int) left, (int) top, 30, 0);
                    queryIcon.setLayoutParams(queryIconLp);
                }
            }
        });
    }

    /**
     * Shows the remove icon if the word is already in the word book and the add icon if not.
     */
    public void refreshWordBarStatus(String word) {
        boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
        if (!isFavorWord) {
            favorWordBtn.setBackgroundResource(R.drawable.listen_ic_quick_query_add_pressed);
        } else {
            favorWordBtn.setBackgroundResource(R.drawable.listen_ic_quick_query_del_pressed);
        }
    }

    /**
     * Deletes the word if it is saved. Otherwise it saves the word with its meaning, both
     * spellings, audio URL and the current article's id, then shows the opposite icon.
     */
    public void toggleWordBarStatus(String word, WordQuery wordQuery) {
        boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
        if (isFavorWord) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
            favorWordBtn.setBackgroundResource(R.drawable.listen_ic_quick_query_add_pressed);
        } else {
            WordBook wb = new WordBook();
            wb.setWord(word);
            wb.setNewsId(news.getId());
            wb.setMeans(wordQuery.getMean());
            wb.setSpell(wordQuery.getSpell());
            wb.setSpellUS(wordQuery.getUsSpell());
            wb.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());
            WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
            favorWordBtn.setBackgroundResource(R.drawable.listen_ic_quick_query_del_pressed);
        }
    }

    /**
     * Records the word and its tap position first, so showWordQuery can reject other replies and
     * refreshDialogPosition can place the popup. The backdrop shows at once and the meaning is
     * cleared while the lookup runs.
     */
    public void query(WordQuery wordQuery) {
        queryingWord = wordQuery;
        this.x = wordQuery.getX();
        this.y = wordQuery.getY();
        bgCatchPanel.setVisibility(View.VISIBLE);
        waitLabel.setVisibility(View.GONE);
        waitLabel.setText("正在查询，请等待...");
        wordMeanText.setText("");
        SpeakDataMan.getSpeakDataMan().query(wordQuery.getWord(), new HttpModuleHandleListener() {


            @Override
            public void onFail(Object input, String msg) {
                waitLabel.setText("查询失败,请重试!");
            }

            @Override
            public void onComplete(Object input, Object results) {
                // A successful reply must be a Map with the result under "wordResult"; a null
                // result leaves the popup without a meaning.
                Map map = (Map) results;
                WordQuery nWordQuery = (WordQuery) map.get("wordResult");
                if (nWordQuery != null) {
                    showWordQuery(nWordQuery);
                }
                waitLabel.setVisibility(View.GONE);

            }
        });
    }


    /**
     * Used by catch mode, by visibility changes and by the play button's logic; it only pauses and
     * stops the spin.
     */
    public void pausePlay() {
        ListenMgr.mp.pause();
        playBtn.setImageResource(R.drawable.listen_play);
        if (operatingAnim != null) {
            playImage.clearAnimation();

        }
    }

    /**
     * Starts audio and restarts the cover rotation from the beginning.
     */
    public void startPlay() {
        ListenMgr.mp.start();
        playBtn.setImageResource(R.drawable.listen_bofang);
        if (operatingAnim != null) {
            playImage.clearAnimation();
            playImage.startAnimation(operatingAnim);
            rotataBarPanel.setVisibility(View.VISIBLE);
        }
    }

    private ReadBrowserApi readBrowserApi;
    private View moreBtn;

    /**
     * Only replaces news and hands the article to the hosting activity to reload. The cast
     * requires the host to be ListenerBrowserTabActivity.
     */
    public void changeListen(ListenActicle la) {
        ToastUtils.show("正在加载");
        news = la;
        ((ListenerBrowserTabActivity) getActivity()).changeListen(news);


    }

    /**
     * Null content is replaced by "" and only the audio is played.
     */
    public void putListenData() {
        if (news.getContent() == null) {
            news.setContent("");
            // Nothing is loaded into the WebView on this path, so no scripts are injected and no
            // line times are recorded.
            ListenMgr.startPlay(getActivity(), news);
        } else {
            // Loading the HTML later triggers onPageFinished, which injects the scripts that
            // report lines and taps.
            mWebView.loadData(news.getContent(), "text/html;charset=UTF-8", "UTF-8");
            ListenMgr.startPlay(getActivity(), news);

        }
    }

    /**
     * Injects jQuery and then initial.js. Each asset is read whole, decoded as UTF-8 and run as a
     * javascript: URL. A failure shows a toast with its message and the next script is still
     * tried.
     */
    public void loadBasic(WebView webView) {
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/jquery-1.4.4.min.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String tranJs = new String(buffer, "utf-8");
            webView.loadUrl("javascript:" + tranJs);
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/initial.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String tranJs = new String(buffer, "utf-8");
            webView.loadUrl("javascript:" + tranJs);

        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs loadBasic again and then the word-catch and playback scripts.
     */
    public void loadInitial(WebView webView) {
        loadBasic(webView);
        loadCatchWord(webView);
        loadPlay(webView);


    }

    /**
     * Injects play.js; the page's playController that onEventMainThread(String) calls is looked
     * for after this.
     */
    public void loadPlay(WebView webView) {
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/play.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String tranJs = new String(buffer, "utf-8");
            webView.loadUrl("javascript:" + tranJs);
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Hides elements with class china and chinese tags in the page; it needs jQuery in the page.
     */
    public void closeChinese() {
        mWebView.loadUrl("javascript:$(\".china,chinese\").hide(); void 0");

    }

    public void openChinese() {
        mWebView.loadUrl("javascript:$(\".china,chinese\").show(); void 0");
    }

    /**
     * Runs loadBasic before catchword.js, so the word-catch script can use $ even when called
     * alone.
     */
    public void loadCatchWord(WebView webView) {
        loadBasic(webView);
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/catchword.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String tranJs = new String(buffer, "utf-8");
            webView.loadUrl("javascript:" + tranJs);
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the stored close setting is false (its default is true), this pauses audio and saves
     * the player position under "CurrentPosition". Errors there are swallowed so that
     * unregistering, cancelling the timer and clearing the static reference still happen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        try {
            boolean isContinue = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true);
            if (!isContinue && ListenMgr.mp != null) {
                ListenMgr.pausePlay(getActivity());
                SuperDataMan.savePref("CurrentPosition", ListenMgr.mp.getCurrentPosition());
            }
        } catch (Exception e) {
        }
        timer.cancel();
        listenBrowserFragment = null;
    }

    /**
     * Each page call becomes an EventData with a type code handled on the main thread: 0 seek, 1
     * record a line, 2 translate a word, 10 note, 11 note stats. hideTranslate posts the integer
     * View.GONE.
     */
    @SuppressLint("JavascriptInterface")
    class ReadBrowserApi {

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
        public String chineseOpen() {
            boolean isOpen = ListenDataMan.getListenDataMan().isChineseSwitch();
            // Answers with "open" or "close" from the stored translation setting.
            return isOpen ? "open" : "close";
        }

        @JavascriptInterface
        public String md5(String input) {
            // Newlines and tabs become spaces and the ends are trimmed before hashing, as showNote
            // does, so the same text always gives the same lowercase hash. Example: "a\tb\n" is
            // hashed as "a b". Null gives "".
            if (input == null) {
                return "";
            }
            input = input.replace("\n", " ").replace("\t", " ").trim();
            String md5 = Md5Util.MD5(input);
            return md5.toLowerCase();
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
        public void showTranslate(String word, String x, String y) {
            EventData ed = new EventData();
            ed.type = 2;
            ed.data = word;
            // The position travels as one "x,y" string, which the type-2 handler splits again.
            ed.data2 = x + "," + y;
            EventBus.getDefault().post(ed);

        }

        @JavascriptInterface
        public void hideTranslate() {
            EventBus.getDefault().post(View.GONE);

        }
    }

    /**
     * Empty content only shows a toast. Otherwise the content is normalized like md5's input and
     * put into a Note with the article's id, title and the type "audio".
     */
    public void showNote(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("该笔记不支持点评");
            return;
        } else {
            content = content.replace("\n", " ").replace("\t", " ").trim();
        }
        Note note = new Note();
        note.setContent(content);
        note.setTargetId(news.getId() + "");
        note.setTargetType("audio");
        note.setTargetTitle(news.getTitle());
    }

    /**
     * What data and data2 hold depends on type: the time for 0; the id and time for 1; the word
     * and "x,y" for 2; the hash and title for 10; the note ids for 11.
     */
    class EventData {
        String data, data2;
        int type;
    }

    /**
     * Types 10 and 11 return early. Every other path, including a swallowed exception, reaches
     * dismissLoadingView, so the first page event also closes the loading dialog.
     */
    public void onEventMainThread(EventData ed) {
        try {
            if (ed.type == 10) {
                showNote(ed.data2);
                return;
            } else if (ed.type == 11) {
                showNoteInfo(ed.data);
                return;
            } else if (ed.type == 0) {


                // TimeUtil turns the page's time text into seconds before the seek.
                int time = TimeUtil.getHourSeconds(ed.data);
                ListenMgr.playToSeconds(getActivity(), time);


            } else if (ed.type == 1) {
                int time = TimeUtil.getHourSeconds(ed.data2);
                lineStartTimes.add(time);
                lineStartTimesIds.add(ed.data);


            } else if (ed.type == 2) {

                // Needs both parts of "x,y"; a missing or one-part position drops the tap with no
                // lookup.
                if (TextUtils.isEmpty(ed.data2)) {
                    return;
                }
                String[] pos = ed.data2.split(",");
                if (pos.length < 2) {
                    return;
                }


                x = pos[0];
                y = pos[1];
                WordQuery wordQuery = new WordQuery();
                wordQuery.setWord(ed.data);
                wordQuery.setX(x);
                wordQuery.setY(y);
                query(wordQuery);

            }
        } catch (Exception e) {
        }
        dismissLoadingView();
    }

    /**
     * A trailing comma is cut, so "a,b," becomes "a,b". The reply is then pasted into the page as
     * a literal JavaScript argument through its string form.
     */
    public void showNoteInfo(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (content.endsWith(",")) {
            content = content.substring(0, content.length() - 1);
        }

        CommentDataMan.getCommentDataMan().listCommentStatByTargetId(content, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object obj, String mess) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                mWebView.loadUrl("javascript:window.readerController.addCommentStat(" + datas + "); void 0");
            }
        });

    }

    /**
     * Only for audio not stored as a local file: shows how much has buffered as secondary progress
     * on the same 400-step scale.
     */
    public void refreshCacheProgress() {
        if (!FileDownload.isExistFile(news.getMp3path())) {
            int progress = ListenMgr.getPlayCacheProgress(400);
            Log.w("ttttttttt", "==================" + progress);
            playSeekBar.setSecondaryProgress(progress);
        }
    }

    /**
     * Finds i with start(i) <= time < start(i+1). With starts [0,5,12], time 7 gives the second
     * id. Times before the first start, or at or after the last start, give null.
     */
    public String getPlayLine(int time) {

        for (int i = 0; i < lineStartTimes.size() - 1; i++) {
            int start = lineStartTimes.get(i);
            int end = lineStartTimes.get(i + 1);
            if (time >= start && time < end) {
                return lineStartTimesIds.get(i);
            }
        }
        return null;
    }

    /**
     * Last line highlighted, kept so selectLine is not sent on every tick.
     */
    private String lastLineId = null;

    /**
     * Timer tick: the position in milliseconds becomes seconds for getPlayLine, then the seek bar,
     * time left and cache bar are updated. A failure is swallowed so later ticks still run.
     */
    public void onEventMainThread(String type) {
        try {

            String pl = getPlayLine(ListenMgr.getPlayPosition() / 1000);
            if (pl != null && lastLineId != pl) {
                lastLineId = pl;
                mWebView.loadUrl("javascript:window.playController.selectLine('" + pl + "');");

            }
            playSeekBar.setProgress(ListenMgr.getPlayProgress(400));
            leftTime.setText(ListenMgr.getLeftSeconds());
            refreshCacheProgress();
        } catch (Exception e) {
        }
        try {
            int playProgress = ListenMgr.getPlayProgress(400);
            // Progress under 400 and a position past 1 ms mean audio has really started, so the
            // loading dialog is closed.
            if (playProgress < 400 && ListenMgr.mp.getCurrentPosition() > 1) {
                dismissLoadingView();
            }
        } catch (Exception e) {

        }

    }

    public void enableCookies() {

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the word book's own player so no pronunciation keeps playing while the fragment is
        // paused.
        WordBookDataMan.getWordBookDataMan().getMediaPlayer().stop();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume loads content; later resumes keep the page and the player state.
        if (this.isFirstFlag) {
            isFirstFlag = false;
            putListenData();
        }

    }

    /**
     * Stored in a static field, so it is shared by every instance of this fragment.
     */
    public static void setFinishListener(FinishListener finishListener) {
        ListenerBrowserFragment.finishListener = finishListener;
    }

    public interface FinishListener {
        public void finish(Context ctx);
    }

}
