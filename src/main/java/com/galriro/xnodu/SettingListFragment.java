/*
 * Builds the profile and settings tab. onCreateView inflates the layout, caches the views this
 * class later updates, wires each entry button to a navigation helper and registers click handlers
 * for comments whose source is "audio" or "read". Each onResume rereads counts from the listen,
 * baike and wordbook stores, and the user from UserDataMan, to refresh labels, avatar and
 * nickname. playAnimate spins the avatar while ListenMgr reports playback, and onPause stops it.
 * onResume, onPause and playAnimate use fields set in onCreateView, so they expect the view to
 * exist.
 */
package com.galriro.xnodu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.baike.BaikeForwardHelper;
import com.tormevex.baike.BaikeHSQLDataMan;
import com.tormevex.base.util.ImageManager;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentHandler;
import com.tormevex.listen.ListenDataMan;
import com.tormevex.listen.ListenForwardHelper;
import com.tormevex.listen.ListenMgr;
import com.tormevex.listen.ListenerBrowserActivity;
import com.tormevex.market.MarketUtils;
import com.tormevex.quanzi.QuanziDataMan;
import com.tormevex.quanzi.QuanziForwardHelper;
import com.tormevex.quanzi.UserProfile;
import com.tormevex.read.ReadBrowserActivity;
import com.tormevex.rwordbook.WordBookForwardHelper;
import com.tormevex.rwordbook.WordBookSQLDataMan;
import com.tormevex.settings.SettingsForwardHelper;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

public class SettingListFragment extends Fragment {

    private TextView titleText;

    private View hisFriendBtn;

    private View myFriendBtn;

    private View userProfileBar;

    private TextView myBaikeText;

    private TextView downloadSizeText;

    private TextView myReadText;

    private TextView wordbookText;

    private TextView nickName;

    private ImageView photoImage;
    private View goldBtn;
    private View silverBtn;
    private TextView goldNum;
    private TextView silvernum;
    private TextView friendnum;
    private TextView tofriendnum;
    private TextView talkMsgBtn;

