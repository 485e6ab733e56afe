/*
 * A plain Activity base, with no swipe-back or back-key handling, that reports lifecycle steps to
 * StatGraph and, on resume and pause, to MobclickAgent. On destroy it sends the page end with a
 * type, a value and an extra map taken from three overridable hooks. These default to empty
 * strings and an empty map. setStatusColor is offered to subclasses, but this class never calls
 * it.
 */
package com.tormevex.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ETNoBackActivity extends Activity {

    /**
     * Assigned only when setStatusColor runs on API 19 or 20.
     */
    private SystemBarTintManager tintManager;

    /**
     * Builds a new empty map on each call. Subclasses override it to attach extra fields to the
     * page-end report.
     */
    public Map<String, Object> getStatMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    /**
     * This empty type, and the empty value below, are sent with the page-end event unless a
     * subclass overrides them.
     */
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
    public void finish() {
        super.finish();
    }

    @SuppressLint("NewApi")
    public void setStatusColor() {
        // On API 21 and up the window color is set directly. On 19–20, translucent bars plus a
        // tint view stand in for it. Below 19 nothing changes.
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
    protected void onResume() {
        super.onResume();
        StatGraph.doPageResume(this.getClass().getSimpleName(),this);
        try {
            MobclickAgent.onResume(this);
        } catch (Exception ex) {
        }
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
        // The hooks are read after super.onDestroy has run. With no overrides this reports "", ""
        // and an empty map.
        StatGraph.doPageEnd(this, getStatType(), getStatValue(), getStatMap());
    }

    public void loginBack(View v) {
        finish();
    }
}
