/*
 * Shows one baike article as a detail screen: a header with the title, author, an image or
 * embedded video, an optional audio player and a linked source card, then the article's comments,
 * then a panel for posting. The static open() fetches the article and sends it to a note screen, a
 * video screen, or this activity, which receives it serialized in the "news" extra. Comments load
 * on the first onResume and on each pull-to-refresh. Posting flows doReply → publishComment or
 * replyComment → postComments → postBean, with the panel's content, the reply target and the toast
 * texts kept in shared fields between those steps.
 */
package com.tormevex.baike;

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

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentAdapter;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentForwardHelper;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.note.NoteDetailActivity;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IAudioRecorderActionListener;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.PublishAudioPlayer;
import com.tormevex.publish.view.PublishReplyView;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.tools.imageviewer.ImageViewerHelper;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.video.MediaView;
import com.tormevex.video.R;
import com.tormevex.video.VideoActicle;
import com.tormevex.video.VideoAdRenderer;
import com.tormevex.video.index.VideoDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class BaikeDetailActivity extends ETActivity implements IImageSelectorActionListener, IReplyListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so one listener serves every instance; finish() calls it each time any instance of
     * this screen closes, until setFinishListener replaces it.
     */
    private static BaikeFinishListener finishListener;

    /**
     * A null id or context does nothing. Otherwise the article is fetched first and its kind picks
     * the screen: a line article goes to the note screen, a video type goes to the video screen,
     * anything else opens here.
     */
    public static void open(final Long id, final Context activity) {
        if (id != null && activity != null) {
            BaikeDataMan.getBaikeDataMan().listArticle(id, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    ToastUtils.show("加载数据错误");
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    // A null result opens no screen and shows no toast; only onFail reports an
                    // error.
                    if (datas != null) {
                        BaikeActicle bac = (BaikeActicle) datas;

                        if (bac.isLine()) {
                            NoteDetailActivity.open(bac, activity);
                        } else if (bac.isVideoType()) {
                            VideoDetailActivity.open(bac, activity);
                        } else {
                            Intent intent = new Intent(activity, BaikeDetailActivity.class);
                            intent.putExtra("id", String.valueOf(id));
                            intent.putExtra("title", bac.getTitle());
                            intent.putExtra("news", bac);
                            // NEW_TASK lets a non-Activity context start the screen; an Activity
                            // context instead starts it for a result with request code 0 and the
                            // open animation.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (activity instanceof Activity) {
                                Activity ac = (Activity) activity;
                                ac.startActivityForResult(intent, 0);
                                ac.overridePendingTransition(R.anim.base_open_in_anim,
                                        R.anim.base_open_out_anim);
                            } else {
                                activity.startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Request codes for onActivityResult: a camera or gallery result is sent on to cropping, and
     * only a crop result reaches the panel.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;
    private BaikeActicle news;
    private List<Comment> list = new ArrayList<>();
    private ListView commentList;
    private CommentAdapter adapter;
    private TextView contentView;
    private TextView tTitle;
    private ImageView sourceImage;
    private View shareBtn;
    private ImageView favorBtn;
    private TextView commentText;
    private View msgContainer;
    private ImageView mainimage;
    private PublishReplyView publishView = null;
    /**
     * Set together by handler message 10; isReply makes the next doReply a reply to the comment at
     * index position in list.
     */
    private boolean isReply;
    private int position;
    /**
     * Snapshot of the panel taken by doReply, read later when the Comment is built.
     */
    private String comment = "";
    private File mainImage = null;
    private File audio = null;
    private long time;

    private ImageView userIcon;
    private TextView userNameText;
    /**
     * Number of files in the comment upload now running; while it is above zero postComments
     * refuses new posts, and it drops back to 0 when the upload ends.
     */
    protected int uploadCount = 0;
    private PublishAudioPlayer player;
    private View fayinContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so a caller that started this screen for a result gets
        // RESULT_OK however it closes.
        setResult(Activity.RESULT_OK);
        // requestFeature only works before content is set, so this must stay ahead of
        // setContentView; exceptions are swallowed so a refused feature does not stop the screen.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }
        // Every later step dereferences news, so the "news" extra must be present.
        news = (BaikeActicle) this.getIntent().getSerializableExtra("news");
        setContentView(R.layout.baike_detail);
        // The header holds the article body, so its child views are looked up on headview and not
        // on the activity.
        headview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.baike_head, commentList);
        player = (PublishAudioPlayer) headview.findViewById(R.id.fayin);
        fayinContainer = headview.findViewById(R.id.fayinContainer);
        mainimage = (ImageView) headview.findViewById(R.id.mainimage);
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(news.getTitle());
        shareBtn = findViewById(R.id.shareBtn);
        favorBtn = (ImageView) findViewById(R.id.favorBtn);
        // Toggles the favorite in the local database, keyed by article id; a user must be logged
        // in, and the icon is set to match the new state.
        favorBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                User user = UserDataMan.getUserDataMan().getUser();
                if (user == null) {
                    ToastUtils.show("请先登录");
                } else {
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
            }
        });
        commentList = (ListView) findViewById(R.id.commentList);
        // The adapter shares list with this activity, so changes to list show after
        // notifyDataSetChanged.
        adapter = new CommentAdapter(this, list, handler);
        if (news.followRead()) {
            adapter.setFollowRead(news.getTitle());
        }

        RelativeLayout commentBanner = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.video_comment_head, null);
        commentText = (TextView) commentBanner.findViewById(R.id.title);

        msgContainer = headview.findViewById(R.id.msgContainer);
        tTitle = (TextView) headview.findViewById(R.id.tTitle);
        sourceImage = (ImageView) headview.findViewById(R.id.sourceImage);

        // Both headers are added before setAdapter, which older ListView versions require; the two
        // headers shift every item position by 2.
        commentList.addHeaderView(headview);
        commentList.addHeaderView(commentBanner);
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Example with two headers: tapping the comment banner (position 1) gives pos -1
                // and opens the full comment screen; the first comment (position 2) gives pos 0
                // and starts a reply; the article header (position 0) gives pos -2, which the
                // handler rejects as out of range.
                int count = commentList.getHeaderViewsCount();
                int pos = position - count;
                if (pos == -1) {
                    if (news.followRead()) {
                        CommentForwardHelper.toCommentActivity(BaikeDetailActivity.this, news.getId(), news.getTitle(), "baike");
                    } else {
                        CommentForwardHelper.toCommentActivity(BaikeDetailActivity.this, news.getId(), news.getTitle(), "baike");
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(10, Integer.valueOf(pos)));
                }
            }
        });
        // Pulling down calls onRefresh, which reloads both the comments and their count.
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        userIcon = (ImageView) headview.findViewById(R.id.userIcon);
        userNameText = (TextView) headview.findViewById(R.id.userName);

        // The avatar and name are bound only when present; otherwise the layout's defaults stay.
        if (!TextUtils.isEmpty(news.getPhotoUrl())) {
            ImageManager.bindCircleImage(userIcon, news.getPhotoUrl(), 100);
        }
        if (!TextUtils.isEmpty(news.getUserName())) {
            userNameText.setText(news.getUserName());
        }

        contentView = (TextView) headview.findViewById(R.id.content);
        loadData(news.getContent());
        // 发表评论
        publishView = (PublishReplyView) findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        publishView.setImageSelectorActionListener(this);
        // One temp file per screen, with a random name: the camera writes into it and cropping
        // writes back to it, so its path stays fixed until the screen closes.
        image = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());

        initContent();

        publishView.setAudioRecorderActionListener(new IAudioRecorderActionListener() {
            @Override
            public void onRecordStop() {
                // Ending a recording in the panel also stops the speech recognizer's audio
                // capture.
                RecognitionDataMan.getDataMan().stopAudioRecord();
            }

            @Override
            public void onRecordStart() {
            }

            @Override
            public void onAudioDelete() {
            }
        });

        refreshShare();
    }

    /**
     * Fills the source card from the first kind the article matches, tested in the order baike,
     * book, read, radio, listen. If it matches none, the card is hidden and nothing else runs.
     */
    private void refreshShare() {
        String imgUrl = "";
        String vTitle = "";
        Long id = null;
        String type = "";
        if (news.baike()) {
            BaikeActicle ba = news.baikeValue();
            if (ba != null) {
                imgUrl = ba.getImgUrl();
                vTitle = ba.getTitle();
                id = ba.getId();
                type = "baike";
            }
        } else if (news.book()) {
            Book ba = news.bookValue();
            if (ba != null) {
                imgUrl = ba.getMainImage();
                vTitle = ba.getTitle();
                id = ba.getId();
                type = "book";
            }
        } else if (news.read()) {
            ReadActicle ba = news.readValue();
            if (ba != null) {
                imgUrl = ba.getImgUrl();
                vTitle = ba.getTitle();
                id = ba.getId();
                type = "read";
            }
        } else if (news.radio()) {
            Radio ba = news.radioValue();
            if (ba != null) {
                imgUrl = ba.getImgUrl();
                vTitle = ba.getName();
                id = ba.getId();
                type = "radio";
            }
        } else if (news.listen()) {
            ListenActicle ba = news.listenValue();
            if (ba != null) {
                imgUrl = ba.getImgUrl();
                vTitle = ba.getTitle();
                id = ba.getId();
                type = "listen";
            }
        } else {
            msgContainer.setVisibility(View.GONE);
            return;
        }
        boolean hasImg = (!TextUtils.isEmpty(imgUrl) && imgUrl.toLowerCase().startsWith("http")) ? true : false;
        if (!TextUtils.isEmpty(vTitle) || hasImg) {
            if (hasImg) {
                ImageManager.bindImage(sourceImage, imgUrl);
                sourceImage.setVisibility(View.VISIBLE);
            } else {
                sourceImage.setVisibility(View.GONE);
            }
            tTitle.setText(vTitle);
            // Without an id the card is shown but not clickable.
            if (id != null) {
                // Copied into finals so the click listener can capture them.
                final String targetId = "" + id;
                final String targetType = type;
                msgContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openNews(targetId, targetType, BaikeDetailActivity.this);
                    }
                });
            }
        } else {
            msgContainer.setVisibility(View.GONE);
        }
    }

    private void openNews(final String id, String type, Context context) {
    }

    /**
     * Sets the favorite icon from the database alone, whether or not a user is logged in.
     */
    private void refreshFavor() {

        if (!BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(news.getId())) {
            favorBtn.setImageResource(R.drawable.video_listenfavor);
        } else {
            favorBtn.setImageResource(R.drawable.video_listenfavored);
        }
    }

    /**
     * Builds the media part of the header. A video-type article is rendered into the media view
     * through the ad renderer and the still image is hidden; otherwise the main image is shown
     * only for an http(s) URL and can be tapped to open the viewer. The article is then recorded
     * locally under "detail" before the favorite icon is read.
     */
    private void initContent() {

        if (news.isVideoType()) {
            VideoAdRenderer videoAdRender = new VideoAdRenderer(new ViewBinder.Builder(R.layout.baike_head).videoId(R.id.mediaView).mainImageId(R.id.mainimage).build());
            MediaView mediaView = (MediaView) findViewById(R.id.mediaView);

            // The renderer is handed a NativeResponse wrapping the article's landpage, image URL,
            // title, id and user name.
            videoAdRender.renderAdView(mediaView, new NativeResponse(new VideoActicle(news.getLandpage(), news.getImgUrl(), news.getTitle(), news.getId(), news.getUserName())));
            mainimage.setVisibility(View.GONE);
        }
        if (!news.isVideoType()) {
            if (!TextUtils.isEmpty(news.getImgUrl()) && news.getImgUrl().toLowerCase().startsWith("http")) {
                ImageManager.bindImage(mainimage, news.getImgUrl());
                mainimage.setVisibility(View.VISIBLE);

                mainimage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(news.getImgUrl()) && news.getImgUrl().toLowerCase().startsWith("http")) {
                            ImageViewerHelper.imageBrower(BaikeDetailActivity.this, news.getImgUrl());
                        }
                    }
                });
            } else {
                mainimage.setVisibility(View.GONE);
            }

        }
        // For non-video articles, an http landpage is treated as the audio source for the player.
        if (!news.isVideoType() && !TextUtils.isEmpty(news.getLandpage()) && news.getLandpage().startsWith("http")) {
            // speakTime is in milliseconds and is cut to whole seconds: 65400 gives 65, and a null
            // value gives 0.
            int speakTime = 0;
            if (news.getSpeakTime() != null) {
                speakTime = news.getSpeakTime();
            }
            player.setAudioLength(speakTime / 1000);
            player.setAudio(news.getLandpage(), true);
            fayinContainer.setVisibility(View.VISIBLE);
        }

        BaikeHSQLDataMan.getDbDataManager().saveUniqueActicle(news, "detail");
        refreshFavor();
    }

    /**
     * Loads the latest comments for this article under source "baike". The result must be an
     * Object[] holding the List<Comment> first and the total count second. The list is replaced
     * only when comments is non-null, but the count label is always updated, and the spinner stops
     * on both success and failure.
     */
    public void refreshComments() {

        long targetId = (news.getId());

        CommentDataMan.getCommentDataMan().listLastestComment(targetId, "baike",
                new HttpModuleHandleListener() {

                    @Override
                    public void onComplete(Object input, Object datas) {
                        Object[] dts = (Object[]) datas;
                        List<Comment> comments = (List<Comment>) dts[0];
                        // The cast unboxes, so dts[1] must be a non-null Integer.
                        int count = (int) dts[1];
                        if (comments != null) {
                            list.clear();
                            list.addAll(comments);
                            adapter.notifyDataSetChanged();
                        }
                        commentText.setText("查看全部评论（" + count + "）");
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFail(Object input, String msg) {
                        try {
                            mSwipeLayout.setRefreshing(false);
                        } catch (Exception ex) {
                        }
                    }
                });
    }

    /**
     * Refuses while an upload is running. Otherwise it gathers the local image and then the local
     * audio file, at most two, and uploads them on a worker thread. The server's file0/file1 URLs
     * replace the local paths before postBean runs on the main thread. With no files it posts at
     * once.
     */
    public void postComments(final Comment bean) {
        if (uploadCount > 0) {
            ToastUtils.show("请稍后再评论");
        } else {
            // uploadCount serves as the array index here; after both checks it equals the number
            // of files, which also holds off new posts until the thread resets it.
            uploadCount = 0;
            File files[] = new File[2];
            if (!TextUtils.isEmpty(bean.getImgUrl())) {
                String imgUrl = bean.getImgUrl();
                files[uploadCount++] = new File(imgUrl);
            }
            if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                String speak = bean.getSpeakUrl();
                files[uploadCount++] = new File(speak);

            }
            if (uploadCount > 0) {
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("userId", bean.getFromId());
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                String result = FileUploadUtil.uploadSubmit("http://files.example/filesystem/file.s", map, files);
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.optString("code");
                                // Any code other than "200" clears the pending count and shows
                                // failTips without posting.
                                if (!"200".equals(status)) {
                                    uploadCount = 0;
                                    ToastUtils.show(failTips);
                                } else {
                                    uploadCount = 0;
                                    if (!TextUtils.isEmpty(bean.getImgUrl())) {
                                        String imgUrl = jsonObject.optString("file0");
                                        bean.setImgUrl(imgUrl);
                                    }
                                    // Files are numbered in upload order: with both attached the
                                    // audio is file1, and with audio alone file1 is empty, so
                                    // file0 is used.
                                    if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                                        String speakUrl = jsonObject.optString("file1");
                                        if (TextUtils.isEmpty(speakUrl)) {
                                            speakUrl = jsonObject.optString("file0");
                                        }
                                        bean.setSpeakUrl(speakUrl);
                                    }
                                    // handler was created with the activity on the main thread, so
                                    // postBean and its UI updates run there and not on the upload
                                    // thread.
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
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                postBean(bean);
            }
        }

    }

    /**
     * Sends the finished comment. On success it appends the comment to the local list without
     * refetching, scrolls, clears the panel and shows tips; on failure it shows failTips. doReply
     * sets both texts beforehand.
     */
    private void postBean(final Comment bean) {
        CommentDataMan.getCommentDataMan().addComment(bean, new HttpModuleHandleListener() {

            @Override
            public void onComplete(Object input, Object datas) {
                list.add(bean);
                adapter.notifyDataSetChanged();
                commentList.setSelection(130);
                publishView.clean();
                ToastUtils.show(tips);
            }

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show(failTips);
            }
        });
    }

    /**
     * Message 10 carries a comment index already corrected for the headers. It records the index
     * and sets isReply only when the index falls inside list. A valid index prefills the panel
     * with the commenter's name and opens it; an invalid one leaves isReply false, so the next
     * send is a new comment.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                position = (Integer) msg.obj;
                isReply = position < list.size() && position >= 0;
                if (position < list.size() && position >= 0) {
                    String nickName = list.get(position).getFromLabel();
                    publishView.setText("回复" + nickName + " : ");
                    publishView.showComment();
                }
            }
        }
    };

    /**
     * Builds a top-level comment with toTargetId "0"; a user must be logged in. Media fields hold
     * local paths here, and postComments swaps them for uploaded URLs.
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
            bean.setTargetId(String.valueOf(news.getId()));
            // Every comment from this screen carries fromId "1", and postComments sends the same
            // value as the upload's userId.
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
     * Like publishComment, but it targets the comment at position and bumps the reply count. If a
     * refresh has shrunk list since the tap so that position is out of range, it returns silently.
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
            if (position < 0 || list == null || position >= list.size()) {
                return;
            }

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

    /**
     * Only "<br/>" and "<BR/>" are turned into line breaks; other markup shows as plain text. Null
     * is passed straight to setText.
     */
    public void loadData(String data) {
        if (data != null) {
            data = data.replace("<br/>", "\n").replace("<BR/>", "\n");
        }
        contentView.setText(data);
    }

    @Override
    public void loginBack(View view) {
        finish();
    }

    /**
     * While the post panel is open, any key only hides the panel and is not passed on, so Back
     * closes the panel instead of the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (publishView.isPostPanelVisible()) {
            publishView.hidePostPanel();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Comments load on the first resume only; later resumes keep the current list, and reloading
     * goes through pull-to-refresh.
     */
    private boolean isFirst = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            refreshComments();
        }
    }

    /**
     * The listener runs after super.finish, once per call.
     */
    @Override
    public void finish() {
        super.finish();
        if (finishListener != null) {
            finishListener.finish(this);
        }
    }

    private File image;

    /**
     * Only RESULT_OK results are handled. A camera photo already in image is cropped in place, a
     * gallery URI is cropped into image (a null URI is ignored), and a crop result puts image into
     * the panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA: {
                    PublishUtils.cropImage(this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                }
                break;
                case REQUEST_GALLERY: {
                    if (data.getData() != null) {
                        PublishUtils.cropImage(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
                    }
                }
                break;
                case REQUEST_CROP: {
                    publishView.setImage(image);
                }
                break;
            }
        }
    }

    @Override
    public void onPhotoTake() {
        // The camera is told to write straight into the shared temp file.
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
     * Takes a snapshot of the panel into fields, then sends a reply or a new comment. If there is
     * no text, no image and no audio, it shows a toast and stops, leaving the panel open.
     */
    @Override
    public void doReply() {
        comment = publishView.getComment();
        mainImage = publishView.getImage();
        audio = publishView.getAudio();
        time = publishView.getAudioLength();

        if (TextUtils.isEmpty(comment) && mainImage == null && audio == null) {
            ToastUtils.show("评论为空");
            return;
        }

        publishView.minimize();

        // isReply is cleared after a reply is sent, even when replyComment returned early, so the
        // next send defaults to a new comment.
        if (isReply) {
            tips = "回复成功";
            failTips = "回复失败";
            replyComment();
            isReply = false;
        } else {
            tips = "发布成功";
            failTips = "发布失败";
            publishComment();
        }

    }

    @Override
    public void onDisplayStatusChanged(int status) {

    }

    private RelativeLayout headview;
    private SwipeRefreshLayout mSwipeLayout;
    private String tips;
    private String failTips;

    /**
     * Reads only the comment total, delivered as a String, into the banner label; failures are
     * ignored.
     */
    private void refreshCommentNum() {
        CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "baike", new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                String count = (String) datas;
                commentText.setText("查看全部评论（" + count + "）");
            }
        });
    }

    /**
     * Both requests run at once and both write the count label, so whichever finishes last sets
     * the shown text.
     */
    @Override
    public void onRefresh() {
        refreshComments();
        refreshCommentNum();
    }

    public interface BaikeFinishListener {
        public void finish(Context context);
    }

    @Override
    public String getStatType() {
        return "baike_detail";
    }

    /**
     * Example: id 42 and title "Tea" give "42-Tea".
     */
    @Override
    public String getStatValue() {
        return news.getId() + "-" + news.getTitle();
    }

    /**
     * Being static, the listener applies to every later instance until it is replaced.
     */
    public static void setFinishListener(BaikeFinishListener finishListener) {
        BaikeDetailActivity.finishListener = finishListener;
    }
}
