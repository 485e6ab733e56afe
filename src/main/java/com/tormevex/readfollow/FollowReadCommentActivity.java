/*
 * Lists the comments on one FollowRead passed as the "news" extra, and posts new comments or
 * replies with optional text, image and recorded audio. PublishReplyView collects the input;
 * doReply checks it and picks publishComment or replyComment, and both build a Comment and pass it
 * to postComments. Local image and audio files go up first on a background thread, and the
 * returned remote paths replace the local ones. postBean then sends the comment through the
 * handler to CommentDataMan and appends it on success. Tapping a row sends message 10 to the
 * handler, which switches the next doReply into reply mode for that row. The camera, gallery and
 * crop flow writes into one temp file, image, which becomes the attachment.
 */
package com.tormevex.readfollow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETFragmentActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.PublishReplyView;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class FollowReadCommentActivity extends ETFragmentActivity implements IImageSelectorActionListener, IReplyListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * These request codes tell the camera, gallery and crop results apart in onActivityResult.
     */
    private final static int REQUEST_CAMERA = 1;
    private final static int REQUEST_GALLERY = 2;
    private final static int REQUEST_CROP = 3;
    private FollowRead followRead;
    /**
     * comment, mainImage, audio and time are read from publishView in doReply, then used when
     * publishComment or replyComment builds the bean.
     */
    private String comment = "";
    private File mainImage = null;
    private File image;
    private File audio = null;
    private int position;
    /**
     * Set from the tapped row's comment id in handleMessage, and read by replyComment as the
     * reply's toTargetId.
     */
    private String replyTargetId;

    private long time;
    private List<Comment> list = new ArrayList<Comment>();
    private FollowReadCommentAdapter adapter;
    /**
     * A non-zero value blocks another post, and postComments also uses it as the index into its
     * files array. Every success or failure path resets it to 0.
     */
    protected int uploadCount = 0;
    /**
     * doReply sets these toast texts, one pair for a reply and one for a new post, before posting;
     * the upload and post callbacks show them.
     */
    private String tips;
    private String failTips;
    private PublishReplyView publishView = null;
    private ImageView refreshDrawable;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the tapped row position from onItemClick. The comment at that position
            // gives the label to prefill and the id to reply to, and isReply makes the next
            // doReply call replyComment.
            if (msg.what == 10) {
                isReply = true;
                position = (Integer) (msg.obj);
                String nickName = list.get(position).getFromLabel();
                replyTargetId = String.valueOf(list.get(position).getId());
                publishView.setText("回复" + nickName + " : ");
                publishView.showComment();
            }
        };
    };

    private boolean isReply;
    private SwipeRefreshLayout mSwipeLayout;
    private ListView commentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is RESULT_OK however the screen ends.
        setResult(RESULT_OK);
        followRead = (FollowRead) getIntent().getSerializableExtra("news");
        try {
            // Not every window allows the progress feature, so any failure is swallowed and the
            // screen carries on without it.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }
        setContentView(R.layout.readfollow_comment_list);
        TextView titleText = (TextView) this.findViewById(R.id.titleText);
        titleText.setText(getIntent().getStringExtra("title"));
        commentList = (ListView) this.findViewById(R.id.commentList);
        adapter = new FollowReadCommentAdapter(this, list, handler);
        adapter.setFollowRead(followRead);
        commentList.setAdapter(adapter);
        // The first load starts before mSwipeLayout and refreshDrawable are assigned a few lines
        // below; the callback arrives after onCreate has returned.
        refreshComments();

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handler.sendMessage(handler.obtainMessage(10, position));
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);
        refreshDrawable = (ImageView) findViewById(R.id.refreshDrawable);
        publishView = (PublishReplyView) findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        publishView.setImageSelectorActionListener(this);
        // One temp file per screen, used as the camera output and the crop target alike;
        // onActivityResult reads it back.
        image = new File(PublishUtils.getExternalTempPath(FollowReadCommentActivity.this), PublishUtils.getRandomFileName());

        RecognitionDataMan.getDataMan();
    }

    /**
     * Loads comments for this FollowRead under source "followread". A null result keeps the
     * current list; an empty result empties it. Both paths stop the spinner and hide
     * refreshDrawable.
     */
    public void refreshComments() {
        CommentDataMan.getCommentDataMan().listComment(followRead.getId(), "followread", new HttpModuleHandleListener() {

            @Override
            public void onComplete(Object input, Object output) {
                List<Comment> comments = (List<Comment>) output;
                if (comments != null) {
                    list.clear();
                    list.addAll(comments);
                    adapter.notifyDataSetChanged();
                }
                mSwipeLayout.setRefreshing(false);
                refreshDrawable.setVisibility(View.GONE);
            }

            @Override
            public void onFail(Object input, String errMsg) {
                // The failure path guards the view updates and ignores any exception they throw.
                try {
                    mSwipeLayout.setRefreshing(false);
                    refreshDrawable.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * At most two attachments: the image takes slot 0 if present, and the audio takes the next
     * free slot. With no attachments the bean goes straight to postBean. With attachments they
     * upload in one request on a new thread.
     */
    public void postComments(final Comment bean) {
        if (uploadCount > 0) {
            ToastUtils.show("请稍后再评论");
        } else {
            uploadCount = 0;
            final File[] files = new File[2];
            if (!TextUtils.isEmpty(bean.getImgUrl())) {
                String imgUrl = bean.getImgUrl();
                files[uploadCount++] = new File(imgUrl);
            }

            if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                String speak = bean.getSpeakUrl();
                // With audio only, the audio lands in slot 0; with both, the image is in 0 and the
                // audio in 1.
                files[uploadCount++] = new File(speak);
            }
            if (uploadCount > 0) {
                try {
                    final Map<String, String> map = new HashMap<String, String>();
                    map.put("userId", bean.getFromId());
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                String a = FileUploadUtil.uploadSubmit("http://filesystem.example/filesystem/file.s", map, files);
                                JSONObject jsonObject = new JSONObject(a);
                                String status = jsonObject.optString("code");
                                // Any code other than "200" counts as failure; the bean is not
                                // posted and the fail toast shows.
                                if (!"200".equals(status)) {
                                    uploadCount = 0;
                                    ToastUtils.show(failTips);
                                } else {
                                    uploadCount = 0;
                                    // The response keys follow the slots: file0 for the first file
                                    // and file1 for the second.
                                    if (!TextUtils.isEmpty(bean.getImgUrl())) {
                                        String imgUrl = jsonObject.optString("file0");
                                        bean.setImgUrl(imgUrl);
                                    }
                                    if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                                        String speakUrl = jsonObject.optString("file1");
                                        // With only audio there is no file1, so this falls back to
                                        // file0, which holds the audio in that case.
                                        if (TextUtils.isEmpty(speakUrl)) {
                                            speakUrl = jsonObject.optString("file0");
                                        }
                                        bean.setSpeakUrl(speakUrl);
                                    }
                                    // Reached only after the bean's local paths are replaced by
                                    // the returned ones.
                                    postBean(bean);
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
                postBean(bean);
            }
        }
    }

    /**
     * The request is sent through the handler, so CommentDataMan.addComment runs on the handler's
     * thread even when called from the upload thread. On success the bean is appended locally
     * without a reload, and the input panel is cleaned.
     */
    private void postBean(final Comment bean) {
        final User user = UserDataMan.getUserDataMan().getUser();
        final HttpModuleHandleListener handle = new HttpModuleHandleListener() {
            public void onComplete(Object input, Object output) {
                list.add(bean);
                adapter.notifyDataSetChanged();
                commentList.setSelection(130);
                publishView.clean();
                uploadCount = 0;
                ToastUtils.show(tips);
            }

            public void onFail(Object input, String errMsg) {
                uploadCount = 0;
                ToastUtils.show(failTips);
            }
        };
        handler.post(new Runnable() {

            @Override
            public void run() {
                CommentDataMan.getCommentDataMan().addComment(bean, handle);
            }
        });

    }

    /**
     * Builds a top-level comment on this FollowRead. toTargetId is "0", where replyComment uses
     * the tapped row's id. Audio length and paths are local file paths at this point; postComments
     * swaps them for remote ones.
     */
    private void publishComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论");
        } else {
            String imgUrl = user.getHeadImgUrl();
            Comment bean = new Comment();
            bean.setSource("followread");
            bean.setContent(comment);
            bean.setTranslateText(publishView.getTranslateText());
            bean.setTargetId(String.valueOf(followRead.getId()));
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
     * Same fields as publishComment, except that toTargetId is taken from replyTargetId and
     * addReplyCount is called on the new bean.
     */
    private void replyComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论");
        } else {
            String imgUrl = user.getHeadImgUrl();
            Comment bean = new Comment();
            bean.setContent(comment);
            bean.setSource("followread");
            bean.setTranslateText(publishView.getTranslateText());
            bean.setTargetId(String.valueOf(followRead.getId()));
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
    }

    /**
     * Only speakUrl values that start with "http" are played; empty and other values do nothing.
     */
    public synchronized void playVoice(String speakUrl) {
        if (TextUtils.isEmpty(speakUrl)) {
            return;
        } else if (speakUrl.startsWith("http")) {
            ToastUtils.show("正在发音");
            AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {
                @Override
                public void success() {

                }

                @Override
                public void playover() {
                }
            });
        }
    }

    /**
     * Returns a CSS block that maps font-family 'palatino' to the bundled asset font palatino.ttf
     * and sets body size, line height and padding.
     */
    public String loadFont() {
        StringBuilder sb = new StringBuilder();
        sb.append("body {");
        sb.append("font-family:'palatino';");
        sb.append("line-height:36px;");
        sb.append("font-size:18px;");
        sb.append("padding:12px;");
        sb.append("}\n");
        sb.append("@font-face {");
        sb.append("font-family: 'palatino';");
        sb.append("font-style: normal;");
        sb.append("font-weight: normal;");
        sb.append("src: url('file:///android_asset/palatino.ttf') ;}\n");
        return sb.toString();
    }

    public void loginBack(View v) {
        finish();
    }

    /**
     * 加载分词的JavaScript
     */
    public void loadCatchWordJs(WebView webView) {
        try {
            InputStream is = webView.getContext().getAssets().open("scripts/catchword.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            webView.loadUrl("javascript:" + new String(buffer, "utf-8"));
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDisplayStatusChanged(int visibility) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // While the post panel is open, any key hides it and the event is not passed on; otherwise
        // the default handling applies.
        if (publishView.isPostPanelVisible()) {
            publishView.hidePostPanel();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored. Camera and gallery results both go to cropping,
        // and only a finished crop sets the attachment.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CROP:
                    // 裁剪后的结果保存在临时文件中，将临时文件作为发表内容
                    publishView.setImage(image);
                    break;
                case REQUEST_CAMERA:
                    // The camera wrote straight to image, so the crop reads from and writes to
                    // that same path.
                    PublishUtils.cropImage(this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                    break;
                case REQUEST_GALLERY:
                    if (data.getData() != null) {
                        // A gallery result without a data URI is dropped without cropping.
                        PublishUtils.cropImage(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPhotoTake() {
        // The photo is written to the temp file image, which REQUEST_CAMERA then crops.
        PublishUtils.takePhoto(this, Uri.fromFile(image), REQUEST_CAMERA);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.selectImage(this, REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {
        // Clears the attachment shown in the panel; doReply then reads a null image and sends no
        // picture.
        publishView.setImage(null);
    }

    @Override
    public void doReply() {
        // A post needs a signed-in user and at least one of text, image or audio. isReply, set by
        // a row tap, sends one reply and then goes back to new comments.
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论，谢谢！");
        } else {
            comment = publishView.getComment();
            mainImage = publishView.getImage();
            audio = publishView.getAudio();
            time = publishView.getAudioLength();

            if (!TextUtils.isEmpty(comment) || (mainImage != null) || ((audio != null))) {
                publishView.minimize();
                if (isReply) {
                    tips = "回复成功";
                    failTips = "回复失败";
                    replyComment();
                    // Reset right after the call, so the next doReply is a new comment unless
                    // another row is tapped.
                    isReply = false;
                } else {
                    tips = "发布成功";
                    failTips = "发布失败";
                    publishComment();
                }
            } else {
                ToastUtils.show("评论为空");
            }

        }
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the comment list with the same call used in onCreate.
        refreshComments();
    }
}
