/*
 * Collects written feedback about one listening article and sends it through FeedDataMan. The
 * article comes from the launching intent's "listen" extra. The send button calls addContent,
 * which checks the input and builds a single text message. It then reports success or failure with
 * a toast and a StatGraph page event.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.basic.FeedDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.stat.graph.StatGraph;

public class ListenFeedActivity extends ETActivity {

    private ListenActicle listen;
    private EditText contactText;
    private EditText fankuiEditText;
    private Button sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.listenfeed);
        listen = (ListenActicle)this.getIntent().getSerializableExtra("listen");
        sendBtn = (Button)findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContent();
            }
        });
        fankuiEditText = (EditText)findViewById(R.id.fankuiEditText);
        contactText = (EditText)findViewById(R.id.contactText);
    }

    /**
     * The feedback text is required; the contact is optional. With APP_NAME "App", id 7, title
     * "T", content "hi" and an empty contact, the message is "Applisten-feed:7-T-hi--". When
     * APP_NAME is null, the prefix is "bbb" instead.
     */
    public void addContent(){
       String content  = fankuiEditText.getText().toString();
        if(TextUtils.isEmpty(content)){
            ToastUtils.show(this,"请填写您的建议");
            return;
        }

        String contact = contactText.getText().toString();

        String lineName = "bbb";
        if(UserConfig.APP_NAME != null){
            lineName = UserConfig.APP_NAME;
        }
        lineName += "listen-feed:"+listen.getId()+"-"+listen.getTitle();

        final String msg = lineName + "-" + content + "--" + contact;
        FeedDataMan.getFeedDataMan().addFeed(msg, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show(ListenFeedActivity.this, "发送失败!");
                StatGraph.doPageStat(ListenFeedActivity.this, "listen_feed_bad", msg, getStatMap());
            }

            @Override
            public void onComplete(Object input, Object datas) {
                ToastUtils.show(ListenFeedActivity.this, "感谢反馈!");
                // The stat call after finish still runs, since finish only schedules the activity
                // to close.
                finish();
                StatGraph.doPageStat(ListenFeedActivity.this, "listen_feed_ok", msg, getStatMap());
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


}
