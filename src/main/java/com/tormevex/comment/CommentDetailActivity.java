/*
 * Shows one comment with its replies and lets the user post a new reply to it or a reply to one of
 * the listed replies. open() fetches the detail through CommentDataMan and starts the screen with
 * the result. onCreate binds the header views, and refreshCommentData() then fills the header and
 * the reply list from that Comment. The input panel's doReply() callback gathers text, image and
 * audio. It routes to publishComment() or replyComment(), and postComments() uploads any local
 * files on a worker thread before postBean() sends the comment. The handler, the isReply/position
 * pair and uploadCount carry state between these steps.
 */
package com.tormevex.comment;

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
import com.tormevex.base.util.ImageUtils;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IAudioRecorderActionListener;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.PublishAudioPlayer;
import com.tormevex.publish.view.PublishReplyView;
import com.tormevex.tools.imageviewer.ImageViewerHelper;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the input panel's image, reply and pull-to-refresh callback target, so PublishReplyView
 * and SwipeRefreshLayout call back into this activity.
 */
@SuppressLint("NewApi")
public class CommentDetailActivity extends ETActivity implements IImageSelectorActionListener, IReplyListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Temp file that receives both the camera photo and the cropped result, named randomly under
     * the external temp path in onCreate.
     */
    private File image;
    /**
     * Request codes routed by onActivityResult; camera and gallery results are cropped into image,
     * and only the crop result is handed to the panel.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;
    /**
     * The comment being shown; refreshFromServer replaces it, and the header and list are rebuilt
     * from the new value.
     */
    private Comment news;
    private ListView commentList;
    /**
     * Backing list shared with the adapter, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<Comment> list = new ArrayList<Comment>();
    private CommentAdapter adapter;
    private PublishReplyView publishView = null;
    /**
     * Panel contents captured by doReply just before a post is built from them.
     */
    private String comment = "";
    private File mainImage = null;
    private File audio = null;
    private SwipeRefreshLayout mSwipeLayout;
    private RelativeLayout headview;
    private TextView commentItemTime;
    private TextView userNameText;
    private ImageView userIcon;
    private PublishAudioPlayer player;
    private ImageView mainimage;
    private TextView contentView;
    private long time;
    private boolean isReply;
    private int position;
    private String tips;
    private String failTips;
    /**
     * Number of files in the current upload; while it is above zero postComments refuses a new
     * post, and every upload outcome resets it to zero.
     */
    protected int uploadCount = 0;
    private boolean isFirst = true;
    private View fayinContainer;

    private View msgContainer;
    private TextView tTitle;
    private ImageView sourceImage;
    /**
     * Static, so one listener serves every instance; until it is set, tapping the target container
     * does nothing.
     */
    public static CommentDetailListener commentDetaiListener;

    public static void setCommentDetaiListener(CommentDetailListener commentDetaiListener) {
        CommentDetailActivity.commentDetaiListener = commentDetaiListener;
    }

    /**
     * Loads the detail first and opens the screen only when data arrives; a null id or context, a
     * failure or null data opens nothing.
     */
    public static void open(Long id, final Context activity) {
        if (id == null || activity == null) {
            return;
        }

        CommentDataMan.getCommentDataMan().listDetailComment(id, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("加载数据错误");

            }

            @Override
            public void onComplete(Object input, Object datas) {
                if (datas != null) {
                    Comment bac = (Comment) datas;
                    Intent intent = new Intent(activity, CommentDetailActivity.class);
                    intent.putExtra("news", bac);
                    // The flag is added on both paths, so a non-Activity context can still start
                    // the screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From an Activity the screen is opened for a result with request code 0 and a
                    // custom transition; other contexts get a plain start.
                    if (activity instanceof Activity) {
                        Activity ac = (Activity) activity;
                        ac.startActivityForResult(intent, 0);
                        ac.overridePendingTransition(R.anim.rcomment_open_in_anim, R.anim.rcomment_open_out_anim);
                    } else {
                        activity.startActivity(intent);
                    }
                }

            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller sees OK however this screen closes.
        setResult(RESULT_OK);
        try {
            // The window feature must be requested before setContentView, so this runs first; the
            // framework throws if it comes later, and any such error is swallowed.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }

        news = (Comment) getIntent().getSerializableExtra("news");
        setContentView(R.layout.rcomment_comment_detail);

        headview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.rcomment_comment_detail_head,
                commentList);
        player = (PublishAudioPlayer) headview.findViewById(R.id.fayin);
        fayinContainer = headview.findViewById(R.id.fayinContainer);
        mainimage = (ImageView) headview.findViewById(R.id.mainimage);
        commentItemTime = (TextView) headview.findViewById(R.id.commentItemTime);
        TextView titleText = (TextView) findViewById(R.id.titleText);

        titleText.setText(news.getTitle());
        commentList = (ListView) findViewById(R.id.commentList);
        adapter = new CommentAdapter(this, list, handler);

        msgContainer = headview.findViewById(R.id.msgContainer);
        tTitle = (TextView) headview.findViewById(R.id.tTitle);
        sourceImage = (ImageView) headview.findViewById(R.id.sourceImage);

        // The header must be added before setAdapter so the list wraps the adapter with it.
        commentList.addHeaderView(headview);
        commentList.setAdapter(adapter);

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header, so they are shifted to index the list; with one
                // header, tapping the header gives 0 - 1 = -1 and is skipped.
                int count = commentList.getHeaderViewsCount();
                position = position - count;
                if (position != -1)
                    handler.sendMessage(handler.obtainMessage(10, position));

            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);
        userIcon = (ImageView) headview.findViewById(R.id.userIcon);
        userNameText = (TextView) headview.findViewById(R.id.userName);
        if (!TextUtils.isEmpty(news.getFromImgUrl())) {
            ImageManager.bindCircleImage(userIcon, news.getFromImgUrl(), 100);
        }
        if (!TextUtils.isEmpty(news.getFromLabel()))
            userNameText.setText(news.getFromLabel());
        commentItemTime.setText("写于 " + TimeUtil.getDateStr(news.getCreateTime()));
        contentView = (TextView) headview.findViewById(R.id.content);
        loadData(news.getContent());

        publishView = (PublishReplyView) findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        publishView.setImageSelectorActionListener(this);
        // A fresh random file per screen keeps camera and crop output from clashing with other
        // captures.
        image = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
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
        // Fills the list from the comments already carried by the intent, with no network call.
        refreshCommentData();
    }

    public void postComments(final Comment bean) {
        // A post is refused while an upload is in flight, which blocks a second post until the
        // first upload ends.
        if (uploadCount > 0) {
            ToastUtils.show("请稍后再评论");
            return;
        }
        // From here the counter is both the next slot in files and the number of files found; two
        // slots fit the image and the audio.
        uploadCount = 0;
        final File[] files = new File[2];

        if (!TextUtils.isEmpty(bean.getImgUrl())) {
            String imgUrl = bean.getImgUrl();
            files[uploadCount++] = new File(imgUrl);
        }
        if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
            String speak = bean.getSpeakUrl();
            files[uploadCount++] = new File(speak);
        }

        // Posts with local files upload them first; text-only posts go straight to postBean.
        if (uploadCount > 0) {
            try {
                final Map<String, String> map = new HashMap<String, String>();
                map.put("userId", bean.getFromId());
                // The upload blocks, so it runs on a worker thread, and postBean is posted back
                // through the handler to run on the main thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String response = FileUploadUtil.uploadSubmit("http://files.example/filesystem/file.s",
                                    map, files);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("code");
                            if (!"200".equals(status)) {
                                uploadCount = 0;
                                ToastUtils.show(failTips);
                            } else {
                                uploadCount = 0;
                                // Response keys follow the files order: with image and audio,
                                // file0 is the image and file1 the audio; with audio only, the
                                // audio sits in slot 0, so file1 is empty and file0 is used.
                                if (!TextUtils.isEmpty(bean.getImgUrl())) {
                                    String imgUrl = jsonObject.optString("file0");
                                    bean.setImgUrl(imgUrl);
                                }
                                if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                                    String speakUrl = jsonObject.optString("file1");
                                    if (TextUtils.isEmpty(speakUrl)) {
                                        speakUrl = jsonObject.optString("file0");
                                    }
                                    bean.setSpeakUrl(speakUrl);
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        postBean(bean);
                                    }
                                });
                            }
                        } catch (final Exception e) {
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
            postBean(bean);
        }
    }

    private void postBean(final Comment bean) {
        CommentDataMan.getCommentDataMan().addComment(bean, new HttpModuleHandleListener() {

            @Override
            public void onComplete(Object input, Object datas) {
                // On success the locally built comment is appended to the list instead of
                // reloading from the server, and the panel is cleared.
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
     * Builds a reply to the shown comment itself: the target is the shown comment's target and
     * toTargetId is its id. Local file paths are sent to postComments, which swaps them for
     * uploaded URLs.
     */
    private void publishComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，在发表评论");
        } else {
            String imgUrl = user.getHeadImgUrl();

            Comment bean = new Comment();
            bean.setSource(news.getSource());
            bean.setContent(comment);
            bean.setTranslateText(publishView.getTranslateText());
            bean.setTargetId(news.getTargetId() + "");
            bean.setFromId("1");
            bean.setFromLabel(user.getNickname());
            bean.setCreateTime(new Date().getTime());
            bean.setContentType(1);
            bean.setToTargetId(news.getId() + "");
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
     * Builds a reply to the list entry at position, as set by the handler; if position is outside
     * the list nothing is posted and no message is shown.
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
            bean.setTargetId(news.getId() + "");
            bean.setFromId("1");
            bean.setFromLabel(user.getNickname());

            if (position >= 0 && list != null && position < list.size()) {

                String toTargetId = list.get(position).getId() + "";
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
     * Turns the line-break tags into newlines for plain display; only these two spellings are
     * replaced, and null content leaves the text view empty.
     */
    public void loadData(String data) {
        String s = null;
        if (data != null) {
            data = data.replace("<br/>", "\n").replace("<BR/>", "\n");
        }

        s = data;
        contentView.setText(s);
    }

    /**
     * Message 10 carries a list index, sent on item taps; it marks the next doReply as a reply,
     * stores the index and prefills the panel with the target's nickname.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                isReply = true;
                position = (Integer) msg.obj;

                if (position >= list.size() || position < 0)
                    return;

                String nickName = list.get(position).getFromLabel();

                publishView.setText("回复" + nickName + " : ");

                publishView.showComment();
            }

        };
    };

    @Override
    public void loginBack(View view) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (publishView.isPostPanelVisible()) {
            publishView.hidePostPanel();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Camera and gallery results are both cropped into image with REQUEST_CROP (3), and
            // the crop result then gives image to the panel; canceled results are ignored.
            switch (requestCode) {
                case REQUEST_CAMERA:
                    PublishUtils.cropImage(this, image.getAbsolutePath(), image.getAbsolutePath(), 3);
                    break;
                case REQUEST_CROP:
                    publishView.setImage(image);
                    break;
                case REQUEST_GALLERY:
                    if (data.getData() != null)
                        PublishUtils.cropImage(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onPhotoTake() {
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
     * Captures the panel contents and refuses a post with no text, no image and no audio. tips and
     * failTips are set here for the upload and post callbacks, and isReply is cleared after one
     * reply so the next post goes to the shown comment.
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

    @Override
    public void onRefresh() {
        refreshFromServer();
    }

    /**
     * Replaces the list only when the comment carries a replies list, so null keeps the current
     * entries. It always stops the refresh spinner, and each header section is shown only when its
     * URL is valid.
     */
    private void refreshCommentData() {

        List<Comment> comments = news.getReturnComments();

        if (comments != null) {
            list.clear();
            list.addAll(comments);

            adapter.notifyDataSetChanged();
        }
        mSwipeLayout.setRefreshing(false);

        if (ImageUtils.isUrl(news.getImgUrl())) {
            ImageManager.bindImage(mainimage, news.getImgUrl());
            mainimage.setVisibility(View.VISIBLE);
            mainimage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ImageUtils.isUrl(news.getImgUrl())) {
                        ImageViewerHelper.imageBrower(CommentDetailActivity.this, news.getImgUrl());
                    }
                }
            });
        } else {
            mainimage.setVisibility(View.GONE);
        }

        if (ImageUtils.isUrl(news.getSpeakUrl())) {

            int speakTime = (int) news.getSpeakTime();
            // The stored length is divided by 1000 before display, so 65000 becomes 65.
            player.setAudioLength((speakTime) / 1000);
            player.setAudio(news.getSpeakUrl(), true);
            fayinContainer.setVisibility(View.VISIBLE);
        } else {
            fayinContainer.setVisibility(View.GONE);
        }

        if (ImageUtils.isUrl(news.getTargetImgUrl())) {
            ImageManager.bindImage(sourceImage, news.getTargetImgUrl());
            tTitle.setText(news.getTargetTitle());
            msgContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openNews(news.getTargetId(), news.getSource(), CommentDetailActivity.this);

                }
            });
        } else {
            msgContainer.setVisibility(View.GONE);
        }
    }

    private void openNews(String id, String type, Context context) {

        if (commentDetaiListener != null) {
            // The parent id is passed as a string, so a null value becomes "null".
            commentDetaiListener.openCommentTarget(id, type, news.getTargetParentId() + "", msgContainer, context);
        }
    }

    /**
     * Pull-to-refresh handler: fetches the detail again by id; on success news is replaced and the
     * screen rebuilt, and on failure only a toast is shown.
     */
    private void refreshFromServer() {

        CommentDataMan.getCommentDataMan().listDetailComment(news.getId(), new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("加载数据错误");

            }

            @Override
            public void onComplete(Object input, Object datas) {
                if (datas != null) {
                    Comment bac = (Comment) datas;
                    news = bac;
                    refreshCommentData();
                }

            }

        });
    }

    @Override
    public String getStatType() {
        return "comment_detail";
    }

    @Override
    public String getStatValue() {
        // Joins id and content with a dash, for example id 42 with content "Nice" gives "42-Nice".
        return news.getId() + "-" + news.getContent();
    }

    public interface CommentDetailListener {
        public void openCommentTarget(String id, String type, String channel, View shareView, Context context);
    }
}
