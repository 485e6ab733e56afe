/*
 * Shows one video article passed in as the "news" extra. A header holds the title, author,
 * collapsible text, favourite toggle and comment link, and a list of related articles sits below
 * it. open chooses the route: listen-type articles with a numeric target id go to a separate
 * browser, and all others start this activity. onCreate builds the header and list, renders a
 * media view for video-type articles and stores the article locally. onResume refreshes the
 * comment count every time but loads related articles only once, and a swipe refresh repeats both.
 */
package com.tormevex.video.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.baike.BaikeHSQLDataMan;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ETApplication;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.CollapsibleTextView;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentForwardHelper;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.publish.view.PublishAudioPlayer;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.video.MediaView;
import com.tormevex.video.R;
import com.tormevex.video.VideoActicle;
import com.tormevex.video.VideoAdRenderer;
import com.tormevex.video.VideoDataMan;
import com.tormevex.video.listen.VideoListenerPowerBrowser;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailActivity extends ETActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private View shareBtn;
    private ListView list;
    private BaikeActicle news;
    private VideoSmallCardAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;

    private TextView commentText;
    private TextView commentCounttextView;

    private CollapsibleTextView contentView;
    private ImageView userIcon;
    private TextView userNameText;

    private ImageView favorBtn;
    private RelativeLayout headview;

    private ImageView refreshDrawable;
    private AnimationDrawable rocketAnimation;

    private PublishAudioPlayer player;

    /**
     * Static, so it is shared by all instances and stays in place until setFinishListener replaces
     * it.
     */
    private static BaikeFinishListener finishListener;

    private List<BaikeActicle> items = new ArrayList<BaikeActicle>();

    private boolean isFirst = true;

    /**
     * Listen-type articles whose target id parses as a long open in VideoListenerPowerBrowser. A
     * target id that fails to parse falls through to this activity instead.
     */
    public static void open(BaikeActicle bac, Context activity) {

        if (bac.isVideoListen()) {
            try {
                Long tId = Long.parseLong(bac.getTargetId());
                VideoListenerPowerBrowser.openById(tId, bac, activity);
                return;
            } catch (NumberFormatException e) {
            }
        }

        Intent intent = new Intent(activity, VideoDetailActivity.class);
        intent.putExtra("news", bac);
        // NEW_TASK is added in both branches, which lets a non-Activity context start the screen.
        // An Activity caller instead starts it for a result with request code 0 and a custom open
        // transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (activity instanceof Activity) {
            Activity a = (Activity) activity;
            a.startActivityForResult(intent, 0);
            a.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RESULT_OK is set up front, so the caller receives it however the screen is closed.
        setResult(RESULT_OK);

        // Window features must be requested before setContentView. Any error is swallowed, so the
        // screen still opens without the progress bar.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }

        // news must be present, because the rest of onCreate dereferences it without checks.
        news = (BaikeActicle) getIntent().getSerializableExtra("news");

        setContentView(R.layout.video_detail);

        // list is still null at this point, so the header is inflated unattached and its root must
        // be a RelativeLayout for the cast.
        headview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.video_detail_head, list);
        player = (PublishAudioPlayer) headview.findViewById(R.id.fayin);
        TextView titleText = (TextView) headview.findViewById(R.id.titleText);
        titleText.setText(news.getTitle());

        commentText = (TextView) headview.findViewById(R.id.commentText);
        View commentBtn = headview.findViewById(R.id.commentBtn);
        View.OnClickListener commentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentForwardHelper.toCommentActivity(VideoDetailActivity.this, news.getId(), news.getTitle(), "baike");
            }
        };
        commentBtn.setOnClickListener(commentClickListener);
        commentText.setOnClickListener(commentClickListener);

        shareBtn = headview.findViewById(R.id.shareBtn);

        favorBtn = (ImageView) headview.findViewById(R.id.favorBtn);

        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favouriting requires a signed-in user; otherwise only a toast is shown.
                User user = UserDataMan.getUserDataMan().getUser();
                if (user == null) {
                    ToastUtils.show("请先登录");
                    return;
                }

                // Each click checks the local database again and toggles: it saves under the
                // user's open id, or deletes, and swaps the icon to match.
                if (!BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(news.getId())) {
                    BaikeHSQLDataMan.getDbDataManager().saveFavoriteActicle(news, user.getOpenId());
                    favorBtn.setImageResource(R.drawable.video_listenfavored);
                } else {
                    BaikeHSQLDataMan.getDbDataManager().deleteFavoriteActicle(news.getId());
                    favorBtn.setImageResource(R.drawable.video_listenfavor);
                }
            }
        });
        list = (ListView) findViewById(R.id.commentList);

        adapter = new VideoSmallCardAdapter(this, items);
        // The header is added before setAdapter, which older ListView versions require; it then
        // takes list position 0.
        list.addHeaderView(headview);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header
                if (position < 1) {
                    return;
                }
                // Subtracting one for the header maps the clicked position onto the items index.
                BaikeActicle ba = items.get(position - 1);
                BaikeDetailActivity.open(ba.getId(),VideoDetailActivity.this);
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        userIcon = (ImageView) headview.findViewById(R.id.userIcon);
        userNameText = (TextView) headview.findViewById(R.id.userName);

        if (!TextUtils.isEmpty(news.getPhotoUrl())) {
            ImageManager.bindCircleImage(userIcon,
                    news.getPhotoUrl(), 100);
        }

        headview.findViewById(R.id.sourceBar);
        if (!TextUtils.isEmpty(news.getUserName())) {
            userNameText.setText(news.getUserName());
        }

        contentView = (CollapsibleTextView) headview.findViewById(R.id.content);
        loadData(news.getContent());

        commentCounttextView = (TextView) headview.findViewById(R.id.commentCounttextView);
        commentCounttextView.setTypeface(ETApplication.getRobotTypeFace(), Typeface.NORMAL);

        // The animated indicator runs in the header until the related-list request ends, on
        // success or failure.
        refreshDrawable = (ImageView) headview.findViewById(R.id.refreshDrawable);
        refreshDrawable.setBackgroundResource(R.drawable.video_readbtn);
        rocketAnimation = (AnimationDrawable) refreshDrawable
                .getBackground();
        rocketAnimation.start();

        initContent();
    }

    private void refreshFavor() {
        if (!BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(news.getId())) {
            favorBtn.setImageResource(R.drawable.video_listenfavor);
        } else {
            favorBtn.setImageResource(R.drawable.video_listenfavored);
        }
    }

    /**
     * For video-type articles, renders the article's landing page, image and title into the
     * layout's media view through the native-ad renderer. Every article is then saved locally
     * under "detail" and the favourite icon is synced with the database.
     */
    private void initContent() {
        if (news.isVideoType()) {
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.baike_head)
                    .videoId(R.id.mediaView)
                    .mainImageId(R.id.mainimage)
                    .build();
            VideoAdRenderer videoAdRender = new VideoAdRenderer(viewBinder);
            MediaView mediaView = (MediaView) findViewById(R.id.mediaView);
            videoAdRender.renderAdView(mediaView, new NativeResponse(
                    new VideoActicle(news.getLandpage(),news.getImgUrl(),news.getTitle()
                    ,news.getId(),news.getUserName())));
        }

        BaikeHSQLDataMan.getDbDataManager().saveUniqueActicle(news,"detail");
        refreshFavor();
    }

    /**
     * Loads articles related by source site and replaces items completely. Both callbacks stop the
     * swipe spinner and hide the loading animation.
     */
    public void refreshComments() {
        VideoDataMan.getDataMan().listVideoRelevant(news.getSourceSite(),new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // The data layer is expected to deliver a list of BaikeActicle here.
                List<BaikeActicle> las = (List<BaikeActicle>) datas;
                items.clear();
                items.addAll(las);
                adapter.notifyDataSetChanged();
                mSwipeLayout.setRefreshing(false);
                refreshDrawable.setVisibility(View.GONE);
            }

            @Override
            public void onFail(Object input, String msg) {
                try {
                    mSwipeLayout.setRefreshing(false);
                    refreshDrawable.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Turns only the exact "<br/>" and "<BR/>" forms into newlines, so "<br>" or "<br />" pass
     * through unchanged. Null is passed to the view as is.
     */
    public void loadData(String data) {
        if (data != null) {
            data = data.replace("<br/>","\n").replace("<BR/>","\n");
        }
        contentView.setDesc(data, TextView.BufferType.NORMAL);
    }

    public void loginBack(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The comment count is refreshed on every resume, so returning from the comment screen
        // shows the new total; related articles load only on the first resume.
        refreshCommentNum();
        if (isFirst) {
            isFirst = false;
            refreshComments();
        }
    }

    /**
     * The static listener runs after super.finish on every finish, including the back button wired
     * to loginBack.
     */
    public void finish() {
        super.finish();
        if (finishListener != null) {
            finishListener.finish(this);
        }
    }

    private void refreshCommentNum() {
        CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "baike", new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                String count = (String) datas;
                // The count string is placed inside the label, for example "5" becomes 评论（5）.
                commentText.setText("评论（" + count + "）");
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshComments();
        refreshCommentNum();
    }


    /**
     * Callback set through setFinishListener and run each time a detail screen finishes.
     */
    public static interface BaikeFinishListener {
        public void finish(Context context);
    }

    public static void setFinishListener(BaikeFinishListener finishListener) {
        VideoDetailActivity.finishListener = finishListener;
    }

    @Override
    public String getStatType() {
        return "video_detail";
    }

    @Override
    public String getStatValue() {
        // Joins id and title with no separator between them.
        return new StringBuilder().append(news.getId()).append(news.getTitle()).toString();
    }
}
