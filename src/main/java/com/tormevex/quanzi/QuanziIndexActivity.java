/*
 * Shows a user's circle page: a header with profile details and counts, above a list of that
 * user's messages. Messages are read first from local storage, LOAD_SIZE at a time starting at the
 * offset from. The server is then asked for fresh messages, which go to the top of the list and
 * are saved under the same per-user key. After a stored page, and after a successful server pull,
 * up counts are requested and merged into the adapter. The first onResume starts the load and the
 * header fetch, a swipe repeats both, and reaching the list end reads the next stored page.
 */
package com.tormevex.quanzi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ImageUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.comment.CommentForwardHelper;
import com.tormevex.tools.imageviewer.ImageViewerHelper;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuanziIndexActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener,
        EListView.IXListViewListener{

    /**
     * Built over list in onCreate; up counts reach it through addCommentUps, and each merge
     * redraws it.
     */
    private QuanziMsgAdapter mAdapter;

    /**
     * Id of the shown user, from the "userId" intent extra. A null, empty or "null" value marks
     * the viewer's own page, and refreshHeadDetail sets it to null once the server reports the
     * page as the viewer's own.
     */
    private String userId;

    private View headerView;
    private TextView addFriendBtn;
    private View listViewBtn;
    private View userEditIcon;
    /**
     * Server id of the shown user. It stays null until refreshHeadDetail runs, and commentBtn
     * refuses to open comments while it is null.
     */
    private Long indexUserId;
    private TextView userName;
    private TextView desc;
    private ImageView userImage;
    private ImageView headBgImage;

    private TextView fatienum;

    private TextView huitienum;

    private TextView friendnum;
    private TextView tofriendnum;
    private TextView commentNum;
    private Long menuId;
    private String menuName;
    private EListView mListView;
    /**
     * Number of stored messages read per loadOldData page.
     */
    private static int LOAD_SIZE = 20;
    /**
     * True until the first onResume, which is the only call that also fetches the header summary.
     */
    private boolean firstFlag = true;
    private SwipeRefreshLayout mSwipeLayout;
    Handler handler = new Handler();
    private int type = 1;
    private int index = 0;

    public QuanziIndexActivity(){
    }

    public QuanziIndexActivity(int type){
        this.type = type;
    }

    // Cache key for stored messages, scoped to the logged-in user and the viewed user
    private String getQuanziIndexKey(String userId) {
        User user = UserDataMan.getUserDataMan().getUser();
        String uid = "";
        if(user != null){
            uid = user.getOpenId();
        }

        // For example, openId "abc" and userId "42" give "user-abc-42". A null userId is joined as
        // the text "null". With no logged-in user the openId part is left empty.
        return "user-" + uid + "-" + userId;
    }

    /**
     * Offset of the next stored page. It advances by each stored page read and also by the size of
     * each server pull.
     */
    private int from = 0;


    private void loadOldData() {
        // Reads one page at offset from, using the same key that onLoad saves under.
        List<QuanziMsg> las = QuanziHSQLDataMan.getDbDataManager().listQuanziMsg(getQuanziIndexKey(userId), from, LOAD_SIZE);
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            from += las.size();
        }

        // An empty page means storage is used up, so load-more is switched off and the list stops
        // calling onLoadMore.
        if (las.size() < 1) {
            mListView.setPullLoadEnable(false);
        }

        // Ends the list's load-more indicator before any network request starts.
        mListView.stopLoadMore();

        // Up counts are asked for only the page just read; the result is merged and redrawn, and a
        // failure is ignored.
        QuanziDataMan.getDataMan().pullQuanziMsgUps(las, new HttpModuleHandleListener () {
            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                Map<String, Integer> upsMap = (Map<String, Integer>)datas;
                mAdapter.addCommentUps(upsMap);
                mAdapter.notifyDataSetChanged();
            }
        });

        // Every stored page read is also followed by a server pull for fresh messages.
        onLoad(userId);
    }

    private void refreshQuanziMsgUps(){
        // Sends the whole list, not just one page, so every shown message gets its count
        // refreshed.
        QuanziDataMan.getDataMan().pullQuanziMsgUps(list, new HttpModuleHandleListener () {
            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                Map<String, Integer> upsMap = (Map<String, Integer>)datas;
                mAdapter.addCommentUps(upsMap);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onLoad(String userId) {
        QuanziDataMan.getDataMan().pullQuanziMsg(userId, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // On failure the desc text shows a no-content message and the swipe indicator
                // stops.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<QuanziMsg> las = (List<QuanziMsg>) datas;
                if (las != null) {
                    if (las.size() > 0) {
                        ToastUtils.show("刷新" + las.size() + "条信息");
                    }
                    // New messages are put at the top, the offset advances by their count, and
                    // they are stored so later visits can read them back.
                    refreshPullDataAtHead(las);
                    from += las.size();

                    QuanziHSQLDataMan.getDbDataManager().saveActicles(las, getQuanziIndexKey(userId));
                }

                // Hidden after every successful pull, even right after refreshPullDataAtHead has
                // shown it.
                listViewBtn.setVisibility(View.GONE);

                mSwipeLayout.setRefreshing(false);
                // The adapter is redrawn from this call's completion, since refreshPullDataAtHead
                // does not notify it.
                refreshQuanziMsgUps();
            }
        });
    }

    /**
     * The list handed to the adapter at creation. onResume checks its size and refreshQuanziMsgUps
     * sends it to the server.
     */
    private List<QuanziMsg> list = new ArrayList<QuanziMsg>();

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullDataAtHead(List<QuanziMsg> las) {
        // Null or empty input changes nothing. Otherwise the messages are inserted at the head
        // without a redraw here.
        if (las == null || las.size() < 1) return;
        listViewBtn.setVisibility(View.VISIBLE);
        mAdapter.addAllAtHead(las);
    }

    public void refreshPullData(List<QuanziMsg> las) {
        // Appends at the tail and redraws at once, unlike the head insert.
        if (las == null || las.size() < 1) return;
        listViewBtn.setVisibility(View.VISIBLE);
        mAdapter.addAll(las);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanzi_index);

        // May be absent, which leaves userId null and treats the page as the viewer's own.
        userId = getIntent().getStringExtra("userId");

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (EListView) findViewById(R.id.xListView);
        mAdapter = new QuanziMsgAdapter(this, list);
        headerView = LayoutInflater.from(this).inflate(R.layout.quanzi_head, null);
        userImage = (ImageView) headerView.findViewById(R.id.userImage);
        userName = (TextView) headerView.findViewById(R.id.userName);

        fatienum = (TextView) headerView.findViewById(R.id.fatienum);
        huitienum = (TextView) headerView.findViewById(R.id.huitienum);
        friendnum = (TextView) headerView.findViewById(R.id.friendnum);
        tofriendnum = (TextView) headerView.findViewById(R.id.tofriendnum);

        commentNum = (TextView) headerView.findViewById(R.id.commentNum);

        View myfatieBtn = headerView.findViewById(R.id.myfatieBtn);

        myfatieBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentForwardHelper.toMyCommentActivity(QuanziIndexActivity.this, "audio,radio,baike,book,read,followread,person,menu", userId);
            }
        });

        View toMyfatieBtn = headerView.findViewById(R.id.toMyfatieBtn);
        toMyfatieBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replies can only be viewed on one's own page
                if(!TextUtils.isEmpty(userId) && !"null".equalsIgnoreCase(userId)){
                    ToastUtils.show("不能查看ta的回帖");
                    return;
                }

                CommentForwardHelper.toToMyCommentActivity(QuanziIndexActivity.this, "audio,radio,baike,book,read,followread,person,menu", userId);
            }
        });

        View myFriendBtn = headerView.findViewById(R.id.myFriendBtn);
        myFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuanziForwardHelper.toQuanziMyFriendActivity(QuanziIndexActivity.this, userId);
            }
        });

        View hisFriendBtn = headerView.findViewById(R.id.hisFriendBtn);
        hisFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuanziForwardHelper.toQuanziHisFriendActivity(QuanziIndexActivity.this, userId);
            }
        });

        View commentBtn = headerView.findViewById(R.id.commentBtn);

        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no one is logged in. Otherwise it needs indexUserId from the
                // summary, else it shows a not-yet-loaded message.
                User user = UserDataMan.getUserDataMan().getUser();
                if(user != null){
                    if(indexUserId != null) {
                        CommentForwardHelper.toCommentActivity(QuanziIndexActivity.this, indexUserId, userName.getText().toString(), "person");
                    }else{
                        ToastUtils.show("暂未获取主页信息");
                    }
                }
            }
        });


        // Empty handler on the avatar until initUserInfo or refreshHeadDetail replaces it with an
        // image viewer.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        addFriendBtn = (TextView) headerView.findViewById(R.id.addFriendBtn);

        userEditIcon = headerView.findViewById(R.id.userEditIcon);

        userImage.setOnClickListener(listener);

        headBgImage = (ImageView) headerView.findViewById(R.id.mainimage);

        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);
        // Top refresh is left to the SwipeRefreshLayout; the list's own load-more drives the
        // stored pages.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (menuName != null) titleText.setText(menuName);


        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        // Header background decoded once from a drawable.
        Bitmap bitmap = ImageUtils.readBitMap(this, R.drawable.quanzi_head_bg);
        headBgImage.setImageBitmap(bitmap);

        // Shows the logged-in user's avatar and name until the server summary replaces them.
        initUserInfo();


    }

    private void initUserInfo(){
        final User user = UserDataMan.getUserDataMan().getUser();

        // Without a login the page shows a message and closes itself.
        if(user == null){
            ToastUtils.show("请先登录，才能看ta的个人主页");
            finish();
        }else if(user != null){
            if(!TextUtils.isEmpty(user.getHeadImgUrl())){
                ImageManager.bindCircleImage(userImage, user.getHeadImgUrl(), 1000);

                userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(user.getHeadImgUrl())) {
                            // The viewer opens only for URLs starting with "http" in any case, so
                            // "https" also passes; other values do nothing on tap.
                            if (user.getHeadImgUrl().toLowerCase().startsWith("http")) {
                                ImageViewerHelper.imageBrower(QuanziIndexActivity.this, user.getHeadImgUrl());
                            }
                        }
                    }
                });
            }
            if(!TextUtils.isEmpty(user.getNickname())){
                userName.setText(user.getNickname());
            }
        }
    }

    private void pullIndexInfo() {
        // A failure is ignored and the header keeps its previous values.
        QuanziDataMan.getDataMan().pullMyIndex(userId, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                final IndexSummary is = (IndexSummary) datas;
                if (is != null) {
                    refreshHeadDetail(is);
                }

            }
        });
    }

    private void refreshHeadDetail(final IndexSummary is) {
        // Counts are shown exactly as the summary gives them.
        fatienum.setText(String.valueOf(is.getMyCommentCount()));
        huitienum.setText(String.valueOf(is.getToMyCommentCount()));

        friendnum.setText(String.valueOf(is.getFriendCount()));
        tofriendnum.setText(String.valueOf(is.getToFriendCount()));
        commentNum.setText(String.valueOf(is.getPersonCommentCount()));

        if(!TextUtils.isEmpty(is.getUserName())){
            userName.setText(is.getUserName());
        }

        if(!TextUtils.isEmpty(is.getUserPhotoUrl())){
            ImageManager.bindCircleImage(userImage, is.getUserPhotoUrl(), 1000);

            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(is.getUserPhotoUrl())) {
                        if (is.getUserPhotoUrl().toLowerCase().startsWith("http")) {
                            ImageViewerHelper.imageBrower(QuanziIndexActivity.this, is.getUserPhotoUrl());
                        }
                    }
                }
            });
        }

        // Type 0 shows the followed label in white, and type 1 shows the follow label in a fixed
        // red-toned color. Any other type leaves the button as it was, with no click handler
        // bound.
        if(is.getType() == 0 || is.getType() == 1){
            addFriendBtn.setVisibility(View.VISIBLE);
            if(is.getType() == 0){
                addFriendBtn.setText("已关注");
                addFriendBtn.setTextColor(Color.WHITE);
            }else{
                addFriendBtn.setText("关注");
                addFriendBtn.setTextColor(0xffbe1029);
            }
            bindAddFriend(is);
        }

        // Setting this lets commentBtn open the comment page.
        indexUserId = is.getUserId();

        // On the viewer's own page the follow button is hidden, and the name and edit icon open
        // user editing. userId is cleared so that later pulls and the storage key use null.
        if (is.self()) {
            addFriendBtn.setVisibility(View.GONE);
            userEditIcon.setVisibility(View.VISIBLE);
            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserForwardHelper.toUserEditActivity(QuanziIndexActivity.this);
                }
            });

            userEditIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserForwardHelper.toUserEditActivity(QuanziIndexActivity.this);
                }
            });
            this.userId = null;
        }

        // Runs on every summary, binding the logged-in user record to the id the server reports
        // for the viewer.
        UserDataMan.getUserDataMan().bindUser(is.getSelfUserId());
    }

    private void bindAddFriend(final IndexSummary is) {
        // Uses the type captured when bound: 0 unfollows, anything else follows. On success the
        // summary is pulled again, and that rebinds this handler with the new type, so the next
        // tap does the opposite. A failure leaves everything as it was.
        addFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(is.getType() == 0){
                    QuanziDataMan.getDataMan().deleteFriend(String.valueOf(is.getUserId()), new HttpModuleHandleListener() {
                        @Override
                        public void onFail(Object input, String msg) {
                        }

                        @Override
                        public void onComplete(Object input, Object datas) {
                            pullIndexInfo();
                        }
                    });

                }else{
                    QuanziDataMan.getDataMan().addFriend(String.valueOf(is.getUserId()), new HttpModuleHandleListener() {
                        @Override
                        public void onFail(Object input, String msg) {
                        }

                        @Override
                        public void onComplete(Object input, Object datas) {
                            pullIndexInfo();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("indexfragment");

        // First resume: a stored page, a server pull (through loadOldData) and the header. Later
        // resumes reload only when list is empty.
        if (firstFlag) {
            firstFlag = false;
            loadOldData();
            pullIndexInfo();
        }else if (list.size() < 1) {
            loadOldData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onLoadMore() {
        // Reads the next stored page; through loadOldData this also pulls the server again.
        loadOldData();
    }

    @Override
    public void onRefresh() {
        // A swipe pulls fresh messages and the header again, without touching the stored offset
        // beyond the pulled count.
        onLoad(userId);
        pullIndexInfo();
    }
}
