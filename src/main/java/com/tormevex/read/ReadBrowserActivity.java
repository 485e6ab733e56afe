/*
 * Shows one reading article in a WebView: the stored HTML content is wrapped with a charset and
 * viewport header and an embedded font style, and helper scripts are injected after each page
 * finishes loading. The static open methods fetch the article through ReadDataMan, start this
 * activity with it as the serializable "news" extra, and record it as the last read article. Page
 * scripts call the ReadBrowserApi bridge, which posts EventData, WordQuery or int events on the
 * default EventBus; the onEventMainThread handlers take them on the UI thread to show the word
 * lookup popup or fetch comment stats and send results back through javascript: URLs. Lifecycle
 * methods track favourites, history, reading time and cookie sync.
 */
package com.tormevex.read;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.Md5Util;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentForwardHelper;
import com.tormevex.comment.SuperCommentActivity;
import com.tormevex.ebase.data.Note;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.ebase.history.TTSQLDataMan;
import com.tormevex.rtranslate.WordLookupDialog;
import com.tormevex.rtranslate.WordQuery;
import com.tormevex.share.ShareDialog;
import com.tormevex.stat.graph.StatGraph;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Extends the shared comment activity; getTargetId, getSource, getStatType and getStatValue supply
 * it with this article's id, the fixed source "read" and stat labels.
 */
public class ReadBrowserActivity extends SuperCommentActivity {
    private boolean isFirst = true;

    /**
     * Bridge object exposed to page scripts as window.readBrowserApi.
     */
    ReadBrowserApi readBrowserApi;

    WebView mWebView;

    private TextView commentBtn;
    private View shareToTopicBtn;
    private View moreBtn;
    /**
     * Static, so one listener is shared by every instance and stays set until replaced; it is
     * called after each finish().
     */
    private static ReadFinishListener finishListener;

    /**
     * Set from the "news" extra in onCreate; almost every handler dereferences it, so the activity
     * must be started with that extra.
     */
    private ReadActicle news;

