/*
 * Shows one album's tracks: onLoad first appends the cached list, then asks the server and appends
 * its answer to the same adapter. A tap opens the track in ListenerBrowserActivity. A Timer fires
 * every second on its own thread and posts refreshProgress through the handler to the main thread,
 * where the adapter may be touched. The timer starts in onCreate and is cancelled in onDestroy.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.ebase.data.ListenActicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An album's track list (ListenForwardHelper.toListenListFileActivity with the album's id and
 * name): the cached tracks at once, then the server's. A tap plays the track; each row's button
 * downloads it, and the download progress is redrawn once a second.
 */
public class ListenFileListActivity extends ETActivity {
    private ListenFileDownloadListAdapter mAdapter;
    /**
     * The adapter is built on this list; onComplete checks it to decide whether to show the empty
     * message.
     */
    private List<ListenActicle> items = new ArrayList<ListenActicle>();
    private View listViewBtn;
    private TextView desc;
    private Long menuId;
    /**
     * Made while the activity is constructed on the main thread, so posts run on the main looper.
     */
    private Handler handler = new Handler();
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_file_list);
        menuId = (Long) getIntent().getSerializableExtra("id");
        TextView titleText = (TextView) findViewById(R.id.titleText);
        String name = getIntent().getStringExtra("name");
        if (name != null) {
            titleText.setText(name);
        }
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        ListView listView = (ListView) findViewById(R.id.xListView);
        mAdapter = new ListenFileDownloadListAdapter(this, items);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ListenActicle la = mAdapter.getItem(position);
                if (la != null) {
                    ListenerBrowserActivity.open(la, ListenFileListActivity.this);
                }
            }
        });
        timer = new Timer();
        // No first delay, then a tick every 1000 ms, so download progress shows at once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.refreshProgress();
                    }
                });
            }
        }, 0, 1000);
        onLoad();
    }

    private void onLoad() {
        desc.setText("正在加载...");
        // The cache is shown first so rows appear before the network answers.
        refreshPullData(ListenDataMan.getListenDataMan().loadCacheByMenu(String.valueOf(menuId)));
        ListenDataMan.getListenDataMan().listActicleByMenu(menuId, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // On failure the loading text changes to the empty message.
                desc.setText("当前列表没有内容");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                refreshPullData((List<ListenActicle>) datas);
                // Checked after appending the server data, so cached rows also count as content.
                if (items.isEmpty()) {
                    desc.setText("当前列表没有内容");
                }
            }
        });
    }

    private void refreshPullData(List<ListenActicle> las) {
        // A null or empty list leaves the placeholder shown and the adapter unchanged.
        if (las != null && las.size() > 0) {
            listViewBtn.setVisibility(View.GONE);
            mAdapter.addAll(las);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so no further refresh is posted after the activity is gone.
        timer.cancel();
    }
}
