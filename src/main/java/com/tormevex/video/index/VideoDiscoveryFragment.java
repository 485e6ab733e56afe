/*
 * Shows a list of recommended videos with native ads placed at fixed list positions, and reloads
 * it from the network when the list is empty and the page is shown. onCreateView builds the chain:
 * a VideoBigCardAdapter over the items field, wrapped in a TataAdAdapter whose positions come from
 * AdMgr, and set on the ListView. setUserVisibleHint, onResume, the refresh button and
 * swipe-to-refresh all call onLoad, whose callback replaces the contents of items and notifies the
 * card adapter. Each ad impression or click is reported, keyed by its creative id, to both
 * MonitorDataMan and StatGraph.
 */
package com.tormevex.video.index;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;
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
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;
import com.tormevex.video.R;
import com.tormevex.video.VideoDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoDiscoveryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private boolean firstFlag = true;
    View setHeadBtn;
    private View listViewBtn;
    private TextView desc;

    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    private void onLoad() {
        // Loads only while this is the visible, non-hidden page; otherwise it just stops the
        // spinner, so a swipe on a page that is not shown does not keep spinning.
        if (!this.getUserVisibleHint() || isHidden()){
            mSwipeLayout.setRefreshing(false);
            return ;
        }

        mSwipeLayout.setRefreshing(true);
        VideoDataMan.getDataMan().listVideoByRecomment(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // On failure the rows already shown stay, and only the description text changes to
                // a no-content message.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // The response is cast to a list of articles without a check; a null result is
                // ignored by refreshPullMenuData.
                List<BaikeActicle> las = (List) datas;
                refreshPullMenuData(las);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    private void refreshPullMenuData(List<BaikeActicle> las) {
        if (las != null) {
            refreshPullActicleData(las);
        }
    }

    // Whether the hosting activity is on top; assumed true when the check is not permitted.
    private boolean isTop()
    {
        boolean ret=true;
        try {
            // Compares the class of the top activity in the most recent running task with the
            // hosting activity's class, so loads are skipped while another activity covers this
            // one.
            String clsName = ((ActivityManager)getActivity().getSystemService(Activity.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity
                    .getClassName();
            ret=clsName.equals(getActivity().getClass().getName());
        } catch (SecurityException se)
        {

        }
        return ret;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mListView is set only in onCreateView, so this check stops a load when the hint arrives
        // before the view exists; items.size()<1 limits the automatic load to an empty list.
        if (isVisibleToUser && mListView!=null && isTop() && items.size()<1 ) {

            onLoad();
        }
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the whole list rather than appending: 0 articles show noListViewBtn and leave no
     * rows, while 5 articles hide the button and give 5 cards plus any ad rows.
     */
    private void refreshPullActicleData(List<BaikeActicle> las) {
        if (las != null) {
            if (las.size()<1)
                listViewBtn.setVisibility(View.VISIBLE);
            else
                listViewBtn.setVisibility(View.GONE);
            items.clear();
            items.addAll(las);
            mAdapter.notifyDataSetChanged();
        }
    }
    

    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;
    private VideoBigCardAdapter mAdapter;

    private TataAdAdapter mAdAdapter;

    /**
     * The load callback clears and refills this list, and setUserVisibleHint and onResume read its
     * size to decide whether to load.
     */
    public List<BaikeActicle> items=new ArrayList<BaikeActicle>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_discovery_index, container, false);
        View sep = view.findViewById(R.id.separator);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sep.setVisibility(View.GONE);
        } else{
            sep.setVisibility(View.VISIBLE);

        }
        sep.setVisibility(View.VISIBLE);
        listViewBtn=view.findViewById(R.id.noListViewBtn);
        desc=(TextView)view.findViewById(R.id.desc);

        mListView = (ListView) view.findViewById(R.id.xListView);
        mAdapter = new VideoBigCardAdapter(getActivity(), items);

        // Positions must be known before the ad adapter is built, since they are passed to its
        // constructor.
        this.ttNativeAdPositioning=getClientPosition();

        mAdAdapter=new TataAdAdapter(getActivity(),mAdapter,ttNativeAdPositioning);


        TTRender2 adRenderer = new TTRender2(
                new ViewBinder.Builder(R.layout.video_index_video_ad_row)
                        .titleId(R.id.title)
                        .build());
        mAdAdapter.registerAdRenderer( adRenderer);
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
                String idStr=""+nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(idStr,
                        UserConfig.product+"-discovery-impress");
                StatGraph.doPageStat(VideoDiscoveryFragment.this.getActivity(),
                        UserConfig.product + "-vdiscovery-impress", idStr, new HashMap());
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                String idStr=""+nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(idStr,
                        UserConfig.product+"-discovery-click");
                StatGraph.doPageStat(VideoDiscoveryFragment.this.getActivity(),
                        UserConfig.product + "-vdiscovery-click", idStr, new HashMap());
            }
        });

        mListView.setAdapter(this.mAdAdapter);
        View refreshBtn = view.findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoad();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position also counts ad rows, so it is mapped back to the card
                // adapter's index first; articles with id -1 are not opened.
                BaikeActicle news = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
                if (news != null && news.getId() != -1)
                   openTarget(news);
            }
        });
        // onLoad uses mSwipeLayout, and it is first assigned here, after the listeners that can
        // start a load are registered.
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        // Ads are requested only when AdMgr gives at least one insertion position; with none, the
        // list shows cards alone.
        List<Integer> tataIndexs = AdMgr.getAdMgr().getTataIndexPos();
        if (tataIndexs.size() > 0) {
            this.mAdAdapter.loadAds("YOUR_TATA_AD_UNIT_ID");
        }

        return view;
    }

    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        // Each configured index becomes a fixed ad slot; an empty list yields positioning with no
        // slots.
        List<Integer> poses = AdMgr.getAdMgr().getTataIndexPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        for (Integer pos : poses) {
            builder.addFixedPosition(pos);
        }
        TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning = builder.build();
        return ttNativeAdPositioning;
    }

    private void openTarget(BaikeActicle news) {
        if (news != null) {
            // Any exception from opening the detail screen is swallowed, so a failed open leaves
            // the user on this list.
            try{
                BaikeDetailActivity.open(news.getId(), getActivity());
            }catch(Exception e){

            }
        }
    }
    Handler handler=new Handler();

    @Override
    public void onResume() {
        super.onResume();
             // Reloads on resume only when nothing is shown and this activity is on top, so coming
             // back from a detail screen keeps the loaded list.
             if(items.size()<1 )
                 if(isTop())
                    onLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

}
