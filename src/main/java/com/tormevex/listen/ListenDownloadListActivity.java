/*
 * Lists downloaded audio articles under a header that shows their count and disk size and has a
 * button to delete them all. A Timer ticks every second and posts to the main-thread handler so
 * the adapter can redraw download progress, and onDestroy cancels it. The list is reloaded from
 * ListenDataMan on the first resume, after clearing all downloads and after a single download is
 * deleted through a long-press confirmation. Tapping an item opens it in the player activity.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.data.ListenActicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenDownloadListActivity extends ETActivity implements
		EListView.IXListViewListener {

	private View headerView;

	/**
	 * The header also sets infoText and clearBtn, so it must be built before refreshInfoText runs.
	 */
	private View getHeaderView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.listen_downloadlist_head, parent,
				false);
		infoText = (TextView) v.findViewById(R.id.infoText);
		clearBtn = (TextView) v.findViewById(R.id.clearBtn);

		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Deletes the stored files, then the download records, then reloads both the list
				// and the header text.
				FileDownload.removeLisstenFiles();
				ListenDataMan.getListenDataMan().removeAllDownloadListen();
				refreshDatas();
			}
		});
		return v;
	}

	private TextView desc;
	private ListenFileDownloadListAdapter mAdapter;
	private ListView mListView;
	private List<ListenActicle> items = new ArrayList<ListenActicle>();
	/**
	 * The handler is created on the main thread during construction, so the runnables posted to it
	 * run there. The TimerTask itself runs on the Timer's own thread, where views must not be
	 * touched.
	 */
	Handler handler = new Handler();
	private View listViewBtn;
	private TextView infoText, clearBtn;
	private boolean isFirstFlag = true;

	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_downloadlist);
		listViewBtn = findViewById(R.id.noListViewBtn);
		desc = (TextView) findViewById(R.id.desc);
		mListView = (ListView) findViewById(R.id.xListView);

		mAdapter = new ListenFileDownloadListAdapter(this, items);

		headerView = getHeaderView(mListView);
		// Below API level 19, a header must be added before setAdapter.
		mListView.addHeaderView(headerView);

		mListView.setAdapter(mAdapter);

		timer = new Timer();
		// The first run happens at once, with a delay of 0, and then every 1000 ms.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						refreshDownload();
					}
				});
			}
		}, 0, 1000);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The header occupies ListView position 0, so the item index is position - 1.
				ListenActicle news = mAdapter.getItem(position - 1);
				if (news != null) {
					ListenerBrowserActivity.open(news,
							ListenDownloadListActivity.this);
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// position 0 is the header row
				final ListenActicle ba = position > 0 ? items.get(position - 1) : null;
				// Returning false for the header lets the long press go unhandled.
				if (ba == null) {
					return false;
				}
				SwDialog exitDialog = new SwDialog(
						ListenDownloadListActivity.this, "删除", "你确定要删除此下载吗?");
				exitDialog.setOkListener(new SwDialog.DialogListener() {

					@Override
					public void handle() {
						ListenDataMan.getListenDataMan().removeDownloadListen(ba);
						FileDownload.removeLisstenFile(ba.getMp3path());
						onLoad();
					}
				});
				exitDialog.show();
				return true;
			}
		});
	}

	public void refreshDownload() {
		mAdapter.refreshProgress();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list loads only on the first resume.
		if (isFirstFlag) {
			isFirstFlag = false;
			refreshDatas();
		}
	}

	public void refreshDatas() {
		onLoad();
		refreshInfoText();
	}

	private void refreshInfoText() {
		int num = ListenDataMan.getListenDataMan().getDownloadListenSize();
		// If the size lookup throws, the header falls back to "0M" and still shows the count.
		String diskSize = "0M";
		try {
			diskSize = ListenDataMan.getListenDataMan()
					.getDownloadListenDiskSizeStr();
		} catch (Exception e) {
			e.printStackTrace();
		}
		infoText
				.setText(new StringBuilder().append(num).append("篇音频(共")
						.append(diskSize).append(")").toString());

	}

	@Override
	public void loginBack(View view) {
		this.finish();
	}

	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		desc.setText("正在加载...");
		// The old entries are cleared before the fresh list is fetched. A null result shows the
		// empty-list message instead.
		items.clear();
		List<ListenActicle> las = ListenDataMan.getListenDataMan()
				.listDownloadListen();
		if (las != null) {
			refreshPullData(las);
			listViewBtn.setVisibility(View.GONE);
		} else {
			mAdapter.notifyDataSetChanged();
			desc.setText("当前列表没有内容");
		}
	}

	public void clearData() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void refreshPullData(List<ListenActicle> news) {
		if (news != null) {
			if (news.size() > 0) {
				listViewBtn.setVisibility(View.VISIBLE);
			}
			mAdapter.addAll(news);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from posting refreshDownload after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

}
