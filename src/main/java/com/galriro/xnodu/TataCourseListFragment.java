/*
 * Shows the course categories for the user's current exam level in a ListView, with native ads
 * mixed into the rows. TataCourseListAdapter renders the courses over this fragment's items list,
 * and TataAdAdapter wraps it to insert ads at fixed positions taken from AdMgr. The list view uses
 * the wrapper, so clicks are mapped back to course indexes. loadQueryMore maps the level code to a
 * query, fetches the categories and replaces items in place. It runs when the view is created,
 * whenever the fragment becomes visible after that, and on load-more. Ads are requested once, on
 * the first onResume, and impressions and clicks are reported to MonitorDataMan and StatGraph.
 */
package com.galriro.xnodu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TataCourseListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    private TataCourseListAdapter mAdapter;
    private ListView mListView;
    private TataAdAdapter mAdAdapter;

    private boolean isFirst = true;
    /**
     * Shared with mAdapter: loadQueryMore clears and refills this same list rather than replacing
     * it, so the adapter keeps seeing the current data.
     */
    private List<TataActicle> items = new ArrayList<>();
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tingshu_book_query_category_list_fragment, container, false);
        mListView = ((ListView) view.findViewById(R.id.xListView));

        mAdapter = new TataCourseListAdapter(getActivity(), items);

        ttNativeAdPositioning = getClientPosition();
        // The ad adapter wraps the course adapter, and it is the wrapper that is attached to
        // mListView at the end of setup.
        mAdAdapter = new TataAdAdapter(getActivity(), mAdapter, ttNativeAdPositioning);
        // Ad rows use their own layout, whose image, title and text ids are mapped to the ad
        // fields.
        TataNativeAdRenderer adRenderer = new TataNativeAdRenderer(new ViewBinder.Builder(R.layout.tingshu_tata_menu_query_row_ad)
                .mainImageId(R.id.mainimage).titleId(R.id.title).textId(R.id.subtitle).build());
        mAdAdapter.registerAdRenderer(adRenderer);
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
                String id = nativeResponse.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-booklist-impress");
                StatGraph.doPageStat(getActivity(), UserConfig.product + "-qtatamenu-impress",
                        id, new HashMap<String, String>());
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                String id = nativeResponse.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-booklist-click");
                StatGraph.doPageStat(getActivity(), UserConfig.product + "-qtatamenu-click",
                        id, new HashMap<String, String>());
            }
        });
        mListView.setAdapter(mAdAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked position counts ad rows too, so it is converted back to an index in
                // mAdapter before the course is read.
                TataActicle news = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));

                // Only items flagged isTataMenu open the course detail screen. Any exception from
                // the cast or the navigation is swallowed, so the tap just does nothing.
                if (news != null && news.isTataMenu()) {
                    try {
                        String target = (String) news.getTarget();
                        CourseDetailActivity.toCourseDetailActivity(getActivity(), news);
                    } catch (Exception e) {

                    }
                }
            }
        });

        // First load, made while the view is being created. setUserVisibleHint cannot load yet
        // because mListView is still null at that point.
        loadQueryMore();

        return view;
    }

    // 广告插入的固定位置
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> poses = AdMgr.getAdMgr().getRadioListPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if (poses.size() > 0) {
            for (Integer pos : poses) {
                builder.addFixedPosition(pos);
            }
        }
        return builder.build();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The mListView check skips loading when the hint arrives before onCreateView, which loads
        // on its own.
        if (isVisibleToUser) {
            if (mListView != null) {
                loadQueryMore();
            }
        }
    }

    @Override
    public void onLoadMore() { // 加载更多
        loadQueryMore();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are requested once per fragment instance, on the first resume.
        if (isFirst) {
            isFirst = false;
            mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
        }
    }


    /**
     * Converts the stored level to the query code, ignoring case: "CET4" becomes "siji", "cet6"
     * becomes "liuji" and "gaokao" becomes "gaozhong". Any other value, including null, is passed
     * through unchanged. Failures are ignored, leaving the current rows in place.
     */
    public void loadQueryMore() {
        String query = CetDataMan.getDataMan().getCetLevel();
        if("cet4".equalsIgnoreCase(query)){
            query = "siji";
        }

        if("cet6".equalsIgnoreCase(query)){
            query = "liuji";
        }

        if("gaokao".equalsIgnoreCase(query)){
            query = "gaozhong";
        }

        LazyListenDataMan.getDataMan().listLazyListenCategoryByCode(query, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                final List<TataActicle> newses = (List<TataActicle>) datas;
                // A null or empty result keeps the old rows. A non-empty result replaces them all.
                if (newses != null && newses.size() != 0) {
                    items.clear();
                    items.addAll(newses);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Empties the shared items list through the adapter and then redraws, because the adapter's
     * clear does not notify.
     */
    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }
}
