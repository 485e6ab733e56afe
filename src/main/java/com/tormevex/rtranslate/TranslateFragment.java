/*
 * Keeps a scrolling history of translations with an input panel below it, and sends new text to a
 * translation lookup. Typed text or recognized speech goes from doReply to postBean. postBean asks
 * TranslateDataMan for the meaning, appends the entry to the in-memory list the adapter shows,
 * saves it, and then calls updateTranslate to upload any local voice file and write the stored
 * record again. refreshComments reloads that list from TranslateDataMan after deletes, on
 * pull-to-refresh and on the first onResume. Camera and gallery picks are cropped into one temp
 * file through onActivityResult before they reach the panel, and a static field exposes the live
 * instance from onCreateView until onDestroyView.
 */
package com.tormevex.rtranslate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.AudioMgr;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the panel's image listener, the panel's reply listener and the swipe layout's refresh
 * listener, so the panel's callbacks and the pull gesture all land on this fragment.
 */
public class TranslateFragment extends Fragment implements IImageSelectorActionListener, IReplyListener,
        SwipeRefreshLayout.OnRefreshListener {
    // 拍照
    private static final int REQUEST_CAMERA = 0x01;
    // 上传图片
    private static final int REQUEST_GALLERY = 0x02;
    // 裁剪图片
    private static final int REQUEST_CROP = 0x03;

    // 评论内容
    private String comment = "";
    // 图片地址
    private File image, mainImage = null;
    // 语音地址
    private File audio = null;
    // 是否是回复别人的评论
    private boolean isReply;
    // 刚打来页面刷新标志位
    private boolean isFirst = true;

    /**
     * Backs the adapter and is read by both item click handlers, so its indexes must stay in step
     * with the list rows that follow the header.
     */
    private List<Translate> list = new ArrayList<Translate>();

    /**
     * Set back to 0 after each successful translation and again on every outcome of the voice
     * upload.
     */
    protected int uploadCount = 0;

    // 用于刷新页面的下拉控件
    private SwipeRefreshLayout mSwipeLayout;

    private TranslateView publishView = null;
    // 评论列表
    private ListView commentList;

    private TranslateAdapter adapter;
    private ProgressDialog progressDialog = null;

    private int position;
    private String source;
    /**
     * Created when the fragment is constructed, so loading-dialog changes posted to it run on that
     * thread rather than on the network callback's thread.
     */
    private Handler waitHandler = new Handler();
    long targetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.rtranslate_translate_fragment, container, false);
        commentList = (ListView) view.findViewById(R.id.commentList);
        // The head view is added before setAdapter and moves every data row down by one, which
        // both item listeners undo with position - 1.
        View translateHeadView = getActivity().getLayoutInflater().inflate(R.layout.rtranslate_translate_head, commentList,
                false);
        commentList.addHeaderView(translateHeadView);
        adapter = new TranslateAdapter(getActivity(), list);
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // For example, tapping list row 3 reads list index 2.
                Translate translate = null;
                try {
                    // 列表带有头部视图，数据下标需减一
                    translate = list.get(position - 1);
                } catch (Exception e) {
                    // Tapping the header gives position 0, so index -1 throws and the tap is
                    // ignored.
                    return;
                }
                // Only content that TranslateDataMan reports as an English word opens the word
                // book detail page.
                if (translate != null)
                    if (TranslateDataMan.isEngWord(translate.getContent()))
                        WordBookDetailActivity.open(translate.getContent(), getActivity());

            }
        });

        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Uses the same header offset as the tap handler; a long-press on the header
                    // throws, is caught, and falls through to return false, so the press is not
                    // consumed.
                    final Translate translate = list.get(position - 1);
                    if (translate != null) {
                        // The dialog reports positions in the order the items are added here: 0
                        // copies the input, 1 copies the translation, 2 copies both on two lines,
                        // and 3 deletes the entry.
                        List<String> items = new ArrayList<String>();
                        items.add("复制输入");
                        items.add("复制翻译结果");
                        items.add("复制所有");
                        items.add("删除");
                        SwListDialog exitDialog = new SwListDialog(getActivity(), items);
                        exitDialog.setItemListener(new SwListDialog.ItemListener() {
                            @Override
                            public void click(int position, String title) {
                                // This position is the dialog row, not the list row of the
                                // enclosing handler, which it shadows.
                                if (position == 3)
                                    deleteTranslate(translate);
                                else if (position == 1) {
                                    try {
                                        // Any failure while copying is swallowed, and then no
                                        // toast is shown.
                                        ClipboardManager c = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                        c.setText(translate.getMeans());
                                        ToastUtils.show("已复制到剪切板");
                                    } catch (Exception e) {

                                    }
                                } else if (position == 2) {
                                    try {
                                        ClipboardManager c = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                        c.setText(translate.getContent() + "\n" + translate.getMeans());
                                        ToastUtils.show("已复制到剪切板");
                                    } catch (Exception e) {
                                    }
                                } else if (position == 0) {
                                    try {
                                        ClipboardManager c = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                        c.setText(translate.getContent());
                                        ToastUtils.show("已复制到剪切板");
                                    } catch (Exception e) {
                                    }
                                }

                            }
                        });
                        exitDialog.show();
                        return true;
                    }
                } catch (Exception e) {

                }
                return false;
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);
        // 初始化评论可以回复的页面数据
        publishView = (TranslateView) view.findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        publishView.setImageSelectorActionListener(this);
        // One temp file with a random name is created each time the view is built, and it is
        // reused as both the camera output and the crop target.
        image = new File(PublishUtils.getExternalTempPath(getActivity()), PublishUtils.getRandomFileName());
        // isShowHead is static and is read here, so it must be set before the view is created for
        // the title bar to appear.
        if (isShowHead) {
            View titleBar = view.findViewById(R.id.titleBar);
            titleBar.setVisibility(View.VISIBLE);
        }
        View deletetranslate = view.findViewById(R.id.deletetranslate);
        deletetranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the whole history needs confirmation, and only the OK handler calls
                // deleteAllTranslate.
                SwDialog exitDialog = new SwDialog(getActivity(), "删除操作", "你确定要清空所有的翻译吗?");
                exitDialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        deleteAllTranslate();
                    }
                });
                exitDialog.show();
            }
        });
        RecognitionDataMan.getDataMan();
        // Publishes this instance through the static field, which onDestroyView clears again.
        translateFragment = this;
        return view;
    }

    /**
     * Both delete paths reload the list from the store instead of editing it in place, so the
     * screen shows what TranslateDataMan kept.
     */
    private void deleteAllTranslate() {
        TranslateDataMan.getDataMan().deleteAllTranslate();
        refreshComments();
    }

    private void deleteTranslate(Translate translate) {
        TranslateDataMan.getDataMan().deleteTranslate(translate);
        refreshComments();
    }

    /*
     * 显示加载页面
	 * 
	 * @param text
	 */
    private void showLoadingView(final String text) {
        // Posted to waitHandler so the dialog is touched on that handler's thread; it returns
        // early when there is no dialog or one is already showing, so repeated calls do not stack.
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null || progressDialog.isShowing()) {
                    return;
                }
                progressDialog.setMessage(text);
                progressDialog.show();
            }
        });
    }

    /**
     * 隐藏加载页面
     */
    private void dismissLoadingView() {
        // Also posted through waitHandler, so a dismiss queued after a show runs after it.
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
     * Static, so it is shared by every instance and must be set before onCreateView reads it.
     */
    public static boolean isShowHead = false;
    public static TranslateFragment translateFragment;

    // 刷新评论列表
    public void refreshComments() {
        // A null result keeps the current list, but the spinner stop, the scroll and the panel
        // hide below still run.
        List<Translate> datas = TranslateDataMan.getDataMan().listTranslate();
        if (datas != null) {
            list.clear();
            list.addAll(datas);
            adapter.notifyDataSetChanged();
        }
        mSwipeLayout.setRefreshing(false);
        // The header takes row 0, so with 5 entries the rows run 0 to 5 and row 5, the newest
        // entry, is selected.
        commentList.setSelection(list.size());
        publishView.hidePostPanel();
    }

    // 发评论
    public void postComments(final Translate bean) {
        postBean(bean);
    }

    private void postBean(final Translate bean) {
        // Only the content is sent for lookup; the meaning is filled in on the bean from the
        // returned WordQuery.
        showLoadingView("正在翻译，请稍等");
        TranslateDataMan.getDataMan().queryLine(bean.getContent(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法翻译，请检查网络");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                if (datas == null)
                    ToastUtils.show("无法翻译");
                else {
                    // The callback result is cast to WordQuery, so the lookup must deliver that
                    // type on success.
                    WordQuery wordQuery = (WordQuery) datas;
                    bean.setMeans(wordQuery.getMean());
                    // Both the shown list and the store receive the entry here, so no reload from
                    // TranslateDataMan is needed after a translation.
                    list.add(bean);
                    adapter.notifyDataSetChanged();
                    commentList.setSelection(130);
                    publishView.clean();
                    uploadCount = 0;
                    TranslateDataMan.getDataMan().addTranslate(bean);
                    dismissLoadingView();
                    // The speak time is turned into text and passed as the fourth argument.
                    updateTranslate(bean.getContent(), bean.getMeans(), bean.getSpeakUrl(), String.valueOf(bean.getSpeakTime()));
                }
            }
        });
    }

    public synchronized void playVoice(String speakUrl) {
        // Uses the speakUrl argument and plays only addresses that start with "http".
        if (!TextUtils.isEmpty(speakUrl) && speakUrl.startsWith("http")) {
            ToastUtils.show("正在发音");
            // Both callbacks are empty, so nothing here reacts to playback success or to playback
            // ending.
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
     * Returns false when it closes an open post panel, and true when there was no panel to close.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (publishView != null && publishView.isPostPanelVisible()) {
            publishView.hidePostPanel();
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刚打开页面时默认刷新评论
        if (isFirst) {
            isFirst = false;
            refreshComments();
            // Runs after the first reload, so the sample entry is appended after the saved
            // history.
            firstCheck();
        }
    }

    private void firstCheck() {
        // The used flag is set before posting, so a failed sample lookup is not tried again on a
        // later first resume.
        if (TranslateDataMan.getDataMan().isFirstUseTranslate()) {
            TranslateDataMan.getDataMan().setTranslateUsed();
            // On first use a sample entry with the word hello is translated through the normal
            // post path.
            Translate ts = new Translate();
            ts.setContent("hello");
            ts.setCreateTime(System.currentTimeMillis());
            postComments(ts);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and the panel image stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA: {
                    // The photo was written to image, and the crop reads and writes that same
                    // path.
                    PublishUtils.cropImage(getActivity(), image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                }
                break;
                case REQUEST_GALLERY: {
                    // The picked image's Uri is cropped into the shared temp file; a result with
                    // no Uri does nothing.
                    if (data.getData() != null) {
                        PublishUtils.cropImage(getActivity(), data.getData(), image.getAbsolutePath(), REQUEST_CROP);
                    }
                }
                break;
                case REQUEST_CROP: {
                    // The panel receives the file only after cropping, from either source.
                    publishView.setImage(image);
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPhotoTake() {
        // The camera gets the temp file's Uri, so the photo lands where the crop step expects to
        // read it.
        PublishUtils.takePhoto(getActivity(), Uri.fromFile(image), REQUEST_CAMERA);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.selectImage(getActivity(), REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {
        publishView.setImage(null);
    }

    @Override
    public void doReply() {
        // Text, image, audio and audio length are all read from the panel before any check.
        comment = publishView.getComment();
        mainImage = publishView.getImage();
        audio = publishView.getAudio();
        long time = publishView.getAudioLength();
        // Recognized text, when present, replaces whatever was typed.
        if (!TextUtils.isEmpty(publishView.getTranslateText())) {
            comment = publishView.getTranslateText();
        }
        // With neither text nor audio, nothing is sent and the user gets a hint.
        if (TextUtils.isEmpty(comment) && audio == null) {
            ToastUtils.show("你暂未输入任何文字或语音");
        } else {
            Translate ts = new Translate();
            ts.setContent(comment);
            ts.setCreateTime(System.currentTimeMillis());
            // The speak URL first points at the recording, then at the path returned by
            // FileUtils.copy; a null copy result keeps the recording's own path.
            if (audio != null && !TextUtils.isEmpty(audio.getAbsolutePath())) {
                ts.setSpeakUrl(audio.getAbsolutePath());
                ts.setSpeakTime(time);
                String nFilePath = FileUtils.copy(audio.getAbsolutePath());
                if (nFilePath != null)
                    ts.setSpeakUrl(nFilePath);
            }
            // With audio but no text, the entry is not sent and the user is told the speech was
            // not caught.
            if (audio != null && TextUtils.isEmpty(comment)) {
                ToastUtils.show("好像没有听清楚你说的话");
            } else
                postComments(ts);
        }

    }

    /**
     * 有本地语音时先上传语音文件，再更新保存的翻译记录
     */
    private void updateTranslate(final String content, final String result, final String speakUrl, final String translate) {
        // Created on the calling thread, so the delayed record update runs there and not on the
        // upload thread; that thread needs a Looper.
        final Handler handler = new Handler();
        // A null path, or one of 10 characters or fewer, skips the upload, and the record is
        // updated with an empty URL and an empty fourth value.
        if (speakUrl != null && speakUrl.length() > 10) {
            try {
                // Passed as the upload's form fields; nothing is ever put in it.
                final Map<String, String> map = new HashMap<String, String>();

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        File file = new File(speakUrl);
                        try {
                            String response = FileUploadUtil.uploadSubmit(
                                    "http://filesystem.example/filesystem/file.s", map,
                                    new File[]{file});
                            // The response is parsed as JSON. A code other than "200" leaves the
                            // record as first saved, and any exception, including a null or
                            // non-JSON response, is caught and only resets uploadCount.
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("code");
                            if (!"200".equals(status)) {
                                uploadCount = 0;
                            } else {
                                uploadCount = 0;
                                // file1 is preferred and file0 is the fallback; if both are
                                // missing the stored URL becomes empty.
                                String speakUrl1 = jsonObject.optString("file1");
                                if (TextUtils.isEmpty(speakUrl1)) {
                                    speakUrl1 = jsonObject.optString("file0");
                                }
                                final String sUrl = speakUrl1;
                                // The update is handed back to the handler's thread with a short
                                // delay instead of touching TranslateDataMan from the upload
                                // thread.
                                handler.postDelayed(new Runnable() {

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
        } else {
            // With no upload to do, the record is still rewritten, with empty URL and time values.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TranslateDataMan.getDataMan().updateTranslate(content, result, "", "");
                }
            }, 100);
        }
    }

    @Override
    public void onDisplayStatusChanged(int status) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from the store, and refreshComments stops the spinner.
        refreshComments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the static field does not keep this fragment reachable once its views are
        // gone.
        translateFragment = null;
    }

}
