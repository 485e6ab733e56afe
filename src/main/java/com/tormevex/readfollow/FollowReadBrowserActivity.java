/*
 * Shows a list of follow-read items for the id and type passed in the Intent, and manages their
 * playback and the auto-share switch. A swipe-to-refresh reloads the list, and so does the first
 * onResume. Each load clears the shared items list, then asks FollowReadDataMan for fresh data.
 * refreshPullData fills the list again and starts playing the first entry. Playback is stopped on
 * a delayed button tap and when the activity is destroyed.
 */
package com.tormevex.readfollow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.EListView;

import java.util.ArrayList;
import java.util.List;

public class FollowReadBrowserActivity extends ETActivity implements EListView.IXListViewListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * The adapter gets this same list instance, so clearData and refreshPullData change it in
     * place instead of replacing it.
     */
    private List<FollowRead> items = new ArrayList<FollowRead>();
    private NewFollowReadAdapter mAdapter;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeLayout;
    private CheckBox autoShareBox;
    private TextView desc;
    /**
     * Makes sure the automatic load runs only on the first onResume; after that, only a swipe
     * refresh reloads.
     */
    private boolean isFirstFlag = true;
    private View listViewBtn;

    private String id_2;
    private String type;

    public static void open(String id, String type, Context context) {
        openFollowRead(id, type, context);
    }

    /**
     * Does nothing when id or context is null. An Activity context starts the screen for a result
     * (request code 0) with the open animation; any other context starts it directly.
     */
    public static void openFollowRead(String id, String type, Context context) {
        if (id != null && context != null) {
            Intent intent = new Intent(context, FollowReadBrowserActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", type);
            // This flag is added in both branches; a non-Activity context needs it to start an
            // activity at all.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, 0);
                activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
            } else {
                context.startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followread_newbrowser);
        id_2 = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new NewFollowReadAdapter(this, items, mListView);
        mListView.setAdapter(mAdapter);
        mAdapter.setList(mListView);

        View totargetBtn = findViewById(R.id.totargetBtn);
        totargetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                // Stops adapter playback 200 ms after the tap rather than at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.stopPlay();
                    }
                }, 200);
            }
        });

        autoShareBox = (CheckBox) findViewById(R.id.autoShareBox);
        autoShareBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored auto-share flag follows the checkbox on every state change.
                if (isChecked)
                    FollowReadDataMan.getDataMan().openAuotoShareVoice();
                else
                    FollowReadDataMan.getDataMan().closeAuotoShareVoice();
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);
    }

    /**
     * setChecked fires the change listener only when the state really changes, so syncing from the
     * stored flag writes back at most the same value.
     */
    private void checkShare() {
        boolean isShare = FollowReadDataMan.getDataMan().isAuotoShareVoice();
        if (isShare)
            autoShareBox.setChecked(true);
        else
            autoShareBox.setChecked(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstFlag) {
            isFirstFlag = false;
            onLoad();
        }
        // Runs on every resume, so a change to the flag made elsewhere shows up when returning
        // here.
        checkShare();
    }

    public void loginBack(View v) {
        finish();
    }

    @Override
    public String getStatType() {
        return "follow_read_browser";
    }

    @Override
    public String getStatValue() {
        // Joins id and type with a dash, for example id "12" and type "a" give "12-a"; a null id
        // shows as "null".
        return "" + id_2 + "-" + type;
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Empties the list and shows a loading text before the request, so stale rows never sit beside
     * the loading state.
     */
    private void onLoad() {
        clearData();

        desc.setText("正在加载...");

        FollowReadDataMan.getDataMan().listFollowReads(id_2, type, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String errMsg) {
                // On failure the list stays empty from clearData; only the refresh spinner is
                // stopped.
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object output) {
                List<FollowRead> frs = (List<FollowRead>) output;
                refreshPullData(frs);

                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void clearData() {
        items.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null result leaves items as clearData left them. An empty list shows the empty-state text
     * and the listViewBtn view. A non-empty list hides that view, replaces items and selects entry
     * 0 for playback.
     */
    public void refreshPullData(List<FollowRead> news) {
        if (news != null) {
            if (news.size() > 0)
                listViewBtn.setVisibility(View.GONE);
            else {
                desc.setText("未有跟读内容");

                listViewBtn.setVisibility(View.VISIBLE);
            }

            items.clear();
            items.addAll(news);
            if (news.size() > 0)
                mAdapter.selectPlay(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared before stopping, so the stop does not call back into this
        // destroyed screen.
        FollowReadDataMan.getDataMan().setPlayListener(null);
        FollowReadDataMan.getDataMan().stop();
    }

}