    /**
     * Does nothing when either argument is null. The article is fetched asynchronously and a
     * failure only shows a toast. With an Activity context the screen is started for result with
     * request code 0 and the open animation; any other context uses startActivity, which the
     * NEW_TASK flag allows from outside an activity.
     */
    public static void open(Long id, Context activity) {
        if (id == null || activity == null) {
            return;
        }
        ReadDataMan.getReadDataMan().listArticle(id, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取数据");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                Intent intent = new Intent(activity, ReadBrowserActivity.class);
                ReadActicle news = (ReadActicle) datas;
                // onCreate reads only the "news" extra; the "id" and "title" extras are not read
                // in this class.
                intent.putExtra("id", String.valueOf(news.getTitle()));
                intent.putExtra("title", news.getTitle());
                intent.putExtra("news", news);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (activity instanceof Activity) {
                    Activity ac = (Activity) activity;
                    ac.startActivityForResult(intent, 0);
                    ac.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
                } else {
                    activity.startActivity(intent);
                }
                // Stored after launch so openLast can later reopen this article.
                ReadDataMan.getReadDataMan().saveLastReadActicle((ReadActicle) datas);
            }
        });

    }

    /**
     * Same flow as the Context variant, but it fetches by article.getId(), so the article passed
     * in is only used for its id and the shown copy is the freshly fetched one.
     */
    public static void open(ReadActicle article, Activity activity) {
        if (article == null || activity == null) {
            return;
        }
        ReadDataMan.getReadDataMan().listArticle(article.getId(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取数据");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                Intent intent = new Intent(activity, ReadBrowserActivity.class);
                ReadActicle news = (ReadActicle) datas;
                intent.putExtra("id", String.valueOf(news.getTitle()));
                intent.putExtra("title", news.getTitle());
                intent.putExtra("news", news);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 0);
                activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
                ReadDataMan.getReadDataMan().saveLastReadActicle((ReadActicle) datas);
            }
        });

    }

    /**
     * Shows a toast when nothing has been stored; otherwise open() fetches a fresh copy by the
     * stored article's id.
     */
    public static void openLast(Activity activity) {
        if (activity == null) {
            return;
        }
        ReadActicle la = ReadDataMan.getReadDataMan().getLastReadActicle();
        if (la == null) {
            ToastUtils.show("你还没有看过文章呢");
        } else {
            open(la, activity);
        }
    }

    /**
     * Prepends a head with UTF-8 charset, a fixed device-width viewport without zoom, and the CSS
     * from loadFont to the article body. The raw URL is the base, so relative links and images
     * resolve against the article's source page.
     */
    public void loadData(String data) {
        data = "<head>\n"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>\n"
                + "<style type='text/css'> \n" + "<!--\n" + "\n" + loadFont() + "\n" + "-->\n" + " </style>\n"
                + "</head>\n" + data;
        mWebView.loadDataWithBaseURL(news.getRawUrl(), data, "text/html", "utf-8", null);
    }

    public String loadFont() {
        StringBuilder sb = new StringBuilder();
        sb.append("body {");
        sb.append("font-family:'palatino';");
        sb.append("line-height:36px;");
        sb.append("font-size:18px;");
        sb.append("padding:12px;");
        sb.append("}\n");
        sb.append("@font-face {");
        sb.append("font-family: 'palatino';");
        sb.append("font-style: normal;");
        sb.append("font-weight: normal;");
        sb.append("src: url('file:///android_asset/palatino.ttf') ;");
        sb.append("}\n");
        return sb.toString();
    }

    @Override
    public void loginBack(View view) {
        finish();
    }

    /**
     * Reads scripts/read_catchword.js from the assets, sizing the buffer from available() and
     * filling it in one read, then runs it in the current page through a javascript: URL. Any
     * failure becomes a short toast.
     */
    public void loadCatchWordJs(WebView webView) {
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/read_catchword.js");
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String js = new String(buffer, "utf-8");
            webView.loadUrl("javascript:" + js);
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Injects the bundled jQuery asset in the same way.
     */
    public void loadBasic(WebView webView) {
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/jquery-1.4.4.min.js");
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String js = new String(buffer, "utf-8");
            webView.loadUrl("javascript:" + js);
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * jQuery is injected before initial.js, so it is already defined in the page when initial.js
     * runs.
     */
    public void loadInitial(WebView webView) {
        loadBasic(webView);

        try {
            InputStream is = webView.getContext().getAssets().open("scripts/initial.js");
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String js = new String(buffer, "utf-8");
            webView.loadUrl("javascript:" + js);
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set at once so a caller that used startActivityForResult gets RESULT_OK however this
        // screen closes.
        setResult(RESULT_OK);
        // requestFeature has to run before setContentView; any exception is swallowed, so the
        // screen still opens without the progress feature.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }
        setContentView(R.layout.read_browser);
        
        View title_dividerline = findViewById(R.id.title_separator);
        // The separator is shown only below Lollipop and hidden from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        	title_dividerline.setVisibility(View.VISIBLE);
        } else {
        	title_dividerline.setVisibility(View.GONE);
        }
        
        View commentNumIcon = findViewById(R.id.commentNumIcon);
        commentBtn = (TextView) findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentForwardHelper.toCommentActivity(ReadBrowserActivity.this, news.getId(),
                        news.getTitle(), "read");
            }
        });
        commentNumIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentForwardHelper.toCommentActivity(ReadBrowserActivity.this, news.getId(),
                        news.getTitle(), "read");
            }
        });
        
        // With comments turned off, both comment controls are hidden, though their listeners stay
        // attached.
        if (!ReadConfig.supportComment) {
            commentNumIcon.setVisibility(View.GONE);
            commentBtn.setVisibility(View.GONE);
        }
        
        getIntent().getExtras();
        // onCreate dereferences this right away for the title and content, so a missing extra
        // fails here.
        news = (ReadActicle) getIntent().getSerializableExtra("news");

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);

        WebSettings webSettings = mWebView.getSettings();
        readBrowserApi = new ReadBrowserApi();
        // The bridge's @JavascriptInterface methods become callable from page scripts once
        // JavaScript is enabled on the next line.
        mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
        webSettings.setJavaScriptEnabled(true);

        // Registers the onEventMainThread handlers; onDestroy unregisters them.
        EventBus.getDefault().register(this);

        shareToTopicBtn = findViewById(R.id.shareToTopicBtn);

        shareToTopicBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share dialog gets the title, the "read" type, a content query URL built from
                // the article id and the app name, the image URL and the id.
                ShareDialog sd = new ShareDialog(ReadBrowserActivity.this, news.getTitle(), "read",
                        "http://server.example/api/api.s?h=QueryReadContentHandler&id="
                                + news.getId() + "&product=" + UserConfig.APP_NAME, news.getImgUrl(), news.getId());
                sd.showShare(shareToTopicBtn, 0, 0, 0);
            }
        });

        if (!ReadConfig.supportShare) {
            shareToTopicBtn.setVisibility(View.GONE);
        }

        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(news.getTitle());

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);

        moreBtn = findViewById(R.id.moreBtn);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                System.out.println("shouldInterceptRequest:" + url);
                url.endsWith("cj_all_picture.png");
                return null;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Block navigation unless the URL carries the escape marker
                if (url != null) {
                    boolean flag = url.contains("view_escape_identify=1");
                    // Returning true cancels the load, so ordinary link taps stay on the article.
                    // A URL containing "view_escape_identify=1" gives flag true and a return of
                    // false, so that load goes ahead; a null URL also returns false.
                    return !flag;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including the content from loadDataWithBaseURL,
                // so the helper scripts are injected again each time.
                loadInitial(view);
                loadCatchWordJs(view);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                setTitle("Loading...");

                // WebView reports 0 to 100, while the window progress bar runs from 0 to 10000, so
                // 45 becomes 4500; at 100 the title switches to the page URL.
                setProgress(progress * 100);
                if (progress == 100) {
                    setTitle(webView.getUrl());
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning false leaves console messages to the default handling.
                return false;
            }
        });

        final ImageView favorBtn = (ImageView) findViewById(R.id.favorBtn);
        // Each tap checks the stored favourites, then saves or removes the article and swaps the
        // icon to match.
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ReadDataMan.getReadDataMan().containFavor(news)) {
                    ReadDataMan.getReadDataMan().saveFavorReadActicle(news);
                    favorBtn.setImageResource(R.drawable.read_listenfavored);
                } else {
                    ReadDataMan.getReadDataMan().removeFavor(news);
                    favorBtn.setImageResource(R.drawable.read_listenfavor);
                }
            }
        });

        // Sets the starting icon from the current favourite state.
        if (ReadDataMan.getReadDataMan().containFavor(news)) {
            favorBtn.setImageResource(R.drawable.read_listenfavored);
        } else {
            favorBtn.setImageResource(R.drawable.read_listenfavor);
        }

        TextView commentBtn = (TextView) findViewById(R.id.commentBtn);
        // Calling setOnClickListener again replaces the listener set earlier with one that does
        // the same thing.
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentForwardHelper.toCommentActivity(ReadBrowserActivity.this, news.getId(),
                        news.getTitle(), "read");
            }
        });

        // Loads only after the clients are set, so onPageFinished fires for this content and
        // injects the scripts.
        loadData(news.getContent());

        mWebView.getSettings().setAppCacheEnabled(true);

        // Creates the CookieSyncManager instance that onPause and onResume later fetch with
        // getInstance.
        enableCookies();

        // The superclass builds the publish view for source "read"; here it starts hidden.
        initPubishView("read");
        publishView.setVisibility(View.GONE);

        saveHistoryRead();

        TTSQLDataMan.getDbDataManager().saveSync(news);

        // Starts the reading-time clock that onPause measures against.
        lastActiveTime = System.currentTimeMillis();
    }

    public void saveHistoryRead() {
        // The Handler is created on the main thread in onCreate, so the task runs on it about 100
        // ms later. It saves the article to history and reports its id with "1"; any exception is
        // swallowed, so a failed save or report cannot crash the screen.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ReadDataMan.getReadDataMan().saveHistoryReadActicle(news);
                    ReadDataMan.getReadDataMan().report(String.valueOf(news.getId()), "1");
                } catch (Exception e) {
                    ;
                }
            }
        }, 100);

    }

    /**
     * Runs only when comments are supported. The comment summary for this id and source "read"
     * arrives as a string and becomes the button text; a failure leaves the old text. onResume
     * calls it, so the count updates when the user comes back to this screen.
     */
    private void refreshCommentNum() {
        if (ReadConfig.supportComment) {
            CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "read",
                    new HttpModuleHandleListener() {
                        @Override
                        public void onFail(Object input, String msg) {

                        }

                        @Override
                        public void onComplete(Object input, Object datas) {
                            String count = (String) datas;
                            commentBtn.setText(count);
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no queued event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void showNote(String content) {
        // Empty content only shows a toast.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("该笔记不支持点评");
            return;
        }

        // Newlines and tabs become spaces before trimming, the same normalisation that
        // ReadBrowserApi.md5 applies.
        content = content.replace("\n", " ").replace("\t", " ").trim();

        Note note = new Note();
        note.setContent(content);
        note.setTargetId(String.valueOf(news.getId()));
        note.setTargetType("read");
        note.setTargetTitle(news.getTitle());
    }

    public void showNoteInfo(String content) {
        if (!TextUtils.isEmpty(content)) {
            // Drops one trailing comma, so "12,15," becomes "12,15" before the stat request.
            if (content.endsWith(",")) {
                content = content.substring(0, content.length() - 1);
            }

            CommentDataMan.getCommentDataMan().listCommentStatByTargetId(content, new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input, String msg) {

                }

                @Override
                public void onComplete(Object input, Object datas) {
                    // The result's string form is inserted as a literal argument to the page's
                    // addCommentStat; the trailing "void 0" stops the javascript: URL from
                    // replacing the page with a return value.
                    mWebView.loadUrl("javascript:window.readerController.addCommentStat(" + datas + "); void 0");
                }
            });
        }
    }

    /**
     * Message from the bridge to the UI thread: type 0 comes from play, 1 from addLine, 10 from
     * showNote and 11 from showNoteInfo, and the meaning of data and data2 depends on the type.
     */
    class EventData {
        String data;
        String data2;
        int type;
    }

    /**
     * Only View.GONE leads to the script call; any other value is ignored.
     */
    public void onEventMainThread(int visible) {
        if (View.GONE == visible) {
            mWebView.loadUrl("javascript:window.readBrowserApi.hideTranslate();void 0");
        }
    }

    private void showWordlookupDialog(WordQuery wordQuery) {
        // The popup is anchored to the WebView. When it closes, the page's catchWord script is
        // told to hide its result. Each lookup also records a "lookup-word" page stat with the
        // word.
        WordLookupDialog sd = new WordLookupDialog(this, wordQuery);
        sd.showShare(mWebView, 0, 0, 0);
        sd.setDismissWindow(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mWebView.loadUrl("javascript:window.catchWord.hideResult(); void 0");
            }
        });
        StatGraph.doPageStat(this, "lookup-word", wordQuery.getWord(), new HashMap<String, Object>());
    }

    /**
     * Receives the WordQuery posted by showTranslate. Bridge methods are called off the UI thread,
     * so this main-thread handler is where the dialog can be shown.
     */
    public void onEventMainThread(WordQuery wordQuery) {
        showWordlookupDialog(wordQuery);
    }

    public void onEventMainThread(EventData ed) {
        // Type 10 passes data2 (the title argument) as the note content; type 11 passes the
        // comma-separated ids in data. Other types with a non-empty data2 split it on commas.
        if (ed.type == 10) {
            showNote(ed.data2);
        } else if (ed.type == 11) {
            showNoteInfo(ed.data);
        } else if (!TextUtils.isEmpty(ed.data2)) {
            String[] pos = ed.data2.split(",");

            if (pos.length < 2) {
            }
        }
    }

    /**
     * Page scripts call these methods off the UI thread, so apart from md5, which just returns a
     * value, they touch no views and post events that the main-thread handlers pick up.
     */
    @SuppressLint("JavascriptInterface")
    class ReadBrowserApi {
        public ReadBrowserApi() {

        }

        @JavascriptInterface
        public void play(String url, String md5) {
            EventData ed = new EventData();
            ed.type = 0;
            ed.data = md5;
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
        public void showNoteInfo(String noteIds) {
            EventData ed = new EventData();
            ed.type = 11;
            ed.data = noteIds;
            EventBus.getDefault().post(ed);
        }

        @JavascriptInterface
        public String md5(String text) {
            if (text == null) {
                return "";
            }
            text = text.replace("\n", " ").replace("\t", " ").trim();
            return Md5Util.MD5(text).toLowerCase();
        }

        @JavascriptInterface
        public void addLine(String startLine, String endLine) {
            EventData ed = new EventData();
            ed.type = 1;
            ed.data = startLine;
            ed.data2 = endLine;
            EventBus.getDefault().post(ed);
        }

        @JavascriptInterface
        public void showTranslate(String word, String sentence, String x, String y) {
            WordQuery wordQuery = new WordQuery();
            wordQuery.setWord(word);
            wordQuery.setX(x);
            wordQuery.setY(y);
            wordQuery.setSentence(sentence);
            EventBus.getDefault().post(wordQuery);
        }

        @JavascriptInterface
        public void hideTranslate() {
            // View.GONE is boxed and posted as an event for the int handler.
            EventBus.getDefault().post(View.GONE);
        }
    }

    private void enableCookies() {
        // createInstance must come before any getInstance call; startSync begins syncing cookies.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Reset in onCreate and onResume and read in onPause, so each active stretch is measured
     * separately.
     */
    private long lastActiveTime = 0;

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Integer seconds since the last resume: resumed at 10000 ms and paused at 75500 ms
            // gives 65500 / 1000 = 65. A failure to save is ignored, and cookie sync still stops.
            int dura = (int) ((System.currentTimeMillis() - lastActiveTime) / 1000);
            ReadDataMan.getReadDataMan().saveHistoryReadArticleStat(String.valueOf(news.getId()), dura);
        } catch (Exception e) {
        }
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        // Restarts cookie sync, refreshes the comment count and resets the clock, so time spent
        // paused is not counted.
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        refreshCommentNum();
        if (isFirst) {
            isFirst = false;
        }
        lastActiveTime = System.currentTimeMillis();
    }

    @Override
    public void finish() {
        // The static listener runs after super.finish() and gets this activity as its context.
        super.finish();
        if (finishListener != null) {
            finishListener.finish(this);
        }
    }

    @Override
    public String getTargetId() {
        return String.valueOf(news.getId());
    }

    @Override
    public String getSource() {
        return "read";
    }

    public static interface ReadFinishListener {
        public void finish(Context context);
    }

    /**
     * The static field keeps the listener for every later instance until it is replaced.
     */
    public static void setFinishListener(ReadFinishListener finishListener) {
        ReadBrowserActivity.finishListener = finishListener;
    }

    @Override
    public String getStatType() {
        return "read_browser";
    }

    @Override
    public String getStatValue() {
        // Joins id and title with a dash: id 42 and title "Spring" give "42-Spring".
        return new StringBuilder(String.valueOf(news.getId())).append("-").append(news.getTitle()).toString();
    }
}
