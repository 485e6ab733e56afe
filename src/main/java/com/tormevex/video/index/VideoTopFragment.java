/*
 * Fragment form of the grouped subscription list, with the same pull-to-refresh,
 * cache-then-network load and header grouping as VideoTopActivity. Loading starts on the first
 * onResume. It also starts in setUserVisibleHint when the fragment becomes visible while its list
 * is empty. onLoad only sends a request while the fragment is visible and the network is up.
 * Unlike the activity, it never assigns VideoTopAdapter.isShowFavor, so it gets whatever value the
 * shared static flag holds.
 */
package com.tormevex.video.index;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.video.R;
import com.tormevex.video.VideoDataMan;

import java.util.ArrayList;
import java.util.List;

public class VideoTopFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private VideoTopAdapter<VideoSubscription> mAdapter;
    private ArrayList<VideoSubscription> items = new ArrayList<VideoSubscription>();
    private ListView listView;
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_top_fragment, container,
                false);

        View sepView = view.findViewById(R.id.separator);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sepView.setVisibility(View.GONE);
        } else {
            sepView.setVisibility(View.VISIBLE);
        }
        sepView.setVisibility(View.VISIBLE);

        listView = (ListView) view.findViewById(R.id.topicList);
        setOverScrollMode();

        // isShowFavor is not set here, so whether the follow button shows depends on the static
        // value last assigned anywhere.
        mAdapter = new VideoTopAdapter<VideoSubscription>(getActivity(), items);
        listView.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private boolean isFirst = true;

    @Override
    public void onResume() {
        super.onResume();
        // Runs the cached-then-network load only on the first resume of this instance.
        if (isFirst) {
            isFirst = false;
            this.loadOld();
            onLoad();
        }
    }

    private void loadOld() {
        List<VideoSubscription> tas = VideoDataMan.getDataMan().loadVideoSubscriptions();
        if (tas != null) {
            refreshPullMenuData(tas);
            mSwipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onCreateView, while listView and the adapter are still null,
        // which is why listView is checked. Reloading only an empty list keeps repeated visibility
        // changes from sending a request each time.
        super.setUserVisibleHint(isVisibleToUser);
        //是否对用户可见
        if (isVisibleToUser) {
            //加载数据等操作
            if (listView != null) {
                if (items.size() < 1) {
                    this.loadOld();
                    onLoad();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    public void toTop() {
        if (listView != null) {
            listView.setSelection(0);
            onLoad();
        }
    }

    private void onLoad() {
        // Requests that arrive while the fragment is hidden or offline only clear the spinner.
        if (AndroidUtils.isNetworkConnected(getActivity()) && getUserVisibleHint()) {
            VideoDataMan.getDataMan().listVideoSubscriptions(new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    List<VideoSubscription> las = (List<VideoSubscription>) datas;
                    refreshPullMenuData(las);
                    mSwipeLayout.setRefreshing(false);
                }
            });
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Groups the list the same way as the activity. A header row with id -1 is added for each run
     * of equal categories, with case ignored. Null or empty input leaves the current rows.
     */
    private void refreshPullMenuData(List<VideoSubscription> las) {
        if (las == null || las.size() < 1) {
            return;
        }
        String category = "";
        List<VideoSubscription> vses = new ArrayList<VideoSubscription>();
        for (int i = 0; i < las.size(); i++) {
            VideoSubscription vs = las.get(i);
            String ct = vs.getCategory();
            if (category != null && !category.equalsIgnoreCase(ct)) {
                VideoSubscription tempVs = new VideoSubscription();
                tempVs.setTitle(ct);
                tempVs.setId(-1);
                tempVs.setCode(vs.getCode());
                vses.add(tempVs);
                category = ct;
            }
            vses.add(vs);
        }
        refreshData(vses);
    }

    /**
     * Stops the spinner and replaces the adapter's contents; no header rows are added here.
     */
    public void refreshData(List<VideoSubscription> las) {
        if (las != null) {
            mSwipeLayout.setRefreshing(false);
            mAdapter.addActicles(las);
        }
    }
}
