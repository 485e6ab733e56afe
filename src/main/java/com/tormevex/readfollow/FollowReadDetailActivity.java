/*
 * Shows one follow-read item with its text, translation, speaking control, comment count and
 * auto-share checkbox, and lets the user step to the item before or after it. open(id) fetches the
 * item and passes it to open(news), which puts it in the "news" extra; onCreate reads it back in
 * initNewsDetail. The sibling list in followReads drives the prev and next buttons. Each click
 * swaps news and calls refreshData, which redraws the views and updates button visibility.
 */
package com.tormevex.readfollow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.EToolUtils;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;

import java.util.ArrayList;
import java.util.List;

public class FollowReadDetailActivity extends ETActivity {
	private FollowRead news;
	private TextView contentText;

	public static void open(final String id, final Context context) {
		FollowReadDataMan.getDataMan().detailFollowRead(id, new HttpModuleHandleListener() {

			@Override
			public void onFail(Object input, String msg) {
				ToastUtils.show("获取数据失败");
			}

			@Override
			public void onComplete(Object input, Object datas) {
				// The result is cast straight to FollowRead; a null result shows the same failure
				// toast as onFail.
				FollowRead news = (FollowRead) datas;

				if (news != null) {
					FollowReadDetailActivity.open(news, context);
				} else {
					ToastUtils.show("获取数据失败");
				}
			}
		});
	}

