// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): the members the app calls, as no-ops.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	/**
	 * Empty here; the SDK records session starts.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
