/*
 * Shows the menus of one listen category, named by the launching intent's "name" extra, and opens
 * a menu's file list when its row is tapped. On the first resume it asks ListenDataMan once for
 * that category's menus and hands the result to the adapter, revealing the list button when
 * entries arrive. It also matches the category name against a fixed table of companion apps. When
 * a row matches, it shows a button that asks for confirmation in a dialog and then starts that
 * app's download.
 */
package com.tormevex.listen;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.appupdate.AppDData;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.data.ListenMenu;

import java.util.ArrayList;
import java.util.List;

public class ListenCategoryActivity extends ETActivity {

	private long maxNewsId = 0;
	private int fromIndex = 0;
	private int size = 10;
	private boolean pullLoadFlag = true;
	private boolean isFirst = true;
	private boolean parentCallBack = true;
	private View listViewBtn;
	private View titleBar;
	private ListView mListView;
	private ListenAdapter<ListenMenu> mAdapter;
	private String channel = "all";
	private String label = "all";
	private String categoryName;
	
	private TextView titleText;
	/**
	 * Each row holds a display name, a download URL and comma-separated keywords. checkDownloadApp
	 * reads index 2, and the download dialog reads indexes 0 and 1.
	 */
	private String[][] appDatas = new String[][] {{"示例应用A","http://downloads.example/app1.apk","高中,高考"},{"示例应用B","http://downloads.example/app2.apk","六级,四级"},{"示例应用C","http://downloads.example/app3.apk","小学,初中"}};
	/**
	 * Holds the appDatas row selected by checkDownloadApp. It stays null, and the download button
	 * does nothing, when no keyword selected a row.
	 */
	private String[] cAppData = null;
	private TextView tipText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_category);

		listViewBtn = findViewById(R.id.listViewBtn);
		mListView = (ListView) findViewById(R.id.xListView);
		mAdapter = new ListenAdapter<ListenMenu>(this,
				new ArrayList<ListenMenu>());
		mListView.setAdapter(mAdapter);
		// This can be null when the intent carries no "name" extra. The title then keeps its
		// layout text and the download check is skipped, because checkDownloadApp calls contains
		// on this value.
		categoryName = this.getIntent().getStringExtra("name");
		titleText = (TextView) findViewById(R.id.titleText);
		if(categoryName!=null){
			titleText.setText(categoryName);
		}
		titleBar = findViewById(R.id.titleBar);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				ListenMenu lm = mAdapter.getItem(position);
				if (lm != null) {
					ListenForwardHelper.toListenListFileActivity(
							ListenCategoryActivity.this, lm.getId(),
							lm.getMenuName(), lm);
				}
			}
		});

		View downloadAppBtn = findViewById(R.id.downloadAppBtn);
		downloadAppBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(cAppData!=null){
					SwDialog exitDialog = new SwDialog(ListenCategoryActivity.this, cAppData[0], "下载此应用可以获取更多资料，你确定要下载吗？");
					exitDialog.setOkListener(new SwDialog.DialogListener() {
						
						@Override
						public void handle() {
							// The download is built from the matched row, with index 1 as the URL
							// and index 0 as the name.
							AppDData appData = new AppDData(cAppData[1],cAppData[0]);
							AppDownload ad = new AppDownload(getApplicationContext(),appData);
							ad.startDownload();
						}
					});
					exitDialog.show();
					
				}
			}
		});
		// The button starts hidden, and only checkDownloadApp can make it visible.
		downloadAppBtn.setVisibility(View.GONE);
		if(categoryName!=null){
			checkDownloadApp(downloadAppBtn);
		}
		View title_dividerline = findViewById(R.id.title_separator);
		// The separator under the title is shown below API level 21 (Lollipop) and hidden from 21
		// up.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			//21之前才显示title下方的线
			title_dividerline.setVisibility(View.VISIBLE);
		}else{
			title_dividerline.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows are scanned in table order and each row's keywords in order, stopping at the first
	 * keyword that hits. For each keyword, a hit in UserConfig.APP_NAME is tested first and hides
	 * the button, even if a later row would match the category. Example: for category "高考英语", with
	 * APP_NAME containing none of the keywords, "高中" misses and "高考" hits, so the first row is
	 * chosen and the button shown.
	 */
	private void checkDownloadApp(View downloadAppBtn) {
		for(String[] s : appDatas){
			String[] info = s[2].split(",");
			for(String i : info){
				if(UserConfig.APP_NAME.contains(i)){
					downloadAppBtn.setVisibility(View.GONE);
					return;
				}else if(categoryName.contains(i)){
					cAppData = s;
					downloadAppBtn.setVisibility(View.VISIBLE);
					return;
				}
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshDatas();
	}

	@Override
	public void loginBack(View view) {
		this.finish();
	}

	/**
	 * Only the first resume loads. isFirst is cleared before the request, so later resumes keep
	 * the list already shown.
	 */
	public void refreshDatas() {
		if (isFirst) {
			isFirst = false;
			onLoad();
		}
	}

	private void onLoad() {
		// Failures are ignored, and the list stays as it was.
		ListenDataMan.getListenDataMan().listMenu(categoryName,
				new HttpModuleHandleListener() {
					
					@Override
					public void onFail(Object input, String msg) {
						
					}
					
					@Override
					public void onComplete(Object input, Object datas) {
						List<ListenMenu> newses = (List<ListenMenu>) datas;
						// An empty or null result is only logged. refreshPullData then skips a
						// null list entirely.
						if (newses == null || newses.size() == 0) {
							Log.i("index", "no more content");
						}
						refreshPullData(newses);
						
					}
				});
	}

	/**
	 * A non-null list is handed to the adapter, but the list button is made visible only when the
	 * list has at least one entry.
	 */
	public void refreshPullData(List<ListenMenu> news) {
		if (news != null) {
			if(news.size()>0){
				listViewBtn.setVisibility(View.VISIBLE);
			}
			mAdapter.addAll(news);
		}
	}

}
