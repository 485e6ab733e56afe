/*
 * Shows the course rows for one menu code in a swipe-to-refresh list: onLoad first fills the list
 * from the local cache and then from a network request, and each pull on the list repeats onLoad.
 * onCreateView reads the code from the fragment arguments and builds the views and the adapter
 * over the shared items list. onResume starts the first load, so the load runs only after the
 * views it touches exist. Tapping a row opens CourseListenDetailActivity with that row's id and
 * title.
 */
package com.galriro.xnodu;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.AdMgr;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.ListenerBrowserActivity;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseCatalogListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private ListView mListView;
	private CourseItemAdapter mAdapter;
	private String code;
	private String category;
	private SwipeRefreshLayout mSwipeLayout;
	private View listViewBtn;
	private TextView desc;
	View setHeadBtn;

	private boolean firstFlag = true;
	Handler handler = new Handler();
	/**
	 * The same list object is given to the adapter, which clears and refills it on every addAll,
	 * so it always holds exactly the rows on screen.
	 */
	private List<TataActicle> items = new ArrayList<TataActicle>();

	private SystemBarTintManager tintManager;

	/**
	 * 加载页面
	 */
	private void onLoad() {
		// Cached rows are shown before the request returns; a non-empty network result then
		// replaces them, because the adapter's addAll clears the list before adding.
		List<TataActicle> las = TataDataMan.getDataMan().loadCacheByMenu(code);
		if (las != null && las.size() > 0) {
			refreshPullData(las);
		}

		// Both callbacks stop the refresh spinner; on failure any cached rows already shown stay
		// in place.
		TataDataMan.getDataMan().listTataActicleById(code, new HttpModuleHandleListener() {

			@Override
			public void onFail(Object input, String msg) {
				desc.setText("当前列表没有内容");
				mSwipeLayout.setRefreshing(false);
			}

			@Override
			public void onComplete(Object input, Object datas) {
				List<TataActicle> las = (List<TataActicle>) datas;
				refreshPullData(las);
				// refreshPullData has just made the button visible for a non-empty result, so
				// after a network reply it ends up hidden; when only the cache had rows it stays
				// visible.
				listViewBtn.setVisibility(View.GONE);
				mSwipeLayout.setRefreshing(false);
			}

		});

	}

	/**
	 * Uses mAdapter, which is created in onCreateView, so this must not be called before the view
	 * exists.
	 */
	public void clearData() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Empty lists, or null, are ignored: the adapter keeps its current rows and the button stays
	 * as it was.
	 */
	public void refreshPullData(List<TataActicle> las) {
		if (las != null && las.size() > 0) {
			listViewBtn.setVisibility(View.VISIBLE);
			mAdapter.addAll(las);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments exist only when the fragment was built with the two-argument constructor; with
		// the empty constructor and no arguments set, getArguments() returns null and this line
		// throws.
		code = getArguments().getString("code");
		final View view = inflater.inflate(R.layout.course_catalog_fragment, container, false);
		listViewBtn = view.findViewById(R.id.noListViewBtn);

		desc = (TextView) view.findViewById(R.id.desc);
		mListView = (ListView) view.findViewById(R.id.xListView);

		mAdapter = new CourseItemAdapter(getActivity(), items);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns null for a position outside the list, so such a tap does
				// nothing.
				TataActicle news = mAdapter.getItem(position);
				if (news != null) {
					CourseListenDetailActivity.toCourseListenDetailActivity(getActivity(), String.valueOf(news.getId() ), news.getTitle());
				}
			}
		});

		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);

		return view;
	}

	private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
		// Every position from AdMgr becomes a fixed ad slot; an empty list builds a positioning
		// with no fixed slots.
		List<Integer> poses = AdMgr.getAdMgr().getRadioListPos();
		TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
		if (poses.size() > 0) {
			for (final Integer pos : poses) {
				builder.addFixedPosition(pos);
			}
		}
		TataNativeAdPositioning.TataClientPositioning tcp = builder.build();
		return tcp;
	}

	public CourseCatalogListFragment() {
	}

	/**
	 * The menu code is the key for both the cache lookup and the network request in onLoad. It is
	 * kept in the arguments, so the system can rebuild the fragment.
	 */
	public CourseCatalogListFragment(String code, String title) {
		super();
		Bundle args = new Bundle();
		args.putString("code", code);
		setArguments(args);
	}

	private void openTarget(TataActicle news) {
		// Only listen items are opened; the browser is opened by id whether or not filling the
		// ListenActicle from the target map throws.
		if (news != null && news.isListen()) {
			try {
				ListenActicle acticle = (ListenActicle) ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) news.getTarget());
				ListenerBrowserActivity.openById(news.getId(), getActivity());
			} catch (Exception e) {
				ListenerBrowserActivity.openById(news.getId(), getActivity());
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// 第一次才需要加载
		super.onResume();
		if (firstFlag) {
			firstFlag = false;
			onLoad();
		}
		// Runs on every resume, so rows are rebound with the adapter's current data even when no
		// load happens.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// A pull repeats the cache-then-network load; the spinner is cleared in the request
		// callbacks.
		onLoad();
	}
}
