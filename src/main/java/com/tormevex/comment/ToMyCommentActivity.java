/*
 * Lists comments addressed to the current user, newest first, with pull-to-refresh. onCreate reads
 * source and userId from the intent, binds a MyCommentAdapter to list and loads once; each swipe
 * calls refreshComments again. The loader asks CommentDataMan for comments by the user's open id,
 * login type and source, refills list in reverse order, notifies the adapter and stops the refresh
 * spinner.
 */
package com.tormevex.comment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.util.ArrayList;
import java.util.List;

public class ToMyCommentActivity extends ETActivity implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    private ListView commentList;
    private MyCommentAdapter adapter;

    /**
     * Cleared and refilled in place on each load, followed by notifyDataSetChanged.
     */
    private List<Comment> list = new ArrayList<>();
    private String userId;
    private String source;
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is RESULT_OK however the screen is left.
        setResult(RESULT_OK);
        // requestFeature throws if called after content has been set; any exception here is
        // swallowed so the screen still loads.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        }catch (Exception e){}
        setContentView(R.layout.recomment_to_my_comment_list);
        source = getIntent().getStringExtra("source");
        userId = getIntent().getStringExtra("userId");

        commentList = (ListView)findViewById(R.id.commentList);
        adapter = new MyCommentAdapter(this,list);
        commentList.setAdapter(adapter);
        refreshComments();
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Comment comment = list.get(position);
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);
    }

    /**
     * Does nothing without a logged-in user; only the request callbacks reset the refresh spinner.
     */
    public void refreshComments(){
        User user = UserDataMan.getUserDataMan().getUser();
        if(user!=null){
            CommentDataMan.getCommentDataMan().listToMyComment(user.getOpenId(), user.getLoginType(), source, new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object input, Object datas) {
                    // The reply is cast to a list of Comment; e.g. [a, b, c] is shown as c, b, a.
                    List<Comment> cList = (List<Comment>) datas;
                    // A null result leaves the current list as it was, but the spinner is still
                    // stopped.
                    if(cList!=null){
                        list.clear();
                        // show newest first
                        for(int i =cList.size()-1;i>=0;i--){
                            list.add(cList.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onFail(Object input, String msg) {
                    try{
                        mSwipeLayout.setRefreshing(false);
                    }catch (Exception e){}
                }
            });
        }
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

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The swipe gesture reloads the whole list rather than fetching only newer items.
     */
    @Override
    public void onRefresh() {
        refreshComments();
    }
}
