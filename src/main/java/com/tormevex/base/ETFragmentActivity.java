/*
 * A swipe-back base activity that reports every lifecycle step to StatGraph, and resume and pause
 * to MobclickAgent as well, each after the framework step runs. Unlike the status-bar variant, it
 * leaves the status bar alone. Back closes the activity, and check treats a result map as
 * successful when its "code" entry is missing or 200.
 */
package com.tormevex.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class ETFragmentActivity extends SwipeBackActivity {
    public void loginBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start is reported after super.onCreate, so the activity is already created when
        // StatGraph sees it.
        StatGraph.doPageStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        StatGraph.doPageRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatGraph.doPageResume(this.getClass().getSimpleName(),this);
        // Any Exception from MobclickAgent is dropped and resume carries on.
        try {
            MobclickAgent.onResume(this);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatGraph.doPagePause(this);
        try {
            MobclickAgent.onPause(this);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatGraph.doPageStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatGraph.doPageEnd(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled: it finishes and returns true. Any other key returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return false;
    }

    /**
     * A missing "code" counts as success, and otherwise only the Integer 200 does, so 500 returns
     * false. A non-Integer code makes the cast throw.
     */
    public boolean check(Map<String, Object> result) {
        Object code = result.get("code");
        if (code == null)
            return true;

        int icode = (Integer) code;
        String errors = (String) result.get("msg");

        if (icode != 200) {

            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the runtime subclass's fully qualified name, whereas doPageResume receives the
     * simple name.
     */
    public String getIdentity() {
        return this.getClass().getName();
    }
}
