/*
 * Lists the logged-in user's stored messages. Each onResume reloads up to 400 of the newest rows
 * from the local database and then asks the server for new messages; if any were stored, it
 * reloads again. A long press asks for confirmation, deletes the message by its update time and
 * reloads. The items list is shared by reference with the adapter, so onLoad clears and refills it
 * in place and then notifies the adapter.
 */
package com.tormevex.msg;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.SwDialog;
import com.tormevex.base.view.SwipeListView;
import com.tormevex.user.R;

import java.util.ArrayList;
import java.util.List;

public class MsgListActivity extends ETActivity implements EListView.IXListViewListener {

    private boolean isFirst = true;
    /**
     * The adapter keeps this exact list, so it must be changed in place and never reassigned.
     */
    private List<Msg> items = new ArrayList<Msg>();
    private MsgListAdapter mAdapter;
    private SwipeListView mListView;
    private View listViewBtn;
    private TextView desc;


    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_list);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        mListView = (SwipeListView) findViewById(R.id.xListView);

        mAdapter = new MsgListAdapter(this, items);
        mListView.setAdapter(mAdapter);


        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // The position indexes items directly, matching the adapter, which serves the same
                // list.
                final Msg la = items.get(position);
                if (la != null) {
                    final SwDialog exitDialog = new SwDialog(MsgListActivity.this, "删除操作", "你确定要删除此消息吗?");
                    exitDialog.setOkListener(new SwDialog.DialogListener() {
                        @Override
                        public void handle() {
                            // Deletion is by update time, so every stored row with the same time
                            // is removed.
                            MsgSQLDataMan.getDbDataManager().deleteMsgByUpdateTime(la.getUpdateTime());
                            MsgListActivity.this.onLoad();
                        }
                    });
                    exitDialog.show();
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // isFirst is only switched off here; the reload below runs on every resume.
        if (isFirst) {
            isFirst = false;
        }
        this.onLoad();
        refreshNewMsgs();
    }

    private void refreshNewMsgs(){
        // The server fills the result with a count of newly saved messages. An unchanged database
        // skips the second reload.
        MsgDataMan.getDataMan().receiveMsgsFromUI("audio,radio,baike,book,read,person,followread,friend", new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                // receiveMsgsFromUI always reports an Integer count on completion.
                int total = (Integer)datas;
                if(total > 0 )
                    MsgListActivity.this.onLoad();
            }
        });
    }

    @Override
    public void loginBack(View view) {
        finish();
    }

    @Override
    public void onRefresh() {
        this.onLoad();
    }

    private void onLoad() {
        clearData();

        // The loading text is only replaced when the list turns out empty. With items, it stays as
        // set here.
        desc.setText("正在加载...");

        // Offset 0 and at most 400 rows, newest first by id.
        List<Msg> las = MsgSQLDataMan.getDbDataManager().listMsg(0, 400);
        if(las!=null && las.size() >0 ){
            refreshPullData(las);
            // refreshPullData has just made this view visible, so with items its final state is
            // GONE. With no items its visibility is left as it was.
            listViewBtn.setVisibility(View.GONE);
        } else {

            desc.setText("当前列表没有内容");

        }
    }

    @Override
    public void onLoadMore() {

    }

    public void clearData() {
        items.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<Msg> news) {
        // A null list is ignored and an empty one adds nothing.
        if (news != null) {
            if (news.size() > 0)
                listViewBtn.setVisibility(View.VISIBLE);
            items.addAll(news);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
