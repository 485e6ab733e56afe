/*
 * Shows a list of users ranked by score, loaded from QuanziDataMan and displayed through
 * RankListAdapter. The first load runs on the first onResume. Later loads run on pull-to-refresh
 * or when refreshFriends is called. Each successful load replaces the contents of the items list,
 * which the activity and the adapter share. Tapping a row opens the tapped user's index screen
 * through QuanziForwardHelper.
 */
package com.tormevex.quanzi;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;

import java.util.ArrayList;
import java.util.List;

public class RankByScoresActivity extends ETActivity implements EListView.IXListViewListener,
		QuanziFriendListAdapter.FriendRefreshListener {
	/**
	 * This is the same list instance handed to the adapter. It is only ever cleared and refilled
	 * in place, so notifyDataSetChanged sees the new rows; assigning a new list here would leave
	 * the adapter showing the old one.
	 */
	private List<Rank> items = new ArrayList<Rank>();
	private ListView mListView;
	private RankListAdapter mAdapter;
	private View listViewBtn;
	private TextView desc;
	private String userId;

	Handler handler = new Handler();

	/**
	 * Cleared on the first onResume, so returning to this screen from another one does not reload
	 * the ranking.
	 */
	private boolean isFirstFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quanzi_rank_user_list);
		userId = getIntent().getStringExtra("userId");
		listViewBtn = findViewById(R.id.noListViewBtn);
		desc = (TextView) findViewById(R.id.desc);
		mListView = (ListView) findViewById(R.id.xListView);
		mAdapter = new RankListAdapter(this, items, mListView);
		mListView.setAdapter(mAdapter);
		((EListView) mListView).setXListViewListener(this);
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// The list keeps its pull header at position 0, so the row is one less;
						// getItem returns null for the header and footer, and the null check skips them.
						Rank news = mAdapter.getItem(position - 1);
						// Tapping the header gives position 0, which becomes -1. Tapping past the
						// last row gives an index equal to the size. Both return null and are
						// ignored.
						if (news != null) {
							QuanziForwardHelper.toQuanziIndexActivity(
									RankByScoresActivity.this,
									String.valueOf(news.getUserId()));
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirstFlag) {
			isFirstFlag = false;
			onLoad();
		}
	}

	@Override
	public void loginBack(View v) {
		finish();
	}

	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		// This loading text is set before each request; neither callback below changes it.
		desc.setText("正在加载...");
		QuanziDataMan.getDataMan().pullScoresUserRank(new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
				((EListView) mListView).stopRefresh();
				ToastUtils.show("加载失败");
			}

			@Override
			public void onComplete(Object input, Object datas) {
				((EListView) mListView).stopRefresh();
				// The result is cast without checking its type. A null result passes through, and
				// refreshPullData then leaves the screen as it was.
				List<Rank> friends = (List<Rank>) datas;
				RankByScoresActivity.this
						.refreshPullData(friends);
			}
		});
	}

	/**
	 * Empties the shared list and redraws, leaving an empty list on screen.
	 */
	public void clearData() {
		items.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void refreshPullData(List<Rank> news) {
		// A null result keeps the old rows and the empty-state view. An empty but non-null list
		// clears the rows and still hides that view.
		if (news != null) {
			listViewBtn.setVisibility(View.GONE);
			items.clear();
			items.addAll(news);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void refreshFriends() {
		onLoad();
	}
}
