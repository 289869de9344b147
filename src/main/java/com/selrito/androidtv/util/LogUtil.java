/*
 * Forwards info and error logs to android.util.Log; joining with "" turns a null message into the
 * text "null".
 */
package com.selrito.androidtv.util;

import android.util.Log;

/**
 * 日志输出，转到 android.util.Log。
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, "" + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}
}
