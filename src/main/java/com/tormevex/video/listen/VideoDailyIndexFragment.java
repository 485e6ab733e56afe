/*
 * Shows a pull-to-refresh list of video articles grouped under category header rows, with native
 * ads placed at fixed positions. On the first resume after the view is built, it loads cached
 * menus through ThreadHelper and starts a network load through VideoDataMan; the swipe gesture
 * repeats the network load. Both paths flatten each menu into a header row followed by its
 * articles and append the rows to VideoDailyIndexAdapter, which TataAdAdapter wraps to mix in ads.
 * A tap maps the wrapped position back to a row and either opens that category or passes the
 * article to openTarget.
 */
package com.tormevex.video.listen;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.base.AdMgr;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.data.TataActicleMenu;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;
import com.tormevex.video.R;
import com.tormevex.video.VideoDataMan;
import com.tormevex.video.VideoForwardHelper;
import com.tormevex.video.index.TTRender2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoDailyIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {



    private Long menuId;
    private String menuName;
    private VideoDailyIndexAdapter mAdapter;
    private TextView desc;
    private View listViewBtn;
    private ListView mListView;
    private TataAdAdapter mAdAdapter;
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;
    private SwipeRefreshLayout mSwipeLayout;
    View setHeadBtn;



    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Resetting the flag makes the next onResume after the view is rebuilt load again;
        // onCreateView creates a new, empty adapter by then, so nothing would be shown otherwise.
        firstFlag = true;
    }

    private void onLoad() {
        // The same AdMgr position list feeds getClientPosition; when it is empty no ads are
        // requested, which matches a positioning with no fixed slots.
        List<Integer> tataIndexs = AdMgr.getAdMgr().getRadioListPos();
        if (tataIndexs.size() > 0) {
            mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
        }
        // The spinner is turned on here, and both callbacks turn it off, so a failed load does not
        // leave it spinning.
        mSwipeLayout.setRefreshing(true);
        VideoDataMan.getDataMan().listJingxuanIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // Only the status text changes on failure; rows already appended, for example from
                // the cache, stay in the list.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<TataActicleMenu> las = (List<TataActicleMenu>) datas;
                // Network rows are appended after whatever the adapter already holds, including
                // cached rows; clearData is the only method here that empties the adapter.
                refreshPullMenuData(las);
                // refreshPullActicleData may have just made this view visible; after a successful
                // load it always ends hidden.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Flattens the menus in order. For example, two menus with 3 and 2 articles give 7 rows: H1,
     * a, b, c, H2, d, e. Null or empty input returns without touching the adapter.
     */
    private void refreshPullMenuData(List<TataActicleMenu> las) {
        if (las == null || las.size() < 1)
            return;
        List<TataActicle> newsTas = new ArrayList<>();
        for (int i = 0; i < las.size(); i++) {
            TataActicleMenu ta = las.get(i);
            // header row for the menu; id -1 marks it as a category entry
            TataActicle tae = new TataActicle();
            tae.setTitle(ta.getLabel());
            tae.setType(ta.getCode());
            tae.setId(-1l);
            newsTas.add(tae);
            newsTas.addAll(ta.getActicles());
        }
        refreshPullActicleData(newsTas);
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void refreshPullActicleData(List<TataActicle> las) {
        // A list must have at least two rows to be added. One menu with no articles gives a single
        // header row, so nothing is shown for it.
        if (las!=null&&las.size() > 1) {
            listViewBtn.setVisibility(View.VISIBLE);

            mAdapter.addAll(las);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_jingxuan_list_fragment, container, false);
        listViewBtn = view.findViewById(R.id.noListViewBtn);
        desc = (TextView) view.findViewById(R.id.desc);
        mListView = (ListView) view.findViewById(R.id.xListView);
        // Starts empty; rows arrive only through refreshPullActicleData.
        mAdapter = new VideoDailyIndexAdapter(getActivity(),new ArrayList<TataActicle>());
        ttNativeAdPositioning = getClientPosition();
        // The ListView is given this wrapper rather than mAdapter, so the positions it reports
        // include ad rows.
        mAdAdapter = new TataAdAdapter(getActivity(), mAdapter, ttNativeAdPositioning);
        TTRender2 adRenderer = new TTRender2(
                new ViewBinder.Builder(R.layout.video_tata_big_xiaoxue_ad_row)
                        .titleId(R.id.title)
                        .textId(R.id.subtitle)
                        .build());
        mAdAdapter.registerAdRenderer(adRenderer);
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View adView, NativeResponse nativeResponse) {
                // The creative id is concatenated into a string and reported under the same key to
                // MonitorDataMan and StatGraph; clicks below use the "-click" suffix instead.
                String id = "" + nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-dingyue-impress");
                StatGraph.doPageStat(getActivity(), UserConfig.product + "-dingyue-impress", id, new HashMap<String, String>());
            }

            @Override
            public void onNativeClick(View adView, NativeResponse nativeResponse) {
                String id = "" + nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-dingyue-click");
                StatGraph.doPageStat(getActivity(), UserConfig.product + "-dingyue-click", id, new HashMap<String, String>());
            }
        });
        mListView.setAdapter(mAdAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Converts the list position, which counts ad rows, back to the index in mAdapter
                // before the lookup.
                TataActicle news = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
                if (news != null) {
                    // Header rows built in refreshPullMenuData carry the menu code as type and the
                    // menu label as title, and both are passed to the category screen.
                    if (news.getId() == -1l) {
                        VideoForwardHelper.toCategoryActicleActivity(getActivity(), news.getType(), news.getTitle());
                    } else {
                        openTarget(news);
                    }
                }
            }
        });
        View titleBar = view.findViewById(R.id.titleBar);
        // Registering a listener makes the bar clickable, so taps on it are taken here and do
        // nothing.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return view;
    }

    /**
     * Each position from AdMgr becomes a fixed ad slot; an empty list builds a positioning with no
     * slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> poses = AdMgr.getAdMgr().getRadioListPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if (poses.size() > 0) {
            for (Integer pos : poses)
                builder.addFixedPosition(pos);
        }
        return builder.build();
    }

    private void openTarget(TataActicle news) {
        if (news == null)
            return;
        // Only articles with isBike open a detail screen; other taps do nothing, and any exception
        // from open is swallowed.
        if (news.isBike()) {
            try {
                BaikeDetailActivity.open(news.getId(), getActivity());
            } catch (Exception ex) {
            }
        }
    }


    /**
     * True until the first load after each view creation; onResume clears it and onDestroyView
     * sets it again.
     */
    private boolean firstFlag = true;
    /**
     * Passed to ThreadHelper so that the cached result is delivered through this handler.
     */
    Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        // Loads only on the first resume after the view is created. Later resumes keep the current
        // rows, and refreshing is left to the swipe gesture.
        if (firstFlag) {
            firstFlag = false;
            refreshOldData();
            onLoad();
        }
    }

    private void refreshOldData() {
        ThreadHelper.run(new ThreadHelper.ThreadListener() {
            @Override
            public Object getInput() {
                // Reads the cached menu list; onResult receives this return value as its input.
                return VideoDataMan.getDataMan().loadNewDailyCache();
            }

            @Override
            public void onResult(Object input) {
                List<TataActicleMenu> las = (List<TataActicleMenu>) input;
                // An empty or null cache adds nothing and leaves the network load to fill the
                // list.
                if (las != null && las.size() > 0)
                    refreshPullMenuData(las);
            }
        }, handler);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // A pull repeats the network load, including the ad request, without clearing the rows
        // already shown.
        onLoad();
    }
}
