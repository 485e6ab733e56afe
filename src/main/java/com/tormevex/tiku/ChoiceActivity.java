/*
 * Shows one reading passage with its answer options. The passage HTML goes into a WebView, and
 * SelectOptionView shows the choices for the question passed in the Intent. The checkbox state is
 * read from TiKuDataMan.isAutoRightWrong, passed to SelectOptionView on every refresh, and written
 * back on a background thread when toggled. The passage and labels are filled once, on the first
 * onResume, through loadData and toWrite.
 */
package com.tormevex.tiku;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.ThreadHelper;

public class ChoiceActivity extends ETActivity {
	private TextView topicText;
	private TextView typeText;
	private TextView playTime;

	private Acticle acticle;
	private Exam exam;
	private WebView mWebView ;
	private TextView examTitle;
	private Question question;
	private SelectOptionView selectOptionView;
	private CheckBox autoRightWrong;
	private boolean isFirst=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tiku_exam_choice);
		
		// All three extras are cast without checks. loadData and toWrite dereference acticle and
		// exam, so both must be present in the Intent.
		exam = (Exam) getIntent().getSerializableExtra("exam");
		acticle = (Acticle) getIntent().getSerializableExtra("acticle");
		question = (Question) getIntent().getSerializableExtra("question");
		selectOptionView = (SelectOptionView) findViewById(R.id.selectOptionView);
		
		mWebView =(WebView) findViewById(R.id.webView);
		mWebView.setHorizontalScrollBarEnabled(false);//水平不显示 
		mWebView.setVerticalScrollBarEnabled(true); //垂直显示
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

		autoRightWrong = (CheckBox) findViewById(R.id.autoRightWrong);
		// The stored state is applied before the listener is attached, so this setChecked call
		// does not trigger a save.
		refreshAutoRightWrong();


		selectOptionView.setActicle(acticle, exam, question);
		selectOptionView.refresh(autoRightWrong.isChecked());
		
		autoRightWrong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectOptionView.refresh(autoRightWrong.isChecked());
				
				// The option refresh above runs on the UI thread immediately; only saving the flag
				// is handed to ThreadHelper.
				ThreadHelper.run(new ThreadHelper.BackThreadListener() {
					@Override
					public void background() {
						boolean flag = autoRightWrong.isChecked();
						TiKuDataMan.getDataMan().setAutoRightWrong(flag);
					}
				});
				
			}
		});
	}

	private void refreshAutoRightWrong() {
		boolean flag = TiKuDataMan.getDataMan().isAutoRightWrong();
		autoRightWrong.setChecked(flag);
	}

	public void loadData() {
		topicText.setText(acticle.getLabel());
		typeText.setText(acticle.getLabel());
		examTitle.setText("-  "+exam.getTitle());
		
		// The page is loaded from an HTML string in UTF-8 rather than fetched from a URL.
		mWebView.loadDataWithBaseURL("", toWrite(), "text/html", "utf-8", null);
        
	}
	
	
	/**
	 * Wraps the article content in a paragraph and adds a 400px empty block below it. Both are
	 * embedded in a page whose viewport meta fixes the scale at 1.0 and whose body style sets a
	 * grey background, 30px line height and 20px padding.
	 */
	public String toWrite(){
		StringBuilder sb = new StringBuilder("");
        sb.append("<p>").append(acticle.getContent()).append("</p>");
        sb.append("<div style=\"height:400px;\"></div>");
       
		
		String data = "<html><head>\n" +
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
				"<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>\n" +
				"<style type='text/css'> \n<!--\n"+
				"\n body{background-color:#f1f1f1;line-height:30px;padding:20px;}\n" 
				+"-->\n </style>\n"
				+"</head>\n" +
				"<body>"+sb.toString()+"</body></html>";
		return data;

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isFirst makes the page load only once; later resumes keep the WebView content as it is.
		if(isFirst){
			isFirst=false;
			loadData();
		}
	}
}
