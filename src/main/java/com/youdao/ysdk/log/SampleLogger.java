/*
 * Sends log messages to Android's Log only while YSDK reports debug mode, mapping priorities 0 to
 * 3 onto verbose, debug, error and wtf.
 */
package com.youdao.ysdk.log;

import android.util.Log;

import com.youdao.ysdk.YSDK;

public class SampleLogger extends Logger{

	@Override
	public void write(int priority, String tag, String msg) {
		if (YSDK.isDebug()) {
			switch (priority) {
			case 0:
				Log.v(tag, msg);
				break;
			case 1:
				Log.d(tag, msg);
				break;
			case 2:
				Log.e(tag, msg);
				break;
			case 3:
				Log.wtf(tag, msg);
				break;
			default:
				break;
			}
		}
	}

}
