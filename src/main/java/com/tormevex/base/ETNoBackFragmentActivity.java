/*
 * A FragmentActivity base without swipe-back that reports each lifecycle step to StatGraph after
 * the framework step, and resume and pause to MobclickAgent too. The back key finishes it. check
 * reads a result map's "code" entry to decide success, and getIdentity gives the full runtime
 * class name.
 */
package com.tormevex.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class ETNoBackFragmentActivity extends FragmentActivity {
    public void loginBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // The running subclass's simple class name serves as the page name.
        StatGraph.doPageResume(this.getClass().getSimpleName(),this);
        // An Exception from MobclickAgent is ignored, so onResume returns normally.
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
        // Back finishes and is reported as handled. Every other key gets false without calling
        // super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return false;
    }

    /**
     * True if "code" is absent or equals 200, so a code of 0 returns false. The value must be an
     * Integer for the cast to succeed.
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

    public String getIdentity() {
        return this.getClass().getName();
    }
}
