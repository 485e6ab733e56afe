/*
 * Shows a swipe-to-refresh list of daily reading articles, with native ad rows mixed in at
 * configured positions. onCreateView wraps the article adapter in a TataAdAdapter, so the ListView
 * sees both articles and ads, and clicked rows are mapped back to article positions. Content
 * reaches refreshPullData first from the local cache and then from the network in onLoad, and each
 * step also stops the refresh spinner. onResume and setUserVisibleHint both start a load when the
 * article list is empty, and they share the isFirst flag for a one-time ad request. onLoad must
 * not run before onCreateView, since it uses the adapters and views created there.
 */
package com.tormevex.read;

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

import com.galriro.xnodu.TTRender;
import com.tormevex.base.AdMgr;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    View setHeadBtn;
    private boolean firstFlag = true;
    private boolean isLoad = false;
    private String lastDigest = "";
    private SwipeRefreshLayout mSwipeLayout;
    private Long menuId;
    private String menuName;
    Handler handler = new Handler();

    private ListView mListView;
    private TextView desc;

    /**
     * mAdapter holds the articles, while mAdAdapter wraps it and is what the ListView displays, so
     * list positions must be translated through mAdAdapter before mAdapter is indexed.
     */
    private ReadIndexAdapter mAdapter;
    private TataAdAdapter mAdAdapter;
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    private View getHeaderView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.read_index_head, parent, false);
        return headerView;
    }

    /**
     * Shows cached articles stored under the empty key, the same key that onLoad requests from the
     * network; an empty or missing cache leaves the list untouched.
     */
    private void loadOldData(){
        List<ReadActicle> las = ReadDataMan.getReadDataMan().loadDailyCache("");
        if( las != null && las.size()>0){
           refreshPullData(las);
        }
    }

    /**
     * Requests the article list from the network. Both callbacks stop the swipe spinner, and the
     * failure path also puts a no-content message in the desc text view. Ads are requested on
     * every call, including each pull-to-refresh.
     */
    private void onLoad(){
        isLoad = true;

        ReadDataMan.getReadDataMan().listDailyActicle("", new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<ReadActicle> las = (List<ReadActicle>)datas;
                refreshPullData(las);

                mSwipeLayout.setRefreshing(false);
            }
        });

        mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
    }

    public void clearData(){
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored, so an empty result never wipes what is shown; otherwise the
     * spinner is stopped and the articles are handed to the adapter.
     */
    public void refreshPullData(List<ReadActicle> las){
        if(las==null || las.size()<1)
            return;

        mSwipeLayout.setRefreshing(false);
        mAdapter.addAll(las);
    }

    /**
     * The list given to ReadIndexAdapter; onResume and setUserVisibleHint read its size to decide
     * whether a load is needed.
     */
    private List<ReadActicle> items=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.read_index, container, false);
        desc         = (TextView)view.findViewById(R.id.desc);
        mListView = (ListView)view.findViewById(R.id.xListView);
        mAdapter = new ReadIndexAdapter(getActivity(), items);
        // Ad slot positions are fixed when the wrapper is built, taken from AdMgr's configured
        // list.
        ttNativeAdPositioning = getClientPosition();
        mAdAdapter = new TataAdAdapter(getActivity(), mAdapter, ttNativeAdPositioning);
        // Ad rows use their own layout, and the binder tells the renderer which views receive the
        // ad title and text.
        TTRender adRenderer = new TTRender(
                new ViewBinder.Builder(R.layout.read_index_ad_row)
                        .titleId(R.id.title)
                        .textId(R.id.subtitle)
                        .build());
        mAdAdapter.registerAdRenderer(adRenderer);
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {

            @Override
            public void onNativeImpression(View adView, NativeResponse response) {
                // Concatenation with an empty string turns the creative id into text for both the
                // monitor transfer and the page statistic.
                String creativeId = ""+response.getCreativeId();
                MonitorDataMan.getDataMan().transfer(creativeId, "radio-index-impress");
                StatGraph.doPageStat(getActivity(), UserConfig.product+"-readindexf-impress", creativeId, new HashMap<String, String>());
            }

            @Override
            public void onNativeClick(View adView, NativeResponse response) {
                String creativeId = ""+response.getCreativeId();
                MonitorDataMan.getDataMan().transfer(creativeId, "radio-index-click");
                StatGraph.doPageStat(getActivity(), UserConfig.product + "-readindexf-click", creativeId, new HashMap<String, String>());
            }
        });

        mListView.setAdapter(mAdAdapter);
        TextView titleText = (TextView)view.findViewById(R.id.titleText);
        if( menuName != null ){
            titleText.setText(menuName);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position counts ad rows too, so it is mapped to the article's index in
                // mAdapter before lookup; a null item is ignored.
                ReadActicle news = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
                if( news != null ){
                    ReadBrowserActivity.open(news, getActivity());
                }
            }
        });

        //头部关闭时隐藏标题栏
        View titleBar = view.findViewById(R.id.titleBar);
        if( !ReadConfig.isIndexHeadExist ){
            titleBar.setVisibility(View.GONE);
        }

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return view;
    }

    /**
     * Builds the positioning with one fixed ad slot for each entry in AdMgr's list; an empty list
     * yields positioning with no fixed slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition(){
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        List<Integer> poses = AdMgr.getAdMgr().getShuangyuIndexPos();
        if(poses.size() >0){
            for (Integer pos : poses) {
                builder.addFixedPosition(pos);
            }
        }

        return builder.build();
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("indexfragment");

            //先加载缓存的内容
            if( items.size()<1 ) {
                loadOldData();
            }

            //缓存为空时再从网络加载
            if(items.size()<1) {
                onLoad();
            }

        // isFirst is shared with setUserVisibleHint, so whichever of the two runs first with the
        // view in place makes this one-time ad request.
        if( isFirst ){
            isFirst = false;
            mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
        }
    }

    /**
     * 视图在onCreateView之后才存在，之前调用时不加载
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser){
            // mListView is set only in onCreateView, so this null check skips loading when the
            // hint arrives before the view and adapters exist.
            if( mListView!=null) {
                    if( items.size()<1) {
                        onLoad();
                    }

                    if (isFirst) {
                        isFirst = false;
                        mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
                    }
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    /**
     * Pull-to-refresh reloads from the network; the spinner stops in onLoad's callbacks or in
     * refreshPullData.
     */
    @Override
    public void onRefresh() {
        onLoad();
    }

    /**
     * Cleared by the first of onResume or setUserVisibleHint that requests ads.
     */
    private boolean isFirst = true;
}
