/*
 * Plays a listening article's audio through ListenMgr while its HTML transcript is shown in a
 * WebView, highlighting the line being heard and offering tap-to-translate. The static open
 * helpers fetch the full article with ListenDataMan, save it as the last one listened to, and
 * start the activity with it in the "la" extra. Scripts injected into the page call back through
 * ReadBrowserApi, which posts EventData onto EventBus so that onEventMainThread(EventData) can
 * seek, record line start times or look up a word on the UI thread. A one-second Timer posts a
 * string event that drives onEventMainThread(String) to move the seek bar, remaining time and
 * highlighted line. A new instance finishes the previous one, so at most one stays open through
 * this class.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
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
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.base.util.IntentUtils;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentForwardHelper;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.rtranslate.WordQuery;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookDataMan;
import com.tormevex.rwordbook.WordBookSQLDataMan;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 听力播放Activity
 */
public class ListenerBrowserActivity extends ETActivity {
	/**
	 * A page callback packed for EventBus. Type 0 is a seek with data holding a time string, type
	 * 1 registers a transcript line with data as its id and data2 as its start time, and type 2 is
	 * a word lookup with data as the word and data2 as "x,y".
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
			// Only the time string is carried; the seek in onEventMainThread uses it alone.
			EventData ed = new EventData();
			ed.type = 0;
			ed.data = time;
			EventBus.getDefault().post(ed);
		}

		@JavascriptInterface
		public void addLine(String lineId, String time) {
			// The script calls this once per transcript line, in page order, and the handler
			// appends each call to the parallel line lists.
			EventData ed = new EventData();
			ed.type = 1;
			ed.data = lineId;
			ed.data2 = time;
			EventBus.getDefault().post(ed);
		}

		@JavascriptInterface
		public void showTranslate(String word, String x, String y) {
			EventData ed = new EventData();
			ed.type = 2;
			ed.data = word;
			// The two coordinates are joined with a comma so the handler can split them back, for
			// example "0.25" and "0.6" become "0.25,0.6".
			ed.data2 = x + "," + y;
			EventBus.getDefault().post(ed);
		}

		@JavascriptInterface
		public void hideTranslate() {
			// Posts the Integer View.GONE rather than an EventData, so
			// onEventMainThread(EventData) does not receive it.
			EventBus.getDefault().post(View.GONE);
		}
	}

	/**
	 * Called from finish() with the closing activity as the context.
	 */
	public interface FinishListener {
		void finish(Context context);
	}

	/**
	 * Static, so the one listener is shared by every instance until it is replaced.
	 */
	private static FinishListener finishListener;
	
	public static void setFinishListener(FinishListener l) {
		finishListener = l;
	}

	/**
	 * Set in onCreate and cleared in finish(); a newer instance uses it to finish the older one.
	 */
	static ListenerBrowserActivity instance;
	
	/**
	 * True only after openLocal; every other open path resets it to false. While true, the
	 * play-mode button only shows a toast.
	 */
	public static boolean isLocal = false;

	private View bgCatchPanel, loadPanel;
	private String lastLineId;
	private WebView mWebView;
	private ReadBrowserApi readBrowserApi;
	private ImageView playBtn;
	private TextView leftTime;
	private View playNextBtn, playPrevBtn;
	private TextView titleText;
	private ListenActicle news;
	/**
	 * Together with lineStartTimesIds, a parallel list: index i in both describes the same line.
	 * Both are cleared by putListenData before a page reloads, and getPlayLine expects the start
	 * times to rise in order.
	 */
	private List<Integer> lineStartTimes = new ArrayList<Integer>();
	private List<String> lineStartTimesIds = new ArrayList<String>();
	private SeekBar playSeekBar;
	private Timer timer;
	private WordQuery mWordQuery;
	private View wordCatchBar;
	private TextView wordText, wordMeanText, wordSpellText;
	private ImageView readBtn, favorWordBtn;
	
	private TextView commentBtn;
	private String speakRUrl;
	
	private int model = 1; // 0表示取词模式，1表示正常模式
	private TextView waitLabel;
	/**
	 * Click position as the strings reported by the page script; refreshDialogPosition multiplies
	 * them by the WebView's width and height.
	 */
	private String x = "0";
	private String y = "0";

