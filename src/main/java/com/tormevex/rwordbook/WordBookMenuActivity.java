/*
 * Lists the word-book menus below a fixed header row. The user can download a menu's words or,
 * once they are cached, open that menu's detail screen. On the first resume, loadFromServer shows
 * any cached menus at once and then replaces them with the list fetched over the network. Download
 * requests come from the adapter through its WordDownloadListener and run through downloadWords,
 * which keeps one shared ProgressDialog up until the request finishes.
 */
package com.tormevex.rwordbook;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.List;

public class WordBookMenuActivity extends ETActivity {

	private ArrayList<WordBookMenu> items = new ArrayList<WordBookMenu>();

	private WordbookMenuAdapter mAdapter;

	/**
	 * Makes onResume fetch the menus only once per activity instance.
	 */
	private boolean isFirst = true;
	private ProgressDialog progressDialog = null;

	private View getHeaderView(ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View headerView = layoutInflater.inflate(
				R.layout.rtranslate_word_menu_index_head, parent, false);
		return headerView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rtranslate_word_menu_index);

		View setttingBtn = findViewById(R.id.setttingBtn);
		setttingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView gridView = (ListView) findViewById(R.id.topicList);
		// This header takes row 0, which is why item clicks subtract one from the position.
		gridView.addHeaderView(getHeaderView(gridView));

		mAdapter = new WordbookMenuAdapter(this, items);
		gridView.setAdapter(mAdapter);

		mAdapter.setWordDownloadListener(new WordbookMenuAdapter.WordDownloadListener() {

			@Override
			public void downloadWordMenu(String code) {
				downloadWords(code);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				WordBookMenu news = mAdapter.getItem(position - 1);
				if (news != null) {
					String code = news.getCode();
					// A menu whose words are not in the cache cannot be opened, and the user is
					// asked to download the word library first.
					if (WordMenuDataMan.getDataMan().isCachedMenuWords(code)) {
						// 打开具体的
						WordBookForwardHelper.toWordBookMenuDetailActivity(
								news, WordBookMenuActivity.this);
					} else {
						ToastUtils.show("请先下载单词库");
					}
				}
			}
		});

		progressDialog = new ProgressDialog(this);

		setOverScrollMode(gridView);
	}


	public void downloadWords(String code) {
		// The dialog stays up until one of the callbacks dismisses it. A failure closes it without
		// any message.
		showLoadingView("正在下载，请稍等");
		WordMenuDataMan.getDataMan().listMenuWords(code,
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
						dismissLoadingView();
					}

					@Override
					public void onComplete(Object input, Object datas) {
						// Only redraws the rows; the items list itself is not changed.
						mAdapter.notifyDataSetChanged();
						ToastUtils.show("下载成功");
						dismissLoadingView();
					}
				});
	}

	private void showLoadingView(String text) {
		// If the dialog is already showing, it is left as is and the new text is not applied.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(text);
			progressDialog.show();
		}
	}

	private void dismissLoadingView() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void loadFromServer() {
		List<WordBookMenu> menus = WordMenuDataMan.getDataMan()
				.loadCacheWordMenus();
		// Cached menus appear immediately if there are any. The network result then overwrites
		// them, and a failed fetch leaves the cached list in place.
		if (menus != null && menus.size() > 0) {
			refreshPullData(menus);
		}
		WordMenuDataMan.getDataMan().listWordMenus(
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
					}

					@Override
					public void onComplete(Object input, Object datas) {
						List<WordBookMenu> menus = (List<WordBookMenu>) datas;

						if (menus != null) {
							refreshPullData(menus);
						}
					}
				});
	}

	public void refreshPullData(List<WordBookMenu> menus) {
		// Replaces the contents of the list that was handed to the adapter in onCreate, then asks
		// the adapter to redraw.
		items.clear();
		items.addAll(menus);
		mAdapter.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	public void setOverScrollMode(ListView listView) {
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isFirst) {
			isFirst = false;
			loadFromServer();
		}
	}
}
