/*
 * Lists the video subscriptions of one category, named by the category intent extra, in a
 * pull-to-refresh list whose title shows that category. onCreate only builds the views; the first
 * request goes out from onResume, and each swipe repeats it through onLoad. A non-empty result
 * replaces the contents of items, the list the adapter was built on, and notifies the adapter; an
 * empty or null result keeps the current rows.
 */
package com.tormevex.video.index;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.video.R;
import com.tormevex.video.VideoDataMan;

import java.util.ArrayList;
import java.util.List;

public class MoreVideoSubscriptionActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
    private boolean firstFlag = true;

    private ListView mListView;
    private ArrayList<VideoSubscription> items = new ArrayList();
    private VideoTopAdapter<VideoSubscription> mAdapter;
    private TextView desc;
    View setHeadBtn;
    Handler handler = new Handler();
    private View listViewBtn;
    /**
     * Read once in onCreate and sent unchanged with every request; it is null when the extra is
     * absent, and then the title keeps its layout text.
     */
    private String category;

    private SwipeRefreshLayout mSwipeLayout;

    private void onLoad() {

        // Failure only changes desc and stops the spinner, leaving earlier rows in place.
        VideoDataMan.getDataMan().listVideoSubscriptionsByCategory(category, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<VideoSubscription> las  = (List<VideoSubscription>) datas;
                refreshPullMenuData(las);
                // Runs after refreshPullMenuData, so the view it shows for a non-empty result ends
                // hidden after each completion.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    private void refreshPullMenuData(List<VideoSubscription> las) {
        if (las != null && las.size() >= 1) {
            this.refreshPullActicleData(las);
        }
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void refreshPullActicleData(List<VideoSubscription> las) {
        if (las != null && las.size() >= 1) {
            this.listViewBtn.setVisibility(View.VISIBLE);
            // Replacing rather than appending keeps a repeated refresh from duplicating rows.
            items.clear();
            items.addAll(las);
            mAdapter.notifyDataSetChanged();
        }
    }


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_subscription_more);

        // Read before any load, since onResume, which runs after onCreate, passes it to the
        // request.
        category = getIntent().getStringExtra("category");
        listViewBtn = findViewById(R.id.noListViewBtn);

        desc = (TextView) findViewById(R.id.desc);

        mListView = (ListView)findViewById(R.id.xListView);
        mAdapter = new VideoTopAdapter(this, items);
        mListView.setAdapter(mAdapter);

        TextView titleText = (TextView)findViewById(R.id.titleText);
        if (!TextUtils.isEmpty(category))
            titleText.setText(category);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                VideoSubscription news = (VideoSubscription) mAdapter.getItem(position);
                if (news != null) {
                    openTarget(news);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }


    private void openTarget(VideoSubscription news) {
    }

    public void onResume() {
        super.onResume();
        // Each return to the activity requests the category list again.
        onLoad();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // A swipe repeats the same request; both callbacks clear the spinner.
        onLoad();
    }
}