	public static void open(final FollowRead news, final Context context) {
		if (news == null || context == null) {
			return;
		}

		Intent intent = new Intent(context, FollowReadDetailActivity.class);
		intent.putExtra("news", news);
		// NEW_TASK lets startActivity work from a non-Activity context such as an application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// From an Activity, the screen opens for a result with request code 0 and the shared open
		// animation.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.startActivityForResult(intent, 0);
			activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
		} else {
			context.startActivity(intent);
		}
	}

	private List<Comment> list = new ArrayList<Comment>();
	private TextView commentBtn;
	private TextView cnContext;
	private ImageView mainImageView;
	private View prevBtn;
	private View nextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set first, so a caller that used startActivityForResult gets RESULT_OK however this
		// screen is closed.
		setResult(Activity.RESULT_OK);

		// requestFeature must run before setContentView, which initNewsDetail calls next; any
		// failure here is ignored and the screen runs without the progress feature.
		try {
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		} catch (Exception e) {
		}
		initNewsDetail(getIntent());

	}

	private void initNewsDetail(Intent intent) {
		// Every later method dereferences news, so the "news" extra must be present.
		news = (FollowRead) intent.getSerializableExtra("news");

		setContentView(R.layout.followread_detail_new);

		this.contentText = (TextView) this.findViewById(R.id.content);
		cnContext = (TextView) this.findViewById(R.id.cnContent);

		scoresText = (TextView) this.findViewById(R.id.scoresText);

		FontUtils.populateRobotLight(contentText);
		FontUtils.populateRobotLight(cnContext);

		this.kouyuBtn = (FollowKouyuView) findViewById(R.id.kouyuBtn);
		this.mainImageView = (ImageView) findViewById(R.id.mainimage);

		prevBtn = findViewById(R.id.prevBtn);
		nextBtn = findViewById(R.id.nextBtn);
		View totargetBtn = findViewById(R.id.totargetBtn);

		totargetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		commentBtn = (TextView) findViewById(R.id.commentBtn);
		View commentPanel = findViewById(R.id.commentPanel);
		commentPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FollowReadMoreDetailActivity.open(news, FollowReadDetailActivity.this);
			}
		});

		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canNext()) {
					FollowRead fr = next();
					if (fr != null) {
						news = fr;
						refreshData();
					}
				}
			}
		});

		prevBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canPrev()) {
					FollowRead fr = prev();
					if (fr != null) {
						news = fr;
						refreshData();
					}
				}
			}
		});

		autoShareBox = (CheckBox) findViewById(R.id.autoShareBox);
		autoShareBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					FollowReadDataMan.getDataMan().openAuotoShareVoice();
				} else {
					FollowReadDataMan.getDataMan().closeAuotoShareVoice();
				}
			}
		});

		// Loads the sibling list before refreshData, so refreshNextPrev can already use a locally
		// stored list.
		initMenuFollowRead();
		refreshData();
	}

	/**
	 * Finds the current item by id in followReads and answers whether another entry follows it.
	 * With ids [5, 8, 9] and current 8, index 1 matches and 2 < 3 gives true; with current 9, or
	 * an id not in the list, the result is false.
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
	 * Uses the same search as canNext but returns the following entry, or null; with ids [5, 8, 9]
	 * and current 8 it returns 9.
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
	 * Returns the entry before the current one: with ids [5, 8, 9] and current 8 it gives 5; for
	 * current 5, i - 1 is -1, so the result is null.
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
	 * Compares only the first entry's id with the current one, so it is true whenever the list is
	 * non-empty and starts with another id. If the current id is absent from the list, it returns
	 * true while prev() returns null, and the click changes nothing.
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

	private List<FollowRead> followReads = new ArrayList<FollowRead>();

	/**
	 * Takes the siblings with the current fromId and source from loadFollowReads. Only when that
	 * is null or empty does it fetch with listFollowReads, then read the list again and update the
	 * buttons. A failed fetch is ignored, and both buttons stay hidden.
	 */
	private void initMenuFollowRead() {
		followReads = FollowReadDataMan.getDataMan().loadFollowReads(news.getFromId(), news.getSource());
		if (followReads == null || followReads.size() == 0) {
			FollowReadDataMan.getDataMan().listFollowReads(news.getFromId(), news.getSource(),
					new HttpModuleHandleListener() {
						@Override
						public void onFail(Object input, String msg) {
						}

						@Override
						public void onComplete(Object input, Object datas) {
							followReads = FollowReadDataMan.getDataMan().loadFollowReads(news.getFromId(),
									news.getSource());
							refreshNextPrev();
						}
					});
		}
	}

	private CheckBox autoShareBox;

	/**
	 * Called from onResume; setChecked fires the change listener only when the state actually
	 * changes, and the listener then stores the same value again.
	 */
	private void checkShare() {
		boolean autoShareVoice = FollowReadDataMan.getDataMan().isAuotoShareVoice();
		if (autoShareVoice) {
			autoShareBox.setChecked(true);
		} else {
			autoShareBox.setChecked(false);
		}
	}

	/**
	 * Text views are overwritten only with non-empty values, so moving to an item with empty
	 * content or translation keeps the previous text. The speaking control gets the audio, the
	 * text and the content type "<id>#followread", and compares against contentText. It reports
	 * into scoresText, which is hidden again on each refresh.
	 */
	private void refreshData() {
		EToolUtils.getTypeLabel(news.getSource());

		if (!TextUtils.isEmpty(news.getContent())) {
			contentText.setText(news.getContent());
		}

		if (!TextUtils.isEmpty(news.getCnContent())) {
			cnContext.setText(news.getCnContent());
		}

		kouyuBtn.setSpeakTime(news.getSpeakTime());
		kouyuBtn.setSpeakUrl(news.getSpeakUrl());
		kouyuBtn.setSpeakText(news.getContent());
		kouyuBtn.setContentType(news.getId() + "#followread");

		kouyuBtn.setCompareTextView(contentText);
		kouyuBtn.compareText();
		kouyuBtn.setScoresText(scoresText);
		scoresText.setVisibility(View.GONE);

		refreshCommentNum();

		refreshNextPrev();
	}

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

	/**
	 * Requests the comment summary for this id under type "followread" and shows the returned
	 * string on commentBtn; a null string shows as "null", and a failure leaves the old text.
	 */
	private void refreshCommentNum() {
		CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "followread",
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
					}

					@Override
					public void onComplete(Object input, Object datas) {
						String count = (String) datas;
						commentBtn.setText("" + count);
					}
				});
	}

	private FollowKouyuView kouyuBtn = null;
	private TextView scoresText;

	@Override
	public void loginBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private boolean isFirst = true;

	@Override
	protected void onResume() {
		super.onResume();

		if (isFirst) {
			isFirst = false;
		}

		checkShare();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public String getStatType() {
		return "followread_detail";
	}

	@Override
	public String getStatValue() {
		return "" + news.getId();
	}
}
