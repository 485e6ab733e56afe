/*
 * Lists one channel's articles inside a Fragment, filling from the local store first and from a
 * network pull when the store gives nothing. Channel and type travel in the arguments and are
 * copied into fields in onCreateView, which also builds the views, so onLoad and loadOldData need
 * that call to have run. onResume and setUserVisibleHint both start loading when the list is
 * empty. Swipe refresh pulls again, and reaching the list end reads the next stored page, with
 * from tracking the offset into the store.
 */
package com.tormevex.baike;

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
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.video.R;
import com.tormevex.video.VideoAdRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * 主列表
 */
public class BaikeIndexFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    private static int LOAD_SIZE = 20;
    private View listViewBtn;
    private TextView desc;
    private BaikeIndexAdapter mAdapter;
    private EListView mListView;
    private Long menuId;
    private String menuName;
    private boolean firstFlag = true;
    Handler handler = new Handler();
    /**
     * Defaults kept when there are no arguments, as after the no-argument constructor.
     */
    private String channel = "index";
    private int type = 1;

    private int index = 0;
    /**
     * Offset for the next store read, raised by each row count added; after two full pages of 20
     * it is 40.
     */
    private int from = 0;

    private boolean isLoad = false;
    public TitleController titleController = null;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Shared by reference with the adapter, which draws exactly what this list holds.
     */
    private List<BaikeActicle> items = new ArrayList<BaikeActicle>();

    public BaikeIndexFragment() {
    }

    /**
     * The channel and type given here choose which articles are read from the store and pulled
     * from the network. They are kept in the arguments, so the system can rebuild the fragment.
     */
    public BaikeIndexFragment(String chanel, int type) {
        Bundle args = new Bundle();
        args.putString("channel", chanel);
        args.putInt("type", type);
        setArguments(args);
    }

    /**
     * Reads the next page of this channel's stored articles after from and appends it; an empty
     * page turns off load-more, so paging stops once the store has nothing further.
     */
    private void loadOldData() {
        List<BaikeActicle> las = BaikeHSQLDataMan.getDbDataManager()
                .listActicle(channel, from, LOAD_SIZE);
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            from = from + las.size();
        }

        if (las.size() < 1) {
            mListView.setPullLoadEnable(false);
        }
    }

    /**
     * Pulls articles for type and channel from the network; the spinner is switched on here and
     * switched off in both callbacks.
     */
    private void onLoad() {
        isLoad = true;
        mSwipeLayout.setRefreshing(true);

        BaikeDataMan.getBaikeDataMan().pullData(type, channel,
                new HttpModuleHandleListener() {
                    public void onFail(Object input, String msg) {
                        // Only the message changes on failure; the rows shown are left as they
                        // were.
                        desc.setText("当前列表没有内容");
                        mSwipeLayout.setRefreshing(false);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Object input, Object datas) {
                        List<BaikeActicle> las = (List<BaikeActicle>) datas;

                        if (las != null) {
                            // addAllAtHead clears the list before inserting, so the pulled
                            // articles replace the rows shown.
                            refreshPullDataAtHead(las);
                            from = from + las.size();

                            // Saving under channel lets later loadOldData calls read these
                            // articles back from the store.
                            BaikeHSQLDataMan.getDbDataManager().saveActicles(
                                    las, channel);
                        }

                        // Runs after refreshPullDataAtHead, which may have shown the button, so
                        // the button ends hidden after every completed pull.
                        listViewBtn.setVisibility(View.GONE);
                        mSwipeLayout.setRefreshing(false);

                    }
                });
    }

    /**
     * Empties the shared list itself, which is what the adapter counts and draws.
     */
    public void clearData() {
        items.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullDataAtHead(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAllAtHead(las);
        }
    }

    /**
     * Appends a page read from the store after the rows shown (BaikeIndexAdapter.addAll would
     * replace them).
     */
    public void refreshPullData(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            items.addAll(las);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read here rather than in the constructor, so a fragment the system rebuilds from its
        // arguments gets the same channel and type.
        if (getArguments() != null) {
            channel = getArguments().getString("channel");
            type = getArguments().getInt("type");
        }

        View view = inflater
                .inflate(R.layout.baike_index, container, false);
        listViewBtn = view.findViewById(R.id.noListViewBtn);
        desc = (TextView) view.findViewById(R.id.desc);
        mListView = (EListView) view.findViewById(R.id.xListView);
        // getActivity() supplies the context that the adapter's click handler casts to Activity.
        mAdapter = new BaikeIndexAdapter(BaikeIndexFragment.this.getActivity(), items);
        VideoAdRenderer videoAdRender = new VideoAdRenderer(new ViewBinder.Builder(R.layout.baike_row_video)
                .videoId(R.id.mediaView)
                .mainImageId(R.id.mainimage)
                .timeId(R.id.textView_video_time)
                .build());
        mAdapter.setVideoAdRender(videoAdRender);

        mListView.setAdapter(mAdapter);

        // Pull-down on the list is off because the surrounding SwipeRefreshLayout handles refresh.
        mListView.setPullRefreshEnable(false);

        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        if (menuName != null)
            titleText.setText(menuName);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        return view;
    }

    public void onResume() {
        super.onResume();

        // Loads only when nothing is shown, so returning keeps the rows and offset; the network is
        // tried only if the store gave nothing.
        if (items.size() < 1) {
            loadOldData();
            if (items.size() < 1)
                onLoad();
        }
    }

    /**
     * This can run before onCreateView, and the mListView check keeps onLoad from touching views
     * not yet found. Unlike onResume, it goes straight to the network without reading the store.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (mListView != null && items.size() < 1) {
                onLoad();
            }
        }
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onLoadMore() {
        loadOldData();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }
}
