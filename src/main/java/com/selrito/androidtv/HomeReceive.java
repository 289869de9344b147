/*
 * Closes the whole app when the system broadcasts a close-dialogs intent whose reason is the home
 * key. It clears the application caches through onAppExit and then calls CommonActivity.finishAll;
 * broadcasts with any other reason are ignored.
 */
package com.selrito.androidtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrito.androidtv.common.CommonActivity;

/**
 * 按遥控器主页键时退出应用（TCL 渠道注册）
 */
public class HomeReceive extends BroadcastReceiver {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
			AppContext.getInstance().onAppExit();
			CommonActivity.finishAll();
		}
	}
}
