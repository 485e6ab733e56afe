/*
 * Shows a course's listen-and-follow lines as swipeable cards, one line per card, with each card's
 * text masked until it is toggled, and plays a line's audio when its page is selected. The screen
 * opens with a FollowRead, either passed in directly or fetched by id. It then loads the lines
 * that share that line's fromId and source: first from a local load, and over the network only if
 * that load is empty. The field news holds the current line; the pager, the next and previous
 * buttons and the progress text all find its position by matching its id in followReads.
 */
package com.galriro.xnodu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETNoBackFragmentActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.CirclePageIndicator;
import com.tormevex.readfollow.FollowRead;
import com.tormevex.readfollow.FollowReadDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CourseListenLineDetailActivity extends ETNoBackFragmentActivity  {


	/**
	 * Only created on SDK 19 and 20 (KitKat up to KitKat watch), where the tint is drawn by this
	 * manager; later versions call setStatusBarColor instead.
	 */
	private SystemBarTintManager tintManager;
	/**
	 * The line shown now; the pager listener and the next/previous buttons replace it, and its id
	 * is looked up in followReads to find its page.
	 */
	private FollowRead news;
	/**
	 * Every line sharing news's fromId and source, in the order the data manager returns them; the
	 * navigation helpers walk this list, matching by id.
	 */
	private List<FollowRead> followReads = new ArrayList<>();
	private ViewPager mViewPager;
	private ViewPagerAdapter viewPagerAdapter;
	private TextView progressText;

	private CirclePageIndicator indicator;
	private View nextBtn;
	private View prevBtn;

	/**
	 * Lets setFirstIn run only on the first onResume, so returning to the screen does not restart
	 * playback or move the pager.
	 */
	private boolean isFirst = true;
	private int currentPage;

	/**
	 * When the fetch completes, the screen is opened through open(FollowRead, Context); a failed
	 * call or a null result shows a toast and opens nothing.
	 */
	public static void open(String id, final Context context) {
		FollowReadDataMan.getDataMan().detailFollowRead(id, new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
				ToastUtils.show("获取数据失败");
			}

			@Override
			public void onComplete(Object input, Object datas) {
				FollowRead news = (FollowRead) datas;
				if (news != null) {
					open(news, context);
				} else {
					ToastUtils.show("获取数据失败");
				}
			}
		});
	}

	/**
	 * Does nothing when either argument is null. From an Activity, the screen starts for a result
	 * with request code 0 and custom transition animations; from any other context it starts as a
	 * plain activity, which needs the NEW_TASK flag added below.
	 */
	public static void open(FollowRead news, Context context) {
		if (news == null || context == null) {
			return;
		}

		Intent intent = new Intent(context, CourseListenLineDetailActivity.class);
		intent.putExtra("news", news);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.startActivityForResult(intent, 0);
			activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
		} else {
			context.startActivity(intent);
		}
	}

	@SuppressLint("NewApi")
	public void setStatusColor() {
		// 至少大于或等于4.4
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// 5.0需要
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
				getWindow().setStatusBarColor(getResources().getColor(R.color.main_statusbar_color));
			}
			// 大于等于4.4 低于5.0
			else {
				// 透明导航栏和状态栏
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// 创建管理状态栏的SystemBarTintManager
				tintManager = new SystemBarTintManager(this);
				// 设置需要着色的颜色
				tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_statusbar_color));
				// 设置是否需要着色
				tintManager.setStatusBarTintEnabled(true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate and setContentView, so the window flags are set before any
		// content is added.
		setStatusColor();

		super.onCreate(savedInstanceState);
		// Set up front, so a caller that used startActivityForResult receives RESULT_OK however
		// the screen is closed.
		setResult(Activity.RESULT_OK);
		// Any exception from the progress feature is ignored, so the screen still opens without
		// it.
		try {
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		} catch (Exception e) {
		}

		news = (FollowRead) getIntent().getSerializableExtra("news");

		setContentView(R.layout.course_listen_line_detail);

		progressText = (TextView) findViewById(R.id.progressText);

		prevBtn = findViewById(R.id.prevBtn);
		nextBtn = findViewById(R.id.nextBtn);

		// news is updated first so that getCurrentPage finds the new index; the pager then jumps
		// there and the buttons are refreshed. Example: at index 2 of 5, next returns entry 3 and
		// the pager moves to page 3.
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canNext()) {
					FollowRead fr = next();
					if (fr != null) {
						news = fr;
						mViewPager.setCurrentItem(getCurrentPage());
						refreshData();
					}
				}
			}
		});

		// Same steps as the next button, moving back one line.
		prevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canPrev()) {
					FollowRead fr = prev();
					if (fr != null) {
						news = fr;
						mViewPager.setCurrentItem(getCurrentPage());
						refreshData();
					}
				}
			}
		});

		// initViewPager must come first, because initMenuFollowRead notifies viewPagerAdapter and
		// may move mViewPager from its callback.
		initViewPager();
		initMenuFollowRead();
		refreshData();
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter is given viewPageDatas itself, so clearing and refilling that list and then
		// calling notifyDataSetChanged is how the pages are replaced.
		viewPagerAdapter = new ViewPagerAdapter(viewPageDatas);
		// Keeps up to four pages on each side of the current one alive off screen.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(viewPagerAdapter);

		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
		indicator.setRadius(DensityUtil.dip2px(this, 5f));
		indicator.setStrokeColor(0xFFFFFFFF);
		indicator.setStrokeWidth(2f);
		indicator.setFillColor(0xFFFFFFFF);
		indicator.setPageColor(0x00000000);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int i) {
				news = viewPageDatas.get(i);
				currentPage = i;
				progressText.setText("" + (i + 1) + "/" + viewPageDatas.size());
				playSpeak();
				refreshData();
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}

	/**
	 * Stops whatever is playing before starting the current line's speakUrl; both listener
	 * callbacks do nothing.
	 */
	private void playSpeak() {
		AudioMgr.stop();
		String speakUrl = news.getSpeakUrl();
		AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {
			@Override
			public void success() {
			}

			@Override
			public void playover() {
			}
		});
	}

	/**
	 * True when some entry's id equals news's id and that entry is not the last one. Entries with
	 * a null id never match, and if news is not found the result is false.
	 */
	private boolean canNext() {
		if (followReads != null) {
			for (int i = 0; i < followReads.size(); i++) {
				FollowRead fr = followReads.get(i);
				Long frId = fr.getId();
				if (frId != null && frId.equals(news.getId())) {
					if (i + 1 < followReads.size()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the entry after the first match, or null when news is the last entry or is not
	 * found.
	 */
	private FollowRead next() {
		if (followReads != null) {
			for (int i = 0; i < followReads.size(); i++) {
				FollowRead fr = followReads.get(i);
				Long frId = fr.getId();
				if (frId != null && frId.equals(news.getId())) {
					if (i + 1 < followReads.size()) {
						return followReads.get(i + 1);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Index of the first entry whose id equals news's id; it is 0 when news is null or not found,
	 * so the pager falls back to the first page.
	 */
	private int getCurrentPage() {
		if (news != null) {
			for (int i = 0; i < followReads.size(); i++) {
				FollowRead fr = followReads.get(i);
				Long frId = fr.getId();
				if (frId != null && frId.equals(news.getId())) {
					return i;
				}
			}
		}

		return 0;
	}

	/**
	 * Returns the entry just before the first match at index 1 or later, or null when there is no
	 * such match.
	 */
	private FollowRead prev() {
		if (followReads != null) {
			for (int i = 0; i < followReads.size(); i++) {
				FollowRead fr = followReads.get(i);
				Long frId = fr.getId();
				if (frId != null && frId.equals(news.getId())) {
					if (i - 1 >= 0) {
						return followReads.get(i - 1);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Looks only at the first entry: true when the list is non-empty, entry 0 has a non-null id,
	 * and that id differs from news's id. Example: with ids [10, 11, 12], news 11 gives true and
	 * news 10 gives false.
	 */
	private boolean canPrev() {
		if (followReads != null && followReads.size() > 0) {
			FollowRead fr = followReads.get(0);
			Long frId = fr.getId();
			if (frId != null && !frId.equals(news.getId())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The adapter's backing list; it changes only by being cleared and refilled from followReads,
	 * each time followed by notifyDataSetChanged.
	 */
	private List<FollowRead> viewPageDatas = new ArrayList<>();

	/**
	 * The local load is tried first. Only when it gives nothing is a network list requested. On
	 * completion that request reloads from the data manager rather than using datas, then fills
	 * the pager, moves to news's page, sets the progress text and refreshes the buttons. A failed
	 * request leaves the pager empty.
	 */
	private void initMenuFollowRead() {

		followReads = FollowReadDataMan.getDataMan().loadFollowReads(news.getFromId(), news.getSource());
		if (followReads == null || followReads.size() <= 0) {
			FollowReadDataMan.getDataMan().listFollowReads(news.getFromId(), news.getSource(), new HttpModuleHandleListener() {

				@Override
				public void onFail(Object input, String msg) {
				}

				@Override
				public void onComplete(Object input, Object datas) {
					followReads = FollowReadDataMan.getDataMan().loadFollowReads(news.getFromId(), news.getSource());

					viewPageDatas.clear();
					viewPageDatas.addAll(followReads);
					viewPagerAdapter.notifyDataSetChanged();
					int page = getCurrentPage();
					progressText.setText(page + 1 + "/" + viewPageDatas.size());
					mViewPager.setCurrentItem(page);
					refreshNextPrev();
				}
			});
		} else {

			// On this path, the page, progress text and first audio come from setFirstIn on the
			// first onResume.
			viewPageDatas.clear();
			viewPageDatas.addAll(followReads);
			viewPagerAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Sets the 1-based progress text, starts news's audio and moves the pager to news's page.
	 */
	private void setFirstIn() {

		int currentPage = getCurrentPage();
		progressText.setText(currentPage + 1 + "/" + viewPageDatas.size());
		playSpeak();

		mViewPager.setCurrentItem(currentPage);
	}

	private void refreshData() {

		refreshNextPrev();
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden button takes no layout space.
	 */
	public void refreshNextPrev() {
		if (canNext()) {
			nextBtn.setVisibility(View.VISIBLE);
		} else {
			nextBtn.setVisibility(View.GONE);
		}

		if (canPrev()) {
			prevBtn.setVisibility(View.VISIBLE);
		} else {
			prevBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void loginBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops playback so audio does not continue after the screen closes.
		AudioMgr.stop();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isFirst) {
			isFirst = false;
			setFirstIn();
		}
	}


	@Override
	public void finish() {
		super.finish();
	}



	public String getStatType() {
		return "followread_detail";
	}

	public String getStatValue() {
		// A null id gives the string "null", because of the string concatenation.
		return "" + news.getId();
	}

	/**
	 * Inflates one card per line and caches each card by line id in a weak map so it can be
	 * reused. showTextMap stores, per page position, whether the text is revealed (1) or masked (0
	 * or no entry).
	 */
	class ViewPagerAdapter extends PagerAdapter {
		private List<FollowRead> datas;
		private Map newsView = new WeakHashMap<Long, View>();
		private Map<Integer, Integer> showTextMap = new HashMap<>();

		public ViewPagerAdapter(List<FollowRead> datas) {
			this.datas = datas;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page reports POSITION_NONE, so notifyDataSetChanged destroys and rebuilds all
			// pages; this is what makes a refilled viewPageDatas appear.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Looks up the view by line id from the cache rather than using object; the bounds
			// check skips positions that no longer exist after the list has shrunk.
			if (position < datas.size() && position >= 0) {
				FollowRead n = datas.get(position);
				View view = (View) newsView.get(n.getId());
				container.removeView(view);
			}
		}

		/**
		 * Writes one ■ per char of content, so the mask keeps the text's length: "hello" becomes
		 * five squares, and an empty string gives an empty mask.
		 */
		private String getMaskStr(String content) {
			int size = content.length();
			StringBuilder sb = new StringBuilder("");
			for (int i = 0; i < size; i++) {
				char s = content.charAt(i);
				sb.append("■");
			}

			return sb.toString();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final FollowRead n = datas.get(position);
			View view = (View) newsView.get(n.getId());
			if (view == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(CourseListenLineDetailActivity.this);
				view = layoutInflater.inflate(R.layout.course_listen_line_card, mViewPager, false);
				newsView.put(n.getId(), view);
			}
			final TextView contentText = (TextView) view.findViewById(R.id.content);
			final TextView toggleBtn = (TextView) view.findViewById(R.id.toggleBtn);
			final ImageView readBtn = (ImageView) view.findViewById(R.id.readBtn);
			FontUtils.populateRobotLight(contentText);
			if (!TextUtils.isEmpty(n.getContent())) {
				contentText.setText(getMaskStr(n.getContent()));
			}
			// The raw text (or "" for null) is kept in the tag; the toggle and refreshShowText
			// read it back to show or mask the text.
			contentText.setTag(n.getContent() == null ? "" : n.getContent());

			toggleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A stored nonzero value masks the text again and stores 0; otherwise the full
					// text is shown and 1 is stored. The state is keyed by position, not by line
					// id.
					Integer r = showTextMap.get(position);
					if (r != null && r != 0) {
						contentText.setText(getMaskStr("" + contentText.getTag()));
						showTextMap.put(position, 0);
						toggleBtn.setText("显示文本");
					} else {
						contentText.setText("" + contentText.getTag());
						showTextMap.put(position, 1);
						toggleBtn.setText("隐藏文本");
					}
				}
			});

			readBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Replays this card's line on request; the callbacks do nothing.
					String speakUrl = n.getSpeakUrl();
					AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {
						@Override
						public void success() {
						}

						@Override
						public void playover() {
						}
					});
				}
			});

			// Applies the remembered state, so a rebuilt page keeps the text revealed or masked as
			// it was.
			refreshShowText(contentText, toggleBtn, position);

			// A cached view may still be attached from an earlier call; it is detached first
			// because adding a view that already has a parent throws.
			container.removeView(view);
			container.addView(view);

			return view;
		}

		private void refreshShowText(TextView contentText, TextView toggleBtn, int position) {
			Integer r = showTextMap.get(position);
			if (r != null && r != 0) {
				contentText.setText("" + contentText.getTag());
				toggleBtn.setText("隐藏文本");
			} else {
				contentText.setText(getMaskStr("" + contentText.getTag()));
				toggleBtn.setText("显示文本");
			}
		}
	}
}
