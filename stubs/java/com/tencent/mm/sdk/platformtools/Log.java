// Stand-in for the WeChat SDK's log helper: called members only; writes to android.util.Log.
package com.tencent.mm.sdk.platformtools;

public class Log {

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
