/*
 * Lets the user page through an exam one item at a time in a ViewPager, with each page a WebView
 * showing an ExamItem's HTML. ExamContext flattens the exam into part headers and questions and
 * converts between question numbers and pager positions. selectIndex keeps ExamContext and the
 * progress and title labels in step with the current page. A one-second Timer shows the time
 * elapsed since the screen opened, and the answer sheet button opens the exam's detail screen.
 */
package com.tormevex.tiku;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tormevex.base.ETBackFragmentActivity;
import com.tormevex.base.util.TimeUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class ExamBrowserActivity extends ETBackFragmentActivity {
	private ViewPager viewPager;
	private TextView progressText;
	private TextView topicText;
	/**
	 * Created with the activity on the main thread, so runnables posted from the Timer thread run
	 * there, where views may be changed.
	 */
	private Handler handler = new Handler();
	private ViewPagerAdapter adapter;
	
	private long enterTime = System.currentTimeMillis();
	 
	private Exam exam;
	private ExamContext context;
	private int orderId;
	private Timer timer;
	private TextView timerText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tiku_exam_browser);
	
		exam = (Exam) getIntent().getSerializableExtra("exam");
		// -1 when no question was requested; otherwise a question index, not a pager position.
		orderId = getIntent().getIntExtra("orderId", -1);
		context = new ExamContext(exam);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		progressText = (TextView) findViewById(R.id.progressText);
		topicText = (TextView) findViewById(R.id.topicText);
		
	
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		View answerSheetBtn=findViewById(R.id.answerSheetBtn);
		answerSheetBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				TiKuForwardHelper.toExamDetailActivity(exam, ExamBrowserActivity.this);
			}
			
		});
		
		enterTime = System.currentTimeMillis();
		
		// Starting at position 0 shows the first part's header, whose progress label is empty.
		if(orderId>-1){
			toQuestion(orderId);
		}else{
			selectIndex(0);
		}
		
		
		initTimer();
	}

	public void toQuestion(int orderId){
		// Skips over the header pages: with parts of 3 and 2, question 3 maps to position 5.
		// selectIndex is called directly, so the labels do not depend on the page listener firing.
		int adjustedPos=context.getAdjustedPos(orderId);
		viewPager.setCurrentItem(adjustedPos);
		selectIndex(adjustedPos);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the periodic task so no more ticks post label updates after the activity is
		// destroyed.
		timer.cancel();
	}

	private void initTimer() {
		timerText = (TextView) findViewById(R.id.timerText);
		
		timer = new Timer();
		// Runs on the Timer's own thread with no initial delay and then every 1000 ms; each tick
		// only posts work to the handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						long now = System.currentTimeMillis();
						long interval = now - enterTime;
						String time = TimeUtil.getLeftTime((int) interval);
						timerText.setText(time);
					}
				});
			}
		}, 0, 1000);

	}
	
	public void selectIndex(int page){
		context.setSelect(page);
		progressText.setText(context.getSelectLabel());
		topicText.setText(context.getBarTitle());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int page) {
			selectIndex(page);
		}
	}
	
	class ViewPagerAdapter extends PagerAdapter {
		private Map<String, View> newsView = new WeakHashMap<String, View>();

		public ViewPagerAdapter() {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-create every page on a data change.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return context.getItemCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the page view itself.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			if (position < getCount() && position >= 0) {
				ExamItem n = ExamBrowserActivity.this.context.getQuestion(position);
				View view = newsView.get(n.getId());
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ExamItem n = ExamBrowserActivity.this.context.getQuestion(position);
			// Views are cached by item id in a WeakHashMap. An entry can vanish once its key is no
			// longer referenced, and the page is then inflated and set up again.
			View view = newsView.get(n.getId());

			if (view == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(ExamBrowserActivity.this);
				view = layoutInflater.inflate(R.layout.tiku_exam_view_normal, ExamBrowserActivity.this.viewPager, false);
				newsView.put(n.getId(), view);
				
				WebView mWebView =(WebView) view.findViewById(R.id.webView);
				mWebView.setHorizontalScrollBarEnabled(false);//水平不显示 
				mWebView.setVerticalScrollBarEnabled(true); //垂直显示
				WebSettings webSettings = mWebView.getSettings();
			    webSettings.setSupportZoom(false);
			    webSettings.setBuiltInZoomControls(false);
			    webSettings.setUseWideViewPort(false);
			    mWebView.setWebViewClient(new WebViewClient());
			    mWebView.setWebChromeClient(new WebChromeClient());
			}
			
			// The HTML is reloaded each time the page is instantiated, whether or not the view
			// came from the cache.
			String data = n.getData();
			WebView mWebView =(WebView) view.findViewById(R.id.webView);
			mWebView.loadDataWithBaseURL("", data, "text/html", "utf-8", null);

			boolean contain = false;
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				if (child == view) {
					contain = true;
				}
			}
			// A cached view may still be attached to the container, and adding a view that already
			// has a parent would throw.
			if (!contain) {
				container.addView(view);
			}

			return view;
		}
	}
}
