/*
 * Lists the articles of one category. The intent extra "category" becomes the title and "code"
 * selects what to load. onLoad shows any cached list for the code at once, then fetches from the
 * network through GaokaoDataMan, saves the result as the new cache and shows it. The first
 * onResume starts this load and each swipe-to-refresh repeats it. Tapping a row opens the screen
 * that fits the article's type.
 */
package com.galriro.xnodu;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.view.BaseVisualizerView;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.ListenerBrowserActivity;
import com.tormevex.read.ReadBrowserActivity;
import com.tormevex.readfollow.FollowReadBrowserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class SimpleCategoryActicleActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TextView titleText;

    private TextView desc;

    private ListView mListView;
    private SimpleCategoryActicleAdapter mAdapter;

    private SwipeRefreshLayout mSwipeLayout;

    private String category;

    private String code;

    Handler handler = new Handler();

    BaseVisualizerView mBaseVisualizerView;

    View setHeadBtn;

    Timer timer;

    private View listViewBtn;

    /**
     * Cleared on the first onResume so that returning to the activity does not reload; later loads
     * come only from pull-to-refresh.
     */
    private boolean firstFlag = true;

    private void onLoad() {
        // Cached items are shown first so the list is not empty while the request runs. The
        // network result then replaces them, because the adapter's addAll clears before adding.
        List<TataActicle> las = GaokaoDataMan.getDataMan().loadCacheByCategory(code);
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }

        GaokaoDataMan.getDataMan().listActicleByCategory(code, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String memo) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // The result is cast without a check, so it must be a list of TataActicle.
                List<TataActicle> las = (List<TataActicle>)datas;

                GaokaoDataMan.getDataMan().saveCacheByCategory(code, las);

                refreshPullData(las);
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
                return;
            }
        });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<TataActicle> las) {
        // Null or empty lists are ignored and leave the adapter unchanged, so the empty view stays
        // visible.
        if (las != null && las.size() > 0) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAll(las);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_categoryacticle);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = findViewById(R.id.desc);

        mListView = findViewById(R.id.xListView);
        mAdapter = new SimpleCategoryActicleAdapter(this, new ArrayList<TataActicle>());
        titleText = findViewById(R.id.titleText);
        mListView.setAdapter(mAdapter);

        category = getIntent().getStringExtra("category");
        code = getIntent().getStringExtra("code");
        TextView titleText = findViewById(R.id.titleText);
        if (category != null) {
            titleText.setText(category);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TataActicle news = mAdapter.getItem(position);
                if (news != null) {
                    openTarget(news);
                }
            }
        });

        mSwipeLayout = findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);
    }


    /**
     * Listen articles carry their details as a Map in getTarget, which is filled into a
     * ListenActicle by reflection. When followRead() is true, FollowReadBrowserActivity opens with
     * the id as a string and source "listen"; otherwise ListenerBrowserActivity opens. If the
     * conversion throws, for example because the target is not a Map, ListenerBrowserActivity
     * opens instead. Read articles open the reader, baike articles open the detail page with
     * errors ignored, and any other type does nothing.
     */
    private void openTarget(TataActicle news) {
        if (news != null) {
            if (news.isListen()) {
                try {
                    ListenActicle ba = (ListenActicle) ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map)news.getTarget());
                    if (ba.followRead())
                        FollowReadBrowserActivity.open(String.valueOf(news.getId()), "listen", this);
                    else
                        ListenerBrowserActivity.openById(news.getId(), this);
                } catch (Exception e) {
                    ListenerBrowserActivity.openById(news.getId(), this);
                }

            } else if (news.isRead()) {
                ReadBrowserActivity.open(news.getId(), this);
            } else if (news.isBike()) {
                try {
                    BaikeDetailActivity.open(news.getId(), this);
                } catch (Exception e) {

                }
            }
        }
    }

    public void onResume() {
        super.onResume();
        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }
    }

    /**
     * Called by the swipe layout; both onLoad callbacks stop the spinner.
     */
    @Override
    public void onRefresh() {
        onLoad();
    }
}
