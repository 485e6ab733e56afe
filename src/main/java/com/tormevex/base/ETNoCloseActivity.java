/*
 * A plain Activity base that reports lifecycle steps to StatGraph and, on resume and pause, to
 * MobclickAgent. It ends with a page-end event built from three overridable hooks. It also holds a
 * helper that sets or clears the translucent status flag on a window, and superFinish, which
 * reaches Activity.finish directly.
 */
package com.tormevex.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ETNoCloseActivity extends Activity {

    /**
     * Creates a new empty map per call. Override it to add data to the page-end event.
     */
    public Map<String, Object> getStatMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    public String getStatType() {
        return "";
    }

    public String getStatValue() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatGraph.doPageStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatGraph.doPageResume(this.getClass().getSimpleName(),this);
        try {
            MobclickAgent.onResume(this);
        }catch(Exception ex){}
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        StatGraph.doPageRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatGraph.doPagePause(this);
        try {
            MobclickAgent.onPause(this);
        }catch (Exception ex){}
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatGraph.doPageStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With no overrides this reports "", "" and an empty map.
        StatGraph.doPageEnd(this, getStatType(), getStatValue(), getStatMap());
    }

    /**
     * Turns FLAG_TRANSLUCENT_STATUS on by OR-ing its bit into the window flags, or off by AND-ing
     * with its complement. It then writes the edited attributes back so the window applies them,
     * and all other flag bits are kept.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Calls Activity.finish directly, skipping any finish override a subclass adds.
     */
    public void superFinish() {
        super.finish();
    }

    public void loginBack(View v) {
        finish();
    }

    public String getIdentity() {
        return this.getClass().getName();
    }
}
