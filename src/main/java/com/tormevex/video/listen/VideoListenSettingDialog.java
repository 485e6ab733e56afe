/*
 * Builds a full-screen settings popup for a listening article, plus a second popup for choosing
 * one of four font sizes. The constructor inflates both and fills them from stored state:
 * favorites from BaikeHSQLDataMan, the two switches from VideoDataMan, font size from
 * SystemDataMan and the auto-close label from SystemSettingDataMan. User changes are written to
 * those stores first and then passed to the optional ListenSettingListener. showShare must run
 * before the font-size button is used, because it records the anchor for the second popup.
 */
package com.tormevex.video.listen;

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

import com.tormevex.baike.BaikeHSQLDataMan;
import com.tormevex.base.NewsPopupWindow;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.CommentForwardHelper;
import com.tormevex.ebase.basic.SystemSettingDataMan;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.video.R;
import com.tormevex.video.VideoDataMan;

import java.util.Timer;
import java.util.TimerTask;

public class VideoListenSettingDialog {
    private Activity context;
    private NewsPopupWindow popupWindow;
    private NewsPopupWindow wordSizePopupWindow;
    private ToggleButton TB_little, TB_big, TB_meduim, TB_bigger;
    private ImageView favorIcon;
    private ListenActicle listenActicle;
    private TextView favorText;
    private TextView downloadText;
    private BaikeActicle baikeActicle;
    private TextView commentText;
    private TextView timerText;
    private Timer timer;
    private ToggleButton chineseSwitch;
    private ToggleButton screenLightSwitch;
    /**
     * Optional; it is still null during construction, and every call through it is null-checked.
     */
    private ListenSettingListener listener;
    private String url, title, imgUrl;
    private String type;
    private Long id_2;
    private Bitmap shareBitMap;

