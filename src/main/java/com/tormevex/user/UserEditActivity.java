/*
 * Screen for editing the signed-in user's nickname and avatar, prefilled from UserDataMan's stored
 * user. A picture from the camera or gallery is cropped into one temp file, shown, and uploaded on
 * a background thread; the returned URL is kept in imgUrl. submit checks the nickname, waits for a
 * pending upload by restarting it, and then sends nickname and imgUrl through
 * UserDataMan.updateUser, which also updates the stored user on success. The progress dialog and
 * image view are only touched through Handlers created on the main thread.
 */
package com.tormevex.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ImageUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.PublishImageSelector;
import com.tormevex.stat.graph.StatGraph;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserEditActivity extends ETActivity implements IImageSelectorActionListener {

    /**
     * Request codes for the camera, the gallery and the crop screen; onActivityResult tells them
     * apart, so they must stay distinct.
     */
    private static final int REQUEST_CAMERA = 0x001;
    private static final int REQUEST_GALLERY = 0x002;
    private static final int REQUEST_CROP = 0x003;


    private View bgPanel;
    private PublishImageSelector mImageSelector;
    /**
     * Random temp file used both as camera output and as crop destination, so the cropped result
     * always overwrites the same path.
     */
    protected File image;
    private EditText content;
    private ImageView addBookImage;
    private ImageView bookImage;
    private ProgressDialog progressDialog = null;
    /**
     * Created when the activity is constructed on the main thread, so Runnables posted from the
     * upload thread run on the main thread.
     */
    private Handler waitHandler = new Handler();
    private int uploadCount = 0;
    /**
     * Local path of the last cropped image; uploadImage refuses to run while it is null.
     */
    private String imgPath = null;
    /**
     * Server URL of the uploaded avatar; it stays null until an upload succeeds and is passed to
     * updateUser as is, so null keeps the old avatar.
     */
    private String imgUrl = null;
    /**
     * True once a cropped image has been picked; together with a null imgUrl it means the upload
     * has not finished or has failed.
     */
    private boolean isFilled = false;
    /**
     * Main-thread handler used to show the uploaded image from the upload thread.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_edit);

        // The temp directory and file name come from PublishUtils; the file is created lazily by
        // the camera or crop step.
        image = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
        bgPanel = findViewById(R.id.bgPanel);
        mImageSelector = (PublishImageSelector) findViewById(R.id.lv_choose_image);
        mImageSelector.setImageSelectorActionListener(this);
        View submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        content = (EditText) findViewById(R.id.content);

        addBookImage = (ImageView) findViewById(R.id.addBookImage);
        addBookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSelector();
            }
        });

        bookImage = (ImageView) findViewById(R.id.bookImage);

        progressDialog = new ProgressDialog(this);

        // Tapping the dimmed background closes the image selector without choosing anything.
        bgPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageSelector.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
            }
        });


        // Runs after all views are found, since it writes into content and bookImage.
        initUserData();
    }

    /**
     * Prefills the form from the stored user; with no stored user the fields stay empty.
     */
    private void initUserData(){
        User user = UserDataMan.getUserDataMan().getUser();
        if( user!=null ) {
            if( user.getNickname()!=null ) {
                content.setText(user.getNickname());
                // Puts the cursor after the prefilled nickname so typing appends to it.
                content.setSelection(content.getText().length());
            }

            if( user.getHeadImgUrl()!=null ){
                ImageManager.bindImage(bookImage, user.getHeadImgUrl());

            }

        }
    }

    public void showImageSelector() {
        mImageSelector.setVisibility(View.VISIBLE);
        bgPanel.setVisibility(View.VISIBLE);
        PublishUtils.hideSoftInputMethod(this, mImageSelector);
    }

    /**
     * Blank or whitespace-only nicknames are rejected before any network call; the trimmed text is
     * what gets sent.
     */
    private void submit() {
        final String cText = content.getText().toString();
        if (cText == null || cText.trim().length() < 1) {
            ToastUtils.show("请填写昵称");
            return;
        }

        // A picked image that has no URL yet triggers a new upload and aborts this submit; the
        // user has to press submit again after it finishes.
        if (imgUrl == null && isFilled) {
            ToastUtils.show("正在上传图片，请稍等");
            uploadImage();
            return;
        }

        // imgUrl may be null here when no image was picked, in which case updateUser falls back to
        // the stored avatar.
        UserDataMan.getUserDataMan().updateUser(cText.trim(), imgUrl, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String error) {
                ToastUtils.show("修改失败");
                StatGraph.doPageStat(UserEditActivity.this, "user_edit_bad",   cText + "-" + imgUrl, getStatMap());
            }

            @Override
            public void onComplete(Object input, Object data) {
                String message = (String) data;
                // updateUser's converter returns "操作成功" on a 200 reply; a null message is also
                // taken as success, and any other text is the server's error shown as is.
                if (message == null || "操作成功".equalsIgnoreCase(message)) {
                    ToastUtils.show("修改成功");
                    finish();

                } else
                    ToastUtils.show(message);

                StatGraph.doPageStat(UserEditActivity.this, "user_edit_ok",  cText + "-" + imgUrl, getStatMap());
            }
        });

    }


    @Override
    public void onPhotoTake() {
        PublishUtils.takePhoto(UserEditActivity.this, Uri.fromFile(image), REQUEST_CAMERA);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.selectImage(UserEditActivity.this, REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and leave the selector open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The photo is cropped in place: the temp file is both source and destination.
                    PublishUtils.cropImage(UserEditActivity.this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                    break;
                case REQUEST_GALLERY:
                    // A gallery result without a data URI starts no crop.
                    if (data.getData() != null) {
                        PublishUtils.cropImage(UserEditActivity.this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;
                case REQUEST_CROP:
                    // After a successful crop the bitmap is read back from the temp file; if
                    // decoding fails nothing changes and no upload starts.
                    if (image != null) {
                        Bitmap bitmap = ImageUtils.readBitMapByFile(UserEditActivity.this, image.getAbsolutePath());
                        if (bitmap != null) {
                            bookImage.setVisibility(View.VISIBLE);
                            bookImage.setImageBitmap(bitmap);

                            addBookImage.setImageResource(R.drawable.ruser_removeitem);

                            // Remembers the file and starts uploading right away, so the URL is
                            // usually ready by the time submit is pressed.
                            imgPath = image.getAbsolutePath();
                            isFilled = true;
                            uploadImage();

                        }
                    }
                    break;
            }
            // After any accepted result the selector and its background are hidden.
            bgPanel.setVisibility(View.GONE);
            mImageSelector.setVisibility(View.GONE);
        }

    }


    /**
     * Posted to the main thread because it is called from the upload thread; the isShowing check
     * keeps a second call from re-showing the dialog.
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
     * Uploads imgPath on a new thread; on code "200" the "file0" field of the reply becomes imgUrl
     * and is shown, otherwise imgUrl keeps its old value and only the dialog is closed.
     */
    public void uploadImage() {
        try {
            if (imgPath == null) {
                ToastUtils.show("图片不能为空");
                return;
            }

            uploadCount = 0;

            final File imageFile = new File(imgPath);
            // Empty map: the upload sends no extra form fields.
            final Map<String, String> map = new HashMap<String, String>();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    showLoadingView("正在上传图片，请稍等");
                    try {
                        // Blocking network call, which is why this runs off the main thread.
                        String uploadResult = FileUploadUtil.uploadSubmit("http://files.service.example/filesystem/file.s", map, new File[]{imageFile});
                        JSONObject jsonObject = new JSONObject(uploadResult);
                        String status = jsonObject.optString("code");
                        // The code is read with optString, so a reply without "code" counts as a
                        // failure instead of throwing.
                        if (!"200".equals(status)) {
                            uploadCount = 0;
                            dismissLoadingView();
                        } else {
                            imgUrl = jsonObject.optString("file0");
                            uploadCount = 1;
                            // The image view may only be changed on the main thread, hence the
                            // post.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ImageManager.bindImage(bookImage, imgUrl);
                                }
                            });
                            dismissLoadingView();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadCount = 0;
                        dismissLoadingView();
                    }

                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
            dismissLoadingView();
        }
    }


    /**
     * Posted to the main thread for the same reason as showLoadingView; it dismisses only when the
     * dialog is actually showing.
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


    @Override
    protected void onResume() {
        super.onResume();
    }
}
