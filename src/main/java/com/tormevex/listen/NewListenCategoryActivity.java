/*
 * Shows listen categories in a pull-to-refresh grid, grouped under header cells. On resume with an
 * empty list, it first tries the list cached in preferences. It fetches from the network only when
 * the cache yields nothing, while a pull gesture always fetches. Every result passes through
 * refreshPullData, which groups and pads the list with fixListMenu and then swaps it into items,
 * the list the adapter reads directly. A successful fetch is also saved under the same preference
 * key that loadCache reads.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.GridView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenCategoryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewListenCategoryActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {

    private NewListenCategoryAdapter<ListenCategoryItem> mAdapter;
    /**
     * Shared by reference with mAdapter, so it is only changed in place (clear and addAll)
     * followed by notifyDataSetChanged; reassigning it would leave the adapter on the old list.
     */
    private List<ListenCategoryItem> items = new ArrayList<ListenCategoryItem>();
    private SwipeRefreshLayout mSwipeLayout;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_category_index_activity);
        gridView = (GridView) findViewById(R.id.topicList);
        mAdapter = new NewListenCategoryAdapter<ListenCategoryItem>(this, items);
        gridView.setAdapter(mAdapter);
        this.gridView.setVerticalScrollBarEnabled(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failed or empty cache read leaves items empty, so the second check falls through to a
        // network load.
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
            // The preference holds a bare JSON array; wrapping it as the value of "datas" gives
            // the JSONObject that fillMapByReflect takes, and the list is read back out under the
            // same key.
            json = "{\"datas\":" + json + "}";
            List<ListenCategoryItem> menus = (List<ListenCategoryItem>) ReflectionUtil.fillMapByReflect(c, new JSONObject(json)).get("datas");

            refreshPullData(menus);
        } catch (JSONException e) {
            Log.w("cache", e);
        }
    }

    public void refreshPullData(List<ListenCategoryItem> news) {
        // A null list changes nothing, not even the refresh spinner.
        if (news != null) {
            mSwipeLayout.setRefreshing(false);

            // fixListMenu rewrites the given list in place, so the caller's list also gains the
            // header and blank entries.
            fixListMenu(news);

            items.clear();
            items.addAll(news);
            mAdapter.notifyDataSetChanged();
        }
    }

    //根据分类获取列表，中间加入头部，空位置等信息
    public void fixListMenu(List<ListenCategoryItem> categories) {
        // Grouping follows consecutive runs compared ignoring case, so a category that appears
        // again after another one gets a second header, and items with a null category are
        // dropped. Example: [x:A, y:A, z:B] becomes [header A, blank, blank, x, y, blank, header
        // B, blank, blank, z].
        if (categories.size() < 1) return;
        List<ListenCategoryItem> rs = new ArrayList<ListenCategoryItem>();
        String prevCategory = "";
        int subNum = 0;
        for (int i = 0; i < categories.size(); i++) {
            ListenCategoryItem data = categories.get(i);
            String category = data.getCategory();
            if (category != null) {
                // When a new category starts, the previous group is padded to a multiple of three
                // cells: after 2 items 3-2=1 blank is added, and after 3 items none are added.
                if (!prevCategory.equalsIgnoreCase(category)) {
                    // 加入前面需要进行空白占位
                    int leftNum = 3 - (subNum % 3);
                    // Turns 3 into 0, which covers both a full group and the first header, where
                    // subNum is still 0.
                    if (leftNum == 3) leftNum = 0;
                    for (; leftNum > 0; leftNum--) {
                        rs.add(new ListenCategoryItem());
                    }

                    prevCategory = category;

                    ListenCategoryItem ll = new ListenCategoryItem();
                    ll.setTitle(category);
                    rs.add(ll);
                    // The header and two blanks take three cells, so the group's first item starts
                    // at a multiple of three.
                    rs.add(new ListenCategoryItem());
                    rs.add(new ListenCategoryItem());
                    rs.add(data);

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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        // A failure only hides the spinner and keeps what is shown; an empty result is logged but
        // still cached and passed on, which empties the grid.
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

                // Serialized before refreshPullData, because fixListMenu then mutates this same
                // list; the cache therefore keeps the plain list without header or blank entries.
                String json = ETMan.getMananger().getGson().toJson(datas);
                ListenDataMan dm = ListenDataMan.getListenDataMan();
                dm.savePref("listen_index_category_menus", json);

                refreshPullData(newses);

                mSwipeLayout.setRefreshing(false);
            }
        });
    }
}
