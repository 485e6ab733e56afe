/*
 * Lists the signed-in user's favorite articles, and a long press deletes one after the user
 * confirms. loadOldData is the single loader: it reads the user's whole favorites set from the
 * store by open id and replaces the list. It runs on the first onResume, on refresh and load-more,
 * and after each delete. Rows are drawn by BaikeIndexAdapter over the shared items list.
 */
package com.tormevex.baike;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.video.R;
import com.tormevex.video.VideoAdRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表
 */
public class FavoriteBaikeActivity extends ETActivity implements
        SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    private View listViewBtn;
    private TextView desc;
    private BaikeIndexAdapter mAdapter;
    private EListView mListView;
    Handler handler = new Handler();
    public TitleController titleController = null;

    private List<BaikeActicle> items = new ArrayList<BaikeActicle>();

    /**
     * Makes onResume load only once; later reloads come from refresh, load-more or a delete.
     */
    private boolean isFirstFlag = true;
    private String title = "我的百科";

    private void loadOldData() {
        User user = UserDataMan.getUserDataMan().getUser();
        // Without a user the screen closes after a toast, so the store is never queried with a
        // missing user.
        if (user == null) {
            ToastUtils.show("请先登录，谢谢");
            finish();
        } else {
            // One call with 0 and 1000 takes the set at once, so no paging offset is kept.
            List<BaikeActicle> las = BaikeHSQLDataMan.getDbDataManager()
                    .listFavoriteActicle(user.getOpenId(), 0, 1000);
            clearData();
            if (las != null && las.size() > 0) {
                // Earlier rows are cleared first, so an empty result leaves the list empty.
                refreshPullData(las);
            }
        }
    }


    public void clearData() {
        items.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullDataAtHead(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAllAtHead(las);
        }
    }

    /**
     * addAll clears before adding, so this replaces the list rather than appending.
     */
    public void refreshPullData(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAll(las);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baike_favorite_news);

        // A non-empty title extra overrides the default heading.
        String ttle = this.getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(ttle)){
            title = ttle;
        }
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(title);
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (EListView) findViewById(R.id.xListView);
        mAdapter = new BaikeIndexAdapter(FavoriteBaikeActivity.this, items);
        VideoAdRenderer videoAdRender = new VideoAdRenderer(new ViewBinder.Builder(R.layout.baike_row_video)
                .videoId(R.id.mediaView)
                .mainImageId(R.id.mainimage)
                .timeId(R.id.textView_video_time)
                .build());
        mAdapter.setVideoAdRender(videoAdRender);

        mListView.setAdapter(mAdapter);

        mListView.setPullRefreshEnable(false);
        // Both list pulls are off because the whole set is loaded in one read.
        mListView.setPullLoadEnable(false);

        // Long press deletes a favorite; position is offset by the list header
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                final BaikeActicle ba = items.get(position - 1);
                if (ba != null) {
                    SwDialog exitDialog = new SwDialog(FavoriteBaikeActivity.this, "删除操作",
                            "你确定要删除此收藏吗?");
                    exitDialog.setOkListener(new SwDialog.DialogListener() {
                        @Override
                        public void handle() {
                            // Deletes by article id and then rereads the store, so the list shows
                            // what remains.
                            BaikeHSQLDataMan.getDbDataManager().deleteFavoriteActicle(ba.getId());
                            loadOldData();
                        }
                    });
                    exitDialog.show();
                }
                return false;
            }
        });
    }

    public void onResume() {
        super.onResume();

        if (isFirstFlag) {
            isFirstFlag = false;
            loadOldData();
        }
    }


    public void onPause() {
        super.onPause();
    }

    @Override
    public void onLoadMore() {
        loadOldData();
    }

    @Override
    public void onRefresh() {
        loadOldData();
    }
}
