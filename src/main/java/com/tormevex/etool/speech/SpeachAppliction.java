/*
 * Static holder for the Application given to initConfig; getInstance returns null until then.
 */
package com.tormevex.etool.speech;

import android.app.Application;

public class SpeachAppliction {

    private static Application instance;

    public static void initConfig(Application _instance) {
        instance = _instance;
    }

    public static Application getInstance() {
        return instance;
    }


}
