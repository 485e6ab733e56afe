/*
 * Shows radio topics in a list under an empty header row, inside a pull-to-refresh view. On the
 * first onResume, and on each pull, loadCache shows the topics last saved as a JSON array in
 * preferences under radio_topics. onLoad then asks ListenDataMan for the topics, saves the reply
 * back under that key and shows it. Both paths go through refreshPullData, which rewrites the
 * items list the adapter was built on.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioNewTopicFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener{
	private TopicNewAdapter<Topic> mAdapter;
	private SwipeRefreshLayout mSwipeLayout;

	private boolean isFirst = true;
	/**
	 * The adapter holds this same list, so refreshPullData must change it in place rather than
	 * assign a new one.
	 */
	private ArrayList<Topic> items = new ArrayList<Topic>();

	private View getHeaderView(ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View headerView = layoutInflater.inflate(R.layout.listen_small_empty_row, parent, false);
		return headerView;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate( R.layout.listen_radio_new_topic_index, container, false);
		
		ListView gridView = (ListView)view.findViewById(R.id.topicList);
		mAdapter = new TopicNewAdapter<Topic>(getActivity(), items);
		// The header is added before setAdapter, because older Android versions reject
		// addHeaderView once an adapter is set.
		gridView.addHeaderView(getHeaderView(gridView));
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 undoes the header offset. Taps on the header row are ignored.
				if (position < 1) {
					return;
				}
				Topic news = (Topic) mAdapter.getItem(position - 1);
			}
		});
		setOverScrollMode(gridView);
		
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(
        		R.color.main_color,
        		android.R.color.holo_red_light,
        		android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        
		return view;
	}

	/**
	 * The lint annotation silences the API-level check on this call, and OVER_SCROLL_NEVER turns
	 * off the overscroll effect.
	 */
	@SuppressLint("NewApi")
	public void setOverScrollMode(ListView gridView){
		gridView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(isFirst){
			isFirst = false;
			loadCache();
			onLoad();
		}
	}
	
	
	
	public void loadCache() {
		try {
			Class c = Topic.class;
			String json = SuperDataMan.getPref("radio_topics", "[]");
			// The saved value is a bare JSON array, so it is wrapped in an object for
			// fillMapByReflect and the list is read back from the key datas; with nothing saved,
			// "[]" gives {"datas":[]}.
			json = "{\"datas\":" + json + "}";
			List<Topic> menus = (List<Topic>) ReflectionUtil.fillMapByReflect(c, new JSONObject(json)).get("datas");
			refreshPullData(menus);
		} catch (JSONException e) {
			Log.w("cache", e);
		}
	}
	
	public void refreshPullData(List<Topic> news) {
		// A null list is ignored, while an empty one clears the shown topics.
		if (news != null) {
			this.items.clear();
			this.items.addAll(news);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRefresh() {
		loadCache();
		onLoad();
	}
	
	private void onLoad(){
		ListenDataMan.getListenDataMan().listTopics(new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
			}
			@Override
			public void onComplete(Object input, Object datas) {
				List<Topic> newses = (List<Topic>) datas;
				// An empty list is only logged; it is still saved and shown below, so it replaces
				// both the cache and the shown topics.
				if (newses == null || newses.size() == 0){
					Log.i("index", "no more content");
				}
				
				// Saving the reply as a JSON array lets the next loadCache wrap and parse it.
				String json = ETMan.getMananger().getGson().toJson(datas);
				SuperDataMan.savePref("radio_topics", json);
				
				refreshPullData(newses);

                mSwipeLayout.setRefreshing(false);
			}
		});
	}
	
}
