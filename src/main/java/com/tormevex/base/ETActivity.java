/*
 * Base screen with swipe-back support that colors the status bar and reports each lifecycle step
 * to StatGraph and the analytics agent. Subclasses override getStatType, getStatValue and
 * getStatMap; these values are sent once, with the page end, in onDestroy.
 */
package com.tormevex.base;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackAct;

public class ETActivity extends SwipeBackAct{

	private SystemBarTintManager tintManager;
	
	public String getStatType() {
		return "";
	}
	
	public String getStatValue() {
		return "";
	}
	
	public Map<String, Object> getStatMap() {
		return new HashMap<String, Object>();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the window color or translucency flags are applied while
		// the window is first set up.
		setStatusColor();
		super.onCreate(savedInstanceState);
		StatGraph.doPageStart(this);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@SuppressLint("NewApi")
	public void setStatusColor() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// On API levels above KITKAT_WATCH the status bar color is set directly. On KitKat and
			// KitKat Watch the bars are made translucent and SystemBarTintManager draws the color
			// behind them.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
				getWindow().setStatusBarColor(
						getResources().getColor(R.color.main_statusbar_color));
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				tintManager = new SystemBarTintManager(this);
				// enable status bar tint  
				tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_statusbar_color));
				tintManager.setStatusBarTintEnabled(true);
			}
	    }
	}
	
	@Override
	 protected void onResume() {
		 super.onResume();
		 StatGraph.doPageResume(getClass().getSimpleName(), this);
		// Analytics errors are swallowed so that they cannot break the activity lifecycle.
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
		StatGraph.doPageEnd(this, getStatType(), getStatValue(), getStatMap());
	}
	

	/**
	 * Has the View-argument signature used by layout onClick attributes; it just closes the
	 * screen.
	 */
	public void loginBack(View view){
		finish();
	}
	
}
