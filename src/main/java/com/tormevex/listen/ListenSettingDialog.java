/*
 * Builds two full-screen popups for one listening article: a settings panel and a font-size panel
 * reached from it. Switch and font-size changes are stored through ListenDataMan or SystemDataMan
 * and then reported to the listener if one is set; the other buttons toggle favorite or download
 * state or open other screens. Everything is built in the constructor, so setListener only affects
 * later changes, and showShare must run before the font-size button is used because it records the
 * anchor the second popup opens on. A Timer started during construction refreshes the close-timer
 * label each second and is cancelled when the settings popup is dismissed.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tormevex.base.NewsPopupWindow;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.CommentForwardHelper;
import com.tormevex.ebase.basic.SystemSettingDataMan;
import com.tormevex.ebase.basic.TimerSettingUtils;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.listen.question.QuestionForwardHelper;
import com.tormevex.rwordbook.WordBookForwardHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ListenSettingDialog {
    private Activity context;
    private NewsPopupWindow popupWindow;

    private ListenActicle listenActicle;


    private ImageView favorIcon;
    private TextView favorText;
    private TextView downloadText;

    private String imgUrl;
    private String title;
    private String url;
    private String type;
    private Long id_2;

    /**
     * Anchor recorded by showShare; it stays null until then, so the font-size popup depends on
     * showShare having been called first.
     */
    private View showPointView;
    private NewsPopupWindow wordSizePopupWindow;
    private Bitmap shareBitMap;
    private TextView commentText;
    private TextView timerText;

    private ToggleButton chineseSwitch;
    private ToggleButton screenLightSwitch;
    private ToggleButton TB_little;
    private ToggleButton TB_meduim;
    private ToggleButton TB_big;
    private ToggleButton TB_bigger;

    private ListenSettingListener listener;
    private Timer timer;
    /**
     * Created on the thread that constructs the dialog, so runnables posted from the Timer thread
     * run on that thread's Looper, where the views can be touched.
     */
    private Handler handler = new Handler();

    public ListenSettingDialog(Activity context, ListenActicle listenActicle) {
        this.context = context;
        this.listenActicle = listenActicle;
        initPopWindow();
    }


    View tata;
    View tataText;

    public void setListener(ListenSettingListener listener) {
        this.listener = listener;
    }

    public void showShare(View parent, final int x, final int y, int postion) {
        showPointView = parent;
        // The anchor is kept so the font-size popup can open on the same view later.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        // Focus and outside-touch are set after showing, and update() applies them to the window
        // already on screen; x and y are absolute because of NO_GRAVITY.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

    }


    private void initPopWindow() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popView = inflater.inflate(R.layout.listen_setting_dialog,
                null);
        popupWindow = new NewsPopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.default_dialog_show);

        // The panel fills the screen, so a tap on any area not taken by a clickable child reaches
        // this root listener and closes the panel.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        View followReadBtn = popView.findViewById(R.id.followReadBtn);
        followReadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden below when the article does not support follow-read or
                // ListenConfig disables it; the click still checks the article and shows a toast
                // when it is unsupported.
                if (listenActicle.followRead()) {
                    toFollowRead();
                } else {
                    ToastUtils.show("此听力暂不支持跟读");
                }


            }
        });
        if (!listenActicle.followRead()) {
            followReadBtn.setVisibility(View.GONE);
        }
        if (!ListenConfig.supportListenFollow) {
            followReadBtn.setVisibility(View.GONE);
        }



        favorIcon = (ImageView) popView.findViewById(R.id.favorIcon);
        favorText = (TextView) popView.findViewById(R.id.favorText);
        downloadText = (TextView) popView.findViewById(R.id.downloadText);

        View favorBtn = popView.findViewById(R.id.favorBtn);
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast text is chosen from the state before toggleFavor runs, so it describes
                // the new state; refreshFavor then redraws the icon and label from the stored
                // state.
                if (ListenDataMan.getListenDataMan().containFavor(listenActicle)) {
                    ToastUtils.show("已取消收藏");
                } else {
                    ToastUtils.show("已收藏");
                }
                ListenDataMan.getListenDataMan().toggleFavor(listenActicle);
                refreshFavor();
            }
        });


        View fontSizeBtn = popView.findViewById(R.id.fontSizeBtn);
        fontSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings panel closes before the font-size panel opens at offset 0, 0 on the
                // same anchor; closing it also cancels the label timer through the dismiss
                // listener.
                popupWindow.dismiss();
                showWordSizeWindow(showPointView, 0, 0, 0);
            }
        });
        // The font-size popup is built once, here, so its four toggle fields exist before any
        // font-size refresh runs.
        initwordSizePopWindow();

        View commentBtn = popView.findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentForwardHelper.toCommentActivity(context, listenActicle.getId(), listenActicle.getTitle(), "audio");
            }
        });
        if (!ListenConfig.supportListenComment) {
            commentBtn.setVisibility(View.GONE);
        }

        View downloadBtn = popView.findViewById(R.id.downloadBtn);

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download();
            }
        });

        View wordBookBtn = popView.findViewById(R.id.wordBookBtn);
        wordBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordBookForwardHelper.toWordbookListenListActivity(
                        String.valueOf(listenActicle.getId()), "listen", context);
            }
        });

        View questionBtn = popView.findViewById(R.id.questionBtn);
        questionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                QuestionForwardHelper.toQuestionDetailActivity(context, listenActicle, String.valueOf(listenActicle.getId()));
            }
        });

        View feedBtn = popView.findViewById(R.id.feedBtn);
        feedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenForwardHelper.toListenFeedActivity(context, listenActicle);
            }
        });


        View closeBtn = popView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });


        // Cancelling on dismiss stops the once-per-second task; the Timer is created only during
        // construction, so a later showShare does not restart label updates.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                timer.cancel();
            }
        });
        chineseSwitch = (ToggleButton) popView.findViewById(R.id.chineseSwitch);
        // This listener is attached before refreshChineseBtn runs, so the setChecked there fires
        // it whenever the state changes, writing the same value back; during construction the
        // listener field is still null, so the host is not called then.
        chineseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ListenDataMan.getListenDataMan().setChineseSwitch(isChecked);

                if (listener != null) {
                    listener.setChineseSwitch(isChecked);
                }
            }
        });

        screenLightSwitch = (ToggleButton) popView.findViewById(R.id.screenLightSwitch);
        screenLightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ListenDataMan.getListenDataMan().setScreenLight(isChecked);
                if (listener != null) {
                    listener.setScreenLight(isChecked);
                }
            }
        });


        commentText = (TextView) popView.findViewById(R.id.commentText);
        timerText = (TextView) popView.findViewById(R.id.timerText);
        View timerBtn = popView.findViewById(R.id.timerBtn);
        // Only the timer setting dialog is opened here; the label picks up a new setting on the
        // next tick.
        timerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                TimerSettingUtils.showTimerSettingDialog(context);
            }
        });


        // These calls seed every control from stored state before the first show.
        refreshDownload();
        refreshChineseBtn();
        refreshScreenLight();
        refreshFavor();
        refreshTimerSetting();

        // refresh the close-timer label every second on the UI thread
        timer = new Timer();
        // Runs at once (delay 0) and then every 1000 ms on the Timer's own thread; posting through
        // the handler moves each refresh onto the Looper thread before the label is touched.
        timer.schedule(new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTimerSetting();
                    }
                });


            }
        }, 0, 1000);


    }

    public void showWordSizeWindow(View parent, final int x, final int y, int postion) {
        wordSizePopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        wordSizePopupWindow.setFocusable(true);
        wordSizePopupWindow.setOutsideTouchable(true);
        wordSizePopupWindow.update();
        // Refreshing on every show makes the toggles match a size changed elsewhere since the
        // popup was built.
        refreshChangeSize();

    }

    private void initwordSizePopWindow() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popView = inflater.inflate(R.layout.listen_word_size_pop,
                null);
        wordSizePopupWindow = new NewsPopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        wordSizePopupWindow.setAnimationStyle(R.style.default_dialog_show);

        wordSizePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordSizePopupWindow.dismiss();
            }
        });

        // Each size button passes a fixed code: 0 little, 1 medium, 2 big, 3 bigger, which
        // changeFontSize stores and refreshChangeSize reads back.
        TB_little = (ToggleButton) popView.findViewById(R.id.TB_little);
        TB_little.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(0);
            }
        });
        TB_meduim = (ToggleButton) popView.findViewById(R.id.TB_meduim);
        TB_meduim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(1);
            }
        });
        TB_big = (ToggleButton) popView.findViewById(R.id.TB_big);
        TB_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(2);
            }
        });
        TB_bigger = (ToggleButton) popView.findViewById(R.id.TB_bigger);
        TB_bigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(3);
            }
        });

        refreshChangeSize();
    }

    /**
     * Stores first, then redraws the toggles from the stored value, then tells the listener so the
     * host can reapply the size.
     */
    private void changeFontSize(int type) {
        SystemDataMan.getSystemDataMan().setBookFontSize(type);
        refreshChangeSize();
        if (listener != null) {
            listener.setFontSize();
        }
    }

    private void refreshChangeSize() {
        int type = SystemDataMan.getSystemDataMan().getBookFontSize();
        // Only the stored size's button stays checked; the other buttons are unchecked first.
        TB_little.setChecked(false);
        TB_meduim.setChecked(false);
        TB_big.setChecked(false);
        TB_bigger.setChecked(false);
        // A stored code outside 0 to 3 falls back to checking the medium button, the same as code
        // 1.
        switch (type) {
            case 0:
                TB_little.setChecked(true);
                TB_little.setTextColor(Color.parseColor("#333333"));
                break;
            case 1:
                TB_meduim.setChecked(true);
                TB_meduim.setTextColor(Color.parseColor("#333333"));
                break;
            case 2:
                TB_big.setChecked(true);
                TB_big.setTextColor(Color.parseColor("#999999"));
                break;
            case 3:
                TB_bigger.setChecked(true);
                TB_meduim.setTextColor(Color.parseColor("#999999"));
                break;
            default:
                TB_meduim.setChecked(true);
                TB_meduim.setTextColor(Color.parseColor("#333333"));
                break;
        }
    }

    private void toFollowRead() {
    }

    private void refreshTimerSetting() {
        // A null close time means no timer is set, so the default label is shown.
        String timeStr = SystemSettingDataMan.getDataMan().getSettingCloseTime();
        if (timeStr != null) {
            timerText.setText(timeStr);
        } else {
            timerText.setText("定时关闭");
        }

    }

    public void setCommentText(String count) {
        // count is inserted as given, so "12" yields the label with 12 in parentheses; commentText
        // is looked up during construction, so this works right after the constructor returns.
        commentText.setText("评论(" + count + ")");

    }

    private void refreshChineseBtn() {
        boolean flag = ListenDataMan.getListenDataMan().isChineseSwitch();
        chineseSwitch.setChecked(flag);
    }


    private void refreshScreenLight() {
        // As with the Chinese switch, setChecked fires the change listener only when the state
        // actually changes, writing the same value back to ListenDataMan.
        if (ListenDataMan.getListenDataMan().isScreenLight()) {
            screenLightSwitch.setChecked(true);
        } else {
            screenLightSwitch.setChecked(false);
        }
    }

    private void refreshDownload() {
        // The label reflects the download record only, not whether the file exists; download() can
        // add a record for a file already on disk.
        if (ListenDataMan.getListenDataMan().containDownloadListen(listenActicle)) {
            downloadText.setText("已下载");
        } else {
            downloadText.setText("下载");
        }
    }

    private void refreshFavor() {
        if (ListenDataMan.getListenDataMan().containFavor(listenActicle)) {
            favorText.setText("已收藏");
            favorIcon.setImageResource(R.drawable.listenfavored);
        } else {

            favorText.setText("收藏");
            favorIcon.setImageResource(R.drawable.listenfavor);
        }
    }

    /**
     * Implemented by the host; each switch or size change calls it after the new value has been
     * stored, so the host can use the flag passed or read the setting back.
     */
    interface ListenSettingListener {
        void setChineseSwitch(boolean flag);
        void setScreenLight(boolean flag);
        void setFontSize();
        void setCatch(boolean flag);
    }

    private void download() {
        // File present: a toast says no new download is needed, and a missing record is added.
        // File absent: the record is saved first, then the download starts if DownloadMgr allows
        // it. If not allowed and there is no network, only a failure toast appears and the record
        // stays without a download. With network but not allowed, a confirm dialog appears;
        // confirming saves SETTING_2G as true and starts the download.
        String mp3Path = listenActicle.getMp3path();
        boolean isDownloaded = ListenDataMan.getListenDataMan().containDownloadListen(listenActicle);
        if (FileDownload.isExistFile(mp3Path)) {
            ToastUtils.show("已下载，无须重新下载");
            if (!isDownloaded) {
                ListenDataMan.getListenDataMan().saveDownloadListen(listenActicle);
            }
        } else {
            ToastUtils.show("已添加到下载队列，请到我的下载中查看");
            ListenDataMan.getListenDataMan().saveDownloadListen(listenActicle);
            if (DownloadMgr.downloadAllowed(context)) {
                DownloadMgr.getAdAppMgr().startListenDownload(context, listenActicle);
            } else {
                if (!AndroidUtils.checkNetwork(context)) {
                    ToastUtils.show("网络连接失败");

                } else {
                    String title = "确定打开2G/3G/4G网络下载开关吗？";
                    String text = "使用2G/3G/4G网络下载会消耗流量，请慎重设置";
                    DialogUtils.showConfirmNormalDia(title, text, "打开下载开关", "取消下载", context, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
                            DownloadMgr.getAdAppMgr().startListenDownload(context, listenActicle);
                        }
                    });
                }
            }

        }
    }

    public void hideTataShare() {


        // Both views are null-checked, so the method does nothing until they are assigned.
        if (tata != null) {
            tata.setVisibility(View.GONE);
        }
        if (tataText != null) {
            tataText.setVisibility(View.GONE);
        }
    }
}
