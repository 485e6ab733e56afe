/*
 * Shows a paged list of comments for one target and lets the user post a new comment or reply to a
 * listed one, optionally with an image and a voice clip. The first onResume calls onRefresh, which
 * resets paging and calls loadMore; loadMore appends pages of 20 fetched from CommentDataMan.
 * Clicking a row sends message 10 to handler, which switches on reply mode and remembers the
 * clicked comment; doReply then reads the composer and builds a Comment through replyComment or
 * publishComment. Both pass it to postComments, which first uploads any attached files on a worker
 * thread and swaps local paths for the returned URLs, then postBean sends it and appends it to the
 * list on success. uploadCount blocks a second post while one is in flight.
 */
package com.tormevex.comment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETBackFragmentActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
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
public class CommentActivity extends ETBackFragmentActivity implements IImageSelectorActionListener, IReplyListener, SwipeRefreshLayout.OnRefreshListener,
        EListView.IXListViewListener {
    private EListView commentList;

    private CommentAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Set when a row is clicked and cleared once a reply is sent; doReply uses it to choose
     * between replying and posting a new comment.
     */
    private boolean isReply;
    private int position;
    private Comment replyTarget;
    /**
     * Copied from the composer in doReply just before a bean is built.
     */
    private String comment = "";

    /**
     * These three attachment fields are captured together in doReply; null means no image or no
     * audio.
     */
    private File mainImage = null;
    private File audio = null;
    private long time;

    private List<Comment> list = new ArrayList<Comment>();
    long targetId;
    private String source;

    /**
     * Counts the files queued for upload; any value above zero makes postComments refuse, and
     * every outcome of a post sets it back to 0.
     */
    protected int uploadCount = 0;

    private PublishReplyView publishView = null;

    /**
     * Makes onResume refresh only the first time the activity resumes.
     */
    private boolean isFirst = true;
    /**
     * Index of the next page to fetch; the request offset is page * 20.
     */
    int page = 0;
    private String followread;

    private ProgressDialog progressDialog = null;
    private boolean isLoading = false;
    /**
     * Bumped by each onRefresh; a callback whose captured value no longer matches is ignored.
     */
    private int loadGeneration = 0;
    /**
     * Created as the activity is constructed on the main thread, so work posted to it runs there
     * even when posted from the upload thread.
     */
    private Handler waitHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the result up front so the caller sees RESULT_OK however the screen is closed.
        setResult(RESULT_OK);
        source = getIntent().getStringExtra("source");
        targetId = getIntent().getLongExtra("targetId", 4l);
        followread = getIntent().getStringExtra("followread");
        // Android requires requestFeature before setContentView; any exception is swallowed so a
        // window without progress support still opens.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }
        setContentView(R.layout.rcomment_comment_list);
        TextView titleText = ((TextView) findViewById(R.id.titleText));
        String storyName = getIntent().getStringExtra("title");
        titleText.setText(storyName);
        commentList = (EListView) findViewById(R.id.commentList);
        // Loading more at the bottom is on, while the list's own pull refresh is off because the
        // SwipeRefreshLayout handles refresh.
        commentList.setPullLoadEnable(true);
        commentList.setPullRefreshEnable(false);
        commentList.setXListViewListener(this);
        // The adapter shares this same list instance, so every change to list must be followed by
        // notifyDataSetChanged.
        adapter = new CommentAdapter(this, list, handler);
        if (!TextUtils.isEmpty(followread)) {
            adapter.setFollowRead(followread);
        }
        commentList.setAdapter(adapter);

        // The adjusted position travels as msg.obj to handleMessage; a click on list position 3
        // selects list index 2.
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list rows are offset by one for the header
                handler.sendMessage(handler.obtainMessage(10, position - 1));
            }
        });

        View totargetBtn = this.findViewById(R.id.totargetBtn);
        totargetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);
        publishView = (PublishReplyView) findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        publishView.setImageSelectorActionListener(this);
        // Temporary file with a random name; the camera writes into it and the crop step
        // overwrites it in place.
        image = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
        progressDialog = new ProgressDialog(this);

        RecognitionDataMan.getDataMan();
    }

    /**
     * Posting through waitHandler lets the upload thread call this; the dialog is shown only if
     * hidden, so an already visible dialog keeps its old message.
     */
    private void showLoadingView(final String text) {
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(text);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Also posted through waitHandler, so it may be called from the upload thread; a hidden dialog
     * is left alone.
     */
    private void dismissLoadingView() {
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                isReply = true;
                position = (Integer) msg.obj;
                final Comment bean = list.get(position);
                replyTarget = bean;
                String nickName = bean.getFromLabel();
                // Prefills the composer with a reply prefix naming the clicked comment's author
                // and opens it.
                publishView.setText("回复" + nickName + " : ");
                publishView.showComment();
            }
        }
    };

    /**
     * The isLoading flag drops overlapping calls; a refresh discards the result of any request
     * still running. Pages hold 20 items; page 2 asks for offset 40.
     */
    public void loadMore() {
        if (isLoading)
            return;
        isLoading = true;
        // Stale callbacks also skip resetting isLoading, which is fine because onRefresh has
        // already cleared it.
        final int generation = loadGeneration;
        CommentDataMan.getCommentDataMan().listComment(targetId, source, page * 20, 20, new HttpModuleHandleListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Object input, Object datas) {
                if (generation != loadGeneration)
                    return;
                List<Comment> comments = (List<Comment>) datas;
                // A null result leaves list and page untouched, so the next pull asks for the same
                // offset again.
                if (comments != null) {
                    list.addAll(comments);
                    adapter.notifyDataSetChanged();
                    // Only a non-empty page advances page: starting at page 0 (offset 0), a page
                    // of 20 results moves it to 1, so the next request uses offset 20. An empty
                    // page turns pull-load off until the next refresh.
                    if (comments.size() < 1) {
                        commentList.setPullLoadEnable(false);
                        ToastUtils.show("没有更多评论");
                    } else {
                        page++;
                    }
                }
                // Both indicators are stopped because either the swipe gesture or the bottom pull
                // may have started this load.
                mSwipeLayout.setRefreshing(false);
                commentList.stopLoadMore();
                isLoading = false;
            }

            @Override
            public void onFail(Object input, String msg) {
                if (generation != loadGeneration)
                    return;
                try {
                    mSwipeLayout.setRefreshing(false);
                } catch (Exception e) {
                }
                commentList.stopLoadMore();
                isLoading = false;
            }
        });
    }

    @Override
    public void onRefresh() {
        // The order matters: the list is emptied, loadGeneration is bumped so a request still
        // running is ignored, and only then is isLoading cleared so the new loadMore is not
        // blocked by it. Pull-load is turned back on in case an earlier empty page disabled it.
        page = 0;
        list.clear();
        adapter.notifyDataSetChanged();
        loadGeneration++;
        isLoading = false;
        commentList.setPullLoadEnable(true);
        loadMore();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    /**
     * 发表评论
     */
    public void postComments(final Comment bean) {
        // A post with files still uploading is refused with a toast instead of being queued.
        if (uploadCount > 0) {
            ToastUtils.show("请稍后再评论");
            return;
        } else {
            uploadCount = 0;

            // Room for at most two files, image first and then audio; the upload reply names them
            // file0 and file1 in that order.
            final File[] files = new File[2];
            if (!TextUtils.isEmpty(bean.getImgUrl())) {
                String imgUrl = bean.getImgUrl();
                files[uploadCount++] = new File(imgUrl);
            }
            if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                String speak = bean.getSpeakUrl();
                files[uploadCount++] = new File(speak);
            }

            // Only posts with attachments go through the worker thread; a text-only bean is posted
            // straight away.
            if (uploadCount > 0) {
                try {
                    final Map<String, String> map = new HashMap<String, String>();
                    map.put("userId", bean.getFromId());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingView("正在发送，请稍等");
                            try {
                                String f = "http://files.example/filesystem/file.s";
                                String result = FileUploadUtil.uploadSubmit(f, map, files);
                                JSONObject jsonObject = new JSONObject(result);
                                // optString yields an empty string when the key is missing, so a
                                // reply without a code also counts as failure.
                                String status = jsonObject.optString("code");

                                if (!"200".equals(status)) {
                                    uploadCount = 0;
                                    ToastUtils.show(failTips);
                                    dismissLoadingView();
                                } else {
                                    uploadCount = 0;
                                    if (!TextUtils.isEmpty(bean.getImgUrl())) {
                                        // When present the image was always files[0], so its URL
                                        // is under file0.
                                        String imgUrl = jsonObject.optString("file0");
                                        bean.setImgUrl(imgUrl);
                                    }
                                    if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                                        // Audio is file1 when an image was also sent; with audio
                                        // alone it was files[0], so the code falls back to file0.
                                        String speakUrl = jsonObject.optString("file1");
                                        if (TextUtils.isEmpty(speakUrl)) {
                                            speakUrl = jsonObject.optString("file0");
                                        }

                                        bean.setSpeakUrl(speakUrl);
                                    }

                                    // Called on the worker thread; postBean posts the actual
                                    // request to handler so it starts on the main thread.
                                    postBean(bean);
                                    dismissLoadingView();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                uploadCount = 0;
                                ToastUtils.show(failTips);
                                dismissLoadingView();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoadingView();
                }
            } else {
                postBean(bean);
            }
        }
    }

    /**
     * On success the local bean, now carrying uploaded URLs, is appended to the list instead of
     * reloading from the server, and the composer is cleared.
     */
    private void postBean(final Comment bean) {
        UserDataMan.getUserDataMan().getUser();
        final HttpModuleHandleListener handle = new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                list.add(bean);
                adapter.notifyDataSetChanged();
                commentList.setSelection(130);
                publishView.clean();
                uploadCount = 0;
                // tips and failTips were set by doReply before the post began.
                ToastUtils.show(tips);
            }

            @Override
            public void onFail(Object input, String msg) {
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
     * Both messages are chosen in doReply for each post and read later by the upload and post
     * callbacks.
     */
    private String tips;
    private String failTips;

    /**
     * 发布新评论
     */
    private void publishComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论");
        } else {
            Comment bean = new Comment();

            String imgUrl = user.getHeadImgUrl();
            bean.setSource(source);
            bean.setContent(comment);
            bean.setTranslateText(publishView.getTranslateText());
            bean.setTargetId(String.valueOf(targetId));
            // Unlike replyComment, a new comment gets toTargetId "0" and leaves replyCount at
            // zero.
            bean.setFromId(String.valueOf(1));
            bean.setFromLabel(user.getNickname());
            bean.setCreateTime(new Date().getTime());
            bean.setContentType(1);
            bean.setToTargetId("0");
            bean.setFromImgUrl(imgUrl);

            // Attachments are stored as local absolute paths; postComments sees the non-empty
            // paths and uploads those files.
            if (audio != null) {
                bean.setSpeakTime(time);
                bean.setSpeakUrl(audio.getAbsolutePath());
            }

            if (mainImage != null)
                bean.setImgUrl(mainImage.getAbsolutePath());

            postComments(bean);
        }
    }

    /**
     * 回复某个评论
     */
    private void replyComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论");
        } else {
            Comment bean = new Comment();
            String imgUrl = user.getHeadImgUrl();
            bean.setContent(comment);
            bean.setSource(source);
            bean.setTranslateText(publishView.getTranslateText());
            bean.setTargetId(String.valueOf(targetId));
            bean.setFromId(String.valueOf(1));
            bean.setFromLabel(user.getNickname());

            // The target is the comment captured when its row was last clicked.
            String toTargetId = String.valueOf(replyTarget.getId());
            bean.setContentType(1);
            // The new bean's replyCount goes from 0 to 1.
            bean.addReplyCount();
            bean.setCreateTime(new Date().getTime());
            bean.setToTargetId(toTargetId);
            bean.setFromImgUrl(imgUrl);

            if (audio != null) {
                bean.setSpeakTime(time);
                bean.setSpeakUrl(audio.getAbsolutePath());
            }

            if (mainImage != null)
                bean.setImgUrl(mainImage.getAbsolutePath());

            postComments(bean);
        }
    }

    public synchronized void playVoice(String speakUrl) {
        // Plays the speakUrl argument, only when it is an http(s) URL.
        if (!TextUtils.isEmpty(speakUrl) && speakUrl.startsWith("http")) {
            ToastUtils.show("正在发音");
            // Both playback callbacks are empty, so nothing happens when playback starts or ends.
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

    public String loadFont() {
        StringBuilder sb = new StringBuilder();
        sb.append("body {");
        sb.append("font-family:'palatino';");
        sb.append("line-height:36px;");
        sb.append("font-size:18px;");
        sb.append("padding:12px;");
        sb.append("}" + "\n");
        sb.append("@font-face {");
        sb.append("font-family: 'palatino';");
        sb.append("font-style: normal;");
        sb.append("font-weight: normal;");
        sb.append("src: url('file:///android_asset/palatino.ttf') ;}" + "\n");
        return sb.toString();
    }

    @Override
    public void loginBack(View view) {
        this.finish();
    }

    /**
     * Reads the whole asset into a buffer sized from available(), decodes it as UTF-8 and runs it
     * in the page through a javascript: URL; any exception is reported in a toast instead of being
     * thrown.
     */
    public void loadCatchWordJs(WebView web) {
        try {
            InputStream stream = web.getContext().getAssets().open("scripts/catchword.js");

            int size = stream.available();

            byte[] buffer = new byte[size];

            stream.read(buffer);

            stream.close();

            String js = new String(buffer, "utf-8");

            web.loadUrl("javascript:" + js);
        } catch (Exception e) {
            Toast.makeText(web.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the post panel open, back only hides it and the method returns false; otherwise the
        // key goes to the superclass.
        boolean isClose = false;
        if (publishView.isPostPanelVisible()) {
            publishView.hidePostPanel();
        } else
            isClose = super.onKeyDown(keyCode, event);

        return isClose;
    }

    /**
     * Request codes chain together: a camera or gallery result starts a crop, and the crop result
     * hands the image to the composer.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;

    private File image;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            onRefresh();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Results other than RESULT_OK are ignored. The camera case crops the temp file onto itself,
     * while the gallery case crops the chosen URI into the temp file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    PublishUtils.cropImage(this,
                            image.getAbsolutePath(),
                            image.getAbsolutePath(), REQUEST_CROP);
                    break;
                case REQUEST_GALLERY:
                    // A gallery result without a data URI is dropped without starting a crop.
                    if (data.getData() != null) {
                        PublishUtils.cropImage(this, data.getData(),
                                image.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;
                case REQUEST_CROP:
                    publishView.setImage(image);
                    break;
            }
        }
    }

    @Override
    public void onPhotoTake() {
        // The camera writes the full picture into the shared temp file through this URI.
        PublishUtils.takePhoto(this, Uri.fromFile(image), REQUEST_CAMERA);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.selectImage(this, REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {
        // Clears the attachment, so the next doReply reads no image from the composer.
        publishView.setImage(null);
    }

    @Override
    public void doReply() {
        // Login is checked again later in publishComment and replyComment, so a user who logs out
        // in between still gets the login toast.
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论，谢谢！");
            return;
        }

        comment = publishView.getComment();
        mainImage = publishView.getImage();
        audio = publishView.getAudio();
        time = publishView.getAudioLength();
        // Text alone, an image alone or audio alone is enough; only a post with none of the three
        // is rejected.
        if (TextUtils.isEmpty(comment) && mainImage == null && audio == null) {
            ToastUtils.show("评论为空");
            return;
        }
        publishView.minimize();
        if (isReply) {
            tips = "回复成功";
            failTips = "回复失败";
            replyComment();
            // Reply mode ends after one reply, so the next send is a new comment unless another
            // row is clicked.
            isReply = false;
        } else {
            tips = "发布成功";
            failTips = "发布失败";
            publishComment();
        }
    }

    @Override
    public void onDisplayStatusChanged(int pIsPostPanelShown) {
    }
}
