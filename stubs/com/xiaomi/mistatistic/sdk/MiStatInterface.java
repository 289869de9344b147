// Stand-in for the Xiaomi statistics SDK (com.xiaomi.mistatistic.sdk.MiStatInterface): the members the app calls, as no-ops.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

public class MiStatInterface {

	/**
	 * No-op; the SDK logs pages.
	 */
	public static void recordPageStart(Context context, String page) {
	}

	public static void recordPageEnd() {
	}
}
