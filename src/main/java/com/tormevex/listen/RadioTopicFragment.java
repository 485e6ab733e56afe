/*
 * Shows a grid of radio topics with pull-to-refresh, filled first from a JSON copy kept in
 * preferences and then from the network. On the first resume and on every swipe, loadCache fills
 * the grid from the "radio_topics" preference and onLoad asks ListenDataMan for fresh topics. The
 * reply is written back to that preference and then shown. The adapter holds the items list by
 * reference, so every update goes through refreshPullData, which edits that list in place.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioTopicFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Limits the initial load to the first onResume, so returning to the fragment does not reload.
     */
    private boolean isFirst = true;

    private TopicAdapter<Topic> mAdapter;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Backing list handed to TopicAdapter; change its contents, never the field, or the adapter
     * keeps showing the old list.
     */
    private ArrayList<Topic> items = new ArrayList<Topic>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.listen_radio_topic_index, container, false);

        GridView lv = (GridView) view.findViewById(R.id.topicList);
        mAdapter = new TopicAdapter<Topic>(getActivity(), items);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
                                    long id) {
                Topic news = (Topic) mAdapter.getItem(position);

            }

        });

        setOverScrollMode(lv);

        mSwipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode(GridView lv) {
        // Turns off the over-scroll edge effect of the grid.
        lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;

            loadCache();

            onLoad();
        }
    }

    public void loadCache() {
        try {
            Class c = Topic.class;
            String json = SuperDataMan.getPref("radio_topics", "[]");

            // The cached value is a bare JSON array. Wrapping it as an object under "datas" lets
            // fillMapByReflect return a map whose "datas" entry is the Topic list. For example,
            // the default "[]" becomes {"datas":[]}, which yields an empty list and clears the
            // grid.
            json = "{\"datas\":" + json + "}";

            List<Topic> menus = (List<Topic>) ReflectionUtil
                    .fillMapByReflect(c, new JSONObject(json)).get("datas");

            refreshPullData(menus);
        } catch (JSONException e) {
            // A corrupt cache is only logged; the grid keeps its content and the network load
            // still follows.
            Log.w("cache", e);
        }
    }

    public void refreshPullData(List<Topic> news) {
        // A null list leaves the current items untouched; an empty one clears the grid.
        if (news != null) {
            items.clear();
            items.addAll(news);
            this.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // The cache is reapplied before the network call so the last saved topics show while the
        // spinner runs.
        loadCache();
        onLoad();
    }

    private void onLoad() {
        ListenDataMan.getListenDataMan().listTopics(
                new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object input, String errorMessage) {
                        // Stops the spinner; the displayed items are kept.
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        List<Topic> newses = (List<Topic>) datas;
                        // An empty reply is only logged; it is still saved and shown below,
                        // replacing the cache.
                        if (newses == null || newses.size() == 0) {
                            Log.i("index", "no more content");
                        }

                        // Stored as Gson JSON so the next loadCache can rebuild the list from it.
                        String json = ETMan.getMananger().getGson()
                                .toJson(datas);
                        SuperDataMan.savePref("radio_topics", json);
                        refreshPullData(newses);

                        mSwipeLayout.setRefreshing(false);
                    }
                });
    }



}
