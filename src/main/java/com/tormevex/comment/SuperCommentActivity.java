/*
 * Base activity for screens that post a comment with an optional image and voice clip through a
 * PublishReplyView. A subclass calls initPubishView after setting its layout, and supplies
 * getTargetId and getSource. Image picking runs camera or gallery, then a crop into the temp file
 * image, then back into the view. doReply reads the view's text, image and audio, publishComment
 * builds a Comment holding local file paths, and postComments uploads any files on a worker
 * thread, swaps the paths for returned URLs and hands the bean to postBean on the main thread,
 * which calls addComment.
 */
package com.tormevex.comment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.PublishReplyView;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class SuperCommentActivity extends ETActivity implements IImageSelectorActionListener, IReplyListener {

	/**
	 * Request codes for onActivityResult; camera and gallery results both start a crop request,
	 * and the crop result ends the chain.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;

	protected PublishReplyView publishView = null;
	/**
	 * Snapshot of the draft taken from publishView by doReply and read by publishComment.
	 */
	private String comment = "";
	private String source;
	private File mainImage =null;
	private File audio = null;
	private long time;
	/**
	 * Toast texts for success and failure, reset by doReply before each post.
	 */
	private String tips = "发布成功";
	private String failTips = "发布失败";

	/**
	 * Temp file with a random name made in onCreate; the camera writes into it and every crop
	 * writes its output to it, so this one file is what the view shows.
	 */
	protected File image;
	private Handler commentHandler;
	/**
	 * Number of files in the current upload; above zero means an upload is in flight and
	 * postComments refuses a new one. Every upload outcome sets it back to zero.
	 */
	protected int uploadCount =0;

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		image = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
		commentHandler = new Handler();
		progressDialog = new ProgressDialog(this);

		RecognitionDataMan.getDataMan();
	}

	/**
	 * Must run after a layout containing comment_view is set and before key events or callbacks
	 * arrive, since those use publishView without a null check.
	 */
	public void initPubishView(String _source){
		publishView = (PublishReplyView) findViewById(R.id.comment_view);
		publishView.setReplyListener(this);
		publishView.setImageSelectorActionListener(this);
		publishView.setVisibility(View.VISIBLE);
		source = _source;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the view's image as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				// The photo is cropped in place: source and output are both the temp file.
				PublishUtils.cropImage(this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
				break;
			case REQUEST_GALLERY:
				// A gallery result without a data Uri is dropped without any message.
				if (data.getData() != null)
					PublishUtils.cropImage(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
				break;
			case REQUEST_CROP:
				publishView.setImage(image);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the post panel is open, a key press only hides it and never reaches the
		// superclass, so Back does not leave the activity.
		if (publishView.isPostPanelVisible()) {
			publishView.hidePostPanel();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// ================================================Callbacks================================================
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
	@Override
	public void onDisplayStatusChanged(int status) {
	}
	@Override
	public void doReply() {

        // Nothing is posted when text, image and audio are all absent; any one of them is enough.
        User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，再发表评论，谢谢！");
		}else {
			comment = publishView.getComment();
			mainImage = publishView.getImage();
			audio = publishView.getAudio();
			time = publishView.getAudioLength();

			if (TextUtils.isEmpty(comment) && mainImage == null && audio == null) {
				ToastUtils.show("评论为空");
			} else {
				publishView.minimize();
				tips = "发布成功";
				failTips = "发布失败";
				publishComment();
			}
		}

	}

	/**
	 * imgUrl here is the user's avatar, while the bean's own imgUrl gets the picked image's local
	 * path, which postComments later swaps for the uploaded URL.
	 */
	private void publishComment() {
		User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，再发表评论");
		} else {
			String imgUrl = user.getHeadImgUrl();

			Comment bean = new Comment();
			bean.setSource(getSource());
			bean.setContent(comment);
			bean.setTranslateText(publishView.getTranslateText());
			bean.setTargetId(getTargetId());
			bean.setFromId("1");
			bean.setFromLabel(user.getNickname());
			bean.setCreateTime(new Date().getTime());
			bean.setContentType(1);
			// Same reply id the quick dialog sends when no reply target is given.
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
	 * Created with the activity on the main thread, so the upload thread can post show and hide of
	 * the progress dialog through it.
	 */
	private Handler waitHandler = new Handler();

	private void showLoadingView(final String text) {

		waitHandler.post(new Runnable() {

			@Override
			public void run() {
				// The isShowing checks make repeated show or dismiss posts harmless.
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.setMessage(text);
					progressDialog.show();
				}
			}
		});

    }
    private void dismissLoadingView() {

        waitHandler.post(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		});

    }

    /**
     * Files are packed image first, then audio, into a two-slot array using uploadCount as the
     * index: image plus voice gives files[0]=image, files[1]=voice and a count of 2; voice alone
     * goes to files[0] with a count of 1.
     */
    public void postComments(final Comment bean) {
        if (uploadCount > 0) {
            ToastUtils.show("正在发送，请稍等");
        } else {
            uploadCount = 0;
            final File files[] = new File[2];
            if (!TextUtils.isEmpty(bean.getImgUrl())) {
                String imgUrl = bean.getImgUrl();
                files[uploadCount++] = new File(imgUrl);
            }

            if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                String speak = bean.getSpeakUrl();
                files[uploadCount++] = new File(speak);
            }

            // With no local files the bean is posted at once on the calling thread, with no upload
            // or progress dialog.
            if (uploadCount > 0) {
                try {
                    final Map<String, String> map = new HashMap<>();
                    map.put("userId", bean.getFromId());
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingView("正在发送，请稍等");
                            try {
                                // Blocking upload of the files array with the user id as a form
                                // field, run off the main thread.
                                String content = FileUploadUtil.uploadSubmit("http://files.example/filesystem/file.s", map, files);
                                JSONObject jsonObject = new JSONObject(content);
                                String status = jsonObject.optString("code");
                                // Any code other than "200", including a missing one (optString
                                // returns ""), counts as failure.
                                if (!"200".equals(status)) {
                                    uploadCount = 0;
                                    ToastUtils.show(failTips);
                                    dismissLoadingView();
                                } else {

                                    if (!TextUtils.isEmpty(bean.getImgUrl())) {
                                        // When an image is present it always sits in slot 0, so
                                        // its URL is read from file0.
                                        String imgUrl = jsonObject.optString("file0");
                                        bean.setImgUrl(imgUrl);
                                    }

                                    // with only a voice file uploaded, the server returns it as file0
                                    if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                                        String speakUrl = jsonObject.optString("file1");
                                        if (TextUtils.isEmpty(speakUrl))
                                            speakUrl = jsonObject.optString("file0");
                                        bean.setSpeakUrl(speakUrl);
                                    }

                                    uploadCount = 0;

                                    // addComment is started on the main thread through
                                    // commentHandler, not from this worker thread.
                                    commentHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            postBean(bean);
                                        }
                                    });
                                    dismissLoadingView();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                uploadCount = 0;
                                ToastUtils.show(failTips);
                                dismissLoadingView();
                            }
                        }
                    });
                    thread.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoadingView();
                }
            }else{
                postBean(bean);
            }
        }
    }

    /**
     * Empty hook called after addComment succeeds and the view is cleaned; subclasses may override
     * it.
     */
    public void commentOkListener(){

    }

    /**
     * On failure publishView is not cleaned, so the draft stays for another try.
     */
    private void postBean(Comment bean) {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论，谢谢！");
        }else {
            CommentDataMan.getCommentDataMan().addComment(bean, new HttpModuleHandleListener() {

                @Override
                public void onComplete(Object input, Object datas) {
                    publishView.clean();
                    commentOkListener();
                    ToastUtils.show(tips);
                }

                @Override
                public void onFail(Object input, String msg) {
                    ToastUtils.show(failTips);
                }
            });
        }
    }

	/**
	 * Supply the target id and source tag written into each posted Comment.
	 */
	public abstract String getTargetId();
	public abstract String getSource();
}
