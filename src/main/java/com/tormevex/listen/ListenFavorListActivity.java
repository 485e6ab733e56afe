/*
 * Shows the user's saved listening favourites and keeps each row's download state current.
 * onCreate hands one article list to ListenFavorListAdapter, so the adapter and the long-click
 * handler read the same data. onLoad refills that list from ListenDataMan on the first resume, on
 * pull-to-refresh and after a deletion. A Timer ticks every second and posts refreshDownload to
 * the main thread through the Handler; onDestroy cancels it. Tapping a row opens the article in
 * ListenerBrowserActivity, and a long press asks for confirmation before removing the favourite.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.data.ListenActicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenFavorListActivity extends ETActivity implements EListView.IXListViewListener{
    /**
     * True until the first onResume, so the list loads once on entry rather than on every return
     * to the screen.
     */
    private boolean isFirstFlag = true;
    private ListenFavorListAdapter mAdapter;
    private ListView mListView;
    private List<ListenActicle> items;
    private View listViewBtn;
    private TextView desc;
    private View headerView;
    private View headerBar;
    /**
     * Created with the activity on the main thread, so runnables posted to it from the timer
     * thread run where views may be changed.
     */
    Handler handler = new Handler();
    Timer timer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.listen_favor_list);
        items = new ArrayList<ListenActicle>();
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView)findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new ListenFavorListAdapter(this, items);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the same list object the adapter displays, since both were given items.
                final ListenActicle article = items.get(position);
                if(article == null){
                    return false;
                }
                SwDialog dialog = new SwDialog(ListenFavorListActivity.this, "删除", "你确定要删除此收藏吗?");
                dialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        // The list is reloaded after the removal so the deleted row disappears.
                        ListenDataMan.getListenDataMan().removeFavor(article);
                        onLoad();
                    }
                });
                dialog.show();

                return true;
            }
        });
        headerBar = findViewById(R.id.titleBar);
        timer = new Timer();
        // Each tick only posts work to the handler, because TimerTask.run executes on the timer's
        // own thread, not the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDownload();
                    }
                });
            }
        }, 0, 1000);//0秒后第一次执行，以后每1000( 1秒)毫秒执行一次。

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ListenActicle news = mAdapter.getItem(position);
                if(news != null){
                    ListenerBrowserActivity.open(news, ListenFavorListActivity.this);
                }
            }
        });

    }

    public void refreshDownload(){
        mAdapter.refreshProgress();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(isFirstFlag){
            isFirstFlag = false;
            onLoad();
        }
    }

    @Override
    public void loginBack(View view){
        finish();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Replaces the whole list on each call. If ListenDataMan returns null, the empty message is
     * shown and the adapter keeps its previous rows. Otherwise refreshPullData fills the adapter,
     * and the button ends hidden because GONE is set after refreshPullData may have made it
     * visible.
     */
    private void onLoad() {
        desc.setText("正在加载...");
        final List<ListenActicle> favors = ListenDataMan.getListenDataMan().listFavors();
        if (favors != null) {
            refreshPullData(favors);
            listViewBtn.setVisibility(View.GONE);
        } else {
            desc.setText("当前列表没有内容");
        }
    }

    public void clearData(){
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Null input is ignored. An empty list still reaches addAll, which clears the rows.
     */
    public void refreshPullData(List<ListenActicle> news){
        if(news != null){
            if(news.size() > 0){
                listViewBtn.setVisibility(View.VISIBLE);
            }
            mAdapter.addAll(news);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating task so no refresh is posted after the activity is gone.
        if(timer != null)
            timer.cancel();
    }
}
