/*
 * Filters JPush broadcasts down to custom messages and routes each one. When a screen is in the
 * foreground, the message and extras are re-sent as a local broadcast. Otherwise,
 * AppContext.hasNotifyToShow is set so the message can be handled later.
 */
package com.selrito.androidtv.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrito.androidtv.AppContext;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送自定义消息：有页面在前台时转交给页面（强制下线），否则回到前台时再处理
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every other JPush action is ignored.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		if (CommonActivity.hasForeground()) {
			Intent msgIntent = new Intent(Constant.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(Constant.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(Constant.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		} else {
			// Only a flag is kept in this branch; the message text and extras are dropped.
			AppContext.hasNotifyToShow = true;
		}
	}
}
