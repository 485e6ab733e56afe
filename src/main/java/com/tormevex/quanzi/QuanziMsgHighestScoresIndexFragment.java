/*
 * Shows the highest-scored circle messages in a list with swipe-to-refresh and keeps them up to
 * date. Each load first places messages in the list through the adapter, then requests their up
 * counts and merges the returned map into the adapter. loadOldData uses the list cached by
 * QuanziDataMan. onLoad pulls from the server and also saves the results to the database under the
 * current channel. Both load methods and the list checks use views and the items list that
 * onCreateView creates, so they can only run after it. onResume and setUserVisibleHint load only
 * while items is empty; a swipe calls onLoad, and loading more calls loadOldData.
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
import com.tormevex.base.view.EListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuanziMsgHighestScoresIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    private boolean firstFlag = true;
    private String lastDigest = "";
    private TextView desc;
    private static int LOAD_SIZE = 20;
    private List<QuanziMsg> items;
    private EListView mListView;
    private QuanziMsgAdapter mAdapter;
    private View listViewBtn;

    private boolean isLoad = false;

    Handler handler = new Handler();

    private SwipeRefreshLayout mSwipeLayout;

    private String menuName;
    private Long menuId;
    private String channel = "index-hot";
    private int type = 1;
    private int index = 0;
    private int from = 0;


    /**
     * With this constructor there are no arguments, so onCreateView keeps the field defaults:
     * channel "index-hot" and type 1.
     */
    public QuanziMsgHighestScoresIndexFragment(){
        super();
    }

    /** Channel and type are kept in the arguments, so the system can rebuild the fragment. */
    public QuanziMsgHighestScoresIndexFragment(String chanel,int type){
        Bundle args = new Bundle();
        args.putString("channel", chanel);
        args.putInt("type", type);
        setArguments(args);
    }

    /**
     * Replaces the shown rows with the cached highest-scored list, then requests up counts for
     * that same list. A null or empty cache leaves the rows untouched, but the up-count request is
     * still made with that value.
     */
    private void loadOldData() {
        List<QuanziMsg> las = QuanziDataMan.getDataMan().getHighestQuanziMsg();
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            from+=las.size();
        }

        QuanziDataMan.getDataMan().pullQuanziMsgUps(las, new HttpModuleHandleListener<Object>() {
            @Override
            public void onComplete(Object input, Object datas) {
                Map<String, Integer> upsMap = (Map<String, Integer>) datas;
                mAdapter.addCommentUps(upsMap);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object input, String msg) {

            }
        });
    }

    /**
     * Pulls fresh messages from the server. On success they replace the rows at the head, are
     * saved in the database under channel, and get their up counts requested in turn. Success and
     * failure both stop the swipe indicator.
     */
    private void onLoad() {
        isLoad = true;

        QuanziDataMan.getDataMan().pullHighestQuanziMsg(new HttpModuleHandleListener<Object>() {
            @Override
            public void onComplete(Object input, Object datas) {
                final List<QuanziMsg> las = (List<QuanziMsg>) datas;
                if (las!=null){
                    refreshPullDataAtHead(las);
                    from+=las.size();
                    QuanziHSQLDataMan.getDbDataManager().saveActicles(las,channel);

                    QuanziDataMan.getDataMan().pullQuanziMsgUps(las, new HttpModuleHandleListener<Object>() {
                        @Override
                        public void onComplete(Object input, Object datas) {
                            Map<String, Integer> upsMap = (Map<String, Integer>) datas;
                            mAdapter.addCommentUps(upsMap);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(Object input, String msg) {

                        }
                    });
                }
                // This runs after refreshPullDataAtHead, so the view ends hidden after every
                // completed pull, even one that just made it visible.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }


            @Override
            public void onFail(Object input, String msg) {
                // Any exception from stopping the indicator is swallowed, so a failed pull has no
                // further effect.
                try {
                    mSwipeLayout.setRefreshing(false);
                }catch (Exception e){

                }
            }
        });
    }

    public void clearData(){
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

    }

    /**
     * The list is cleared before the head insert, so a new batch replaces the rows instead of
     * stacking on them. A null or empty batch changes nothing. Unlike refreshPullData, this method
     * does not notify the adapter itself.
     */
    public void refreshPullDataAtHead(final List<QuanziMsg> las) {

        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            items.clear();
            mAdapter.addAllAtHead(las);
        }

    }

    /**
     * Keeps the same rule as refreshPullDataAtHead: it replaces rows only when the batch is
     * non-empty. It appends through addAll, stops the swipe indicator and notifies the adapter.
     */
    public void refreshPullData(final List<QuanziMsg> las) {

        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mSwipeLayout.setRefreshing(false);

            items.clear();
            mAdapter.addAll(las);
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These values come from the two-argument constructor and are read again each time the
        // view is rebuilt.
        if (getArguments() != null) {
            channel = getArguments().getString("channel");
            type = getArguments().getInt("type");
        }

        View view = null;

        view = inflater.inflate(R.layout.quanzimsg_index, container, false);
        listViewBtn = view.findViewById(R.id.noListViewBtn);

        desc = (TextView) view.findViewById(R.id.desc);

        mListView = (EListView) view.findViewById(R.id.xListView);
        // items is created here, so every load method and size check depends on this view already
        // existing.
        items = new ArrayList<QuanziMsg>();

        mAdapter = new QuanziMsgAdapter(getActivity(), items);

        mListView.setAdapter(mAdapter);

        // Both pull gestures of EListView are turned off. Pulling down is handled by the
        // SwipeRefreshLayout, which calls onRefresh.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        TextView titleText = (TextView) view.findViewById(R.id.titleText);

        if (menuName!=null){
            titleText.setText(menuName);
        }
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("indexfragment");

        // Data is fetched only while nothing is shown: the cache first, and the server only if the
        // cache left items empty. For example, a cache of 12 messages fills the list and onLoad is
        // skipped; an empty cache leads straight to onLoad.
        if (items.size() < 1) {
            loadOldData();

            if (items.size() < 1) {
                onLoad();
            }
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mListView is null until onCreateView runs, and items is created there too. This check
        // keeps the size test from running before the view exists.
        if (isVisibleToUser && mListView != null) {
            if (items.size() < 1) {
                onLoad();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    /**
     * 上拉
     */
    @Override
    public void onLoadMore() {

        loadOldData();
    }


    /**
     * 下拉
     */
    @Override
    public void onRefresh() {
        onLoad();
    }
}
