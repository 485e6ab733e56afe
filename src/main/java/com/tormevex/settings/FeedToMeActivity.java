/*
 * Collects a suggestion and an optional contact, joins them with the app name into one string and
 * hands it to FeedDataMan for sending. The send button calls addContent, which refuses empty text
 * with a toast. On success the screen thanks the user and closes; on failure it shows a toast and
 * records a page stat carrying the error.
 */
package com.tormevex.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.eappbase.R;
import com.tormevex.ebase.basic.FeedDataMan;
import com.tormevex.stat.graph.StatGraph;

public class FeedToMeActivity extends ETActivity {
    private EditText fankuiEditText;
    private EditText contactText;
    private Button sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedtome);

        sendBtn = ((Button) findViewById(R.id.sendBtn));
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContent();
            }
        });

        fankuiEditText = (EditText) findViewById(R.id.fankuiEditText);
        contactText = (EditText) findViewById(R.id.contactText);
        TextView tipText = (TextView)findViewById(R.id.tipText);
        // Without a configured app name the tip keeps the text from the feedtome layout.
        if(UserConfig.APP_NAME != null) {
            tipText.setText("您对"+ UserConfig.APP_NAME +"的建议 "+ UserConfig.FEED_TIP_TAIL);
        }

    }
    public void addContent(){
        String content = fankuiEditText.getText().toString();
        // TextUtils.isEmpty checks only for zero length, so text made only of spaces is sent.
        if(TextUtils.isEmpty(content)){
            ToastUtils.show(this,"请填写您的建议");
        } else {
            String contact = contactText.getText().toString();
            String appName = "bbb";
            if(UserConfig.APP_NAME != null) {
                appName = UserConfig.APP_NAME;
            }
            // Example: app name A, text hi and contact 123 give A-hi--123; an empty contact still
            // keeps the separator, giving A-hi--.
            content = appName+"-"+ content +"--"+ contact;
            FeedDataMan.getFeedDataMan().addFeed(content, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String error) {
                    ToastUtils.show(FeedToMeActivity.this,"发送失败!");
                    // The error string goes to the stat call under the feedtome page key, together
                    // with the map from getStatMap.
                    StatGraph.doPageStat(FeedToMeActivity.this,"feedtome",error,getStatMap());
                }

                @Override
                public void onComplete(Object input, Object output) {
                    ToastUtils.show(FeedToMeActivity.this,"感谢反馈!");
                    // Closing only on success keeps the typed text on screen so the user can press
                    // send again after a failure.
                    finish();
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }
}
