// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): only the member the app calls, as a no-op.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void stopPush(Context context) {
	}
}