	public static void open(ListenActicle la, Activity activity) {
		// Goes through the tab helper instead of starting the activity directly; _open is the
		// direct route.
		ListenerBrowserTabForwardHelper.open(la, activity);
	}
	
	public static void _open(ListenActicle la, Activity activity) {
		if (la != null && activity != null) {
			// check returns false when the URL has been handed to another app, and then nothing
			// more happens here.
			if (check(la, activity) == false)
				return;
			isLocal = false;
			// The article is fetched again by id so the activity gets the full record, including
			// content, before it starts.
			ListenDataMan.getListenDataMan().listArticle(la.getId(),
					new HttpModuleHandleListener() {
						@Override
						public void onFail(Object input, String msg) {
							ToastUtils.show("无法获取听力文件");
						}

						@Override
						public void onComplete(Object input, Object datas) {
							if (datas == null) {
								ToastUtils.show("无法获取听力文件");
							} else {
								ListenDataMan.getListenDataMan()
										.saveLastListenActicle((ListenActicle) datas);
								Intent i = new Intent(activity, ListenerBrowserActivity.class);
								i.putExtra("la", (ListenActicle) datas);
								// NEW_TASK lets the start succeed even when the caller is not the
								// foreground task.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivityForResult(i, 0);
								activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
							}
						}
					});
		}
	}
	
	
	/**
	 * @param id ListenActicle 的id
	 */
	public static void openMsgById(Long id, Context context) {
		// Unlike _open this skips check, and it reaches the tab helper with a plain Context.
		if (id != null && context != null) {
			isLocal = false;
			ListenDataMan.getListenDataMan().listArticle(id,
					new HttpModuleHandleListener() {
						@Override
						public void onFail(Object input, String msg) {
							ToastUtils.show("无法获取听力文件");
						}

						@Override
						public void onComplete(Object input, Object datas) {
							if (datas == null) {
								ToastUtils.show("无法获取听力文件");
							} else {
								ListenDataMan.getListenDataMan()
										.saveLastListenActicle((ListenActicle) datas);
								ListenerBrowserTabForwardHelper.open((ListenActicle)datas, context);
							}
						}
					});
		}
	}
	
	public static void openById(Long id, Activity activity) {
		// Same flow as openMsgById, but it takes an Activity and does not run check either.
		if (id != null && activity != null) {
			isLocal = false;
			ListenDataMan.getListenDataMan().listArticle(id,
					new HttpModuleHandleListener() {
						@Override
						public void onFail(Object input, String msg) {
							ToastUtils.show("无法获取听力文件");
						}

						@Override
						public void onComplete(Object input, Object datas) {
							if (datas == null) {
								ToastUtils.show("无法获取听力文件");
							} else {
								ListenDataMan.getListenDataMan()
										.saveLastListenActicle((ListenActicle) datas);
								ListenerBrowserTabForwardHelper.open((ListenActicle)datas, activity);
							}
						}
					});
		}
	}

	public static void openLocal(ListenActicle la, Activity activity) {
		// The flag is set before the null checks, so it is true afterwards even when nothing
		// opens. No fetch is made; la is passed as given.
		isLocal = true;
		if (la != null && activity != null) {
			if (check(la, activity) == false)
				return;
			Intent i = new Intent(activity, ListenerBrowserActivity.class);
			i.putExtra("la", la);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivityForResult(i, 0);
			activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
		}
	}

	public static void openLast(Activity activity) {
		if (activity != null) {
			ListenActicle la = ListenDataMan.getListenDataMan().getLastListenActicle();
			// check returns true for a null article, so a null la reaches the toast on the next
			// line.
			if (check(la, activity) == false)
				return;
			if (la == null)
				ToastUtils.show("你还没有听过文章呢");
			else
				ListenerBrowserTabForwardHelper.open(la, activity);
		}
	}

