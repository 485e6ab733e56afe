/*
 * Shows the FM listen categories in a grid that supports swipe-to-refresh. When the screen resumes
 * with nothing shown, it first tries the JSON cached under "listen_fm_index_category_menus" and
 * fetches from the network only if the cache yields no items. Each network result is written back
 * to that cache before it is displayed. Both paths end in refreshPullData, which runs fixListMenu
 * to regroup the flat list under title items in groups of three, then refills the adapter's items
 * list in place.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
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

public class ListenFmCategoryActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Handed to the adapter at construction; afterwards it is only cleared and refilled, never
     * reassigned, before notifyDataSetChanged is called.
     */
    private List<ListenCategoryItem> items = new ArrayList<ListenCategoryItem>();
    private SwipeRefreshLayout mSwipeLayout;
    private NewListenCategoryAdapter<ListenCategoryItem> mAdapter;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_category_index_fm_activity);

        gridView = (GridView) findViewById(R.id.topicList);
        mAdapter = new NewListenCategoryAdapter<ListenCategoryItem>(ListenFmCategoryActivity.this, items);
        gridView.setAdapter(mAdapter);
        gridView.setVerticalScrollBarEnabled(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    /**
     * Turns off the grid's overscroll effect. It relies on gridView, so it can only be called
     * after onCreate.
     */
    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
    public void onResume() {
        super.onResume();

        // Loads only when the grid is empty, so returning to the screen keeps what is shown. A
        // fetch happens here only if the cache gave nothing; otherwise fresh data comes from
        // pull-to-refresh.
        if (items.size() < 1) {
            loadCache();
            if (items.size() < 1)
                onLoad();
        }
    }

    public void loadCache() {
        try {
            Class clazz = ListenCategoryItem.class;
            String json = ListenDataMan.getListenDataMan().getPref("listen_fm_index_category_menus", "[]");
            // Wraps the stored array as the "datas" field of an object, the key read back on the
            // next line, so the default "[]" becomes {"datas":[]}.
            json = "{\"datas\":" + json + "}";
            List<ListenCategoryItem> menus = (List<ListenCategoryItem>) ReflectionUtil.fillMapByReflect(clazz, new JSONObject(json)).get("datas");
            refreshPullData(menus);
        } catch (JSONException e) {
            // A malformed cached string is only logged. Items stay empty, so onResume goes on to
            // fetch from the network.
            Log.w("cache", e);
        }
    }

    /**
     * A null list is ignored, leaving both the grid and the spinner as they were. Note that news
     * itself is rewritten by fixListMenu before it is copied into items.
     */
    public void refreshPullData(List<ListenCategoryItem> news) {
        if (news != null) {
            mSwipeLayout.setRefreshing(false);
            fixListMenu(news);
            items.clear();
            items.addAll(news);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the list in groups of three. Each category starts with a title item and two blanks,
     * and before a new title the previous group is padded with blanks to a multiple of three.
     * Items with a null category are dropped, and category names are compared ignoring case.
     * Example: A,A,A,A,B gives [titleA,_,_,A,A,A,A,_,_,titleB,_,_,B]. The last group is not
     * padded.
     */
    public void fixListMenu(List<ListenCategoryItem> categories) {
        if (categories.size() >= 1) {
            List<ListenCategoryItem> rs = new ArrayList<ListenCategoryItem>();
            String prevCategory = "";
            int subNum = 0;
            for (int i = 0; i < categories.size(); i++) {
                ListenCategoryItem data = categories.get(i);
                String category = data.getCategory();
                if (category == null) {
                    continue;
                }
                if (!prevCategory.equalsIgnoreCase(category)) {
                    // Blanks needed to fill the current group. With 4 items, 3 - 4%3 = 2. With 0
                    // or 3 items the result is 3, which is reset to 0 because the group is already
                    // full.
                    int leftNum = 3 - subNum % 3;
                    if (leftNum == 3) {
                        leftNum = 0;
                    }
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
                    subNum = 1;
                } else {
                    subNum++;
                    rs.add(data);
                }
            }
            // Written back into the caller's list so that refreshPullData can copy the regrouped
            // result.
            categories.clear();
            categories.addAll(rs);
        }
    }

    private void onLoad() {
        mSwipeLayout.setRefreshing(true);
        ListenDataMan.getListenDataMan().listListenFmCategoryIndex(new HttpModuleHandleListener() {
            public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
            }

            public void onComplete(Object input, Object datas) {
                List<ListenCategoryItem> newses = (List<ListenCategoryItem>) datas;
                // An empty list is only logged, then still cached and shown, which clears the
                // grid. A null list leaves the grid unchanged.
                if (newses == null || newses.size() == 0) {
                    Log.i("index", "no more content");
                }

                // Serialized before refreshPullData regroups newses in place, so the cache holds
                // the raw server list. If the order were swapped, the cache would store title and
                // blank items that loadCache would then regroup a second time.
                String json = ETMan.getMananger().getGson().toJson(datas);
                ListenDataMan.getListenDataMan().savePref("listen_fm_index_category_menus", json);

                refreshPullData(newses);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }
}
