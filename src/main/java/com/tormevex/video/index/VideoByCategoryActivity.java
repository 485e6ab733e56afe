/*
 * Shows a paged list of videos filtered by a category code, with a pull-down grid of category
 * menus that switches the filter. onCreate sets up the list and requests the first page for the
 * default "all" code. The first onResume fills the grid from locally stored menus, then asks the
 * server and re-reads the local menus when that call succeeds. Picking a menu sets query and
 * showQuery, marks that entry selected and calls reload, which empties the list, bumps
 * requestSerial and restarts paging at page 0. Each page request keeps the serial it was sent
 * with, so answers to requests made before a reload are dropped.
 */
package com.tormevex.video.index;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.BaikeActiclesList;
import com.tormevex.video.NavigationMenu;
import com.tormevex.video.R;
import com.tormevex.video.VideoDataMan;

import java.util.ArrayList;
import java.util.List;

public class VideoByCategoryActivity extends ETActivity implements
        SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    private EListView mListView;
    private VideoListAdapter mAdapter;
    /**
     * Zero-based page index sent with the next query; it advances by one after every successful
     * response, including an empty one.
     */
    private int page = 0;
    /**
     * Makes the menu loading in onResume run only on the first resume of this instance.
     */
    private boolean isFirst = true;
    private boolean isLoading = false;
    /**
     * Generation counter for page requests: reload increments it, and any callback holding an
     * older value returns without touching the list, page or isLoading.
     */
    private int requestSerial = 0;
    /**
     * Category code sent to the server; "all" is also the code of the synthetic first menu entry,
     * so that entry starts out selected.
     */
    String query = "all";
    String showQuery = "全部";

    TextView bannerTitle;

    private TypeNavigationAdapter<NavigationMenu> navigationAdapter;
    private GridView navigationGridView;
    private View navigationDialog;
    /**
     * Backing list shared with navigationAdapter; it is changed in place and the adapter is then
     * notified, never replaced.
     */
    private List<NavigationMenu> menus = new ArrayList();

    private List<BaikeActicle> items = new ArrayList<BaikeActicle>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_query_category_list);

        mListView = (EListView) findViewById(R.id.xListView);
        mAdapter = new VideoListAdapter(this, items);
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        // Pull-to-refresh is off (onRefresh is empty), so only the load-more footer triggers
        // requests through onLoadMore.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is reduced by one before the adapter lookup, so list
                // position 1 maps to adapter item 0.
                BaikeActicle news = (BaikeActicle) mAdapter.getItem(position - 1);
                if (news != null) {
                    BaikeDetailActivity.open(news.getId(), VideoByCategoryActivity.this);
                }
            }
        });

        bannerTitle = (TextView) findViewById(R.id.bannerTitle);

        initNavigation();

        // The banner prefers the display name and falls back to the code only when the name is
        // empty.
        if (!TextUtils.isEmpty(showQuery)) {
            bannerTitle.setText(showQuery);
        } else if (!TextUtils.isEmpty(query)) {
            bannerTitle.setText(query);
        }

        // The first page is requested here, before onResume has loaded any menus.
        loadQueryMore();
    }

    private void initNavigation() {
        navigationGridView = (GridView) findViewById(R.id.navigationList);
        navigationDialog = findViewById(R.id.navigationDialog);
        navigationAdapter = new TypeNavigationAdapter(this, menus);
        navigationGridView.setAdapter(navigationAdapter);
        navigationGridView.setVerticalScrollBarEnabled(false);
        final ImageView pullDownBtn = (ImageView) findViewById(R.id.pullDownBtn);

        // One listener on both the arrow and the banner title toggles the menu dialog and keeps
        // the arrow icon pointing the right way.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationDialog.getVisibility() == View.GONE) {
                    navigationDialog.setVisibility(View.VISIBLE);
                    pullDownBtn.setImageResource(R.drawable.video_menu_up);
                } else {
                    navigationDialog.setVisibility(View.GONE);
                    pullDownBtn.setImageResource(R.drawable.video_menu_down);
                }
            }
        };

        pullDownBtn.setOnClickListener(listener);
        bannerTitle.setOnClickListener(listener);

        navigationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 && position > menus.size() - 1)
                    return;
                NavigationMenu news = menus.get(position);
                if (news != null) {
                    // Clears every flag first so only the clicked entry ends up highlighted.
                    for (NavigationMenu n : menus) {
                        n.isSelected = false;
                    }

                    query = news.getCode();
                    showQuery = news.getCategory();
                    news.isSelected = true;
                    navigationAdapter.notifyDataSetChanged();
                    // If the chosen menu has no display name, the banner keeps the old text even
                    // though query has changed.
                    if (!TextUtils.isEmpty(showQuery)) {
                        bannerTitle.setText(showQuery);
                    }
                    reload();
                    navigationDialog.setVisibility(View.GONE);
                }
            }
        });
        navigationDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationDialog.setVisibility(View.GONE);
                pullDownBtn.setImageResource(R.drawable.video_menu_down);
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the menu dialog is open, back only closes it; returning false without calling
        // super keeps the activity from finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && navigationDialog.getVisibility() == View.VISIBLE) {
            navigationDialog.setVisibility(View.GONE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadQueryMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            // Local menus go first so the grid fills at once; the server call below then triggers
            // a second local load when it succeeds.
            loadLocalMenus();
            loadMenusFromServer();
        }
    }

    /**
     * Restarts the list for the current query. requestSerial is bumped and isLoading cleared
     * before loadQueryMore, so a pending request cannot block the new one and its answer is
     * ignored. Example: a page-2 request is pending with serial 0 when the user picks a menu;
     * serial becomes 1, page 0 is requested, and the late serial-0 answer returns early without
     * appending items or advancing page.
     */
    public void reload() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setPullLoadEnable(true);
        mAdapter.keyword = query;
        mListView.setVisibility(View.VISIBLE);
        requestSerial++;
        isLoading = false;
        page = 0;
        loadQueryMore();
    }

    private void loadMenusFromServer() {
        VideoDataMan.getDataMan().listVideoNaviMenus(new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                loadLocalMenus();
            }
        });
    }

    private void loadLocalMenus() {
        List<NavigationMenu> nMenus = VideoDataMan.getDataMan().loadMenus();
        // The list is rebuilt from scratch with a synthetic "all" entry first; the entry matching
        // the current query stays selected each time menus reload.
        menus.clear();
        NavigationMenu nm = new NavigationMenu();
        nm.setCategory("全部");
        nm.setCode("all");
        // Paging only resets while the list holds no items, so loaded pages are not fetched again.
        if (mAdapter.getCount() == 0) {
            page = 0;
        }
        menus.add(nm);
        menus.addAll(nMenus);
        for (NavigationMenu n : menus) {
            n.isSelected = TextUtils.equals(query, n.getCode());
        }
        navigationAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the next page for query. A blank or null query only stops the footer spinner;
     * TextUtils.isEmpty is checked first, so trim is never called on null. While a request is
     * pending, further calls also just stop the spinner.
     */
    public void loadQueryMore() {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            mListView.stopLoadMore();
            return;
        }

        if (isLoading) {
            mListView.stopLoadMore();
        } else {
            isLoading = true;
            // Captures the generation this request belongs to; both callbacks compare it with
            // requestSerial before acting.
            final int serial = requestSerial;
            VideoDataMan.getDataMan().queryVideoBySelect(query, page, new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input, String msg) {
                    if (serial != requestSerial) {
                        return;
                    }
                    mListView.stopLoadMore();
                    isLoading = false;
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    if (serial != requestSerial) {
                        return;
                    }
                    // The data layer is expected to deliver a BaikeActiclesList here; anything
                    // else would fail the cast.
                    BaikeActiclesList bal = (BaikeActiclesList) datas;
                    List<BaikeActicle> newses = bal.getDatas();
                    // A null or empty page means the end of the results, so load-more is switched
                    // off; reload switches it back on.
                    if (newses == null || newses.size() == 0) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mAdapter.updateTailNews(newses);
                    }
                    mListView.stopLoadMore();
                    // page advances in both branches, so after an empty page the next index is one
                    // past it.
                    page++;
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Empties the list without resetting page, requestSerial or isLoading, and sends no request.
     */
    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public String getStatType() {
        return "video_bycategory";
    }

    @Override
    public String getStatValue() {
        // Joins code and display name with a dash, for example "all-全部" before any menu is picked.
        return new StringBuilder().append(query).append("-").append(showQuery).toString();
    }
}