	/**
	 * Decides whether the audio can be played here. When the path ends in neither ".mp3" nor
	 * ".MP3" and some app can view it, that app is opened and false is returned; in every other
	 * case, null included, it returns true. A path ending in ".Mp3" matches neither test and is
	 * handed off.
	 */
	public static boolean check(ListenActicle la, Context c) {
		if (la != null) {
			String url = la.getMp3path();
			if (!url.endsWith(".mp3") && !url.endsWith(".MP3")) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				if (IntentUtils.deviceCanHandleIntent(c, intent)) {
					c.startActivity(intent);
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	public void loginBack(View v) {
		finish();
	}
	
	private ProgressDialog progressDialog = null;
	/**
	 * Does nothing until onCreate has created progressDialog, and does nothing while it is already
	 * showing.
	 */
	private void showLoadingView(String tips) {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(tips);
			progressDialog.show();
		}
	};

	private void dismissLoadingView() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that a caller that used startActivityForResult always gets RESULT_OK.
		setResult(Activity.RESULT_OK);
        // The window feature must be requested before setContentView; a failure is ignored and the
        // page still loads without the progress bar.
        try {
        	getWindow().requestFeature(Window.FEATURE_PROGRESS);
        	getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		} catch (Exception e) {
		}
		setContentView(R.layout.listenerbrowser);       
		news = (ListenActicle) getIntent()
				.getSerializableExtra("la");
		bgCatchPanel = findViewById(R.id.catchtips_Panel);
		favorWordBtn = ((ImageView) findViewById(R.id.favorWordBtn));
		waitLabel = ((TextView) findViewById(R.id.waitLabel));
		wordCatchBar = findViewById(R.id.wordCatchBar);
		wordText = (TextView) findViewById(R.id.word);
		wordMeanText = (TextView) findViewById(R.id.wordMeans);
		wordSpellText = (TextView) findViewById(R.id.wordSpell);
		readBtn = ((ImageView) findViewById(R.id.readBtn));
		readBtn.setBackgroundResource(R.drawable.listen_readbtn);
		mWebView = (WebView) this.findViewById(R.id.webview);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);
		WebSettings webSettings = mWebView.getSettings();
		readBrowserApi = new ReadBrowserApi();
		// "readBrowserApi" is the global name the injected scripts use to reach ReadBrowserApi.
		mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
		webSettings.setJavaScriptEnabled(true);

		// Needed before any page script or the timer posts; the matching unregister is in
		// onDestroy.
		EventBus.getDefault().register(this);

		playBtn = ((ImageView) findViewById(R.id.playBtn));
		playNextBtn = findViewById(R.id.playNextBtn);
		playPrevBtn = findViewById(R.id.playPrevBtn);
		leftTime = ((TextView) findViewById(R.id.leftTime));
		titleText = (TextView) findViewById(R.id.titleText);
		if (news != null && !TextUtils.isEmpty(news.getTitle())) {
			titleText.setText(news.getTitle());
		}
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);

		bgCatchPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bgCatchPanel.setVisibility(View.GONE);
				wordCatchBar.setVisibility(View.GONE);
			}
		});
		readBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(speakRUrl);
			}
		});
		wordSpellText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(speakRUrl);
			}
		});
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
				// Runs after every page load, including the loadData and reload in putListenData,
				// so the scripts are injected again for each new transcript.
				loadInitial(view);
			}
		});
		final ImageView catchSwitchBtn = (ImageView) findViewById(R.id.catchSwitchBtn);
		catchSwitchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Catch mode pauses the audio while words are tapped; leaving it resumes playback.
				if (model == 1) { // 切换成取词模式
					model = 0;
					mWebView.loadUrl("javascript:window.listenoptions.setCatch(true);");
					catchSwitchBtn
							.setBackgroundResource(R.drawable.listen_nottoci);
					ToastUtils.show("已开启取词模式，可点击单词，查看翻译");
					pausePlay();
				} else { // 切换成正常模式(没有取词)
					model = 1;
					catchSwitchBtn.setBackgroundResource(R.drawable.listen_toci);
					mWebView.loadUrl("javascript:window.listenoptions.setCatch(false);");
					ToastUtils.show("已关闭取词模式");
					startPlay();
				}
			}
		});

		final ImageView listModelBtn = (ImageView) findViewById(R.id.listModelBtn);
		listModelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pausePlay();
			}
		});
		// news is read here without a null check, so the activity expects the "la" extra to be
		// present.
		if (news.followRead()) {
			listModelBtn.setVisibility(View.VISIBLE);
		}

		playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
		playSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// The timer's setProgress also fires this callback, but with fromUser
						// false, so only a drag by the user seeks.
						if (fromUser) {
							ListenMgr.playTo(
									ListenerBrowserActivity.this,
									progress);
						}
					}
				});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) { 
				setTitle("Loading...");
				// WebView progress runs from 0 to 100, while window progress runs up to 10000,
				// hence the factor of 100.
				setProgress(progress * 100);
				if (progress == 100) {
					setTitle(view.getUrl());
				}
			}
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				return false;
			}
		});
		mWebView.getSettings().setAppCacheEnabled(true);
		this.enableCookies();

		playBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ListenMgr.isPlaying()) {
					ListenMgr.mp.pause();
					playBtn.setImageResource(R.drawable.listen_play);
				} else {
					ListenMgr.mp.start();
					playBtn.setImageResource(R.drawable.listen_bofang);
				}
			}
		});
		playPrevBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (news != null) {
					// ListenMgr picks the neighbouring article; null means there is none and the
					// screen stays as it is.
					ListenActicle la = ListenMgr.playPrev();
					if (la != null) {
						changeListen(la);
					}
				}
			}
		});
		playNextBtn.setOnClickListener(new OnClickListener() {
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

		commentBtn = (TextView) findViewById(R.id.commentBtn);
		commentBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentForwardHelper.toCommentActivity(
						ListenerBrowserActivity.this, news.getId(),
						news.getTitle(), "audio");
			}
		});
		final ImageView favorBtn = (ImageView) findViewById(R.id.favorBtn);
		favorBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ListenDataMan.getListenDataMan().toggleFavor(news);
				if (ListenDataMan.getListenDataMan().containFavor(news)) {
					favorBtn.setImageResource(R.drawable.listenfavored);
				} else {
					favorBtn.setImageResource(R.drawable.listenfavor);
				}
			}
		});
		ImageView listBtn = (ImageView) findViewById(R.id.listBtn);
		listBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ListenForwardHelper
						.toListenListFileActivity(
								ListenerBrowserActivity.this,
								news.getMenuId(), news
										.getMenuName(), null);
			}
		});
		
		final ImageView playModelBtn = (ImageView) findViewById(R.id.playModelBtn);
		playModelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLocal) {
					ToastUtils.show("亲，离线播放无法设置播放模式");
				} else {
					// This local shadows the catch-mode field. The values 0, 1 and 2 each choose
					// an icon; any other value leaves the icon unchanged.
					int model = ListenDataMan.getListenDataMan()
							.changePlayModelAndTip();
					if (model == 0) {
						playModelBtn
								.setImageResource(R.drawable.listen_play_single_circle);
					} else if (1 == model) {
						playModelBtn
								.setImageResource(R.drawable.listen_liebiao_xunhuan);
					} else if (2 == model) {
						playModelBtn
								.setImageResource(R.drawable.listen_suiji);
					}
				}
			}
		});
		// Shows the stored play mode on open with the same mapping as the click handler.
		int model = ListenDataMan.getListenDataMan()
				.getPlayModel();
		if (model == 0) {
			playModelBtn
					.setImageResource(R.drawable.listen_play_single_circle);
		} else if (1 == model) {
			playModelBtn.setImageResource(R.drawable.listen_liebiao_xunhuan);
		} else if (2 == model) {
			playModelBtn.setImageResource(R.drawable.listen_suiji);
		}
		if (ListenDataMan.getListenDataMan().containFavor(news)) {
			favorBtn.setImageResource(R.drawable.listenfavored);
		} else {
			favorBtn.setImageResource(R.drawable.listenfavor);
		}
		
		final ImageView downloadBtn = (ImageView) findViewById(R.id.downloadBtn);
		downloadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String mp3path = news.getMp3path();
				// Read before the file check so that a file already on disk gets a record only if
				// it lacks one.
				boolean isExist = ListenDataMan.getListenDataMan().containDownloadListen(news);
				if (FileDownload.isExistFile(mp3path)) {
					ToastUtils.show("已下载，无须重新下载");
					if (!isExist) {
						ListenDataMan.getListenDataMan().saveDownloadListen(news);
					}
				} else {
					// The record is saved and the icon greyed before the download starts, even
					// when the network check below then fails.
					ListenDataMan.getListenDataMan().saveDownloadListen(news);
					downloadBtn.setImageResource(R.drawable.listen_play_download_gray);
					// Three cases: downloads allowed starts at once, no network shows a toast,
					// otherwise the user is asked to enable mobile-network downloads, and
					// confirming saves SETTING_2G as true and then starts.
					if (DownloadMgr.downloadAllowed(ListenerBrowserActivity.this)) {
						DownloadMgr.getAdAppMgr().startListenDownload(ListenerBrowserActivity.this, news);
					} else if (!AndroidUtils.checkNetwork(ListenerBrowserActivity.this)) {
						ToastUtils.show("网络连接失败");
					} else {
						String title = "确定打开2G/3G/4G网络下载开关吗？";
						String content = "使用2G/3G/4G网络下载会消耗流量，请慎重设置";
						DialogUtils.showConfirmNormalDia(title, content, "打开下载开关", "取消下载", ListenerBrowserActivity.this, new OnClickListener() {
							@Override
							public void onClick(View v) {
								SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
								DownloadMgr.getAdAppMgr().startListenDownload(ListenerBrowserActivity.this, news);
							}
						});
					}
				}
			}
		});
		// Shown until the first bridge event arrives or until the timer sees playback past its
		// first millisecond.
		progressDialog = new ProgressDialog(this);
		showLoadingView("正在加载,请稍等");
		if (ListenDataMan.getListenDataMan().containDownloadListen(news)) {
			downloadBtn.setImageResource(R.drawable.listen_play_download_gray);
		} else {
			downloadBtn.setImageResource(R.drawable.listen_play_download);
		}
		// TimerTask runs on a background thread, so it only posts "refresh_seekbar"; EventBus
		// delivers it to onEventMainThread(String) on the UI thread every 1000 ms from the start.
		// Cancelled in onDestroy.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				EventBus.getDefault().post("refresh_seekbar");
			}
		};
		int delay = 0;
		int period = 1000;
		timer.schedule(task, delay, period);

		// The old instance's finish() sets instance to null, so this must run before instance is
		// set to this.
		if (instance != null)
			instance.finish();
		instance = this;
	}
	
	/**
	 * Lets onResume load the article content only on the first resume.
	 */
	private boolean isFirstFlag = true;
	
	private void refreshCommentNum() {
		CommentDataMan.getCommentDataMan().listCommentSummary(
				news.getId(),
				"audio", new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
					}

					@Override
					public void onComplete(Object input, Object datas) {
						// The summary result is taken as a count string; the leading spaces place
						// it beside the button's icon.
						String count = (String) datas;
						commentBtn.setText("   " + count);
					}
				});
	}
	
	/**
	 * Plays the speakRUrl field set by showWordQuery. Only URLs starting with "http" are played,
	 * which covers https too.
	 */
	public synchronized void playVoice(String speakUrl) {
		if(!TextUtils.isEmpty(speakRUrl)) {
			if (speakRUrl.startsWith("http")) {
				ToastUtils.show("正在发音");
				AudioMgr.startPlayVoice(speakRUrl,
						new AudioMgr.SuccessListener() {
					@Override
					public void success() {
					}
					@Override
					public void playover() {
					}
				});
			}
		}
	}

	public void showWordQuery(final WordQuery wordQuery) {
		if (wordQuery != null) {
			mWordQuery = wordQuery;
			// The word line shows spelling and meaning with newlines removed, for example spell
			// "a" and mean "b\nc" show as "a bc".
			if (!TextUtils.isEmpty(wordQuery.getMean())) {
				String spell = wordQuery.getSpell();
				wordText.setText(spell + " " + wordQuery.getMean().replace("\n", ""));
			}
			String word = wordQuery.getWord();
			if (!TextUtils.isEmpty(word)) {
			}
			// The pronunciation URL is updated only when there is a spelling string; without one
			// the read controls are hidden.
			if (!TextUtils.isEmpty(wordQuery.toSpellStr())) {
				wordSpellText.setText(wordQuery.toSpellStr());
				wordSpellText.setVisibility(View.VISIBLE);
				readBtn.setVisibility(View.VISIBLE);
				speakRUrl = wordQuery.getSpeakResourceUrl();
			} else {
				wordSpellText.setVisibility(View.GONE);
				readBtn.setVisibility(View.GONE);
			}
			bgCatchPanel.setVisibility(View.VISIBLE);
			// Delayed so the bar is measured with its new text before it is placed.
			refreshDialogByDelay();
			// Replaced on every lookup so the click acts on this wordQuery and not an earlier one.
			favorWordBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleWordBarStatus(wordQuery.getWord(), wordQuery);
				}
			});
			favorWordBtn.setVisibility(View.VISIBLE);
			refreshWordBarStatus(wordQuery.getWord());
			readBtn.setBackgroundResource(R.drawable.listen_readbtn);
		}
	}

	/**
	 * Waits 50 ms so that wordCatchBar's height reflects new content before refreshDialogPosition
	 * reads it.
	 */
	public void refreshDialogByDelay() {
		Handler handler1 = new Handler();
		handler1.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshDialogPosition();
			}
		}, 50);
	}

	/**
	 * Puts the word bar just under the tapped spot: y times the WebView height gives the click's
	 * top, and the bar's height is taken off and 35 dp added. With y "0.5", a 1600 px WebView, a
	 * 200 px bar and 35 dp as 105 px, the top margin is 800 - 200 + 105 = 705.
	 */
	public void refreshDialogPosition() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float swidth = dm.widthPixels;
		float sheight = dm.heightPixels;
		
		float bheight = mWebView.getHeight();
		float dense = dm.density;
		float clickLeft = Float.parseFloat(x) * mWebView.getWidth();
		float clickTop = Float.parseFloat(y) * bheight;
		
		int maxLeft = (int) (swidth - 100);
		float maxTop = mWebView.getHeight() - clickTop - wordCatchBar.getHeight() - 80;
		float minTop = clickTop - 75;
		clickTop = clickTop - wordCatchBar.getHeight() + DensityUtil.dip2px(this, 35);
		if (clickLeft < 40) {
			clickLeft = 40;

		}
		if (clickLeft > maxLeft) {
			clickLeft = maxLeft;
		}
		ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) wordCatchBar
				.getLayoutParams();
		// Only the top margin follows the click; the side margins stay at 30 px.
		margin.setMargins(30, (int) (clickTop), 30, 0);
		wordCatchBar.setLayoutParams(margin);
		wordCatchBar.setVisibility(View.VISIBLE);
		// Focus moves to the word text two seconds after the bar appears.
		Handler handler1 = new Handler();
		handler1.postDelayed(new Runnable() {
			@Override
			public void run() {
				wordText.setFocusable(true);  
				wordText.requestFocus();  
			}
		}, 2000);
	}

	/**
	 * The add icon is shown when the word is not in the word book and the delete icon when it is.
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
	 * Checks the word book and flips it: an existing word is deleted, a new one is saved with the
	 * current article's id and the lookup's meaning, spellings and audio URL.
	 */
	public void toggleWordBarStatus(String word, WordQuery wordQuery) {
		boolean isFavorWord = WordBookSQLDataMan.getDbDataManager()
				.isExistWordBook(word);
		if (isFavorWord) {
			WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
			favorWordBtn
					.setBackgroundResource(R.drawable.listen_ic_quick_query_add_pressed);
		} else {
			WordBook wb = new WordBook();
			wb.setWord(word);
			wb.setNewsId(news.getId());
			wb.setMeans(wordQuery.getMean());
			wb.setSpell(wordQuery.getSpell());
			wb.setSpellUS(wordQuery.getUsSpell());
			wb.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());
			WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
			favorWordBtn
					.setBackgroundResource(R.drawable.listen_ic_quick_query_del_pressed);
		}
	}

	private WordQuery queryingWord;
	/**
	 * Records the tap position, shows the panel and places the bar at once, then runs the
	 * dictionary lookup asynchronously; showWordQuery fills the bar when the result arrives.
	 */
	public void query(final WordQuery wordQuery) {
		this.queryingWord = wordQuery;
		this.x = wordQuery.getX();
		this.y = wordQuery.getY();
		bgCatchPanel.setVisibility(View.VISIBLE);
		waitLabel.setVisibility(View.GONE);
		waitLabel.setText("正在查询，请等待...");
		wordMeanText.setText("");
		refreshDialogByDelay();
		SpeakDataMan.getSpeakDataMan().query(wordQuery.getWord(),
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
						waitLabel.setText("查询失败,请重试!");
					}
					@Override
					public void onComplete(Object input, Object results) {
						// The result is a map expected to hold the entry under "wordResult"; a
						// missing entry leaves the bar as it was.
						WordQuery nWordQuery = ((Map<String, WordQuery>) results).get("wordResult");
						if (nWordQuery != null) {
							showWordQuery(nWordQuery);
						}
						waitLabel.setVisibility(View.GONE);
					}
				});
	}
	
	public void pausePlay() {
		ListenMgr.mp.pause();
		playBtn.setImageResource(R.drawable.listen_play);
	}
	
	public void startPlay() {
		ListenMgr.mp.start();
		playBtn.setImageResource(R.drawable.listen_bofang);
	}

	/**
	 * The title changes at once, before the fetch; when the fetch completes, news is replaced, the
	 * page and audio are reloaded and the article is saved as the last one listened to.
	 */
	public void changeListen(final ListenActicle la) {
		titleText.setText(la.getTitle());
		ToastUtils.show("正在加载");
		ListenDataMan.getListenDataMan().listArticle(la.getId(),
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
						ToastUtils.show("无法获取听力文件");
					}
					@Override
					public void onComplete(Object input, Object datas) {
						ListenActicle lla = (ListenActicle)datas;
						news = lla;
						putListenData();
						ListenDataMan.getListenDataMan().saveLastListenActicle(lla);
					}
				});
	}

	/**
	 * Does nothing when content is empty, so the old page and audio keep going. Otherwise the line
	 * lists are cleared first because the new page's script calls addLine again for every line,
	 * then playback restarts with the new article.
	 */
	public void putListenData() {
		if (!TextUtils.isEmpty(news.getContent())) {
			lineStartTimes.clear();
			lineStartTimesIds.clear();
			mWebView.loadData(news.getContent(),"text/html;charset=UTF-8", "UTF-8");
			mWebView.reload();
			ListenMgr.startPlay(ListenerBrowserActivity.this, news);
		}
	}

	/**
	 * Reads each asset whole, using available() as its size, and runs it in the page through a
	 * "javascript:" URL: jQuery first, then initial.js. A failure shows a toast, and the second
	 * script is still tried.
	 */
	public void loadBasic(WebView web) {
		try {
			InputStream stream = web.getContext().getAssets()
					.open("scripts/jquery-1.4.4.min.js");
			byte[] buffer = new byte[stream.available()];
			stream.read(buffer);
			stream.close();
			web.loadUrl("javascript:" + new String(buffer, "utf-8"));
		} catch (Exception ex) {
			Toast.makeText(web.getContext(),
					"add tranJs error: " + ex.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
		try {
			InputStream stream = web.getContext().getAssets()
					.open("scripts/initial.js");
			byte[] buffer = new byte[stream.available()];
			stream.read(buffer);
			stream.close();
			web.loadUrl("javascript:" + new String(buffer, "utf-8"));
		} catch (Exception ex) {
			Toast.makeText(web.getContext(),
					"add tranJs error: " + ex.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * loadCatchWord and loadPlay each call loadBasic again, so the basic scripts run three times
	 * each time a page finishes loading.
	 */
	public void loadInitial(WebView web) {
		loadBasic(web);
		loadCatchWord(web);
		loadPlay(web);
	}

	public void loadPlay(WebView web) {
		loadBasic(web);
		try {
			InputStream stream = web.getContext().getAssets()
					.open("scripts/play.js");
			byte[] buffer = new byte[stream.available()];
			stream.read(buffer);
			stream.close();
			web.loadUrl("javascript:" + new String(buffer, "utf-8"));
		} catch (Exception ex) {
			Toast.makeText(web.getContext(),
					"add tranJs error: " + ex.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void loadCatchWord(WebView web) {
		loadBasic(web);
		try {
			InputStream stream = web.getContext().getAssets()
					.open("scripts/catchword.js");
			byte[] buffer = new byte[stream.available()];
			stream.read(buffer);
			stream.close();
			web.loadUrl("javascript:" + new String(buffer, "utf-8"));
		} catch (Exception ex) {
			Toast.makeText(web.getContext(),
					"add tranJs error: " + ex.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		try {
			boolean isContinue = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true);
			if (!isContinue && ListenMgr.mp != null) {
				ListenMgr.pausePlay(this);
				SuperDataMan.savePref("CurrentPosition", Integer.valueOf(ListenMgr.mp.getCurrentPosition()));
			}
		} catch (Exception e) {
		}
		// Stops the one-second posts, so the timer does not outlive the activity.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * EventBus runs methods with this name on the main thread. Times are turned into seconds by
	 * TimeUtil.getHourSeconds; a type 2 event needs "x,y" with both parts, or it returns early
	 * without dismissing the loading dialog.
	 */
	public void onEventMainThread(EventData ed) {
		try {
			if (ed.type == 0) {
				int time = TimeUtil.getHourSeconds(ed.data);
				ListenMgr.playToSeconds(this, time);
			} else if (ed.type == 1) {
				int time = TimeUtil.getHourSeconds(ed.data2);
				lineStartTimes.add(time);
				lineStartTimesIds.add(ed.data);
			} else if (ed.type == 2) {
				if (TextUtils.isEmpty(ed.data2))
					return;
				String[] pos = ed.data2.split(",");
				if (pos.length < 2)
					return;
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
		// Any other event, even a failed one, dismisses the loading dialog.
		dismissLoadingView();
	}

	public void refreshCacheProgress() {
		if (!FileDownload.isExistFile(news.getMp3path())) {
			int progress = ListenMgr.getPlayCacheProgress(400);
			playSeekBar.setSecondaryProgress(progress);
		}
	}

	/**
	 * Takes a position in seconds and returns the id of line i where start[i] <= position <
	 * start[i + 1]. With starts [0, 5, 12] and ids [a, b, c], position 7 gives b, while position
	 * 12 or later gives null because the last line has no upper bound.
	 */
	public String getPlayLine(int position) {
		for (int i = 0; i < lineStartTimes.size() - 1; i++) {
			int min = lineStartTimes.get(i);
			int max = lineStartTimes.get(i + 1);
			if (position >= min && position < max) {
				String s = lineStartTimesIds.get(i);
				return s;
			}
		}
		return null;
	}

	/**
	 * Handles the timer tick. The position comes in ms and is divided by 1000 to match the line
	 * start times.
	 */
	public void onEventMainThread(String type) {
		try {
			String pl = getPlayLine(ListenMgr.getPlayPosition() / 1000);
			// selectLine is sent to the page only when the line differs from the one last
			// highlighted.
			if (pl != null && lastLineId != pl) {
				lastLineId = pl;
				mWebView.loadUrl("javascript:readerController.selectLine('" + pl+ "');");
			}
			// ListenMgr reports progress on a scale of 400, and both the main and secondary seek
			// bar progress use that scale.
			playSeekBar.setProgress(ListenMgr.getPlayProgress(400));
			leftTime.setText(ListenMgr.getLeftSeconds());
			refreshCacheProgress();
		} catch (Exception e) {
		}
		try {
			int playProgress = ListenMgr.getPlayProgress(400);
			// Playback past its first millisecond and not yet at the end counts as loaded.
			if (playProgress < 400 && ListenMgr.mp.getCurrentPosition() > 1) {
				dismissLoadingView();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back always finishes this screen. Other keys return false and are not handled here.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return false;
	}

	private void enableCookies() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the word book's pronunciation player so a word's audio does not play on after the
		// screen leaves.
		WordBookDataMan.getWordBookDataMan().getMediaPlayer().stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The comment count is fetched again on every resume; the content is loaded only on the
		// first.
		refreshCommentNum();
		if (isFirstFlag) {
			isFirstFlag = false;
			putListenData();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// The listener runs after super.finish(), and instance is cleared so a later onCreate has
		// nothing to finish.
		if (finishListener != null)
			finishListener.finish(this);
		instance = null;
	}
}
