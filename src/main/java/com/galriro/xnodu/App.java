/*
 * Sets up the app's shared helpers once per process, before any activity starts: base config,
 * speech, stats, the stored user record, and the image loader with default settings.
 */
package com.galriro.xnodu;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tormevex.base.ETApplication;
import com.tormevex.etool.speech.SpeachAppliction;
import com.tormevex.stat.StatApplication;
import com.tormevex.user.UserDataMan;

/**
 * The program's start: hands the application to the static helpers before any screen opens.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ETApplication.initConfig(this);
        SpeachAppliction.initConfig(this);
        // Stats are registered under the same text as UserConfig.product.
        StatApplication.init(this, "xnodu");
        UserDataMan.getUserDataMan().fleshUserInfo();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
