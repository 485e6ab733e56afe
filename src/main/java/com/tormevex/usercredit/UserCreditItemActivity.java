/*
 * Screen that lists the user's credit items with pull-to-refresh. On its first resume it shows the
 * cached items from UserCreditDataMan, then requests fresh ones; each swipe requests again. Both
 * paths end in pullDatas, which refills the one list instance the adapter holds and notifies the
 * adapter.
 */
package com.tormevex.usercredit;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.eappbase.R;

import java.util.ArrayList;
import java.util.List;

public class UserCreditItemActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeLayout;
    private ListView commentList;
    private UserCreditItemAdapter adapter;
    private boolean isFirst = true;
    private List<UserCreditItem> list = new ArrayList<UserCreditItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so the caller receives RESULT_OK however the screen is closed.
        setResult(RESULT_OK);
        try {
            // requestFeature throws if the window content already exists, so a failure is ignored
            // and the screen goes on without the progress feature.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {

        }
        setContentView(R.layout.usercredit_item_list);

        commentList = (ListView) findViewById(R.id.commentList);
        // The adapter gets the field list itself; pullDatas changes it in place and never
        // reassigns it, which keeps the adapter in step.
        adapter = new UserCreditItemAdapter(this, list);
        commentList.setAdapter(adapter);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

    }

    public void pullDatas(List<UserCreditItem> datas) {
        // A null result keeps the current items, while an empty list clears them.
        if (datas != null) {
            list.clear();
            list.addAll(datas);
            adapter.notifyDataSetChanged();
        }
    }

    public void loadCacheData() {
        List<UserCreditItem> datas = UserCreditDataMan.getUserCreditDataMan().loadUserCreditItem();
        if (datas != null) {
            pullDatas(datas);
        }
    }

    public void refreshItems() {
        UserCreditDataMan.getUserCreditDataMan().listUserCreditItem(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // datas is the converter's return value, a List of UserCreditItem.
                List<UserCreditItem> items = (List<UserCreditItem>) datas;
                pullDatas(items);
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFail(Object input, String msg) {
                try {
                    // Any exception from stopping the spinner is ignored.
                    mSwipeLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void loginBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isFirst limits the cache load and network request to the first resume, so coming back
        // from another screen does not reload.
        if (isFirst) {
            isFirst = false;
            loadCacheData();
            refreshItems();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onRefresh() {
        refreshItems();
    }
}