    /**
     * Loaded in onCreateView with a linear interpolator so the rotation keeps a constant speed. It
     * stays null until the view is created, which is why playAnimate and onPause test it before
     * touching photoImage.
     */
    Animation operatingAnim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.nwo, container, false);
        photoImage = view.findViewById(R.id.photoImage);

        nickName =  view.findViewById(R.id.settings_nickname_label);

        View woSettingBtn =  view.findViewById(R.id.woSettingBtn);
        // The top entry depends on login state. With no user in UserDataMan it opens the
        // third-party login screen; otherwise it opens QuanziIndexActivity with null as the second
        // argument.
        woSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = UserDataMan.getUserDataMan().getUser();
                if (user == null)
                    UserForwardHelper.toThirdLoginActivity(getActivity());
                else
                    QuanziForwardHelper.toQuanziIndexActivity(getActivity(), null);
            }
        });

        View settingItemBtn =  view.findViewById(R.id.settingItemBtn);
        settingItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSetting(v);
            }
        });

        View favorDownloadBtn = view.findViewById(R.id.favorDownloadBtn);
        favorDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenForwardHelper.toListenFavorListActivity(getActivity());
            }
        });

        View downloadBtn = view.findViewById(R.id.downloadBtn);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenForwardHelper.toListenDownloadListActivity(getActivity(), 16L, "我的下载");
            }
        });

        View favorBaikeBtn = view.findViewById(R.id.favorBaikeBtn);
        favorBaikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaikeForwardHelper.toFavoriteBaikeActivity(getActivity());
            }
        });

        View wordbookBtn = view.findViewById(R.id.wordbookBtn);
        wordbookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordBookForwardHelper.toWordBookActivity(getActivity());
            }
        });

        View marketBtn = view.findViewById(R.id.marketBtn);
        marketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.launchAppDetail(getActivity());
            }
        });

        View feedBtn = view.findViewById(R.id.feedBtn);
        feedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsForwardHelper.toFeedToMeActivity(getActivity());
            }
        });

        myReadText = view.findViewById(R.id.myReadText);
        wordbookText = view.findViewById(R.id.wordbookText);
        downloadSizeText = view.findViewById(R.id.downloadSizeText);
        myBaikeText = view.findViewById(R.id.myBaikeText);

        userProfileBar = view.findViewById(R.id.userProfileBar);
        hisFriendBtn = view.findViewById(R.id.hisFriendBtn);
        myFriendBtn = view.findViewById(R.id.myFriendBtn);
        goldBtn = view.findViewById(R.id.goldBtn);
        silverBtn = view.findViewById(R.id.silverBtn);

        // Opens the friend list only when a user is logged in and QuanziDataMan holds a profile
        // for that user's open id with a nonzero user id; in every other case the tap does
        // nothing. The id is passed as a decimal string.
        myFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User ur = UserDataMan.getUserDataMan().getUser();
                if (ur != null) {
                    UserProfile user = QuanziDataMan.getDataMan().getUserProfile(ur.getOpenId());
                    if (user != null && user.getUserId() != 0)
                        QuanziForwardHelper.toQuanziMyFriendActivity(getActivity(), String.valueOf(user.getUserId()));
                }
            }
        });

        // Uses the same guards as the button above, but opens the other friend screen.
        hisFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User ur = UserDataMan.getUserDataMan().getUser();
                if (ur != null) {
                    UserProfile user = QuanziDataMan.getDataMan().getUserProfile(ur.getOpenId());
                    if (user != null && user.getUserId() != 0)
                        QuanziForwardHelper.toQuanziHisFriendActivity(getActivity(), String.valueOf(user.getUserId()));
                }
            }
        });

        silverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        goldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        goldNum = view.findViewById(R.id.goldnum);
        silvernum = view.findViewById(R.id.silvernum);
        friendnum = view.findViewById(R.id.friendnum);
        tofriendnum = view.findViewById(R.id.tofriendnum);

        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.play_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // Registration runs on every view creation. The handlers call getActivity at click time,
        // so they open screens from whatever activity this fragment is attached to then.
        registerCommentHandler();

        return view;
    }

    /**
     * Maps comment sources to screens: "audio" comments open ListenerBrowserActivity and "read"
     * comments open ReadBrowserActivity, each keyed by the comment's target id. The overload
     * taking a Comment parses getTargetId as a long. A non-numeric id such as "abc" throws, the
     * exception is swallowed, and the click has no effect.
     */
    private void registerCommentHandler() {
        CommentDataMan.getCommentDataMan().registerCommentHandler("audio", new CommentHandler() {
            @Override
            public void handleClick(Comment comment) {
                try {
                    ListenerBrowserActivity.openById(Long.parseLong(comment.getTargetId()),
                            getActivity());
                } catch (Exception e) {

                }
            }

            @Override
            public void handleClick(String source, Long targetId) {
                try {
                    ListenerBrowserActivity.openById(targetId,
                            getActivity());
                } catch (NumberFormatException e) {

                }
            }
        });

        CommentDataMan.getCommentDataMan().registerCommentHandler("read", new CommentHandler() {
            @Override
            public void handleClick(Comment comment) {
                try {
                    ReadBrowserActivity.open(Long.parseLong(comment.getTargetId()), getActivity());
                } catch (Exception e) {

                }
            }

            @Override
            public void handleClick(String source, Long targetId) {
                try {
                    ReadBrowserActivity.open(targetId, getActivity());
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            UserDataMan.getUserDataMan().getUser();
        }

    }

    /**
     * During playback each call restarts the rotation from the beginning, because clearAnimation
     * runs before startAnimation; when nothing is playing the avatar just stops. A non-null
     * operatingAnim implies onCreateView ran, so photoImage is set.
     */
    public void playAnimate() {
        if (operatingAnim != null && ListenMgr.isPlaying()) {
            photoImage.clearAnimation();
            photoImage.startAnimation(operatingAnim);
        } else {
            if (operatingAnim != null) {
                photoImage.clearAnimation();
            }
        }
    }

    /**
     * The View argument is not read.
     */
    public void toSetting(View view) {
        ForwardHelper.toSettingActivity(getActivity());
    }

    public void toMarket(View view) {
        MarketUtils.launchAppDetail(getActivity());
    }

    public void toFeedBack(View view) {
        SettingsForwardHelper.toFeedToMeActivity(getActivity());
    }

    /**
     * Stops the avatar spin when the fragment leaves the foreground; playAnimate must be called
     * again to restart it.
     */
    public void onPause() {
        super.onPause();
        if (operatingAnim != null)
            photoImage.clearAnimation();
    }

    /**
     * Rebuilds every dynamic label on each resume, so changes made on other screens show up on
     * return.
     */
    public void onResume() {
        super.onResume();
        // Each count is turned into a string and compared with "0". A favorite size of 3 gives the
        // label with "( 3 )" appended, while 0 shows the bare label.
        String countText = String.valueOf(ListenDataMan.getListenDataMan().getFavorSize());
        if (!"0".equals(countText)) {
            myReadText.setText("我的听力( " + countText + " )");
        } else {
            myReadText.setText("我的听力");
        }

        countText = String.valueOf(ListenDataMan.getListenDataMan().getDownloadListenSize());
        if (!"0".equals(countText)) {
            downloadSizeText.setText("我的下载( " + countText + " )");
        } else {
            downloadSizeText.setText("我的下载");
        }

        countText = String.valueOf(BaikeHSQLDataMan.getDbDataManager().listFavorBaikeSize());
        if (!"0".equals(countText)) {
            myBaikeText.setText("我的每日一句( " + countText + " )");
        } else {
            myBaikeText.setText("我的每日一句");
        }

        // With no logged-in user, the avatar falls back to R.drawable.head and the nickname shows
        // a not-logged-in message. With a user, an empty head image URL or nickname leaves the
        // previous image or text in place.
        User user = UserDataMan.getUserDataMan().getUser();
        if (user != null) {
            String headImgUrl = user.getHeadImgUrl();
            String title = user.getNickname();
            if (!TextUtils.isEmpty(headImgUrl)) {
                ImageManager.bindCircleImage(photoImage, headImgUrl, 1000);
            }
            if (!TextUtils.isEmpty(title))
                nickName.setText(title);
        } else {
            photoImage.setImageResource(R.drawable.head);
            nickName.setText("你还未登录呢");
        }

        // The wordbook count is compared as an int and appended without spaces; for example, 12
        // words gives "(12)" after the label.
        int wordSize = WordBookSQLDataMan.getDbDataManager().listWordSize();
        if (wordSize == 0) {
            wordbookText.setText("单词本");
        } else {
            wordbookText.setText("单词本(" + wordSize + ")");
        }

        // The profile bar is hidden on every resume, whatever the login state.
        userProfileBar.setVisibility(View.GONE);
    }

    /**
     * Fills the coin and friend counters from the QuanziDataMan profile for the given open id; a
     * missing profile leaves the four texts as they were.
     */
    private void refreshUserProfile(String openId) {
        UserProfile userProfile = QuanziDataMan.getDataMan().getUserProfile(openId);
        if (userProfile != null) {
            goldNum.setText(String.valueOf(userProfile.getGoldCoins()));
            silvernum.setText(String.valueOf(userProfile.getSilverCoins()));
            friendnum.setText(String.valueOf(userProfile.getFriendCount()));
            tofriendnum.setText(String.valueOf(userProfile.getToFriendCount()));
        }
    }
}
