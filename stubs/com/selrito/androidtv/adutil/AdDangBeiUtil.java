// Stand-in for the project's wrapper around the DangBei ad SDK (com.selrito.androidtv.adutil.AdDangBeiUtil):
// shows no ad and reports the ad closed to its listener on the main thread.
package com.selrito.androidtv.adutil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdDangBeiUtil {

	public static void showStartAd(Activity activity, AdListener listener) {
		close(listener);
	}

	public static void showEndAd(Activity activity, AdListener listener) {
		close(listener);
	}

	private static void close(final AdListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onClose();
			}
		});
	}
}
