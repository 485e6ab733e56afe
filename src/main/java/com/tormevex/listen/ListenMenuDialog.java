/*
 * Shows a full-screen popup listing the articles of one listen menu, where the user can pick one
 * to play or open the full list. The constructor builds the popup and fills it at once through
 * onLoad. onLoad shows any cached articles for the menu first, then replaces them with the result
 * of a network request for the same menu. Both paths go through refreshPullData, which replaces
 * the adapter contents, and toCurrentItem, which scrolls to the article passed in. A row tap hands
 * the article to the listener from setItemClickListener and closes the popup, so that listener
 * should be set before the user can tap.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.NewsPopupWindow;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.ebase.data.ListenActicle;

import java.util.ArrayList;
import java.util.List;

public class ListenMenuDialog {
	private NewsPopupWindow popupWindow;

	private ListView mListView;
	private ListenMenuDialogListAdapter mAdapter;
	private Handler handler = new Handler();
	private Activity context;
	private Long menuId;
	private String menuName;
	private View listViewBtn;
	private TextView desc;
	private TextView menuText;
	/**
	 * Article treated as the current one; its id decides which row is scrolled to, and the adapter
	 * highlights the same row.
	 */
	private ListenActicle listenActicle;
	
	/**
	 * Used only when non-null; with no listener, a row tap leaves the popup open.
	 */
	private ListenItemClickListener itemClickListener;

	public ListenMenuDialog(Activity context,Long menuId,String menuName,ListenActicle listenActicle) {
		this.context = context;
		this.menuId = menuId;
		this.menuName = menuName;
		this.listenActicle = listenActicle;
		initPopWindow();
	}
	/**
	 * Shows the popup at absolute window coordinates x and y; the focus and outside-touch flags
	 * are set after showing, and update() applies them to the visible window.
	 */
	public void showShare(View parent, int x, int y, int postion) {
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	public void setItemClickListener(ListenItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	private void initPopWindow() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View popView = inflater.inflate(R.layout.listen_menu_dialog, null);
	
		popupWindow = new NewsPopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.default_dialog_show);
		
		// Clicks that reach the root view, which is the backdrop around the content, close the
		// popup.
		popView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
			
		});
		
		View closeBtn = popView.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
			
		});
		
		View listBtn = popView.findViewById(R.id.listBtn);
		listBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the full list screen for this menu, then closes the popup.
				ListenForwardHelper.toListenListFileActivity(context,menuId,menuName,null);
				popupWindow.dismiss();
			}
		});
		menuText = (TextView)popView.findViewById(R.id.menuText);
		// An empty name keeps whatever text the layout defines.
		if (!TextUtils.isEmpty(menuName)){
			menuText.setText(menuName);
		}
		listViewBtn = popView.findViewById(R.id.noListViewBtn);
		desc = (TextView)popView.findViewById(R.id.desc);
		mListView = (ListView) popView.findViewById(R.id.listView);
		
		mAdapter = new ListenMenuDialogListAdapter(context,new ArrayList<ListenActicle>(),listenActicle);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Row positions count header views, so any header shifts the index by one: tap
				// position 3 maps to item 2. Without headers the position is used as is.
				int offset = 1;
				if (mListView.getHeaderViewsCount() < 1){
					offset = 0;
				}
				ListenActicle news = mAdapter.getItem((int) (position - offset));
				// getItem returns null for an out-of-range position, so such a tap does nothing.
				if (news != null && itemClickListener != null) {
					itemClickListener.onClick(news);
					
					popupWindow.dismiss();
				}
			}

		});
		onLoad();
	}
	
	/**
	 * Sets the loading text and shows cached data synchronously if there is any, then asks for
	 * fresh data; a failure only changes the message and leaves any cached rows in place.
	 */
	private void onLoad() {
		desc.setText("正在加载...");
		List<ListenActicle>las = ListenDataMan.getListenDataMan().loadCacheByMenu(String.valueOf(menuId));
		if(las!=null && las.size()>0)
		{
			refreshPullData(las);
			desc.setText("正在加载...");
			// refreshPullData has just made this button visible for a non-empty list; it is hidden
			// again here once rows are shown.
			listViewBtn.setVisibility(View.GONE);
			toCurrentItem(las);
		}
		ListenDataMan.getListenDataMan().listActicleByMenu(menuId,new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
				desc.setText("当前列表没有内容");				
			}
			
			@Override
			public void onComplete(Object input, Object datas) {
				refreshPullData((List<ListenActicle>) datas);
				desc.setText("正在加载...");
				listViewBtn.setVisibility(View.GONE);
				toCurrentItem((List<ListenActicle>) datas);
			}
		});
		

	}
	
	/**
	 * Scrolls to the first article whose id equals the current article's id; nothing happens when
	 * nothing matches or the current id is null.
	 */
	private void toCurrentItem(List<ListenActicle>las)
	{
		for(int i=0;i<las.size();i++)
		{
			ListenActicle la = las.get(i);
			Long listenId = listenActicle.getId();
			if (listenId!=null && listenId.equals(la.getId()))
			{
				mListView.setSelection(i);
				break;
			}
		}
	}

	public void clearData() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A null list is ignored. Otherwise the adapter contents are replaced rather than appended,
	 * and the button becomes visible when the list is non-empty.
	 */
	public void refreshPullData(List<ListenActicle> news) {
		if (news != null) {
			if (news.size() > 0){
				listViewBtn.setVisibility(View.VISIBLE);
			}
			mAdapter.addAll(news);
		}
	}
	public static interface ListenItemClickListener {
		public void onClick(ListenActicle article);
	}
}
