/*
 * Shows reading categories in a grid inside a swipe-to-refresh layout. On each resume it first
 * fills the grid from a cached JSON array in preferences, then asks ReadDataMan for a fresh list,
 * saves that result under the same key and redraws. The adapter and the fragment share one list,
 * readCategories, which refreshPullData replaces in place.
 */
package com.tormevex.read;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.ReadCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadCategoryFragment extends Fragment implements EListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener {

  private ReadCategoryAdapter mAdapter;
  private SwipeRefreshLayout mSwipeLayout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    View view = inflater.inflate(R.layout.read_category_index,
        container, false);
    // The adapter gets the fragment's own readCategories list, so later updates change that list
    // and notify, rather than swapping adapters.
    mAdapter = new ReadCategoryAdapter(getActivity(), readCategories);

    GridView gridView = (GridView) view.findViewById(R.id.topicList);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Tapping a cell opens the list screen for that category; a null item does nothing.
        ReadCategory news = mAdapter.getItem(position);
        if (news != null) {
          ReadForwardHelper.toReadListActivity(news, getActivity());
        }
      }
    });
    gridView.setAdapter(mAdapter);

    mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

    mSwipeLayout.setOnRefreshListener(this);

    mSwipeLayout.setColorSchemeResources(R.color.main_color,
        android.R.color.holo_red_light, android.R.color.holo_orange_light,
        android.R.color.holo_red_dark);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Every resume shows cached data at once and then starts a network load.
    refreshDatas();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  public void refreshDatas() {
    loadCache();
    onLoad();
  }

  private List<ReadCategory> readCategories = new ArrayList<ReadCategory>();

  public void loadCache() {
    try {
      ReadDataMan.getReadDataMan();
      Class clazz = ReadCategory.class;
      String json = ReadDataMan.getPref("read_index_menus", "[]");
      // The cache holds a bare JSON array; wrapping it as an object under "datas" lets
      // fillMapByReflect turn that entry into a list of ReadCategory.
      json = "{\"datas\":" + json + "}";
      Map<String, Object> mapObj = ReflectionUtil.fillMapByReflect(clazz, new JSONObject(json));
      List<ReadCategory> list = (List<ReadCategory>) mapObj.get("datas");
      refreshPullData(list);
    } catch (JSONException e) {
      Log.w("cache", e);
    }
  }

  @Override
  public void onRefresh() {
    onLoad();
  }

  @Override
  public void onLoadMore() {
  }

  private void onLoad() {
    ReadDataMan man = ReadDataMan.getReadDataMan();
    man.listIndex(new HttpModuleHandleListener() {
      @Override
      public void onFail(Object input, String msg) {
        // On failure the grid keeps its current items and only the spinner stops.
        mSwipeLayout.setRefreshing(false);
      }

      @Override
      public void onComplete(Object input, Object datas) {
        List<ReadCategory> newses = (List<ReadCategory>) datas;
        // An empty or null result is only logged; it is still cached and passed on below.
        if (newses == null || newses.size() == 0) {
          Log.i("index", "no more content");
        }
        String json = ETMan.getMananger().getGson().toJson(datas);
        ReadDataMan.getReadDataMan();
        // Stored under the key loadCache reads, so the next resume starts from this result.
        ReadDataMan.savePref("read_index_menus", json);
        refreshPullData(newses);

        mSwipeLayout.setRefreshing(false);
      }
    });
  }

  public void refreshPullData(List<ReadCategory> news) {
    // A null list leaves the grid unchanged, while any non-null list, even an empty one, replaces
    // every item.
    if (news != null) {
      readCategories.clear();
      readCategories.addAll(news);
      mAdapter.notifyDataSetChanged();
    }
  }
}
