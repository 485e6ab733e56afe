/*
 * Shows the video index list with native ads at fixed positions, first from a daily cache and then
 * from the network. On the first onResume after a view is created, it fills the card adapter from
 * VideoDataMan's cache and calls onLoad; swipe-to-refresh calls onLoad again. Each onLoad requests
 * ads when positions are configured and fetches the list. A non-empty result is added to the card
 * adapter, while an empty or null one leaves what is shown.
 */
package com.tormevex.video.index;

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

public class VideoIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private boolean firstFlag = true;
    View setHeadBtn;
    private View listViewBtn;
    private TextView desc;

    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    Handler handler = new Handler();


    private void onLoad() {
        // Ads are requested again on every load, including each swipe refresh, whenever AdMgr has
        // at least one position.
        List<Integer> tataIndexs= AdMgr.getAdMgr().getTataIndexPos();
        if(tataIndexs.size()>0)
            this.mAdAdapter.loadAds("YOUR_TATA_AD_UNIT_ID");

        VideoDataMan.getDataMan().listEVideoIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // Failure keeps the cached or earlier rows and only changes the description text.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<BaikeActicle> las = (List) datas;
                refreshPullMenuData(las);
                // Runs after refreshPullMenuData, so noListViewBtn is hidden after every
                // successful reply, even one that added nothing.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    private void refreshPullMenuData(List<BaikeActicle> las) {
        if (las != null) {
            // Only a non-empty list reaches the adapter, so an empty reply never wipes the cached
            // rows.
            if (las.size()>=1)
                refreshPullActicleData(las);
        }
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void refreshPullActicleData(List<BaikeActicle> las) {
        if (las != null && las.size()>=1) {
            // The button shown here stays visible when the rows come from the cache, until a
            // network reply reaches onComplete and hides it.
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAll(las);
        }
    }


    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;
    private VideoBigCardAdapter mAdapter;

    private TataAdAdapter mAdAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_index, container, false);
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
        // Each created view gets a new, empty backing list; rows reach it only through addAll.
        mAdapter = new VideoBigCardAdapter(getActivity(), new ArrayList<BaikeActicle>());
        // Positions must exist before the ad adapter is built, because its constructor takes them.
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
                // Reported under the product name with index tags, to both monitoring and page
                // statistics, keyed by the creative id.
                MonitorDataMan.getDataMan().transfer(idStr,
                        UserConfig.product+"-index-impress");
                StatGraph.doPageStat(VideoIndexFragment.this.getActivity(),
                        UserConfig.product + "-videoi-impress", idStr, new HashMap());
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                String idStr=""+nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(idStr,
                        UserConfig.product+"-index-click");
                StatGraph.doPageStat(VideoIndexFragment.this.getActivity(),
                        UserConfig.product + "-videoi-click", idStr, new HashMap());
            }
        });

        mListView.setAdapter( mAdAdapter);
        View indexRightBtn = view.findViewById(R.id.indexRightBtn);
        indexRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position includes ad rows, so it is mapped back to the card adapter's
                // index before the article is looked up.
                BaikeActicle news = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
                if (news != null)
                    openTarget(news);
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);


        return view;

    }

    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> poses=AdMgr.getAdMgr().getTataIndexPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        // With no configured positions the builder gets no fixed slots, and the ad adapter shows
        // only cards.
        if(poses.size()>0){
            for(Integer pos:poses){
                builder.addFixedPosition(pos);
            }
        }
        TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning=builder.build();
        return ttNativeAdPositioning;
    }

    private void openTarget(BaikeActicle news) {
        if (news != null) {
            try{
                // Exceptions from opening the detail screen are swallowed, leaving the user on the
                // index.
                BaikeDetailActivity.open(news.getId(), getActivity());
            }catch(Exception e){

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        List<BaikeActicle> las=null;
        // firstFlag makes the cache-then-network load run once per created view, not on every
        // resume.
        if (firstFlag) {
            firstFlag = false;
            // Show the cached list first, then fetch fresh data
            las= VideoDataMan.getDataMan().loadDailyCache();
            // Cached rows are shown only when the cache holds at least one article; onLoad runs
            // either way.
            if(las!=null && las.size()>0)
            refreshPullMenuData(las);
            onLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view gets a new empty adapter in onCreateView, so re-arming the flag lets its
        // first onResume fill it again.
        firstFlag = true;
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