    public void setListener(ListenSettingListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks made after a setting has been stored. setFontSize carries no value, so the new
     * size is held only in SystemDataMan.
     */
    public interface ListenSettingListener {
        public void setFontSize();

        public void setCatch(boolean flag);

        void setChineseSwitch(boolean isChecked);

        void setScreenLight(boolean isChecked);
    }

    /**
     * Created on the thread that builds the dialog; the timer posts through it so that label
     * updates run there rather than on the Timer's own thread.
     */
    private Handler handler = new Handler();

    public VideoListenSettingDialog(Activity context, ListenActicle listenActicle, BaikeActicle baikeActicle) {
        this.context = context;
        this.listenActicle = listenActicle;
        this.baikeActicle = baikeActicle;
        // The three fields must be set before this call, because building the popup reads
        // listenActicle.followRead() and baikeActicle.getId().
        initPopWindow();
    }

    /**
     * Null until showShare runs; the font-size button shows the second popup on this view.
     */
    private View showPointView;

    public void showShare(View parent, int x, int y, int postion) {
        showPointView = parent;
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        // These flags are changed after the window is already showing, and update() applies them
        // to it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    private void initPopWindow() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popView = inflater.inflate(R.layout.video_listen_setting_dialog, null);
        // A full-screen window with a transparent background lets the inflated root cover the
        // screen, so a tap on it dismisses the popup through the listener below.
        popupWindow = new NewsPopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.default_dialog_show);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View followReadBtn = popView.findViewById(R.id.followReadBtn);
        followReadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenActicle.followRead()) {
                    toFollowRead();
                } else {
                    ToastUtils.show("此听力暂不支持跟读");
                }
            }
        });
        // When follow-read is unsupported the button is hidden, so the toast branch above is
        // reached only when the button stays visible.
        if (!listenActicle.followRead()) {
            followReadBtn.setVisibility(View.GONE);
        }
        favorIcon = (ImageView) popView.findViewById(R.id.favorIcon);
        favorText = (TextView) popView.findViewById(R.id.favorText);
        downloadText = (TextView) popView.findViewById(R.id.downloadText);
        View favorBtn = popView.findViewById(R.id.favorBtn);
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a logged-in user. It then toggles on the current database state: it
                // saves the article under the user's openId if absent, or deletes it if present,
                // and updates the label and icon to match.
                User user = UserDataMan.getUserDataMan().getUser();
                if (user == null) {
                    ToastUtils.show("请先登录");
                } else if (!BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(baikeActicle.getId())) {
                    BaikeHSQLDataMan.getDbDataManager().saveFavoriteActicle(baikeActicle, user.getOpenId());
                    favorText.setText("已收藏");
                    ToastUtils.show("已收藏");
                    favorIcon.setImageResource(R.drawable.video_listenfavored);
                } else {
                    BaikeHSQLDataMan.getDbDataManager().deleteFavoriteActicle(baikeActicle.getId());
                    favorText.setText("收藏");
                    ToastUtils.show("已取消收藏");
                    favorIcon.setImageResource(R.drawable.video_listenfavor);
                }
            }
        });
        View fontSizeBtn = popView.findViewById(R.id.fontSizeBtn);
        fontSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the main popup here also fires its dismiss listener, which cancels
                // the label timer.
                popupWindow.dismiss();
                showWordSizeWindow(showPointView, 0, 0, 0);
            }
        });
        initwordSizePopWindow();
        View commentBtn = popView.findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments are keyed by the listening article's id with type "audio", while
                // favorites use baikeActicle's id.
                CommentForwardHelper.toCommentActivity(context, listenActicle.getId(), listenActicle.getTitle(), "audio");
            }
        });
        View downloadBtn = popView.findViewById(R.id.downloadBtn);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        downloadBtn.setVisibility(View.GONE);
        View wordBookBtn = popView.findViewById(R.id.wordBookBtn);
        wordBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        View questionBtn = popView.findViewById(R.id.questionBtn);
        questionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        View feedBtn = popView.findViewById(R.id.feedBtn);
        feedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        View closeBtn = popView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The timer is assigned at the end of initPopWindow, before any show can be
                // dismissed. A cancelled java.util.Timer takes no new tasks, and nothing here
                // creates another one, so after the first dismiss the label stops updating for
                // this instance.
                timer.cancel();
            }
        });
        chineseSwitch = (ToggleButton) popView.findViewById(R.id.chineseSwitch);
        chineseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is stored before the listener is told, so a listener that reads
                // VideoDataMan sees the new state.
                VideoDataMan.getDataMan().setChineseSwitch(isChecked);
                if (listener != null)
                    listener.setChineseSwitch(isChecked);
            }
        });
        screenLightSwitch = (ToggleButton) popView.findViewById(R.id.screenLightSwitch);
        screenLightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VideoDataMan.getDataMan().setScreenLight(isChecked);
                if (listener != null)
                    listener.setScreenLight(isChecked);
            }
        });
        commentText = (TextView) popView.findViewById(R.id.commentText);
        timerText = (TextView) popView.findViewById(R.id.timerText);
        View timerBtn = popView.findViewById(R.id.timerBtn);
        timerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The switch listeners are already registered, so if a stored value differs from the
        // layout's initial state, setChecked fires them and writes the same value back. The
        // listener field is still null here, so nothing is forwarded.
        refreshDownload();
        refreshChineseBtn();
        refreshScreenLight();
        refreshFavor();
        refreshTimerSetting();
        // keep the auto-close label up to date every second until dismissed
        timer = new Timer();
        // Runs immediately and then every 1000 ms on the Timer's background thread, which is why
        // the refresh is posted to the handler.
        timer.schedule(new TimerTask() {
            @Override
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

    public void showWordSizeWindow(View parent, int x, int y, int postion) {
        wordSizePopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        wordSizePopupWindow.setFocusable(true);
        wordSizePopupWindow.setOutsideTouchable(true);
        wordSizePopupWindow.update();
        // The size popup is built only once, so its toggles are synced again from the stored size
        // on every show.
        refreshChangeSize();
    }

    private void initwordSizePopWindow() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popView = inflater.inflate(R.layout.video_word_size_pop, null);
        wordSizePopupWindow = new NewsPopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        wordSizePopupWindow.setAnimationStyle(R.style.default_dialog_show);
        wordSizePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordSizePopupWindow.dismiss();
            }
        });
        // Click listeners are used instead of checked-change listeners, so the setChecked calls in
        // refreshChangeSize do not trigger changeFontSize. Clicking the already-checked toggle
        // unchecks it, and the refresh checks it again.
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
     * Stores the index 0 to 3, re-syncs the toggles, and then notifies the listener.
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
        // Only the stored size stays checked; the other toggles are unchecked first. Any value outside
        // 0 to 3 falls back to medium.
        TB_little.setChecked(false);
        TB_meduim.setChecked(false);
        TB_big.setChecked(false);
        TB_bigger.setChecked(false);
        switch (type) {
            case 0:
                TB_little.setChecked(true);
                // Only the checked toggle gets a text colour: #333333 for sizes 0 and 1 and
                // #999999 for sizes 2 and 3. The other toggles keep whatever colour they last had.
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
                TB_bigger.setTextColor(Color.parseColor("#999999"));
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
        String timeStr = SystemSettingDataMan.getDataMan().getSettingCloseTime();
        // A null value means no auto-close time is stored, so the default label is shown.
        if (timeStr != null) {
            timerText.setText(timeStr);
        } else {
            timerText.setText("定时关闭");
        }
    }

    public void setCommentText(String count) {
        // For example, a count of "12" gives the label 评论(12).
        commentText.setText("评论(" + count + ")");
    }

    private void refreshChineseBtn() {
        boolean flag = VideoDataMan.getDataMan().isChineseSwitch();
        chineseSwitch.setChecked(flag);
    }

    private void refreshScreenLight() {
        // Mirrors the stored flag; setChecked fires the change listener only when the state
        // actually changes.
        if (VideoDataMan.getDataMan().isScreenLight()) {
            screenLightSwitch.setChecked(true);
        } else {
            screenLightSwitch.setChecked(false);
        }
    }

    private void refreshDownload() {
    }

    private void refreshFavor() {
        // Uses the same baikeActicle id that the favor button saves and deletes by, so the label
        // matches the database.
        if (BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(baikeActicle.getId())) {
            favorText.setText("已收藏");
            favorIcon.setImageResource(R.drawable.video_listenfavored);
        } else {
            favorText.setText("收藏");
            favorIcon.setImageResource(R.drawable.video_listenfavor);
        }
    }

    private void download() {
    }

    View tata;
    View tataText;

    public void hideTataShare() {
        // Each view is hidden only when it is set; a null one is skipped.
        if (tata != null) {
            tata.setVisibility(View.GONE);
        }
        if (tataText != null) {
            tataText.setVisibility(View.GONE);
        }
    }
}
