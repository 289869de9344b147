/*
 * On each network-change broadcast, logs whether AppContext reports a connection, and skips the
 * log when getInstance returns null.
 */
package com.selrito.androidtv.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selrito.androidtv.AppContext;

/**
 * 网络连接变化广播；页面在子类中处理连接变化
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "ConnectionChange";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Guards against a broadcast that arrives before the application instance is available.
		if (AppContext.getInstance() != null) {
			Log.d(TAG, "network connected: " + AppContext.getInstance().isNetworkConnected());
		}
	}
}
