/*
 * Shows one sentence record, a BaikeActicle plus the Note it came from, with its source line, an
 * optional image and audio clip, and its comment thread. It also lets a signed-in user favourite
 * the sentence and post or reply with text, a photo or a recorded clip. The static open methods
 * pack the "news" and "note" extras, onCreate builds the views from them, and the first onResume
 * calls refreshNote, which swaps in the server's article, refills the shared comment list and
 * redraws through refreshData. Posting runs doReply, then publishComment or replyComment, then
 * postComments, which uploads attachments on a worker thread before postBean sends the comment.
 * Several actions check news.getId() and stop with a wait toast while it is null, because the id
 * only arrives with the server's article.
 */
package com.tormevex.note;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.baike.BaikeDataMan;
import com.tormevex.baike.BaikeHSQLDataMan;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.EToolUtils;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentAdapter;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentForwardHelper;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.Note;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IAudioRecorderActionListener;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.PublishAudioPlayer;
import com.tormevex.publish.view.PublishReplyView;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.video.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity itself is the image-selector and reply listener given to publishView, and the
 * pull-to-refresh listener given to mSwipeLayout.
 */
@SuppressLint("NewApi")
public class NoteDetailActivity extends ETActivity implements IImageSelectorActionListener, IReplyListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Header audio player, fed the article's landpage audio by initContent.
     */
    private PublishAudioPlayer player;
    /**
     * Request codes for onActivityResult: camera and gallery results both go on to a crop request,
     * and the crop result is attached to the reply panel.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;

    private TextView contentView;
    private TextView fanyiText;
    private TextView source;

    private ImageView mainimage;

    /**
     * The article on screen; refreshNote replaces it once the server returns one with an id, and a
     * null id means that has not happened yet.
     */
    private BaikeActicle news;
    /**
     * Query object passed to listArticleByNote to fetch the article and its comments.
     */
    private Note note;
    private TextView commentText;

    private View shareBtn;
    private ImageView favorBtn;

    private SwipeRefreshLayout mSwipeLayout;

    private TextView waitLabel;
    private boolean isStatFirst = true;

    private View fayinContainer;

    /**
     * RESULT_OK is set first so a caller that used startActivityForResult gets OK however the
     * screen closes. requestFeature only works before setContentView, so the progress feature is
     * requested here and any exception it throws is swallowed.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        try {
            this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
            this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }
        // Both extras come from the open methods; news is dereferenced without checks throughout,
        // so the activity must be started with it.
        news = (BaikeActicle) this.getIntent().getSerializableExtra("news");
        note = (Note) this.getIntent().getSerializableExtra("note");

        setContentView(R.layout.note_detail);

        // The header holds the player, source line, content, translation text and image, and
        // becomes the first header row of the comment list.
        headview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.note_head, commentList);
        player = (PublishAudioPlayer) headview.findViewById(R.id.fayin);

        source = (TextView) headview.findViewById(R.id.source);
        FontUtils.populateRobotLight(source);
        contentView = (TextView) headview.findViewById(R.id.content);
        FontUtils.populateRobotLight(contentView);
        fanyiText = (TextView) headview.findViewById(R.id.fanyiText);
        FontUtils.populateRobotLight(fanyiText);
        fayinContainer = headview.findViewById(R.id.fayinContainer);

        mainimage = (ImageView) headview.findViewById(R.id.mainimage);
        mediaContainer = headview.findViewById(R.id.mediaContainer);

        ((TextView) this.findViewById(R.id.titleText)).setText("句子点评");
        waitLabel = (TextView) this.findViewById(R.id.waitLabel);
        shareBtn = this.findViewById(R.id.shareBtn);
        View titleContainer = headview.findViewById(R.id.titleContainer);
        titleContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        favorBtn = (ImageView) this.findViewById(R.id.favorBtn);
        // Favouriting needs a logged-in user and a loaded id, and toggles a local database record:
        // if the id is absent it is saved with the user's openId and the icon turns to the
        // favoured state, otherwise the record is deleted and the icon reverts.
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = UserDataMan.getUserDataMan().getUser();
                if (user == null) {
                    ToastUtils.show("请先登录");
                } else {
                    if (news.getId() == null) {
                        ToastUtils.show("正在加载，请稍等");
                        return;
                    }
                    if (!BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(news.getId())) {
                        BaikeHSQLDataMan.getDbDataManager().saveFavoriteActicle(news, user.getOpenId());
                        favorBtn.setImageResource(R.drawable.video_listenfavored);
                    } else {
                        BaikeHSQLDataMan.getDbDataManager().deleteFavoriteActicle(news.getId());
                        favorBtn.setImageResource(R.drawable.video_listenfavor);
                    }
                }
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (news.getId() == null) {
                    ToastUtils.show("正在加载，请稍等");
                    return;
                }
            }
        });

        commentList = (ListView) this.findViewById(R.id.commentList);
        // The adapter shares the list field that refreshNote and postBean change, and gets the
        // handler so it can post messages back.
        adapter = new CommentAdapter(this, list, handler);

        if (news.followRead()) {
            adapter.setFollowRead(news.getTitle());
        }

        RelativeLayout commentBanner = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.video_comment_head, null);
        commentText = (TextView) commentBanner.findViewById(R.id.title);
        // Header order matters: the sentence header comes first and the banner second, so
        // getHeaderViewsCount is 2 and the click handler can map rows by subtracting it.
        commentList.addHeaderView(headview);
        commentList.addHeaderView(commentBanner);
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (news.getId() == null) {
                    ToastUtils.show("正在加载，请稍等");
                    return;
                }

                // Worked example with two headers: a tap on raw row 2 gives 0, the first comment;
                // row 1 gives -1, the banner; row 0 gives -2, which goes to the handler and fails
                // its range check.
                int count = commentList.getHeaderViewsCount();
                position = position - count;
                // -1 is the comment banner header
                if (position == -1) {
                   if(!news.followRead()) {
                    CommentForwardHelper.toCommentActivity(NoteDetailActivity.this, news.getId(), news.getTitle(), "baike");
                    }
                } else {
                    // Message 10 carries the comment index; the handler turns it into reply mode.
                    handler.sendMessage(handler.obtainMessage(10, position));
                }
            }
        });

        // Pulling down calls onRefresh, which refetches the note and the comment count.
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        waitLabel = (TextView) findViewById(R.id.waitLabel);

        publishView = (PublishReplyView) this.findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        publishView.setImageSelectorActionListener(this);
        // A single temp file with a random name serves as both the camera output and the crop
        // target, so each new photo overwrites the previous one.
        image = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
        initContent();

        // Only onRecordStop acts, by stopping RecognitionDataMan's recording.
        publishView.setAudioRecorderActionListener(new IAudioRecorderActionListener() {
            @Override
            public void onRecordStop() {
                RecognitionDataMan.getDataMan().stopAudioRecord();
            }

            @Override
            public void onRecordStart() {
            }

            @Override
            public void onAudioDelete() {
            }
        });

        // Draws from the intent extras at once; refreshNote later redraws with the server's
        // article.
        refreshData();
    }

    /**
     * Builds the source line from the type label and target title, reloads the body text and
     * updates the favourite icon. It also runs after refreshNote swaps news.
     */
    private void refreshData() {
        String souceType = EToolUtils.getTypeLabel(news.getLineTargetType());

        source.setText("来源：" + souceType + "  " + news.getTargetTitle());
        loadData(news.getContent());
        refreshFavor();
    }

    /**
     * Does nothing while the id is null, so the icon keeps its layout default until the article
     * loads.
     */
    private void refreshFavor() {
        if (news.getId() != null) {
            if (!BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(news.getId())) {
                favorBtn.setImageResource(R.drawable.video_listenfavor);
            } else {
                favorBtn.setImageResource(R.drawable.video_listenfavored);
            }
        }
    }


    /**
     * Static, so one listener is shared by every instance; finish() calls it.
     */
    private static BaikeFinishListener finishListener;

    /**
     * Acts only for non-null line articles. It builds the Note query from the article's title and
     * line target fields. An Activity context starts the screen for result with request code 0 and
     * the open animation; any other context uses plain startActivity.
     */
    public static void open(final BaikeActicle news, final Context activity) {
        if (news != null && activity != null && news.isLine()) {
            Note note = new Note();
            note.setContent(news.getTitle());
            note.setTargetId(news.getLineTargetId());
            note.setTargetType(news.getLineTargetType());
            note.setTargetTitle(news.getTargetTitle());


            Intent intent = new Intent(activity, NoteDetailActivity.class);
            intent.putExtra("news", news);
            intent.putExtra("note", note);
            // NEW_TASK lets startActivity work from a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (activity instanceof Activity) {
                Activity ac = (Activity) activity;
                ac.startActivityForResult(intent, 0);
                ac.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
            } else {
                activity.startActivity(intent);
            }

        }
    }

    /**
     * Wraps the note in a new BaikeActicle of type 0 whose title and content are the note text and
     * whose id is unset. The screen therefore shows the text at once but stays in the loading
     * state until refreshNote returns the real article.
     */
    public static void open(final Note note, final Context activity) {
        if (note != null && activity != null) {
            BaikeActicle bac = new BaikeActicle();
            bac.setType(0);
            bac.setTitle(note.getContent());
            bac.setContent(note.getContent());

            Intent intent = new Intent(activity, NoteDetailActivity.class);
            intent.putExtra("news", bac);
            intent.putExtra("note", note);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (activity instanceof Activity) {
                Activity ac = (Activity) activity;
                ac.startActivityForResult(intent, 0);
                ac.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
            } else {
                activity.startActivity(intent);
            }

        }
    }



    /**
     * For non-video articles the image area appears only when there is an image URL. The audio row
     * appears only when the landpage is an http URL.
     */
    private void initContent() {
        if (!news.isVideoType()) {
            if (!TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindImage(mainimage, news.getImgUrl());
                mediaContainer.setVisibility(View.VISIBLE);
            } else {
                mediaContainer.setVisibility(View.GONE);
            }
        }

        if(!news.isVideoType() && !TextUtils.isEmpty(news.getLandpage()) && news.getLandpage().startsWith("http")) {
            // speakTime is in milliseconds and divided with integer division, so 3500 gives a
            // 3-second length; a null value gives 0.
            int speakTime = 0;
            if (news.getSpeakTime() != null) {
                speakTime = news.getSpeakTime();
            }

            player.setAudioLength(speakTime / 1000);
            player.setAudio(news.getLandpage(), true);
            fayinContainer.setVisibility(View.VISIBLE);
        }



        // Records the viewed article in the local database under the "detail" tag.
        BaikeHSQLDataMan.getDbDataManager().saveUniqueActicle(news, "detail");

        refreshFavor();
    }

    /**
     * A non-zero uploadCount means an earlier upload is still running, so the new comment is
     * refused. Otherwise the counter is reused to fill the two-slot array: the image goes first,
     * then audio, so image plus audio fills files[0] and files[1], while audio alone lands in
     * files[0].
     */
    public void postComments(final Comment bean) {
        if (uploadCount > 0) {
            ToastUtils.show("请稍后再评论");
        } else {
            uploadCount = 0;
            final File[] files = new File[2];
            if (!TextUtils.isEmpty(bean.getImgUrl())) {
                String imgUrl = bean.getImgUrl();
                final File file = new File(imgUrl);
                files[uploadCount++] = file;
            }
            if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                String speak = bean.getSpeakUrl();
                final File file = new File(speak);
                files[uploadCount++] = file;
            }

            // attached files are uploaded first; the comment is posted with their remote urls
            if (uploadCount > 0) {
                try {
                    // The upload form carries the comment's fromId as userId.
                    final Map<String, String> map = new HashMap<String, String>();
                    map.put("userId", bean.getFromId());

                    // The upload runs on its own thread, and every outcome resets uploadCount to 0
                    // so later posts are not blocked.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String result = FileUploadUtil.uploadSubmit("http://files.example/filesystem/file.s", map, files);
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.optString("code");

                                // Success is only the string code "200"; any other code, or a
                                // missing one, counts as a failure and shows failTips.
                                if (!"200".equals(status)) {
                                    uploadCount = 0;
                                    ToastUtils.show(failTips);
                                } else {
                                    uploadCount = 0;
                                    if (!TextUtils.isEmpty(bean.getImgUrl())) {
                                        // The image is always the first file sent, so its remote
                                        // URL is under file0.
                                        String imgUrl = jsonObject.optString("file0");

                                        bean.setImgUrl(imgUrl);
                                    }
                                    if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                                        // audio is file1 when an image was sent too, otherwise file0
                                        String speakUrl = jsonObject.optString("file1");
                                        if (TextUtils.isEmpty(speakUrl)) {
                                            speakUrl = jsonObject.optString("file0");
                                        }
                                        bean.setSpeakUrl(speakUrl);
                                    }
                                    // postBean touches the adapter and views, so it is posted back
                                    // to the main thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            postBean(bean);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                uploadCount = 0;
                                ToastUtils.show(failTips);
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no attachments the comment is sent directly on the calling thread.
                postBean(bean);
            }
        }
    }

    /**
     * On success the comment is appended to the local list rather than refetched, and the input is
     * cleared. The toast texts are the ones doReply chose for this post.
     */
    private void postBean(final Comment bean) {
        CommentDataMan.getCommentDataMan().addComment(bean, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show(failTips);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                list.add(bean);
                adapter.notifyDataSetChanged();
                commentList.setSelection(130);
                publishView.clean();
                ToastUtils.show(tips);
            }
        });
    }

    /**
     * Builds a top-level comment; toTargetId "0" marks it as not a reply. Image and audio hold
     * local file paths here, and postComments replaces them with uploaded URLs.
     */
    private void publishComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，在发表评论");
        } else {
            String imgUrl = user.getHeadImgUrl();
            Comment bean = new Comment();
            bean.setSource("baike");
            bean.setContent(comment);
            bean.setTranslateText(publishView.getTranslateText());
            // news.getId() is null until refreshNote returns the article, so posting waits for it.
            if (news.getId() == null) {
                ToastUtils.show("正在加载，请稍等");
                return;
            }
            bean.setTargetId(String.valueOf(news.getId()));

            bean.setFromId("1");
            bean.setFromLabel(user.getNickname());
            bean.setCreateTime(new Date().getTime());
            bean.setContentType(1);
            bean.setToTargetId("0");
            bean.setFromImgUrl(imgUrl);
            if (audio != null) {
                bean.setSpeakTime(time);
                bean.setSpeakUrl(audio.getAbsolutePath());
            }

            if (mainImage != null) {
                bean.setImgUrl(mainImage.getAbsolutePath());
            }

            postComments(bean);
        }
    }

    /**
     * Builds a reply to the comment at position, targeting that comment's id. An index outside the
     * list posts nothing, and no message is shown.
     */
    private void replyComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，在发表评论");
        } else {
            String imgUrl = user.getHeadImgUrl();
            Comment bean = new Comment();
            bean.setContent(comment);
            bean.setSource("baike");
            bean.setTranslateText(publishView.getTranslateText());
            bean.setTargetId(String.valueOf(news.getId()));
            bean.setFromId("1");
            bean.setFromLabel(user.getNickname());
            if (position >= 0 && list != null && position < list.size()) {
                String toTargetId = String.valueOf(list.get(position).getId());
                bean.setContentType(1);
                bean.addReplyCount();
                bean.setCreateTime(new Date().getTime());
                bean.setToTargetId(toTargetId);
                bean.setFromImgUrl(imgUrl);
                if (audio != null) {
                    bean.setSpeakTime(time);
                    bean.setSpeakUrl(audio.getAbsolutePath());
                }

                if (mainImage != null) {
                    bean.setImgUrl(mainImage.getAbsolutePath());
                }

                postComments(bean);
            }
        }
    }

    /**
     * Message 10 comes from the list click with a comment index. A valid index switches to reply
     * mode, prefixes the input with the author's nickname and opens the panel. Any other index,
     * such as -2 from the sentence header, leaves isReply false.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                position = (Integer) msg.obj;
                isReply = position < list.size() && position >= 0;
                if (isReply) {
                    String nickName = list.get(position).getFromLabel();
                    publishView.setText("回复" + nickName + " : ");
                    publishView.showComment();
                }
            }
        }
    };

    /**
     * Turns <br/> tags into newlines and tabs into spaces, then collapses runs of spaces. For
     * example "a<br/>b\t\tc" becomes "a\nb c". Null content is passed to setText unchanged.
     */
    public void loadData(String content) {
        if(content != null){
            content = content.replace("<br/>","\n").replace("<BR/>","\n").replace("\t", " ").replaceAll("[ ]+", " ");
        }
        contentView.setText(content);
        String translateLine = content;

        fanyiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(translateLine)) {

                } else {

                }
            }
        });
    }

    /**
     * Finishes the screen, which also notifies finishListener through the finish override.
     */
    public void loginBack(View view) {
        finish();
    }

    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * While the post panel is open, a key press only hides it. Because super is not called, Back
     * closes the panel instead of leaving the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status = true;
        if (publishView.isPostPanelVisible()) {
            //关闭
            publishView.hidePostPanel();
            status = false;
        } else {
            status = super.onKeyDown(keyCode, event);
        }
        return status;
    }

    /**
     * Comment data shared by the adapter, the handler, replyComment, postBean and refreshNote;
     * reply positions index into it.
     */
    private List<Comment> list = new ArrayList<Comment>();
    private CommentAdapter adapter;
    private ListView commentList;


    private PublishReplyView publishView = null;

    /**
     * Snapshot of the reply panel taken by doReply and read by publishComment and replyComment;
     * time is the audio length.
     */
    private String comment = "";
    private File mainImage = null;

    /**
     * Temp file path used for capture and crop, set in onCreate.
     */
    private File image;

    private File audio = null;

    /**
     * Fetches the article and its comments for the note. A returned article replaces news only if
     * it has an id, and a non-null comment list replaces the shared list. Both then appear through
     * refreshData and notifyDataSetChanged.
     */
    private void refreshNote() {
        BaikeDataMan.getBaikeDataMan().listArticleByNote(note, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String errorInfo) {
                ToastUtils.show("加载数据错误");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object result) {
                if (result != null) {
                    Map<String, Object> rs = (Map<String, Object>) result;
                    BaikeActicle bac = (BaikeActicle) rs.get("acticle");
                    boolean commentGet = false;

                    // This is checked before news is replaced: the first time an id appears, the
                    // comment count is fetched, because the onResume call to refreshCommentNum was
                    // skipped while the id was null.
                    if(news.getId() == null && bac != null && bac.getId() != null){
                        commentGet = true;
                    }
                    if (bac != null && bac.getId() != null) {
                        news = bac;
                        if(commentGet){
                            refreshCommentNum();
                        }
                    }

                    List<Comment> comments = (List<Comment>) rs.get("comments");
                    if(comments != null){
                        list.clear();
                        list.addAll(comments);
                        adapter.notifyDataSetChanged();
                    }

                    refreshData();
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Ensures refreshNote runs only on the first resume; later reloads come from pull-to-refresh.
     */
    private boolean isFirst = true;

    /**
     * The comment count is refreshed on every resume, for example after returning from the comment
     * screen; it does nothing until the id is known.
     */
    protected void onResume() {
        super.onResume();
        refreshCommentNum();

        if (isFirst) {
            isFirst = false;

            refreshNote();
        }
    }

    /**
     * The listener is called after super.finish, for every way this screen closes through
     * finish().
     */
    public void finish() {
        super.finish();
        if (finishListener != null) {
            finishListener.finish(this);
        }
    }

    public interface BaikeFinishListener {
        public void finish(Context context);
    }

    /**
     * Non-zero while attachments upload; postComments counts files into it and resets it on every
     * outcome. It is written from the upload thread.
     */
    protected int uploadCount = 0;

    /**
     * Results other than RESULT_OK are ignored, so a cancelled camera, gallery or crop leaves the
     * panel as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The camera wrote into image, so the crop reads and writes the same path.
                    PublishUtils.cropImage(this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                    break;
                case REQUEST_GALLERY:
                    // A gallery result without a URI is dropped.
                    if (data.getData() != null)
                        PublishUtils.cropImage(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
                    break;
                case REQUEST_CROP:
                    publishView.setImage(image);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPhotoTake() {
        // The camera is told to write its photo to the shared image file.
        PublishUtils.takePhoto(this, Uri.fromFile(image), REQUEST_CAMERA);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.selectImage(this, REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {
        publishView.setImage(null);
    }

    /**
     * Toast texts chosen by doReply before each post and shown by postBean or the upload thread.
     */
    private String tips;

    private String failTips;

    /**
     * Set by the handler when a comment is tapped, and cleared after the reply is sent.
     */
    private boolean isReply;

    /**
     * Index into list of the comment being replied to.
     */
    private int position;

    private long time;

    /**
     * Takes a snapshot of the panel's text, image, audio and length. It refuses to send only when
     * all three contents are empty, so a photo or clip alone is enough.
     */
    @Override
    public void doReply() {
        comment = publishView.getComment();
        mainImage = publishView.getImage();
        audio = publishView.getAudio();
        time = publishView.getAudioLength();

        if (TextUtils.isEmpty(comment) && mainImage == null && audio == null) {
            ToastUtils.show("评论为空");
        } else {
            publishView.minimize();
            if (isReply) {
                tips = "回复成功";
                failTips = "回复失败";
                replyComment();
                // Cleared right away so the next post is a top-level comment unless another
                // comment is tapped.
                isReply = false;
            } else {
                tips = "发布成功";
                failTips = "发布失败";
                publishComment();
            }
        }
    }

    @Override
    public void onDisplayStatusChanged(int status) {

    }


    private RelativeLayout headview;

    private View mediaContainer;

    /**
     * The summary result is cast to a String count and shown in the banner; failures leave the
     * banner unchanged.
     */
    private void refreshCommentNum(){
        if (news.getId() != null) {
            CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "baike", new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String errorInfo) {
                }

                @Override
                public void onComplete(Object input, Object result) {
                    String count = (String) result;
                    commentText.setText("查看全部评论（" + count + "）");
                }
            });
        }
    }

    /**
     * refreshCommentNum uses the current id, which is still null before the first successful load.
     */
    @Override
    public void onRefresh() {
        refreshNote();
        refreshCommentNum();
    }

    /**
     * Replaces the single static listener used by every instance.
     */
    public static void setFinishListener(BaikeFinishListener finishListener) {
        NoteDetailActivity.finishListener = finishListener;
    }

}
