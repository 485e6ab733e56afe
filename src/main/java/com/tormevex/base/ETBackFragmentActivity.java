/*
 * A base activity that swipes back, colors the status bar, and reports each lifecycle step to
 * StatGraph. On resume and pause it also reports to MobclickAgent. onCreate calls setStatusColor,
 * then super.onCreate, then StatGraph.doPageStart. Each later callback runs the framework step
 * first and then reports. The back key closes the activity through finish, and check reads a
 * result map's "code" entry to tell success from failure.
 */
package com.tormevex.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class ETBackFragmentActivity extends SwipeBackActivity {
    /**
     * Assigned only on API 19 and 20, where the tint manager paints the status bar. It stays null
     * on every other version.
     */
    private SystemBarTintManager tintManager;

    public void loginBack(View v) {
        finish();
    }

    @SuppressLint("NewApi")
    public void setStatusColor() {
        // API 21 and up set the color directly on the window. API 19–20 make both bars translucent
        // and draw a tint view behind the status bar. Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.main_statusbar_color));
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_statusbar_color));
                tintManager.setStatusBarTintEnabled(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate, so the window flags and color are already set when a
        // subclass later sets its content view.
        setStatusColor();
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
        // Resume is reported under the subclass's simple class name, not the fully qualified name
        // that getIdentity returns.
        StatGraph.doPageResume(this.getClass().getSimpleName(),this);
        // Any Exception from the analytics call is discarded, so onResume still completes.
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
        // Back is consumed here and always just finishes. Every other key returns false without
        // reaching super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return false;
    }

    /**
     * Returns true when the map has no "code" entry or the code is 200, and false for any other
     * code, so 404 gives false. The code must be an Integer, or the cast throws
     * ClassCastException, and a null map throws NullPointerException.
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
     * Gives the fully qualified name of the runtime subclass, not of this base class.
     */
    public String getIdentity() {
        return this.getClass().getName();
    }
}
