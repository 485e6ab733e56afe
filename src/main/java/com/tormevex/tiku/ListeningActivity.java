/*
 * Shows a listening exercise: the article text, and its answers when options are hidden, render as
 * HTML in a WebView, while a play button drives audio through the shared ExamListenMgr player.
 * onCreate reads the exam, article and question from the intent extras, wires the views, resets
 * any earlier playback and decides whether the option view is shown. onResume then builds the page
 * once, and getContent reads the option view's visibility to decide whether to append answers. A
 * one-second timer copies the player position into playTime until onDestroy cancels it and stops
 * audio.
 */
package com.tormevex.tiku;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListeningActivity extends ETActivity {

    private TextView playTime;
    private Timer timer;
    private ImageView playBtn;
    private CheckBox autoRightWrong;
    /**
     * Set false on the first onResume, so loadData runs only once and not each time the screen
     * returns to the foreground.
     */
    private boolean isFirst = true;


    /**
     * Created with the activity on the main thread, so it binds to the main looper. The timer task
     * posts through it because a TimerTask runs on the Timer's own background thread, and views
     * may only be touched on the UI thread.
     */
    private Handler handler = new Handler();

    private SelectOptionView selectOptionView;
    private Exam exam;
    private Acticle acticle;
    private Question question;


    private WebView mWebView;
    private TextView topicText;
    private TextView typeText;
    private TextView examTitle;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiku_exam_listening);

        // All three objects come from serializable intent extras. exam and acticle are used later
        // without null checks, so the caller must supply both.
        exam = (Exam) getIntent().getSerializableExtra("exam");
        acticle = (Acticle) getIntent().getSerializableExtra("acticle");
        question = (Question) getIntent().getSerializableExtra("question");

        selectOptionView = (SelectOptionView) findViewById(R.id.selectOptionView);
        mWebView = (WebView) findViewById(R.id.webView);

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());


        topicText = (TextView) findViewById(R.id.topicText);
        typeText = (TextView) findViewById(R.id.typeText);
        examTitle = (TextView) findViewById(R.id.examTitle);


        playTime = (TextView) findViewById(R.id.playTime);

        playBtn = (ImageView) findViewById(R.id.playBtn);
        playBtn.setOnClickListener(new View.OnClickListener() {
            // A three-way toggle on the shared player: with no player yet it starts this
            // question's mp3, a playing player is paused, and a paused one resumes. The icon is
            // swapped to match each state. An empty mp3 path only shows a toast, and a null
            // question does nothing.
            public void onClick(View v) {
                if (question != null) {
                    if (TextUtils.isEmpty(question.getMp3path()))
                        ToastUtils.show("听力内容为空");
                    else {
                        if (ExamListenMgr.mp == null) {
                            ExamListenMgr.play(question.getMp3path());
                            playBtn.setImageResource(R.drawable.tiku_followplaybtn);
                        } else if (ExamListenMgr.isPlaying()) {
                            ExamListenMgr.mp.pause();
                            playBtn.setImageResource(R.drawable.tiku_followpausebtn);
                        } else {
                            ExamListenMgr.mp.start();
                            playBtn.setImageResource(R.drawable.tiku_followplaybtn);
                        }
                    }
                }
            }
        });


        autoRightWrong = (CheckBox) findViewById(R.id.autoRightWrong);
        // The option view reacts at once on the UI thread, while the new setting is saved through
        // TiKuDataMan off the UI thread.
        autoRightWrong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectOptionView.refresh(autoRightWrong.isChecked());
                ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                    @Override
                    public void background() {
                        boolean flag = autoRightWrong.isChecked();
                        TiKuDataMan.getDataMan().setAutoRightWrong(flag);
                    }
                });
            }
        });
        // Sets the checkbox and the option view from the saved setting.
        refreshAutoRightWrong();


        // Update the play time display once per second on the UI thread
        timer = new Timer();
        // Starts with no delay and repeats every 1000 ms. While no player exists, the display
        // falls back to 00:00 whatever getPlayPosition returns.
        timer.schedule(new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        int time = ExamListenMgr.getPlayPosition();
                        String interval = TimeUtil.getLeftTime(time);
                        if (ExamListenMgr.mp != null) {
                            playTime.setText(interval);
                        } else {
                            playTime.setText("00:00");
                        }
                    }
                });
            }
        }, 0, 1000);


        // Stopping and clearing the shared player here means the first tap on playBtn takes the
        // play branch with this question's path, instead of resuming audio left by an earlier
        // screen.
        ExamListenMgr.stop();
        ExamListenMgr.mp = null;

        selectOptionView.setActicle(acticle, exam, question);

        // The option view and its checkbox are hidden when the article has no questions or does
        // not support options. getContent depends on this: a hidden option view makes the answers
        // appear inside the page instead. Because onCreate runs before onResume, the visibility is
        // settled before the page is built.
        if (acticle.getQuestions().size() < 1) {
            selectOptionView.setVisibility(View.GONE);
            autoRightWrong.setVisibility(View.GONE);
        }

        if (acticle.notSupportOptions()) {
            selectOptionView.setVisibility(View.GONE);
            autoRightWrong.setVisibility(View.GONE);
        }

    }

    private void refreshAutoRightWrong() {
        boolean flag = TiKuDataMan.getDataMan().isAutoRightWrong();
        autoRightWrong.setChecked(flag);
        selectOptionView.refresh(flag);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops position updates from being posted after the activity is
        // gone; stopping the player ends audio started from this screen.
        timer.cancel();
        ExamListenMgr.stop();
    }

    public void loadData() {
        topicText.setText(acticle.getType());
        typeText.setText(acticle.getLabel());
        examTitle.setText("-  " + exam.getTitle());
        // Loaded as a string with an empty base URL. The article fields are appended as raw HTML,
        // so any markup inside them is rendered rather than shown as text.
        mWebView.loadDataWithBaseURL("", getContent(), "text/html", "utf-8", null);

    }


    /**
     * Builds the whole HTML document. It adds the topic and content paragraphs when they are
     * non-empty. Only when the option view is hidden and the article has questions does it add an
     * answer section. For a question with orderId 3 and two answers, this adds a heading div for
     * question 3, then two answer divs, then an analysis label and text if the analysis is
     * non-empty. A question with no answers gets no heading but can still show its analysis.
     */
    public String getContent() {
        StringBuilder sb = new StringBuilder("");
        if (!TextUtils.isEmpty(acticle.getTopic())) {
            sb.append("<p>").append(acticle.getTopic()).append("</p>");
        }
        if (!TextUtils.isEmpty(acticle.getContent())) {
            sb.append("<p>").append(acticle.getContent()).append("</p>");
        }
        if (selectOptionView.getVisibility() == View.GONE) {

            List<Question> qts = acticle.getQuestions();

            if (qts != null && qts.size() > 0) {

                sb.append("<p>&nbsp;</p>");
                sb.append("<p>&nbsp;</p>");
                sb.append("<p>&nbsp;</p>");
                sb.append("<p>" + "答案如下：" + "</p>");

                for (Question qt : qts) {
                    List<String> as = qt.toAnswers();

                    if (as.size() > 0) {
                        sb.append("<div>").append("问题" + qt.getOrderId() + ")：").append("</div>");
                    }


                    for (String s : as) {
                        sb.append("<div>").append(s).append("</div>");
                    }


                    if (!TextUtils.isEmpty(qt.getAnalyse())) {
                        sb.append("<div>解析：</div>");
                        sb.append("<div>" + qt.getAnalyse() + "</div>");
                    }

                }
            }


        }
        // Adds 400px of empty space after the text, so the page can scroll past its last line.
        sb.append("<div style=\"height:400px;\"></div>");
        String content = sb.toString();


        String str = "<html><head>\n" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>\n"
                + "<style type='text/css'> \n" + "<!--\n" + "\n" + " body{background-color:#f1f1f1;line-height:30px;padding:20px;}\n"
                + "-->\n" + " </style>\n" + "</head>\n" + "<body>" + content + "</body></html>";

        return str;
    }

    protected void onResume() {
        super.onResume();
        if (!isFirst)
            return;
        isFirst = false;
        loadData();
    }

}
