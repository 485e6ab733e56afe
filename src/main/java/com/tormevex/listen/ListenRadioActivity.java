/*
 * Shows a category-grouped list of radio menus. On the first resume it fills the adapter from a
 * JSON copy kept in preferences, then requests fresh menus; a successful response is stored back
 * to that preference before header rows are inserted, so the stored copy never holds headers. Each
 * batch passes through fixListMenu, which puts a category-less header entry before every category
 * run. The item click handler uses that missing category to choose between the category screen and
 * the file list. Swipe-to-refresh reruns the same request, and its results are appended to the
 * adapter rather than replacing what is there.
 */
package com.tormevex.listen;

import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.view.BaseVisualizerView;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.ListenMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenRadioActivity extends ETActivity implements EListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private EListView mListView;
    private ListenAdapter<ListenMenu> mAdapter;
    private View indexRightBtn;
    private View listViewBtn;
    private View titleBar;
    BaseVisualizerView mBaseVisualizerView;
    private Visualizer mVisualizer;
    private long maxNewsId = 0;

    private int fromIndex = 0;
    private int size = 10;
    private boolean pullLoadFlag = true;

    private boolean isFirst = true;


    private SwipeRefreshLayout mSwipeLayout;

    private boolean parentCallBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listenradio);

        listViewBtn = findViewById(R.id.listViewBtn);
        mListView = (EListView) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);

        mAdapter = new ListenAdapter(this, new ArrayList<ListenMenu>());
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);

        titleBar = findViewById(R.id.titleBar);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long
                    id) {
                // The list position is one ahead of the adapter index, so position 1 maps to
                // adapter item 0; only a non-null item is acted on.
                int index = position - 1;
                ListenMenu lm = mAdapter.getItem(position - 1);
                if (lm != null) {
                    // header rows carry no category
                    if (lm.getCategory() == null) {
                        ListenForwardHelper.toListenCategoryActivity(ListenRadioActivity.this, lm.getMenuName());
                    } else {
                        ListenForwardHelper.toListenListFileActivity(ListenRadioActivity.this, lm.getId(), lm.getMenuName(), lm);
                    }
                }
            }

        });

        // This last call leaves pull-to-load-more disabled, overriding the two earlier enable
        // calls, which matches the empty onLoadMore.
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout
                .setColorSchemeResources(R.color.main_color,
                        android.R.color.holo_red_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_red_dark);

    }


    @Override
    public void onResume() {
        super.onResume();
        refreshDatas();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void refreshDatas() {
        // isFirst makes the cache load and network request run only on the first resume of this
        // instance; later resumes leave the list as it is.
        if (isFirst) {
            isFirst = false;
            loadCache();
            onLoad();
        }
    }

    public void loadCache() {
        try {
            ListenDataMan.getListenDataMan();
            String json = ListenDataMan.getPref("listenradio_index_menus", "[]");
            // The preference holds a bare JSON array, defaulting to "[]"; wrapping it as {"datas":
            // ...} gives ReflectionUtil an object whose "datas" entry is read back as the
            // ListenMenu list. With the default the list is empty, so refreshPullData adds
            // nothing, and a parse failure is only logged.
            json = "{\"datas\":" + json + "}";
            Map map = ReflectionUtil.fillMapByReflect(ListenMenu.class, new JSONObject(json));
            List<ListenMenu> menus = (List<ListenMenu>) map.get("datas");
            refreshPullData(menus);
        } catch (JSONException e) {
            Log.w("cache", e);
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        // Both callbacks turn the spinner off, so it stops whether the request fails or completes.
        mSwipeLayout.setRefreshing(true);
        ListenDataMan.getListenDataMan().listRadioMenuIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }


            @Override
            public void onComplete(Object input, Object datas) {
                List<ListenMenu> newses = (List<ListenMenu>) datas;
                if (newses == null || newses.size() == 0) {
                    Log.i("index", "no more content");
                }
                // Serializing happens before refreshPullData, which mutates this same list by
                // inserting headers, so header rows stay out of the cached JSON. An empty or null
                // result is only logged; it is still saved and passed on.
                String json = ETMan.getMananger().getGson().toJson(datas);
                ListenDataMan.getListenDataMan();
                ListenDataMan.savePref("listenradio_index_menus", json);
                refreshPullData(newses);

                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }

        });
    }

    @Override
    public void onLoadMore() {
    }

    public void refreshPullData(List<ListenMenu> news) {
        // A null list is ignored; the list button is made visible only for a non-empty batch, and
        // the batch is appended, not substituted.
        if (news != null) {
            if (news.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            fixListMenu(news);
            mAdapter.addAll(news);
            mListView.stopRefresh();
        }

    }

    /**
     * Inserts a header entry (menu name = category, no category) before each new category group.
     */
    public void fixListMenu(List<ListenMenu> menus) {
        // Mutates the list in place. Example with categories [x, x, y]: header x is inserted at 0,
        // giving [Hx, A, B, C]; the scan starts at index 2 because index 1 is the first real item,
        // whose category is already lastCategory; at index 3, C's category y differs, so Hy is
        // inserted there, giving [Hx, A, B, Hy, C], and the extra i++ steps past the shifted C.
        // Categories compare case-insensitively, and each item after the first needs a non-null
        // category.
        int s = menus.size();
        if (s >= 1) {
            ListenMenu lm = menus.get(0);
            String lastCategory = lm.getCategory();
            lm = new ListenMenu();
            lm.setMenuName(lastCategory);
            menus.add(0, lm);
            for (int i = 2; i < menus.size(); i++) {
                lm = menus.get(i);

                String cg = lm.getCategory();
                if (!cg.equalsIgnoreCase(lastCategory)) {
                    ListenMenu ll = new ListenMenu();
                    ll.setMenuName(cg);
                    menus.add(i, ll);
                    lastCategory = cg;
                    i++;
                }
            }
        }
    }
}
