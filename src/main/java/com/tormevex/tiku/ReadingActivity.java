/*
 * Shows a reading passage in a WebView with a SelectOptionView for answering, like the listening
 * screen but without audio. onCreate reads the exam, article and question from the intent extras,
 * restores the saved auto-check setting, and hands the data to the option view. It hides the
 * option view when the article does not support options. onResume then builds the page once
 * through toContent, which includes the answers only if the option view was hidden.
 */
package com.tormevex.tiku;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.ThreadHelper;

import java.util.List;

public class ReadingActivity extends ETActivity {

	private CheckBox autoRightWrong ;
	/**
	 * Set false on the first onResume, so later resumes do not reload the WebView.
	 */
	private boolean isFirst = true;

	private SelectOptionView selectOptionView;
	private Exam exam;
	private Acticle acticle;
	private Question question;


	private WebView mWebView;
	private TextView topicText;
	private TextView typeText;
	private TextView examTitle;
	private TextView playTime;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tiku_exam_reading);

		// exam and acticle are used without null checks in onCreate and loadData, so both extras
		// must be present.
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


		autoRightWrong = (CheckBox)findViewById(R.id.autoRightWrong);
		// Sets the checkbox and the option view from the saved setting before the listener is
		// attached, so this setup does not trigger a save.
		refreshAutoRightWrong();

		selectOptionView.setActicle(acticle, exam, question);

		// Once attached, each toggle refreshes the option view on the UI thread and saves the new
		// value through TiKuDataMan on a background thread.
		autoRightWrong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectOptionView.refresh(autoRightWrong.isChecked());


				ThreadHelper.run(new ThreadHelper.BackThreadListener(){

					@Override
					public void background() {
						boolean flag = autoRightWrong.isChecked();
						TiKuDataMan.getDataMan().setAutoRightWrong(flag);
					}

				});

			}
		});

		// Only this check hides the options here. An article with no questions keeps its option
		// view visible, so toContent then shows no answer section.
		if(acticle.notSupportOptions()){		
			selectOptionView.setVisibility(View.GONE);
			autoRightWrong.setVisibility(View.GONE);
		}

	}


	private void refreshAutoRightWrong(){
		boolean flag = TiKuDataMan.getDataMan().isAutoRightWrong();
		autoRightWrong.setChecked(flag);
		selectOptionView.refresh(flag);
	}


	public void loadData(){
		topicText.setText(acticle.getLabel());
		typeText.setText(acticle.getLabel());
		examTitle.setText("-  " + exam.getTitle());
		// The empty base URL and raw string mean the article fields are inserted as HTML markup,
		// not as escaped text.
		mWebView.loadDataWithBaseURL("", toContent(), "text/html", "utf-8", null);
	}



	/**
	 * Builds the same page as the listening screen. It adds the topic and content when they are
	 * non-empty. It adds an answer section only while the option view is hidden and questions
	 * exist, with each answered question headed by its orderId; for example, orderId 4 gives a
	 * heading div for question 4. A 400px spacer closes the body.
	 */
	public String toContent() {
		StringBuilder sb = new StringBuilder("");
		if(!TextUtils.isEmpty(acticle.getTopic())){
			sb.append("<p>").append(acticle.getTopic()).append("</p>");
		}
		if(!TextUtils.isEmpty(acticle.getContent())){
			sb.append("<p>").append(acticle.getContent()).append("</p>");
		}
		if(selectOptionView.getVisibility() == View.GONE){

			List<Question> qts = acticle.getQuestions();

			if(qts != null && qts.size() > 0){
				sb.append("<p>&nbsp;</p>");
				sb.append("<p>&nbsp;</p>");
				sb.append("<p>&nbsp;</p>");
				sb.append("<p>" + "答案如下：" + "</p>");

				for(Question qt : qts){
					List<String> as =  qt.toAnswers();

					if(as.size() > 0){
						sb.append("<div>").append("问题"+qt.getOrderId()+")：").append("</div>");
					}

					for(String s : as){
						sb.append("<div>").append(s).append("</div>");
					}
					if(!TextUtils.isEmpty(qt.getAnalyse())){
						sb.append("<div>解析：</div>");
						sb.append("<div>" +qt.getAnalyse()+ "</div>");
					}
				}
			}
		}

		sb.append("<div style=\"height:400px;\"></div>");
		String content = sb.toString();

		String str = 	"<html><head>\n"+
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"+
				"<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>\n"+
				"<style type='text/css'> \n"+
				"<!--\n"+
				"\n"+
				" body{background-color:#f1f1f1;line-height:30px;padding:20px;}\n"+
				"-->\n"+
				" </style>\n"+
				"</head>\n"+
				"<body>"+content+"</body></html>";
		return str;
	}



	@Override
	protected void onResume() {
		super.onResume();
		if(!isFirst)
			return;
		isFirst = false;
		loadData();
	}


}
