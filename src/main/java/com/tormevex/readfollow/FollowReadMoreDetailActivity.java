/*
 * Shows one follow-read sentence in a list header, with its source, a playable recording and the
 * latest comments listed below it. Users can post audio comments or reply to a listed comment from
 * a publish panel. The screen is started through either open() method and loads its comments on
 * the first resume or on pull-to-refresh. A tap on a comment row reaches the handler as message 10
 * and records the reply target. doReply then builds a Comment and passes it to postComments, which
 * uploads local image and audio files on a worker thread before postBean sends the comment on the
 * main thread.
 */
package com.tormevex.readfollow;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.EToolUtils;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IAudioRecorderActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.PublishAudioPlayer;
import com.tormevex.publish.view.PublishFollowReadView;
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
 * Implements IReplyListener so the publish panel can call doReply, and
 * SwipeRefreshLayout.OnRefreshListener so a pull gesture calls onRefresh.
 */
public class FollowReadMoreDetailActivity extends ETActivity implements IReplyListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView source;
    private RelativeLayout headview;
    private ListView commentList;
    private FollowReadCommentAdapter adapter;
    /**
     * Backs the adapter directly, so every change to it is followed by notifyDataSetChanged.
     */
    private List<Comment> list = new ArrayList<Comment>();
    private PublishFollowReadView publishView = null;
    /**
     * Set by handler message 10 when the tapped index is valid, and cleared by doReply once a
     * reply has been started.
     */
    private boolean isReply;
    private String comment = "";
    private File mainImage = null;
    private File audio = null;
    /**
     * Holds the number of files waiting to upload. While it is above zero, postComments refuses
     * new posts. The upload thread sets it back to 0 on success, on a non-200 code and on an
     * exception.
     */
    protected int uploadCount = 0;
    /**
     * doReply sets tips and failTips before each post so that the later success and failure toasts
     * match a reply or a new comment.
     */
    private String tips;
    private String failTips;
    /**
     * Recorded audio length, taken from the publish panel in doReply and copied into the comment
     * as its speak time.
     */
    private long time;
    /**
     * Temporary file with a random name. The camera and crop steps in onActivityResult use it as
     * the output path.
     */
    private File image;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;
    private int position;
    private String replyTargetId;
    private FollowRead news;
    private boolean isFirst = true;
    private TextView contentText;
    private PublishAudioPlayer player;
    private TextView commentText;
    private View fayinContainer;
    private SwipeRefreshLayout mSwipeLayout;
    private View allCommentBtn;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10: {
                    // msg.obj is the tapped comment's index in the list; out-of-range values leave
                    // position set but open no reply panel.
                    position = (Integer) (msg.obj);
                    isReply = position < list.size() && position >= 0;
                    if (isReply) {
                        replyTargetId = String.valueOf(list.get(position).getId());
                        publishView.showComment();
                    }
                    break;
                }

            }
        }


    };

    /**
     * Fetches the follow-read by id asynchronously and opens the screen with the result. A failed
     * request or null data only shows a toast.
     */
    public static void open(final String id, final Context context) {
        FollowReadDataMan.getDataMan().detailFollowRead(id, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("获取数据失败");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                FollowRead news = (FollowRead) datas;
                if (news != null) {
                    open(news, context);
                } else {
                    ToastUtils.show("获取数据失败");
                }
            }

        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to start the screen. An Activity
     * context instead starts it for a result with request code 0 and plays the custom open
     * animation.
     */
    public static void open(FollowRead news, Context context) {
        if (news == null || context == null) return;

        Intent intent = new Intent(context,
                FollowReadMoreDetailActivity.class);
        intent.putExtra("news", news);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 0);
            activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
        } else {
            context.startActivity(intent);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set to OK at creation, so the caller receives RESULT_OK however the screen
        // is closed.
        setResult(Activity.RESULT_OK);
        // The progress feature must be requested before setContentView. Any exception here is
        // swallowed so that window setup problems do not stop creation.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                    Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }

        // The rest of onCreate and initPlayer dereference news, so this screen depends on open()
        // having put the object in the intent.
        news = (FollowRead) getIntent().getSerializableExtra("news");
        setContentView(R.layout.followread_detail);
        // The header is inflated without a parent and added to the ListView, so the sentence block
        // scrolls together with the comments.
        headview = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.followread_detail_head, null);
        contentText = (TextView) headview.findViewById(R.id.contentText);
        player = (PublishAudioPlayer) headview.findViewById(R.id.fayin);
        source = (TextView) headview.findViewById(R.id.source);
        allCommentBtn = headview.findViewById(R.id.allCommentBtn);
        commentText = (TextView) headview.findViewById(R.id.commentText);
        fayinContainer = headview.findViewById(R.id.fayinContainer);
        FontUtils.populateRobotLight(contentText);
        FontUtils.populateRobotLight(source);
        FontUtils.populateRobotLight(commentText);

        commentList = (ListView) findViewById(R.id.commentList);
        // The adapter receives the handler so that its row views can send message 10 themselves.
        adapter = new FollowReadCommentAdapter(this, list, handler);
        adapter.setFollowRead(news);
        // The header is added before setAdapter, which is the order older ListView implementations
        // require.
        commentList.addHeaderView(headview);
        commentList.setAdapter(adapter);
        contentText.setText(news.getContent());

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                int count = commentList.getHeaderViewsCount();
                // Converts a list position into a comment index by removing the header offset.
                // With one header, tapping row 3 gives index 2, while tapping the header gives -1,
                // which the handler ignores.
                int pos = position - count;
                handler.sendMessage(handler.obtainMessage(10, pos));
            }
        });


        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        publishView = (PublishFollowReadView) findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        image = new File(PublishUtils.getExternalTempPath(this),
                PublishUtils.getRandomFileName());
        // Only stopping a recording has an effect here: it ends the speech recognizer's audio
        // capture.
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


        // onResume calls initPlayer again on the first display, so the header is set up twice on
        // the first display.
        initPlayer();
    }

    /**
     * Fills the source line and configures the header audio player from the follow-read's speak
     * URL and speak time. It also wires the button that opens the full comment screen.
     */
    private void initPlayer() {
        String souceType = EToolUtils.getTypeLabel(news.getSource());
        source.setText("来源：" + souceType + "  " + news.getFromTitle());


        String spkUrl = news.getSpeakUrl();
        // Any missing or non-http speak URL is replaced by a dictionary voice URL built from the
        // encoded content text.
        if (TextUtils.isEmpty(spkUrl) || !spkUrl.startsWith("http")) {
            spkUrl = "http://dict.youdao.com/dictvoice?le=eng&audio=" + Uri.encode(news.getContent());
        }


        // A null or zero speak time falls back to 12 before the length is computed.
        Integer speakTime = news.getSpeakTime();
        if (speakTime == null || speakTime == 0)
            speakTime = 12;

        // Integer division by 1000 converts the stored time to whole seconds, so 12000 gives 12
        // and 1500 gives 1.
        player.setAudioLength(speakTime / 1000);
        player.setAudio(spkUrl, true);


        source.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        allCommentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FollowReadForwardHelper.toFollowReadCommentActivity(FollowReadMoreDetailActivity.this, news);
            }
        });

    }

    /**
     * Expects datas to be an Object array holding the comment list and an Integer total count. A
     * non-null list replaces the current comments completely, while the count label and the
     * refresh spinner are updated either way.
     */
    public void refreshComments() {
        CommentDataMan.getCommentDataMan().listLastestComment(news.getId(), "followread", new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                Object[] dts = (Object[]) datas;
                List<Comment> comments = (List<Comment>) dts[0];
                int count = (Integer) dts[1];
                if (comments != null) {
                    list.clear();
                    list.addAll(comments);
                    adapter.notifyDataSetChanged();
                }

                // refreshCommentNum writes to the same TextView with a different label, so on
                // pull-to-refresh the label comes from whichever request finishes last.
                commentText.setText("查看全部评论（" + count + "）");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFail(Object input, String msg) {
                // On failure only the spinner is stopped, and any exception from doing so is
                // swallowed.
                try {
                    mSwipeLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The summary call returns the count as a String, which is shown in the follow-read label.
     */
    private void refreshCommentNum() {
        CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "followread", new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                String count = (String) datas;
                commentText.setText("查看其他人的跟读（" + count + "）");
            }
        });
    }

    /**
     * Collects the comment's local files into a two-slot array, with the image first and the audio
     * second, using uploadCount as both the index and the count. With only audio, files[0] holds
     * the audio, files[1] stays null and uploadCount is 1.
     */
    public void postComments(final Comment bean) {
        if (uploadCount > 0) {
            ToastUtils.show("请稍后再评论");
            return;
        }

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

        // A comment with files is uploaded on a new thread before it is posted. A comment without
        // files is posted directly.
        if (uploadCount > 0) {
            try {
                final Map<String, String> map = new HashMap<String, String>();
                // The upload form carries the comment's fromId as the userId field.
                map.put("userId", bean.getFromId());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A blocking multipart upload that is kept off the main thread. The
                            // response body is parsed as JSON.
                            String response = FileUploadUtil.uploadSubmit("http://files.example/filesystem/file.s", map, files);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("code");
                            // The code field is read as a string, so only the exact text "200"
                            // counts as success.
                            if (!"200".equals(status)) {
                                uploadCount = 0;
                                ToastUtils.show(failTips);
                            } else {
                                uploadCount = 0;
                                // Server URLs replace the local paths. The image is always sent
                                // first, so it comes back as file0. The audio is read from file1,
                                // falling back to file0 when it was the only file uploaded.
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

                                // postBean updates views, so it is posted back to the main thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        postBean(bean);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed upload or an unparsable response also clears the counter,
                            // so the user can retry.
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

    /**
     * Sends the finished comment. On success it records the sentence locally and resets the
     * publish panel; on failure it shows the failure toast.
     */
    private void postBean(final Comment bean) {
        CommentDataMan.getCommentDataMan().addComment(bean, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                // The new comment is appended locally after the server accepts it, so no refresh
                // is needed to show it; the sentence becomes one of the user's follow-reads.
                list.add(bean);
                // Builds a copy of this sentence and saves it in the local database under the
                // current user's openId.
                FollowRead mine = FollowReadFactory.createFollowRead(news.getContent(), news.getSource(), news.getFromTitle(), news.getFromId());
                FollowReadHSQLDataMan.getDbDataManager().saveFollowRead(mine, mine.getDigest(), UserDataMan.getUserDataMan().getUser().getOpenId());
                adapter.notifyDataSetChanged();
                commentList.setSelection(130);
                // Clears the publish panel so that the next post starts empty.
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
     * Builds a top-level comment from the current user, the panel's translation text and the
     * recorded audio. A toTargetId of "0" marks it as having no parent, and the local file paths
     * are later swapped for server URLs by postComments.
     */
    private void publishComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (null == user) {
            ToastUtils.show("请先登录，在发表评论");
            return;
        }
        String imgUrl = user.getHeadImgUrl();
        Comment bean = new Comment();
        bean.setSource("followread");
        bean.setContent(comment);
        bean.setTranslateText(publishView.getTranslateText());
        bean.setTargetId(String.valueOf(news.getId()));
        // fromId is always "1" in both comment builders and is also sent as the upload userId.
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

    /**
     * Differs from publishComment only in replying to the remembered target comment and in
     * incrementing the new comment's reply count.
     */
    private void replyComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (null == user) {
            ToastUtils.show("请先登录，在发表评论");
            return;
        }
        String imgUrl = user.getHeadImgUrl();
        Comment bean = new Comment();
        bean.setContent(comment);
        bean.setSource("followread");
        bean.setTranslateText(publishView.getTranslateText());
        bean.setTargetId(String.valueOf(news.getId()));
        bean.setFromId("1");
        bean.setFromLabel(user.getNickname());
        // The target id is taken at the last reply tap, so a later refresh does not change it.
        String toTargetId = replyTargetId;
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

    /**
     * Closes the screen; the View argument is not used.
     */
    public void loginBack(View view) {
        finish();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * While the post panel is shown, any key hides the panel and is not passed to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rst;
        if (publishView.isPostPanelVisible()) {
            publishView.hidePostPanel();
            rst = false;
        } else {
            rst = super.onKeyDown(keyCode, event);
        }
        return rst;
    }

    protected void onResume() {
        super.onResume();
        // Comments load only on the first resume. Later resumes keep the current list until a
        // pull-to-refresh.
        if (isFirst) {
            isFirst = false;
            refreshComments();
            initPlayer();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * A camera result is cropped in place within the temporary image file, and a gallery result is
     * cropped from the returned URI into that same file. The crop result reaches the default
     * branch and is not handled further here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    PublishUtils.cropImage(this, image.getAbsolutePath(),
                            image.getAbsolutePath(), REQUEST_CROP);
                    break;
                case REQUEST_GALLERY:
                    if (data.getData() != null) {
                        PublishUtils.cropImage(this, data.getData(),
                                image.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reads the recorded audio and its length from the panel, and refuses to post when no audio
     * exists. The written text is not checked. isReply chooses between a reply and a new comment,
     * and it is cleared as soon as the reply is built rather than when the upload finishes.
     */
    @Override
    public void doReply() {
        audio = publishView.getAudio();
        time = publishView.getAudioLength();
        if (audio == null) {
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

    /**
     * Runs the comment list and summary requests at the same time; only the list request stops the
     * spinner.
     */
    @Override
    public void onRefresh() {
        refreshComments();
        refreshCommentNum();
    }

    @Override
    public String getStatType() {
        return "follow_read_more";
    }

    @Override
    public String getStatValue() {
        // Uses the follow-read id as the statistics value, turned into a string by concatenation.
        return news.getId() + "";
    }

}
