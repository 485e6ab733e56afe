/*
 * Shows a list of articles under a header row of topic categories, getting both through
 * TopicDataMan. On the first resume it fills the list and header from cache, then asks the server
 * for page 0 of articles and for the categories, whose results replace what the cache showed. A
 * swipe refresh restarts at page 0 and clears the list, while load-more asks for the current page
 * and appends. Both paths share the page counter, and onCreateView must run before any load
 * because the loads use the views it finds.
 */
package com.tormevex.quanzi;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.BaikeActiclesList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TopicTopFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    /**
     * Guards onResume so the cache load and the first server requests run once per fragment
     * instance, not on every return to the screen.
     */
    private boolean firstFlag = true;

    Handler handler = new Handler();
    private TopicLastestAdapter mAdapter;

    private SwipeRefreshLayout mSwipeLayout;

    private EListView mListView;

    private LinearLayout topicContainer;

    /**
     * Removes any earlier rows, then inflates one row per category, so a server result replaces
     * the cached rows rather than adding to them. A null list leaves the container empty. If any
     * step throws, the exception is dropped and the rows added so far stay.
     */
    private void initHeaderView(LinearLayout bookContainer, List<TopicCategory> categorys) {
        bookContainer.removeAllViews();

        if (categorys != null) {
            try {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

                for (int i = 0; i < categorys.size(); i++) {
                    final TopicCategory tc = categorys.get(i);

                    View itemView = layoutInflater.inflate(R.layout.quanzi_tata_topic_head_row, bookContainer, false);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                    // Margins are in pixels: 3 on each side, so neighbouring rows sit 6 pixels
                    // apart.
                    layoutParams.setMargins(3, 0, 3, 0);
                    itemView.setLayoutParams(layoutParams);
                    bookContainer.addView(itemView);

                    ImageView mainImage = (ImageView) itemView.findViewById(R.id.iconimage);
                    if (!TextUtils.isEmpty(tc.getImgUrl())) {
                        // The image is bound as a circle sized 60 dp, converted to pixels, e.g.
                        // 120 px at density 2.0. A category with no image URL keeps the layout's
                        // default.
                        ImageManager.bindCircleImage(mainImage, tc.getImgUrl(), DensityUtil.dip2px(getActivity(), 60));
                    }

                    TextView titleText = (TextView) itemView.findViewById(R.id.title);
                    if (!TextUtils.isEmpty(tc.getTitle())) {
                        titleText.setText(tc.getTitle());
                    }

                    if (itemView != null)
                        QuanziUtils.bindToQuanziIndex(itemView, getActivity(), String.valueOf(tc.getId()));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // tc is final, so each listener keeps its own row's category and opens
                            // the category screen with that code and title.
                            QuanziForwardHelper.toTopicByCategoryActivity(getActivity(), tc.getCode(), tc.getTitle());
                        }
                    });


                }
            } catch (Exception e) {
            }
        }
    }

    private int type = 1;
    private int index = 0;
    /**
     * Adds up the article counts of each non-empty page received, from both refresh and load-more.
     */
    private int from = 0;
    private static int LOAD_SIZE = 20;

    /**
     * Requests the current page and appends its articles. After a successful refresh page is 1, so
     * the first load-more asks for page 1 and leaves page at 2. page advances even when the result
     * is empty. On failure page is unchanged and only the spinner and load-more footer stop.
     */
    private void onLoad() {
        mSwipeLayout.setRefreshing(true);
        TopicDataMan.getDataMan().queryTopicActicle(page, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
                mListView.stopLoadMore();
            }

            @Override
            public void onComplete(Object input, Object datas) {
                BaikeActiclesList balt = (BaikeActiclesList) datas;
                // An empty result turns off pull-load until a refresh that returns articles
                // enables it again.
                List<BaikeActicle> las = balt.getDatas();
                if (las != null && las.size() > 0) {
                    refreshPullDataAtHead(las);
                    from += las.size();

                    mListView.stopLoadMore();
                } else {
                    mListView.setPullLoadEnable(false);
                    ToastUtils.show("暂无新内容");
                    mListView.stopLoadMore();
                }

                page++;
                mSwipeLayout.setRefreshing(false);

            }
        });
    }

    /**
     * Hands a non-empty list to the adapter's addAllAtTail; a null or empty list changes nothing.
     * Server pages and the cached list both come through here.
     */
    public void refreshPullDataAtHead(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1) {
            mAdapter.addAllAtTail(las);
        }
    }

    public void refreshPullData(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1) {
            mAdapter.addAll(las);
        }
    }

    /**
     * Keeps the header's category container in topicContainer, which initHeaderView fills later,
     * so loadCache and loadTopicFromServer depend on this having run.
     */
    private View getHeaderView(final ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.quanzi_tata_topic_head, parent, false);

        HorizontalScrollView hsv = (HorizontalScrollView) headerView.findViewById(R.id.horizon_listview);
        hsv.setHorizontalScrollBarEnabled(false);


        View moreTopicBtn = headerView.findViewById(R.id.moreTopicBtn);
        moreTopicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuanziForwardHelper.toTopicCategoryActivity(getActivity());
            }
        });

        topicContainer = (LinearLayout) headerView.findViewById(R.id.topicContainer);

        return headerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quanzi_topic_acticle_index, container, false);

        mListView = (EListView) view.findViewById(R.id.topicList);

        mAdapter = new TopicLastestAdapter(getActivity(), items);
        View headerView = getHeaderView(mListView);
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);

        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Subtracts 2 from the list position to get the adapter index, so position 2 maps
                // to the first article; a null item opens nothing.
                BaikeActicle news = mAdapter.getItem(position - 2);
                if (news != null) {
                    BaikeDetailActivity.open(news.getId(), getActivity());
                }
            }
        });


        // Refresh comes only from the SwipeRefreshLayout set up below; the list's own pull-refresh
        // is off, and pull-load stays on so the list can call onLoadMore.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);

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
        // Cached articles and categories show at once, then the server requests replace them. The
        // analytics page start above pairs with the page end in onPause.
        if (firstFlag) {
            firstFlag = false;
            loadCache();

            refreshLoad();
            loadTopicFromServer();
        }
    }

    private void loadCache() {
        // Reads the article list saved under the key refreshLoad writes; each part is skipped when
        // the cache returns null.
        List<BaikeActicle> bas = TopicDataMan.getDataMan().loadBaikeCacheBy("lastest");
        if (bas != null)
            refreshPullDataAtHead(bas);

        List<TopicCategory> menus = TopicDataMan.getDataMan().loadTopicCategorys();
        if (menus != null)
            initHeaderView(topicContainer, menus);
    }

    /**
     * On success initHeaderView replaces the header rows; on failure the cached rows stay.
     */
    public void loadTopicFromServer() {
        TopicDataMan.getDataMan().listTopicCategory(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<TopicCategory> menus = (List<TopicCategory>) datas;
                if (menus != null)
                    initHeaderView(topicContainer, menus);
            }
        });
    }

    /**
     * Reloads from page 0. On success the list is cleared and refilled, pull-load is turned back
     * on, the result is saved (even when null or empty) as the cache loadCache reads, and page
     * becomes 1. On failure the items and page 0 stay.
     */
    private void refreshLoad() {
        page=0;
        mSwipeLayout.setRefreshing(true);
        TopicDataMan.getDataMan().queryTopicActicle(page, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
                mListView.stopLoadMore();
            }

            @Override
            public void onComplete(Object input, Object datas) {
                BaikeActiclesList balt = (BaikeActiclesList) datas;
                List<BaikeActicle> las = balt.getDatas();

                // The list is emptied only once the response arrives, so old articles stay visible
                // while the request runs.
                items.clear();
                mAdapter.notifyDataSetChanged();
                if (las != null && las.size() > 0) {
                    refreshPullDataAtHead(las);
                    from += las.size();

                    mListView.setPullLoadEnable(true);
                    mListView.stopLoadMore();
                } else {
                    mListView.setPullLoadEnable(false);
                    ToastUtils.show("暂无新内容");
                    mListView.stopLoadMore();
                }

                TopicDataMan.getDataMan().saveBaikeCache("lastest", las);
                page++;
                mSwipeLayout.setRefreshing(false);

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment"); //统计页面
    }

    /**
     * Next page to request; refreshLoad sets it to 0 and each completed request adds 1.
     */
    int page = 0;

    /**
     * Passed to the adapter at creation; refreshLoad clears it before adding a new first page.
     */
    private List<BaikeActicle> items = new ArrayList<>();

    @Override
    public void onLoadMore() {
        onLoad();
    }

    @Override
    public void onRefresh() {
        refreshLoad();
    }
}
