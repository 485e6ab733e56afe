/*
 * Fills the about screen from the static UserConfig values and the installed package's version
 * name. Each text or image in the about layout is replaced only when its configured value is
 * present, so unset values keep the layout's own content.
 */
package com.tormevex.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.eappbase.R;

public class FeedActivity extends ETActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView appLogoText = (TextView)findViewById(R.id.appLogoText);
        TextView appVersion = (TextView)findViewById(R.id.appVersion);
        TextView appName = (TextView)findViewById(R.id.appName);
        ImageView logo = (ImageView)findViewById(R.id.logo);
        TextView companyText = (TextView)findViewById(R.id.companyText);

        // Null checks, and the non-zero check on the logo resource below, are what let the layout
        // defaults show through for anything not configured.
        if(UserConfig.APP_NAME != null) {
            appName.setText(UserConfig.APP_NAME);
        }

        String version = getVersionName(this);
        // getVersionName returns an empty string, not null, when the package lookup fails, so this
        // check passes over only a null versionName; an empty result still replaces the label
        // text.
        if(version != null) {
            appVersion.setText(version);
        }

        if(UserConfig.APP_LOGO_TEXT != null) {
            appLogoText.setText(UserConfig.APP_LOGO_TEXT);
        }

        if(UserConfig.APP_LOGO_RES != 0) {
            logo.setBackgroundResource(UserConfig.APP_LOGO_RES);
        }

        if(UserConfig.COMPANY_NAME != null) {
            companyText.setText(UserConfig.COMPANY_NAME);
        }
    }

    /**
     * Asks the package manager for this app's own package info with no extra flags and returns its
     * versionName. A NameNotFoundException is swallowed, leaving the initial empty string as the
     * result.
     */
    public String getVersionName(Context context)
    {
        String versionName = "";
        // 获取packagemanager的实例
        try
        {
            String pkName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    pkName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
}
