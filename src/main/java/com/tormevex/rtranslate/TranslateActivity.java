/*
 * Hosts a translation chat screen. Text or recorded speech from a TranslateView panel becomes a
 * Translate bean, goes to TranslateDataMan.queryLine, and on success the returned meaning is
 * attached. The bean is then appended to the shared list that TranslateAdapter renders and saved
 * to the store, after which any audio is uploaded in the background. The activity and the adapter
 * share one list instance, so every change to it must be followed by notifyDataSetChanged.
 * Swipe-to-refresh, the delete actions and the first onResume all rebuild that list from
 * TranslateDataMan.listTranslate. Camera, gallery and crop results round-trip through
 * onActivityResult into the same temp image file.
 */
package com.tormevex.rtranslate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.FileUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.base.view.SwListDialog;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.TranslateView;
import com.tormevex.rwordbook.WordBookDetailActivity;
import com.tormevex.stat.graph.StatGraph;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TranslateActivity extends ETActivity implements IImageSelectorActionListener, IReplyListener, OnRefreshListener {
    /**
     * Request codes for the camera, gallery and crop hand-offs; onActivityResult switches on them
     * to chain capture or selection into cropping and cropping into the panel.
     */
    private static final int REQUEST_CAMERA = 0x1;
    private static final int REQUEST_GALLERY = 0x2;
    private static final int REQUEST_CROP = 0x3;

    private String followread = null;
    /**
     * Temp file shared by the camera capture, the crop output and the image handed to the panel;
     * it is created once in onCreate with a random name.
     */
    private File image;
    private String translateLine;

    private boolean isReply;

    private TranslateAdapter adapter;
    private ListView commentList;
    private SwipeRefreshLayout mSwipeLayout;
    private String comment = "", speakRUrl;
    private String source;
    private File mainImage = null, audio = null;
    private int position;
    /**
     * Guards onResume so that the store reload and first-use seeding run only once per activity
     * instance.
     */
    private boolean isFirst = true;
    /**
     * The same instance is passed to TranslateAdapter, so additions and clears here show up in the
     * list once notifyDataSetChanged is called.
     */
    private List<Translate> list = new ArrayList<Translate>();
    long targetId;
    /**
     * Reset to 0 on every upload outcome and after each successful translation; it is written from
     * the upload thread as well as the main thread.
     */
    protected int uploadCount = 0;

    private TranslateView publishView = null;

    private ProgressDialog progressDialog = null;

    /**
     * Handler created on the main thread, so dialog changes posted through it run there even when
     * requested from elsewhere.
     */
    private Handler waitHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set to OK up front, so the caller receives OK however this screen is
        // closed.
        setResult(Activity.RESULT_OK);
        try{
            // requestFeature is only accepted before setContentView, which is why it comes first;
            // any failure is swallowed and the screen simply has no progress bar.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                    Window.PROGRESS_VISIBILITY_ON);
        }catch( Exception e ){
        }

        setContentView(R.layout.rtranslate_translate_list);

        translateLine = getIntent().getStringExtra("translateLine");
        // Collapses a multi-line incoming text into one query line, e.g. "good\nmorning\t" becomes
        // "good morning".
        if (!TextUtils.isEmpty(translateLine)){
            translateLine = translateLine.replace("\n", " ");
            translateLine = translateLine.replace("\t", " ");
            translateLine = translateLine.trim();
        }

        ((TextView)findViewById(R.id.titleText)).setText("翻译");

        commentList = (ListView) findViewById(R.id.commentList);
        adapter = new TranslateAdapter(TranslateActivity.this, list);
        commentList.setAdapter(adapter);

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row index maps directly onto the shared list because the adapter uses
                    // the same list and returns position as the item id.
                    Translate bean = list.get(position);
                    if (bean != null) {
                        // Only single English words open the word book detail; sentences and
                        // Chinese text do nothing on tap.
                        if (TranslateDataMan.isEngWord(bean.getContent())) {
                            WordBookDetailActivity.open(bean.getContent(), TranslateActivity.this);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    final Translate bean = list.get(position);
                    if (bean == null) {
                        return false;
                    }

                    List<String> clist = new ArrayList<>();
                    clist.add("复制输入");
                    clist.add("复制翻译结果");
                    clist.add("复制所有");
                    clist.add("删除");

                    SwListDialog exitDialog = new SwListDialog(TranslateActivity.this, clist);
                    exitDialog.setItemListener(new SwListDialog.ItemListener() {
                        @Override
                        public void click(int position, String str) {
                            // The menu order is fixed by the list built above: 0 copies the input,
                            // 1 the translation, 2 both joined by a newline, and 3 deletes the
                            // entry.
                            if (position == 3) {
                                deleteTranslate(bean);
                            } else if (position == 1) {
                                try {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    clipboard.setText(bean.getMeans());
                                    ToastUtils.show("已复制到剪切板");
                                } catch (Exception e) {
                                }
                            } else if (position == 2) {
                                try {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    clipboard.setText(bean.getContent()+ "\n" + bean.getMeans());
                                    ToastUtils.show("已复制到剪切板");
                                } catch (Exception e) {
                                }
                            }else if (position == 0) {
                                try {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    clipboard.setText(bean.getContent());
                                    ToastUtils.show("已复制到剪切板");
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                    exitDialog.show();
                } catch (Exception e) {
                }
                // The long press is reported as consumed even when building the dialog fails, so
                // no regular click follows it.
                return true;
            }
        });
        View deletetranslate = findViewById(R.id.deletetranslate);
        deletetranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwDialog exitDialog = new SwDialog(TranslateActivity.this,
                        "删除操作", "你确定要清空所有的翻译吗?");
                exitDialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        // The store is cleared only after the confirmation dialog's OK; cancelling
                        // leaves everything unchanged.
                        deleteAllTranslate();
                    }
                });
                exitDialog.show();
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        publishView = (TranslateView) findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        publishView.setImageSelectorActionListener(this);

        image = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());

        RecognitionDataMan.getDataMan();
        // An incoming line is translated immediately by placing it in the panel and running the
        // normal send path. This happens before onResume's first reload, which replaces the list
        // with the stored rows, including this one once it has been saved.
        if (!TextUtils.isEmpty(translateLine)){
            publishView.setText(translateLine);
            doReply();
        }
    }

    private void deleteAllTranslate() {
        // Deletion goes through the store first, then the whole list is reloaded rather than
        // edited in place.
        TranslateDataMan.getDataMan().deleteAllTranslate();
        refreshComments();
    }

    private void deleteTranslate(Translate bean) {
        TranslateDataMan.getDataMan().deleteTranslate(bean);
        refreshComments();
    }

    private void showLoadingView(final String text) {
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only shows when a dialog instance exists and is not already visible, so repeated
                // calls do not stack dialogs.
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
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void refreshComments() {
        // Rebuilds the visible list from the store: clear, add all, notify, then stop the swipe
        // spinner and scroll to the end so the newest entry is visible.
        List<Translate> datas = TranslateDataMan.getDataMan().listTranslate();

        if (datas != null) {
            list.clear();
            list.addAll(datas);
            adapter.notifyDataSetChanged();
        }

        // 刷新完毕，设置标志
        mSwipeLayout.setRefreshing(false);
        commentList.setSelection(datas.size());
    }

    public void postComments(final Translate bean) {
        postBean(bean);
    }

    /**
     * Asynchronous pipeline: query the meaning, then on success append the bean, clear the input,
     * persist it, and finally upload any audio via updateTranslate.
     */
    private void postBean(final Translate bean) {
        showLoadingView("正在翻译，请稍等");
        final String content = bean.getContent();
        TranslateDataMan.getDataMan().queryLine(content, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String errmsg) {
                ToastUtils.show("无法翻译，请检查网络");
                StatGraph.doPageStat(TranslateActivity.this, "translate_keyword_bad", content, getStatMap());
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // A null payload with no failure callback counts as an untranslatable input. Only
                // a non-null WordQuery leads to the row being added and saved.
                if (datas == null) {
                    ToastUtils.show("无法翻译");
                } else {
                    WordQuery wordQuery = (WordQuery) datas;

                    // The bean is mutated before it is added, so the list row and the stored
                    // record both carry the meaning.
                    bean.setMeans(wordQuery.getMean());
                    list.add(bean);
                    adapter.notifyDataSetChanged();
                    commentList.setSelection(130);

                    publishView.clean();

                    uploadCount = 0;
                    // The bean is saved before updateTranslate, which later updates the same
                    // record by content once the audio upload returns a URL.
                    TranslateDataMan.getDataMan().addTranslate(bean);
                    dismissLoadingView();
                    updateTranslate(bean.getContent(), bean.getMeans(), bean.getSpeakUrl(),
                            String.valueOf(bean.getSpeakTime()));

                    StatGraph.doPageStat(TranslateActivity.this, "translate_keyword_ok", content, getStatMap());
                }
            }
        });
    }

    public synchronized void playVoice(String speakUrl) {
        // Only remote URLs are played; local file paths and empty values are ignored silently.
        if (!TextUtils.isEmpty(speakUrl) && speakUrl.startsWith("http")) {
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

    @Override
    public void loginBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the post panel is open, a key press only closes it and super is not called, so the
        // back key does not finish the activity in that state.
        if (publishView.isPostPanelVisible()) {
            publishView.hidePostPanel();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume loads stored rows and checks first use; later resumes leave the list as
        // it is.
        if (isFirst) {
            isFirst = false;
            refreshComments();
            firstCheck();
        }

    }

    private void firstCheck() {
        // On first use the flag is set before posting, so a failed "hello" query is not retried on
        // a later launch.
        if (TranslateDataMan.getDataMan().isFirstUseTranslate()) {
            TranslateDataMan.getDataMan().setTranslateUsed();
            Translate ts = new Translate();
            ts.setContent("hello");
            ts.setCreateTime(System.currentTimeMillis());
            postComments(ts);
        }
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the panel keeps its previous image.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                // The camera wrote into the image file, and cropping overwrites that same file in
                // place.
                PublishUtils.cropImage(this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                break;
            case REQUEST_GALLERY:
                if (data.getData() != null) {
                    // Gallery picks are cropped from the returned Uri into the image file; a
                    // result without a Uri is dropped.
                    PublishUtils.cropImage(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
                }
                break;
            case REQUEST_CROP:
                // Once cropping finishes, the cropped file is attached to the post panel.
                publishView.setImage(image);
                break;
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

    @Override
    public void doReply() {
        // Collects the panel state into a Translate bean. Recognized speech text from
        // getTranslateText overrides typed text, and an empty text with no audio is rejected with
        // a toast.
        comment = publishView.getComment();
        mainImage = publishView.getImage();
        audio = publishView.getAudio();
        long time = publishView.getAudioLength();

        if (!TextUtils.isEmpty(publishView.getTranslateText())) {
            comment = publishView.getTranslateText();
        }
        if (TextUtils.isEmpty(comment) && audio == null) {
            ToastUtils.show("你暂未输入任何文字或语音");
            return;
        }
        Translate ts = new Translate();
        ts.setContent(comment);
        ts.setCreateTime(System.currentTimeMillis());

        if (audio != null) {
            // The original recording path is used first. If FileUtils.copy returns a new path, the
            // bean points at the copy instead.
            if (!TextUtils.isEmpty(audio.getAbsolutePath())) {
                ts.setSpeakUrl(audio.getAbsolutePath());
                ts.setSpeakTime(time);

                String nFilePath = FileUtils.copy(audio.getAbsolutePath());
                if (nFilePath != null) {
                    ts.setSpeakUrl(nFilePath);
                }
            }
        }
        // Audio with no recognized text means recognition failed, so nothing is sent. Otherwise
        // the bean goes to the translation query.
        if (audio != null && TextUtils.isEmpty(comment)) {
            ToastUtils.show("好像没有听清楚你说的话");
        } else {
            postComments(ts);
        }
    }

    // Uploads the recorded audio (if any) and then stores the translation with the uploaded file's URL.
    private void updateTranslate(final String content, final String result, final String speakUrl, final String translate) {
        // This Handler is bound to the calling thread's looper, so the store updates posted from
        // the worker thread run back on that thread after 100 ms.
        final Handler h = new Handler();
        // A path of 10 characters or fewer is treated as no recording, and the record is updated
        // with empty URL and time fields. The adapter uses the same 10-character threshold.
        if (speakUrl == null || speakUrl.length() <= 10) {
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TranslateDataMan.getDataMan().updateTranslate(content, result, "", "");
                }
            }, 100);
            return;
        }
        try {
            final Map<String, String> map = new HashMap<>();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File files[] = new File[1];
                    files[0] = new File(speakUrl);

                    try {
                        String url = "http://files.example/filesystem/file.s";
                        // The upload runs on a new thread because it blocks on network I/O, and
                        // the empty map means no extra form fields are sent.
                        String cc = FileUploadUtil.uploadSubmit(url, map, files);
                        JSONObject jsonObject = new JSONObject(cc);
                        String status = jsonObject.optString("code");

                        // Only a "code" of "200" counts as success. Any other code, or an
                        // exception, leaves the stored record without a URL.
                        if (!"200".equals(status)) {
                            uploadCount = 0;
                        } else {
                            uploadCount = 0;
                            // The key "file1" is preferred, with "file0" as the fallback when it
                            // is empty; the fourth argument carries the speak time as a string.
                            String purl = jsonObject.optString("file1");
                            if (TextUtils.isEmpty(purl)) {
                                purl = jsonObject.optString("file0");
                            }
                            final String sUrl = purl;
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TranslateDataMan.getDataMan().updateTranslate(content, result, sUrl, translate);
                                }
                            }, 100);
                        }
                    } catch (Exception e) {
                        uploadCount = 0;
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDisplayStatusChanged(int status) {

    }

    @Override
    public void onRefresh() {
        refreshComments();
    }
}
