/*
 * Shows a swipe-to-refresh list of the logged-in user's comments, filtered by the "source" and
 * "userId" extras, and offers deletion on long press. This activity and MyCommentAdapter share one
 * list instance. refreshComments fetches from CommentDataMan, refills that list in reverse order
 * and notifies the adapter. The swipe gesture and a successful deletion both call it again.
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
import com.tormevex.base.view.SwDialog;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论文章页面
 */
public class MyCommentActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
	private ListView commentList;
	private MyCommentAdapter adapter;
	private List<Comment> list = new ArrayList<Comment>();
	private SwipeRefreshLayout mSwipeLayout;
    private String source;
    private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result is set to OK at once and nothing here changes it, so the caller gets
		// RESULT_OK however the page is left.
		setResult(RESULT_OK);
		
		try {
		// Window features must be requested before setContentView, hence this order; a failure to
		// enable the progress bar is ignored.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);
		} catch(Exception e) {
			
		}		
		setContentView(R.layout.rcomment_my_comment_list);
		
		source = getIntent().getStringExtra("source");
        userId = getIntent().getStringExtra("userId");
		
		commentList = (ListView) findViewById(R.id.commentList);
		// The adapter holds this same list, so refreshComments updates the rows by changing it in
		// place.
		adapter = new MyCommentAdapter(this, list);
		commentList.setAdapter(adapter);
		refreshComments();
		
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Comment comment = list.get(position);
			}
			
		});
		commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                final Comment comment = list.get(position);
                // Deletion is offered only when no userId extra was supplied; returning false
                // leaves the long press unconsumed.
                if(comment != null && userId == null) {
                	SwDialog exitDialog = new SwDialog(MyCommentActivity.this, "删除操作", "你确定要删除此评论吗?");
                	exitDialog.setOkListener(new SwDialog.DialogListener() {
						
						@Override
						public void handle() {
							deleteComment(comment);
						}
					});
                	exitDialog.show();                	
                }  
                return false;
            }
            
        });
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
	}
    /**
     * Deletes on the server and reloads the list only on success; a failure leaves the list
     * unchanged with no message.
     */
    public void deleteComment(Comment comment) {
        CommentDataMan.getCommentDataMan().deleteComment(String.valueOf(comment.getId()), new HttpModuleHandleListener() {
                public void onFail(Object input, String msg) {

                }

                public void onComplete(Object input, Object datas) {
                    refreshComments();
                }
            });
    }
	public void refreshComments() {
		// Without a logged-in user nothing is requested, and the swipe spinner is not stopped
		// here.
		User user = UserDataMan.getUserDataMan().getUser();
		if(user != null) {
			CommentDataMan.getCommentDataMan().listMyComment(user.getOpenId(), user.getLoginType(), source,  new HttpModuleHandleListener() {
				// Stops the spinner on failure; an exception from doing so is ignored.
				public void onFail(Object intput, String msg) {
					try {
					mSwipeLayout.setRefreshing(false);
					} catch(Exception e) {}
				}
				
				public void onComplete(Object intput, Object datas) {
					List<Comment> comments = (List<Comment>) datas;
					if(comments != null) {
						list.clear();
						// Copies the response back to front, so the last returned comment is shown
						// first; a null response keeps the old rows.
						for(int i = comments.size() - 1; i >= 0; i--) {
							list.add(comments.get(i));
						}
						
						adapter.notifyDataSetChanged();
					}
					mSwipeLayout.setRefreshing(false);
				}
			}, userId);
		}
		
	}
	
	@Override
	public void loginBack(View view) {
		this.finish();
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

	@Override
	public void onRefresh() {
		refreshComments();
	}
}
