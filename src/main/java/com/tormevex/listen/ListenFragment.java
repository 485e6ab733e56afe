/*
 * Shows the listen menus in an EListView inside a swipe-refresh layout. refreshDatas runs once per
 * created view: it shows the menus cached under "listen_index_menus", then fetches the index from
 * the network and re-caches it. fixListMenu inserts a header item before each run of same-category
 * menus. A click on a header opens the category screen by name; a click on a menu opens its file
 * list.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.ListenMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenFragment extends Fragment implements EListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private EListView mListView;
    private long maxNewsId = 0;
    private int fromIndex = 0;//含这个下标
    private int size = 10;
    private boolean pullLoadFlag = true;
    private ListenAdapter<ListenMenu> mAdapter;
    private View indexRightBtn;
    private View listViewBtn;
    private SwipeRefreshLayout mSwipeLayout;
    private View titleBar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.listen, container,
                false);
        // Hidden until refreshPullData receives a non-empty list.
        listViewBtn = view.findViewById(R.id.listViewBtn);
        mListView = (EListView) view.findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);

        mAdapter = new ListenAdapter<ListenMenu>(getActivity(), new ArrayList<ListenMenu>());
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        titleBar = view.findViewById(R.id.titleBar);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter lookup uses position minus one. A null result ends the click with no
                // navigation.
                ListenMenu lm = mAdapter.getItem(position - 1);
                if (lm == null) {
                    return;
                }

                // Header items built by fixListMenu have only menuName set, so a null category
                // marks a header. Its menuName is the category name passed on.
                if (lm.getCategory() == null) {
                    //类
                    ListenForwardHelper.toListenCategoryActivity(getActivity(), lm.getMenuName());
                } else {
                    //课程
                    ListenForwardHelper.toListenListFileActivity(getActivity(), lm.getId(), lm.getMenuName(), lm);
                }
            }
        });

        // The last of these pull-load calls decides, so load-more ends disabled; onLoadMore is
        // empty.
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        indexRightBtn = view.findViewById(R.id.indexRightBtn);
        indexRightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ListenForwardHelper.toListenQuery(getActivity());
            }
        });
        // Covers the case where the visible hint came before the view existed and was skipped
        // because mSwipeLayout was still null.
        if (getUserVisibleHint()) {
            refreshDatas();
        }
        return view;
    }


    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the flag lets a recreated view load again when it next becomes visible.
        isFirst = true;
    }

    /**
     * isFirst makes refreshDatas load only once per created view. parentCallBack is not read
     * in the code shown.
     */
    private boolean isFirst = true;
    private  boolean parentCallBack = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can come before onCreateView; loading then waits until onCreateView has run.
        if (isVisibleToUser && mSwipeLayout != null) {
            refreshDatas();
        }
    }

    public void refreshDatas() {
        // The cache is shown first so the list is not empty while the network call runs.
        if (isFirst) {
            isFirst = false;
            loadCache();
            onLoad();
        }
    }


    public void loadCache() {
        try {
            Class clazz = ListenMenu.class;
            String json = ListenDataMan.getListenDataMan().getPref("listen_index_menus", "[]");
            json = "{\"datas\":" + json + "}";
            List<ListenMenu> menus = (List<ListenMenu>) ReflectionUtil.fillMapByReflect(clazz, new JSONObject(json)).get("datas");
            refreshPullData(menus);
        } catch (JSONException e) {
            Log.w("cache", e);
        }
    }

    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        mSwipeLayout.setRefreshing(true);
        ListenDataMan.getListenDataMan().listIndex(new HttpModuleHandleListener() {
            public void onFail(Object input, String msg) {
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }

            public void onComplete(Object input, Object datas) {
                List<ListenMenu> newses = (List<ListenMenu>) datas;
                // An empty or null result is only logged. A null is still serialized and saved,
                // but refreshPullData skips it.
                if (newses == null || newses.size() == 0) {
                    Log.i("index", "no more content");
                }

                // Serialized before refreshPullData inserts headers into newses in place, so the
                // cache holds the raw menu list and loadCache can add headers again without
                // doubling them.
                String json = ETMan.getMananger().getGson().toJson(datas);
                ListenDataMan.getListenDataMan().savePref("listen_index_menus", json);
                // The network result replaces the cached menus already shown.
                refreshPullData(newses);
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void refreshPullData(List<ListenMenu> news) {

        if (news != null) {
            if (news.size() > 0) {
                // The button is never hidden here, so an empty result after a non-empty one leaves
                // it visible.
                listViewBtn.setVisibility(View.VISIBLE);
            }

            fixListMenu(news);
            mAdapter.addAll(news);
            mListView.stopRefresh();
        }
    }

    /**
     * Inserts header items in place, so the caller's list grows. Example: [a(X), b(X), c(Y)]
     * becomes [hX, a, b, hY, c]. Categories are compared ignoring case, and the header for the
     * first menu is always added.
     */
    public void fixListMenu(List<ListenMenu> menus) {
        if (menus.size() >= 1) {
            String lastCategory = menus.get(0).getCategory();
            ListenMenu ll = new ListenMenu();
            ll.setMenuName(lastCategory);
            menus.add(0, ll);
            // Starts at 2 because index 0 is the new header and index 1 is the first menu, whose
            // category set lastCategory.
            for (int i = 2; i < menus.size(); i++) {
                ListenMenu lm = menus.get(i);
                String cg = lm.getCategory();

                if (!cg.equalsIgnoreCase(lastCategory)) {
                    ll = new ListenMenu();
                    ll.setMenuName(cg);
                    menus.add(i, ll);
                    // After the insert, the current menu has moved to index i+1. This step lands
                    // on it, so the loop increment moves on to the next menu instead of comparing
                    // it twice.
                    i++;
                    lastCategory = cg;
                }
            }
        }
    }
}
