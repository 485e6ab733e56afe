/*
 * Lets the user compose a topic post from required text, an optional cropped image, an optional
 * recorded voice clip and a required category, optionally linked to an article passed in the
 * intent extra "acticle". An image goes from camera or gallery through a crop into a temp file,
 * then a background thread uploads it and the reply's "file0" value becomes imgUrl. A voice clip
 * is uploaded the same way as soon as recording stops, filling voiceUrl. submit checks the text,
 * any pending upload and the category in that order, then sends everything through TopicDataMan,
 * with isSubmiting refusing repeat sends until a callback arrives. The loading dialog is shown and
 * dismissed through posts to waitHandler, so the upload thread can drive it.
 */
package com.tormevex.quanzi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ImageUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwListDialog;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IAudioRecorderActionListener;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.PublishImageSelector;
import com.tormevex.publish.view.TopicPublishView;
import com.tormevex.stat.graph.StatGraph;
import com.tormevex.tools.imageviewer.ImageViewerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddTopicActicleActivity extends ETActivity implements IImageSelectorActionListener {
    private View msgContainer;
    private View playContainer;
    private TextView tTitle;
    private ImageView mainImage;
    private TataActicle acticle;
    private View bgPanel;

    //main view
    private ImageView bookImage;
    private ImageView addBookImage;
    private TextView categoryText;
    private TextView content;
    private TopicPublishView publishView;

    //image selector
    private PublishImageSelector mImageSelector;
    // request code
    private static final int REQUEST_CAMERA = 0x1;
    private static final int REQUEST_GALLERY = 0x2;
    private static final int REQUEST_CROP = 0x3;
    /**
     * Camera output and crop destination, created in onCreate with a random name; every photo or
     * crop in this activity reuses and overwrites this one file.
     */
    protected File image;

    private InputMethodManager imm;
    private ProgressDialog progressDialog = null;
    private Handler waitHandler = new Handler();
    private int uploadCount = 0;
    /**
     * Local path of the last cropped image; uploadImage only uploads when this is set.
     */
    private String imgPath = null;
    /**
     * Server URL of the post image. It is null while a chosen image is still uploading, so submit
     * reads imgUrl == null together with isFillImage as "upload pending".
     */
    private String imgUrl = null;
    private boolean isFillImage = false;
    /**
     * Index into categorys of the chosen category; -1 means none, which submit rejects.
     */
    int selectedPosition = -1;
    private String voiceUrl = null;
    private boolean isFillVoice = false;
    /**
     * Reloaded every time the category dialog opens, so selectedPosition always refers to the list
     * as last loaded.
     */
    List<TopicCategory> categorys = new ArrayList<TopicCategory>();
    private boolean isSubmiting = false;
    /**
     * Makes onResume hide the keyboard only on the first resume.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanzi_addtopic_acticle);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        image = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());

        msgContainer = findViewById(R.id.msgContainer);
        playContainer = findViewById(R.id.playContainer);
        bgPanel = findViewById(R.id.bgPanel);
        mImageSelector = (PublishImageSelector) findViewById(R.id.lv_choose_image);
        mImageSelector.setImageSelectorActionListener(this);

        publishView = (TopicPublishView) findViewById(R.id.comment_view);
        tTitle = (TextView) findViewById(R.id.tTitle);
        mainImage = (ImageView) findViewById(R.id.mainimage);
        // May be null; refreshShare then hides the linked-article box.
        acticle = (TataActicle) getIntent().getSerializableExtra("acticle");

        // Stopping a recording uploads the clip at once, while deleting it clears voiceUrl so a
        // removed clip is not sent.
        publishView.setAudioRecorderActionListener(new IAudioRecorderActionListener() {
            @Override
            public void onRecordStop() {
                isFillVoice = true;
                uploadVoice();
            }

            @Override
            public void onRecordStart() {

            }

            @Override
            public void onAudioDelete() {
                isFillVoice = false;
                voiceUrl = null;
            }
        });
        View submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        content = (TextView) findViewById(R.id.content);
        addBookImage = (ImageView) findViewById(R.id.addBookImage);
        addBookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles: with an image it removes it, otherwise it opens the
                // selector. Removing also clears imgUrl, so the removed image is not sent on
                // submit.
                if (isFillImage) {
                    bookImage.setImageBitmap(null);
                    bookImage.setVisibility(View.GONE);
                    addBookImage.setImageResource(R.drawable.quanzi_additem);
                    isFillImage = false;
                    imgUrl = null;
                } else {
                    showImageSelector();
                }
            }
        });

        bookImage = (ImageView) findViewById(R.id.bookImage);
        bookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the viewer only for a URL longer than 4 characters; while a freshly
                // cropped image is still uploading imgUrl is null, so a tap does nothing.
                if (!TextUtils.isEmpty(imgUrl) && imgUrl.length() > 4) {
                    ImageViewerHelper.imageBrower(AddTopicActicleActivity.this, imgUrl);
                }
            }
        });

        progressDialog = new ProgressDialog(this);

        //topic category
        categoryText = (TextView) findViewById(R.id.categoryText);
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog position is stored as-is, so it must match the order of categorys,
                // which listTopicCategorys keeps.
                List<String> items = listTopicCategorys();
                SwListDialog exitDialog = new SwListDialog(AddTopicActicleActivity.this, items);
                exitDialog.setItemListener(new SwListDialog.ItemListener() {
                    @Override
                    public void click(int position, String item) {
                        categoryText.setText(item);
                        selectedPosition = position;
                    }
                });
                exitDialog.show();
            }
        });

        // Tapping the dimmed background closes the image selector.
        bgPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageSelector.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
            }
        });
        refreshShare();
    }

    /**
     * With an article, shows its thumbnail and title and hides playContainer. If it has a big
     * image, that image is preset as the post image: imgUrl is set directly, so no upload is
     * needed, and the add button turns into a remove button.
     */
    private void refreshShare() {
        if (acticle == null) {
            msgContainer.setVisibility(View.GONE);
        } else {
            msgContainer.setVisibility(View.VISIBLE);
            playContainer.setVisibility(View.GONE);

            ImageManager.bindImage(mainImage, acticle.getImgUrl());

            if (!TextUtils.isEmpty(acticle.getTitle()))
                tTitle.setText(acticle.getTitle());

            if (!TextUtils.isEmpty(acticle.getBigImgUrl())) {
                ImageManager.bindImage(bookImage, acticle.getBigImgUrl());
                imgUrl = acticle.getBigImgUrl();
                bookImage.setVisibility(View.VISIBLE);
                addBookImage.setImageResource(R.drawable.quanzi_removeitem);
                isFillImage = true;
            }

            msgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Returns titles in the same order as categorys, so a dialog position indexes the right
     * category. When the cached list is null or empty, it asks TopicDataMan to fetch the
     * categories and returns an empty list this time; the fetch callbacks do nothing.
     */
    private List<String> listTopicCategorys() {
        categorys = TopicDataMan.getDataMan().loadTopicCategorys();
        List<String> results = new ArrayList<String>();
        if (categorys == null || categorys.size() < 1) {
            TopicDataMan.getDataMan().listTopicCategory(new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String errorMessage) {

                }

                @Override
                public void onComplete(Object input, Object output) {

                }
            });
        } else {
            for (TopicCategory tc : categorys) {
                results.add(tc.getTitle());
            }
        }
        return results;
    }

    /**
     * View 点击显示图片选择对话框
     */
    public void showImageSelector() {
        mImageSelector.setVisibility(View.VISIBLE);
        bgPanel.setVisibility(View.VISIBLE);

        PublishUtils.hideSoftInputMethod(this, mImageSelector);
    }

    /**
     * The checks run in a fixed order: non-blank text, then a pending image upload, then a pending
     * voice upload, then a valid category, then the duplicate-send guard. A pending upload
     * restarts that upload and returns, so the user has to tap submit again once it finishes.
     */
    private void submit() {
        final String cText = content.getText().toString();
        if (cText == null || cText.trim().length() < 1) {
            ToastUtils.show("请填写话题内容");
            return;
        }
        if (imgUrl == null && isFillImage) {
            ToastUtils.show("正在上传图片，请稍等");
            uploadImage();
            return;
        }
        // A recorded clip with no URL yet is uploaded and submit returns without a message.
        if (TextUtils.isEmpty(voiceUrl) && publishView.getAudio() != null && publishView.getAudio().exists()
                && isFillVoice) {
            uploadVoice();
            return;
        }
        String category = categoryText.getText().toString();
        // Rejects both -1 and an index left over from a longer list loaded earlier.
        if (selectedPosition < 0 || selectedPosition >= categorys.size()) {
            ToastUtils.show("请选择话题分类");
            return;
        }
        // Stays 0 when nothing was recorded.
        long audioLength = 0;
        if (publishView.getAudio() != null) {
            audioLength = publishView.getAudioLength();
        }
        TopicCategory topicCategory = categorys.get(selectedPosition);

        // Built as "id#type", for example id 15 and type "news" give "15#news"; empty when no
        // article is linked.
        String targetInfo = "";
        if (acticle != null) {
            targetInfo = acticle.getId() + "#" + acticle.getType();
        }
        if (isSubmiting) {
            ToastUtils.show("请等待，正在发送");
            return;
        }
        // Set before the request, so a tap during it hits the check above; both callbacks clear
        // it.
        isSubmiting = true;
        TopicDataMan.getDataMan().createTopicActicle(cText, topicCategory.getCode(), imgUrl, voiceUrl,
                audioLength, targetInfo, new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object input, String errorMessage) {
                        ToastUtils.show("创建失败");
                        isSubmiting = false;
                        StatGraph.doPageStart(AddTopicActicleActivity.this, "add_topic_fail", cText + "-" + imgUrl);
                    }

                    @Override
                    public void onComplete(Object input, Object output) {
                        // A null reply or one equal, ignoring case, to the success text counts as
                        // success: the text is cleared and the activity closes. Any other string
                        // is shown as a toast and the activity stays open. A stats event with the
                        // text and imgUrl is recorded in both cases.
                        String msg = (String) output;
                        isSubmiting = false;
                        if (msg == null || "操作成功".equalsIgnoreCase(msg)) {
                            ToastUtils.show("发布成功");
                            content.setText("");
                            finish();
                        } else {
                            ToastUtils.show(msg);
                        }
                        StatGraph.doPageStart(AddTopicActicleActivity.this, "add_topic_success", cText + "-" + imgUrl);
                    }
                });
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

    }

    /**
     * Chains camera or gallery into a crop that writes into the image file. REQUEST_CROP then
     * reads that file as a bitmap, shows it, marks an image as filled and starts its upload.
     * Results other than RESULT_OK are ignored and leave the selector open; any OK result closes
     * it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照结束
                case REQUEST_CAMERA:
                    // Crops in place, because source and destination are the same file.
                    PublishUtils.cropImage(this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                    break;
                // 选图结束
                case REQUEST_GALLERY:
                    if (data.getData() != null) {
                        PublishUtils.cropImage(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;
                case REQUEST_CROP:
                    if (image != null) {
                        Bitmap bt = ImageUtils.readBitMapByFile(this, image.getAbsolutePath());
                        if (bt != null) {
                            bookImage.setVisibility(View.VISIBLE);
                            bookImage.setImageBitmap(bt);
                            addBookImage.setImageResource(R.drawable.quanzi_removeitem);

                            isFillImage = true;
                            imgPath = image.getAbsolutePath();
                            // Cleared before the upload so submit treats the new image as pending,
                            // and no URL from a previous image is sent with it.
                            imgUrl = null;
                            uploadImage();
                        }
                    }
                    break;
            }
            bgPanel.setVisibility(View.GONE);
            mImageSelector.setVisibility(View.GONE);
        }
    }

    /**
     * Posted to waitHandler so it can be called from the upload thread; it does nothing if the
     * dialog is already showing.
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
     * Each call starts its own thread, which posts the file with FileUploadUtil and parses the
     * reply as JSON. Code "200" stores "file0" in imgUrl. Any other code, or an exception, leaves
     * imgUrl as it was. The dialog is dismissed in every case.
     */
    public void uploadImage() {
        try {
            if (imgPath == null) {
                ToastUtils.show("图片不能为空");
            } else {
                uploadCount = 0;
                final File imageFile = new File(imgPath);
                final Map<String, String> map = new HashMap<String, String>();
                new Thread(new Runnable() {
                    public void run() {
                        showLoadingView("正在上传图片，请稍等");
                        try {
                            String result = FileUploadUtil.uploadSubmit(
                                    "http://files.upload.example/filesystem/file.s",
                                    map, new File[]{imageFile});
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.optString("code");
                            // The code is compared as a string; optString gives "" for a missing
                            // key, so a reply without a code counts as a failure.
                            if (!"200".equals(status)) {
                                uploadCount = 0;
                                dismissLoadingView();
                            } else {
                                // optString gives "" if "file0" is missing; imgUrl is then empty
                                // rather than null, and submit treats the image as uploaded.
                                imgUrl = jsonObject.optString("file0");
                                uploadCount = 1;
                                dismissLoadingView();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            uploadCount = 0;
                            dismissLoadingView();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingView();
        }
    }

    /**
     * Works like uploadImage but on the recorder's audio file, shows no dialog and stores the
     * result in voiceUrl. It does nothing when there is no audio file or the file does not exist.
     */
    public void uploadVoice() {
        try {
            if (publishView.getAudio() != null && publishView.getAudio().exists()) {
                uploadCount = 0;
                final File voiceFile = publishView.getAudio();
                final Map<String, String> map = new HashMap<String, String>();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String result = FileUploadUtil.uploadSubmit(
                                    "http://files.upload.example/filesystem/file.s",
                                    map, new File[]{voiceFile});
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.optString("code");
                            if (!"200".equals(status)) {
                                uploadCount = 0;
                            } else {
                                voiceUrl = jsonObject.optString("file0");
                                uploadCount = 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            uploadCount = 0;
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to waitHandler for the same reason as showLoadingView, and only dismisses a dialog
     * that is showing.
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

    /**
     * Only on the first resume, hides the keyboard from the content field 100 ms later; later
     * resumes leave the keyboard alone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            waitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
                }
            }, 100);
        }
    }
}
