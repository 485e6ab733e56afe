/*
 * Drives the settings screen. Each resume asks AppUpdateDataMan for the latest release, keeps it
 * in appUpdate, refreshes the version label and, when the release is newer than the installed app,
 * shows an upgrade confirmation. Confirming builds an AppDownload from the release URL and the
 * configured app name; appData keeps that download so a second confirmation while it runs only
 * shows a toast. The update button reuses the last fetched release, while the market and feedback
 * buttons forward to MarketUtils and SettingsForwardHelper.
 */
package com.tormevex.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormevex.appupdate.AppDData;
import com.tormevex.appupdate.AppDownload;
import com.tormevex.appupdate.AppUpdate;
import com.tormevex.appupdate.AppUpdateDataMan;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.eappbase.R;
import com.tormevex.market.MarketUtils;

public class SettingActivity extends ETActivity {
    private View updateAppBtn;
    private TextView updateInfo;
    private View clearCacheBtn;
    /**
     * Null until the first successful update query, so until then the update button does nothing.
     */
    private AppUpdate appUpdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        updateAppBtn = findViewById(R.id.updateAppBtn);
        updateInfo = (TextView)findViewById(R.id.updateInfo);
        clearCacheBtn = findViewById(R.id.clearCacheBtn);
        clearCacheBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(SettingActivity.this, "已清除");
            }
        });

        updateAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(appUpdate != null) {
                    updateApp(appUpdate);
                }
            }
        });

        View marketBtn = findViewById(R.id.marketBtn);
        marketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMarket(v);

            }
        });

        View feedbackBtn = findViewById(R.id.feedbackBtn);
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toFeedBack(v);
            }
        });

        View exitBtn = findViewById(R.id.exitBtn);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

	 public void toMarket(View view){
            MarketUtils.launchAppDetail(this);
	    }


	/**
	 * 去建议页面
	 * @param view
	 */
	public void toFeedBack(View view){
        SettingsForwardHelper.toFeedToMeActivity(this);
	}
	
	/**
	 * 更新app版本信息
	 */
	public void updateAppVersion(){
		// A failed query is ignored, leaving appUpdate and the label as they were.
		AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object input, String error) {
			}
			
			@Override
			public void onComplete(Object input, Object output) {
				
				appUpdate = (AppUpdate) output;
                setUpdateVersionLabel();
                // Because onResume starts this query, the confirmation dialog appears again on
                // every resume while a newer version exists.
                updateApp(appUpdate);
			}
		});
	}
	
	/**
	 * 前往关于
	 * @param view
	 */
	public void toAbout(View view){
        SettingsForwardHelper.toFeedActivity(this);
	}


	 /**
	  * Compares the fetched version code with the installed one through AndroidUtils.isUpdate.
	  * Before any release has been fetched, the label is left as the layout set it.
	  */
	 public void setUpdateVersionLabel() {
	        if(appUpdate != null) {
	            int newVersionCode = appUpdate.getVerCode();
	            String newVersionName = appUpdate.getVer();
	            if(AndroidUtils.isUpdate(newVersionCode, this)){
	        		updateInfo.setText("发现新版本"+newVersionName);
	        	}else{
	        		updateInfo.setText("已是最新版本");
	        	}
	        }
	    }
	 
	/**
	 * 使用appupdate对象对app进行升级等相关操作
	 * @param appUpdate
	 */
	public void updateApp(final AppUpdate appUpdate){
		int newVersionCode = appUpdate.getVerCode();
	  	// Nothing is shown when the fetched code is not newer, so tapping the update button on an
	  	// up-to-date app gives no feedback beyond the label.
	  	if(AndroidUtils.isUpdate(newVersionCode, this)){
             showUpdateNormalDia(appUpdate);
		}
	}
	private void showUpdateNormalDia(final AppUpdate appUpdate) {
		
        DialogUtils.showConfirmNormalDia("发现新版本："+appUpdate.getTitle()+" "+appUpdate.getVerCode(), 
        		appUpdate.getRemark(), "升级", "取消", this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadApp(appUpdate.getTitle()+" "+appUpdate.getVerCode()); 
					}
				});
    }
    
    
    
    /**
     * Holds the most recent download so that isDownloading can block a duplicate start while it is
     * still running.
     */
    private AppDData appData;
    /**
     * 下载apk包
     * 
     * @param version
     */
    public void downloadApp(String version){
    	if(appData != null && appData.isDownloading()){
    		ToastUtils.show(this,"已在下载了，请稍后!");
    		return;
    	}
    	// Fallback file name used when no app name is configured.
    	String appName = "未命名";
    	if(UserConfig.APP_NAME != null) {
    		appName = UserConfig.APP_NAME;
    	}
    	// The URL comes from the appUpdate field, which is the same release the confirmation
    	// dialog was built from, since both callers pass that field to updateApp.
    	appData = new AppDData(appUpdate.getUrl(),appName);
		AppDownload appd = new AppDownload(this, appData);
		appd.startDownload();
    }
    
    
    
    
    @Override
    protected void onResume() {
    	super.onResume();
        // Querying here rather than in onCreate repeats the check each time the screen returns to
        // the foreground, such as after coming back from the market or feedback page.
        updateAppVersion();
    }
}
