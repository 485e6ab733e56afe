/*
 * Shows a pageable list of circle messages for one channel, filled first from the local database
 * and then from the network. loadOldData reads the next LOAD_SIZE cached rows from the offset in
 * from, and falls back to onLoad when list is still empty. onLoad pulls fresh messages and puts
 * them at the head of the list. It then saves them under the channel and asks for up counts of
 * every shown message. isLoad marks a network pull in flight, and onCreateView must run before any
 * load, since every load step touches the views it looks up.
 */
package com.tormevex.quanzi;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuanziMsgIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    /**
     * Page size for cache reads: loadOldData asks the database for at most this many rows at a
     * time.
     */
    private static int LOAD_SIZE = 10;
    private QuanziMsgAdapter mAdapter;
    private EListView mListView;
    private TextView desc;
    private View listViewBtn;
    private SwipeRefreshLayout mSwipeLayout;
    private String menuName;
    private Long menuId;
    private boolean firstFlag = true;
    private String lastDigest = "";
    Handler handler = new Handler();

    /**
     * Key under which messages are read from and saved to the local database; it stays "index"
     * unless the two-argument constructor sets it.
     */
    private String channel = "index";
    private int type = 1;

    private int index = 0;
    /**
     * Offset of the next cached row to read. Cache reads and network pulls both advance it by the
     * rows they added: after a pull of 5 and a cache read of 10, the next read starts at 15.
     */
    private int from = 0;

    private List<QuanziMsg> list = new ArrayList<QuanziMsg>();

    private boolean isLoad = false;

    public QuanziMsgIndexFragment() {
    }

    public QuanziMsgIndexFragment(String chanel, int type) {
        this.channel = chanel;
        this.type = type;
    }

    private void loadOldData() {
        // Reads up to LOAD_SIZE cached rows for this channel starting at from; with from at 20 it
        // asks for rows 20 to 29.
        List<QuanziMsg> las = QuanziHSQLDataMan.getDbDataManager().listQuanziMsg(channel, from, LOAD_SIZE);
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            from = from + las.size();
        }
        // An empty page means the cache has no more rows, so load-more is turned off; nothing here
        // turns it back on until onCreateView builds a new list view.
        if (las.size() < 1) {
            mListView.setPullLoadEnable(false);
        }
        // Ends the list's load-more state whether or not rows came back.
        mListView.stopLoadMore();
        // Fetches up counts for just this page and merges them into the adapter before redrawing;
        // the empty onFail leaves the adapter untouched.
        QuanziDataMan.getDataMan().pullQuanziMsgUps(las, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                Map<String, Integer> upsMap = (Map<String, Integer>) datas;
                mAdapter.addCommentUps(upsMap);
                mAdapter.notifyDataSetChanged();

            }
        });


        // If the cache was empty, the list is filled from the network instead.
        if (list == null || list.size() < 1) {
            onLoad();
        }
    }

    /**
     * Fetches up counts for every message in list, not only the newest page, and merges them into
     * the adapter; onLoad calls it after each successful pull.
     */
    private void refreshQuanziMsgUps() {
        QuanziDataMan.getDataMan().pullQuanziMsgUps(list, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                Map<String, Integer> upsMap = (Map<String, Integer>) datas;
                mAdapter.addCommentUps(upsMap);
                mAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Pulls the newest messages from the network; the swipe spinner and isLoad stay on until
     * either callback clears them.
     */
    private void onLoad() {
        // isLoad stays true until this pull finishes, so setUserVisibleHint does not start another.
        isLoad = true;
        mSwipeLayout.setRefreshing(true);
        QuanziDataMan.getDataMan().pullQuanziMsg(new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                // On failure only the empty-list text changes; rows already shown stay as they
                // are.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
                isLoad = false;
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<QuanziMsg> las = (List<QuanziMsg>) datas;
                if (las != null) {
                    if (las.size() > 0) {
                        ToastUtils.show("刷新" + las.size() + "条信息");
                    }
                    // New messages go above the rows already shown; an empty result adds nothing
                    // and moves from by zero.
                    refreshPullDataAtHead(las);
                    // from also grows by the pulled count, so the next cache read skips as many
                    // rows as were just added at the head.
                    from = from + las.size();
                    // Saves the pulled rows under this channel so later cache reads can return
                    // them.
                    QuanziHSQLDataMan.getDbDataManager().saveActicles(las, channel);
                }

                // Hides the empty-list button after every successful pull, even when
                // refreshPullDataAtHead has just shown it.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
                isLoad = false;

                refreshQuanziMsgUps();
            }
        });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the rows at the head and shows listViewBtn; null or empty input is ignored, and unlike
     * refreshPullData it calls no notifyDataSetChanged itself.
     */
    public void refreshPullDataAtHead(List<QuanziMsg> las) {
        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAllAtHead(las);
        }
    }

    /**
     * Appends a page below the shown rows, stops the swipe spinner and redraws; null or empty
     * input changes nothing.
     */
    public void refreshPullData(List<QuanziMsg> las) {
        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mSwipeLayout.setRefreshing(false);
            mAdapter.addAll(las);
            mAdapter.notifyDataSetChanged();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quanzimsg_index, container, false);
        listViewBtn = view.findViewById(R.id.noListViewBtn);
        desc = (TextView) view.findViewById(R.id.desc);
        mListView = (EListView) view.findViewById(R.id.xListView);
        mAdapter = new QuanziMsgAdapter(getActivity(), list);
        mListView.setAdapter(mAdapter);
        // The list's own pull-to-refresh is off because refreshing goes through the
        // SwipeRefreshLayout; load-more stays on and reaches onLoadMore.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        if (menuName != null) {
            titleText.setText(menuName);
        }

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
        MobclickAgent.onPageStart("indexfragment"); //统计页面
        // Loads only while nothing is shown, so coming back to the page keeps the current rows and
        // offset.
        if (list.size() < 1) {
            // loadOldData pulls from the network itself when nothing was cached; a second pull
            // here would start from the same cursor and show every message twice.
            loadOldData();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // A null mListView means onCreateView has not run yet; rows already present or a
            // running pull also stop a new load when the page becomes visible.
            if (mListView != null && list.size() < 1 && !isLoad) {
                onLoad();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onLoadMore() {
        // Load-more reads the next cached page, not the network.
        loadOldData();
    }

    @Override
    public void onRefresh() {
        // Swipe refresh always goes to the network.
        onLoad();
    }


}
