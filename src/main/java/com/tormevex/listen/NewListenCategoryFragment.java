/*
 * Fragment form of the listen category grid, filling a pull-to-refresh grid of grouped categories
 * from a preference cache or the network. Its view is built in onCreateView. onResume,
 * setUserVisibleHint and the pull gesture can each start a load; the first two act only while
 * nothing is shown. Results pass through refreshPullData, which groups and pads them with
 * fixListMenu and replaces the contents of items, the list the adapter holds. A successful fetch
 * is written back through ThreadHelper.run to the preference key that loadCache reads.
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
import android.widget.GridView;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenCategoryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewListenCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private NewListenCategoryAdapter<ListenCategoryItem> mAdapter;
    /**
     * The same object the adapter reads; change it only in place and then notify the adapter.
     */
    private List<ListenCategoryItem> items = new ArrayList<ListenCategoryItem>();
    private SwipeRefreshLayout mSwipeLayout;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listen_category_index, container, false);
        gridView = (GridView) view.findViewById(R.id.topicList);
        // getActivity supplies the context that the adapter later casts to Activity when a title
        // is tapped.
        mAdapter = new NewListenCategoryAdapter<ListenCategoryItem>(getActivity(), items);
        gridView.setAdapter(mAdapter);
        this.gridView.setVerticalScrollBarEnabled(false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache comes first, and a network load starts only if the cache gives nothing.
        if (items.size() < 1) {
            loadCache();
            if (items.size() < 1)
                onLoad();
        }
    }

    public void loadCache() {
        try {
            ListenDataMan dm = ListenDataMan.getListenDataMan();
            Class c = ListenCategoryItem.class;
            String json = ListenDataMan.getPref("listen_index_category_menus", "[]");
            // The cached value is a bare JSON array, so it is nested under "datas" to form the
            // object that fillMapByReflect takes, then read back by that key.
            json = "{\"datas\":" + json + "}";
            List<ListenCategoryItem> menus = (List<ListenCategoryItem>) ReflectionUtil.fillMapByReflect(c, new JSONObject(json)).get("datas");

            refreshPullData(menus);
        } catch (JSONException e) {
            // A bad cache is just logged, leaving items empty so onResume goes on to onLoad.
            Log.w("cache", e);
        }
    }

    public void refreshPullData(List<ListenCategoryItem> news) {
        if (news != null) {
            mSwipeLayout.setRefreshing(false);

            // news is grouped in place before being copied, so the passed list ends up grouped
            // too.
            fixListMenu(news);

            items.clear();
            items.addAll(news);
            mAdapter.notifyDataSetChanged();
        }
    }

    //根据分类获取列表，中间加入头部，空位置等信息
    public void fixListMenu(List<ListenCategoryItem> categories) {
        // Example: [x:A, y:A, z:B] becomes [header A, blank, blank, x, y, blank, header B, blank,
        // blank, z]. Runs are matched ignoring case, a category seen again after another gets a
        // new header, null-category items are skipped, and the last group is not padded.
        if (categories.size() < 1) return;
        List<ListenCategoryItem> rs = new ArrayList<ListenCategoryItem>();
        String prevCategory = "";
        int subNum = 0;
        for (int i = 0; i < categories.size(); i++) {
            ListenCategoryItem data = categories.get(i);
            String category = data.getCategory();
            if (category != null) {
                // subNum counts the items already placed in the current group; a count of 2 gives
                // one blank, and 3 or 0 give none.
                if (!prevCategory.equalsIgnoreCase(category)) {
                    // 加入前面需要进行空白占位
                    int leftNum = 3 - (subNum % 3);
                    // 3 - 0 and 3 - 3 both give 3, which means no padding is needed.
                    if (leftNum == 3) leftNum = 0;
                    for (; leftNum > 0; leftNum--) {
                        rs.add(new ListenCategoryItem());
                    }

                    prevCategory = category;

                    ListenCategoryItem ll = new ListenCategoryItem();
                    ll.setTitle(category);
                    rs.add(ll);
                    rs.add(new ListenCategoryItem());
                    rs.add(new ListenCategoryItem());
                    rs.add(data);

                    // The item just added is the first of the new group.
                    subNum = 1;
                    continue;
                }
                subNum++;
                rs.add(data);
            }
        }

        categories.clear();
        categories.addAll(rs);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView. gridView and mSwipeLayout are set together
        // there, so a non-null gridView means onLoad can use the spinner. This path goes straight
        // to the network and skips the cache.
        if (isVisibleToUser && gridView != null && items.size() < 1) {
            onLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        // On failure the spinner is hidden and the current grid is kept; an empty result is logged
        // and cached, and it still replaces the grid with nothing.
        mSwipeLayout.setRefreshing(true);
        final ListenDataMan dm = ListenDataMan.getListenDataMan();

        dm.listCategoryIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                final List<ListenCategoryItem> newses = (List<ListenCategoryItem>) datas;
                if (newses == null || newses.size() == 0) {
                    Log.i("index", "no more content");
                }

                // Built before refreshPullData groups the same list in place, so the saved JSON is
                // the plain server list; the final local lets the ThreadHelper callback capture
                // it.
                final String json = ETMan.getMananger().getGson().toJson(datas);
                ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                    @Override
                    public void background() {
                        ListenDataMan dm = ListenDataMan.getListenDataMan();
                        dm.savePref("listen_index_category_menus", json);
                    }
                });

                refreshPullData(newses);

                mSwipeLayout.setRefreshing(false);
            }
        });
    }
}
