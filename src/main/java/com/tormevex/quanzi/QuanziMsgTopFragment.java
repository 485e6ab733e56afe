/*
 * Shows a pageable message list under a header row of two buttons, filled first from the local
 * database and then from the network. Channel and type come from the fragment arguments, read in
 * onCreateView before any load. loadOldData reads the next LOAD_SIZE cached rows from the offset
 * in from, and falls back to onLoad while list is empty. onLoad pulls fresh messages, puts them at
 * the head and saves them on a background thread. It then fetches up counts for every shown
 * message. isLoad marks a pull in flight, and every load step needs the views from onCreateView.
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
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuanziMsgTopFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    /**
     * Page size for cache reads: loadOldData asks for at most this many rows at a time.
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
     * Default channel; onCreateView replaces it and type with the argument values whenever
     * arguments are set.
     */
    private String channel = "index";
    private int type = 1;

    private int index = 0;
    /**
     * Offset of the next cached row to read; both cache reads and network pulls advance it by the
     * rows they added, so 5 pulled plus 10 read puts it at 15.
     */
    private int from = 0;

    private List<QuanziMsg> list = new ArrayList<QuanziMsg>();

    private boolean isLoad = false;

    public QuanziMsgTopFragment() {
    }

    /** Channel and type are kept in the arguments, so the system can rebuild the fragment. */
    public QuanziMsgTopFragment(String chanel, int type) {
        Bundle args = new Bundle();
        args.putString("channel", chanel);
        args.putInt("type", type);
        setArguments(args);
    }

    private void loadOldData() {
        // Reads up to LOAD_SIZE cached rows for this channel starting at from; with from at 10 it
        // asks for rows 10 to 19.
        List<QuanziMsg> las = QuanziHSQLDataMan.getDbDataManager().listQuanziMsg(channel, from, LOAD_SIZE);
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            from = from + las.size();
        }
        // An empty page means the cache has no more rows, so load-more is turned off until
        // onCreateView builds a new list view.
        if (las.size() < 1) {
            mListView.setPullLoadEnable(false);
        }
        // Ends the load-more state whether or not rows came back.
        mListView.stopLoadMore();
        // Fetches up counts for this page only and merges them into the adapter; the empty onFail
        // leaves it untouched.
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


        // An empty cache triggers the network load.
        if (list == null || list.size() < 1) {
            onLoad();
        }
    }

    /**
     * Fetches up counts for every message in list and merges them into the adapter; onLoad calls
     * it after each successful pull.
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
     * Pulls the newest messages; the swipe spinner and isLoad stay on until either callback clears
     * them.
     */
    private void onLoad() {
        isLoad = true;
        mSwipeLayout.setRefreshing(true);
        QuanziDataMan.getDataMan().pullQuanziMsg(new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                // On failure only the empty-list text changes; shown rows stay.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
                isLoad = false;
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // final so the background save below can read the pulled rows.
                final List<QuanziMsg> las = (List<QuanziMsg>) datas;
                if (las != null) {
                    if (las.size() > 0) {
                        ToastUtils.show("刷新" + las.size() + "条信息");
                    }
                    // New messages go above the shown rows; an empty result adds nothing and moves
                    // from by zero.
                    refreshPullDataAtHead(las);
                    // from grows by the pulled count, so the next cache read skips as many rows as
                    // were just added at the head.
                    from = from + las.size();


                    // The database write runs through ThreadHelper.run, and the view updates below
                    // go ahead without waiting for it.
                    ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                        @Override
                        public void background() {
                            QuanziHSQLDataMan.getDbDataManager().saveActicles(las, channel);
                        }
                    });

                }

                // Hides the empty-list button after each successful pull, even when
                // refreshPullDataAtHead has just shown it.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
                isLoad = false;

                // Refreshes up counts for the whole list, including the rows just added.
                refreshQuanziMsgUps();
            }
        });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the rows above the shown ones; QuanziMsgAdapter.addAllAtHead notifies the list.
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

    /**
     * Inflates the two-button header; parent only supplies layout parameters, since the view is
     * not attached to it here.
     */
    private View getHeaderView(ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.quanzi_tata_quanzi_top_head, parent, false);

        View paimingBtn = view.findViewById(R.id.paimingBtn);
        paimingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = UserDataMan.getUserDataMan().getUser();
                // With no signed-in user the button opens the third-party login screen and shows a
                // toast instead of the ranking.
                if (user == null) {
                    UserForwardHelper.toThirdLoginActivity(getActivity());
                    ToastUtils.show("请先登录 ");
                } else {
                    QuanziForwardHelper.toRankByScoresActivity(getActivity());
                }
            }
        });

        View kouyuBtn = view.findViewById(R.id.kouyuBtn);
        kouyuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });


        return view;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads channel and type from the arguments set by the two-argument constructor; without
        // arguments the field defaults stay.
        if (getArguments() != null) {
            channel = getArguments().getString("channel");
            type = getArguments().getInt("type");
        }
        View view = inflater.inflate(R.layout.quanzimsg_index, container, false);
        listViewBtn = view.findViewById(R.id.noListViewBtn);
        desc = (TextView) view.findViewById(R.id.desc);
        mListView = (EListView) view.findViewById(R.id.xListView);

        // Adds the button row as a list header before the adapter is set, so it sits above the
        // first message row.
        mListView.addHeaderView(getHeaderView(mListView));

        mAdapter = new QuanziMsgAdapter(getActivity(), list);
        mListView.setAdapter(mAdapter);
        // The list's own pull-to-refresh is off because refreshing goes through the
        // SwipeRefreshLayout; load-more stays on.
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
        // Loads only while nothing is shown, so coming back keeps the current rows and offset.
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
