/*
 * Shows the hottest circle messages in a list with swipe-to-refresh. loadOldData fills the list
 * from the cache kept by QuanziDataMan. onLoad pulls from the server, puts the results at the head
 * and saves them to the database under channel on the callback's own thread. After either load,
 * the up counts for those messages are requested and merged into the adapter. onCreateView must
 * run before any load, because it creates the views and the items list. Loading happens on resume
 * or when the fragment becomes visible, and only while the list is empty.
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

public class QuanziMsgHotestIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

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


    public QuanziMsgHotestIndexFragment(){
        super();
    }

    /**
     * Channel and type are assigned to fields, not stored as arguments, and onCreateView does not
     * read arguments. Whatever is set here is what the save in onLoad uses.
     */
    public QuanziMsgHotestIndexFragment(String chanel,int type){
        this.channel = chanel;
        this.type = type;
    }

    /**
     * Replaces the shown rows with the cached hottest list, then requests up counts for that list.
     * A null or empty cache leaves the rows as they are, but the request is still made with that
     * value.
     */
    private void loadOldData() {
        List<QuanziMsg> las = QuanziDataMan.getDataMan().getHotestQuanziMsg();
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
     * Pulls fresh hottest messages from the server. On success they replace the rows at the head,
     * are saved to the database under channel, and get their up counts requested. Success and
     * failure both stop the swipe indicator.
     */
    private void onLoad() {
        isLoad = true;

        QuanziDataMan.getDataMan().pullHotestQuanziMsg(new HttpModuleHandleListener<Object>() {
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
     * A non-empty batch replaces the rows at the head; a null or empty batch changes nothing. The
     * adapter is not notified here.
     */
    public void refreshPullDataAtHead(final List<QuanziMsg> las) {

        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            items.clear();
            mAdapter.addAllAtHead(las);
        }

    }

    /**
     * A non-empty batch replaces the rows through addAll, and this method stops the indicator and
     * notifies the adapter. A null or empty batch changes nothing.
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

        View view = null;

        view = inflater.inflate(R.layout.quanzimsg_index, container, false);
        listViewBtn = view.findViewById(R.id.noListViewBtn);

        desc = (TextView) view.findViewById(R.id.desc);

        mListView = (EListView) view.findViewById(R.id.xListView);
        // items is created here, so the load methods and the size checks in onResume and
        // setUserVisibleHint depend on this view existing.
        items = new ArrayList<QuanziMsg>();

        mAdapter = new QuanziMsgAdapter(getActivity(), items);

        mListView.setAdapter(mAdapter);

        // Both EListView pull gestures are off. Refreshing comes from the SwipeRefreshLayout,
        // which calls onRefresh.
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

        // The cache is tried first, and the server is asked only if items is still empty
        // afterwards. For example, 8 cached messages fill the list and skip onLoad, while an empty
        // cache leads to onLoad.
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
        // mListView and items are both set in onCreateView. The null check keeps the size test
        // from running when visibility changes before the view exists.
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
