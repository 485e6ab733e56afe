/*
 * Static logging front end: each level method passes the fixed tag and a priority number to
 * writeLog, which falls back to a SampleLogger when no logger is set.
 */
package com.youdao.ysdk.log;

public class YLog {
	private static volatile Logger mLogger;

	private static class DefalutLogger {
		public static Logger instance = new SampleLogger();
	}

	public static void v(String msg) {
		writeLog(0, "youdao_sdk", msg);
	}

	public static void d(String msg) {
		writeLog(1, "youdao_sdk", msg);
	}

	public static void e(String msg) {
		writeLog(2, "youdao_sdk", msg);
	}

	public static void wtf(String msg) {
		writeLog(3, "youdao_sdk", msg);
	}

	public static void writeLog(int priority, String tag, String msg) {
		if (mLogger == null) {
			mLogger = DefalutLogger.instance;
		}
		mLogger.write(priority, tag, msg);
	}
}
