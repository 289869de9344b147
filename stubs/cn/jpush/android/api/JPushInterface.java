// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): only the members the app uses; stopPush is a no-op.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/**
	 * JPush's stopPush stops push delivery; this one does nothing.
	 */
	public static void stopPush(Context context) {
	}
}
