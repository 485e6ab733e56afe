/*
 * Shows the answers and analysis for a single question in a WebView, headed by the article label,
 * the question's order number and the exam title. onCreate reads the exam, article and question
 * from the intent extras, sets up the WebView and calls loadData directly. The page is therefore
 * built once per creation, not on resume.
 */
package com.tormevex.tiku;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tormevex.base.ETActivity;

import java.util.List;

public class QuestionAnswerActivity extends ETActivity{

	private Exam exam;
	private Acticle acticle;
	private Question question;

	private WebView mWebView;
	private TextView topicText;
	private TextView typeText;
	private TextView examTitle;



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tiku_exam_question_answer);

		exam = (Exam) getIntent().getSerializableExtra("exam");
		acticle = (Acticle) getIntent().getSerializableExtra("acticle");
		question = (Question) getIntent().getSerializableExtra("question");

		mWebView = (WebView) findViewById(R.id.webView);

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());

		topicText = (TextView) findViewById(R.id.topicText);
		typeText = (TextView) findViewById(R.id.typeText);
		examTitle = (TextView) findViewById(R.id.examTitle);



		loadData();

	}

	public void loadData(){

		// For label L and orderId 2, the header reads L（2） with full-width parentheses and two
		// trailing spaces.
		typeText.setText(acticle.getLabel()+"（"+question.getOrderId()+"）  ");
		examTitle.setText("-  " + exam.getTitle());
		mWebView.loadDataWithBaseURL("", toWrite(), "text/html", "utf-8", null);
	}



	/**
	 * The answer heading is added only when toAnswers returns at least one entry, and the analysis
	 * block only when the analysis is non-empty; with neither, the body is empty. Unlike the
	 * article screens, no spacer is appended.
	 */
	public String toWrite() {
		StringBuilder sb = new StringBuilder("");
		List<String> as =  question.toAnswers();
		if(as.size() > 0){
			sb.append("<p>").append("答案：").append("</p>");
		}
		for(String s : as){
			sb.append("<p>").append(s).append("</p>");
		}
		if(!TextUtils.isEmpty(question.getAnalyse())){
			sb.append("<p>答案解析：</p>");
			sb.append("<p>" +question.getAnalyse()+ "</p>");
		}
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

}
