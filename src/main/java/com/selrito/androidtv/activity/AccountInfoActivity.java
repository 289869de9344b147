/*
 * Shows the signed-in account as served by HttpUtility.getUserInfo: avatar, user name, nickname,
 * phone, points and membership end date. onCreate binds the views and sends the request, and
 * pageRefresh sends it again. The reply Handler closes the progress view, then either fills the
 * views or shows a failure dialog.
 */
package com.selrito.androidtv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.entity.CommonEntity;
import com.selrito.androidtv.entity.MemberUserInfo;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.HttpUtility;

/**
 * 个人信息（Constant.REC_TYPE_ACCOUNT_INFO）：服务器上的账号信息（HttpUtility.getUserInfo）。
 */
@SuppressLint("HandlerLeak")
public class AccountInfoActivity extends CommonActivity {

	private ImageView headView;
	private TextView userNameView, nickNameView, phoneView, pointsView, memberView;

	/**
	 * Guards against double launches: while AppContext.clickable is false, further calls do
	 * nothing, and the started page's onCreate sets it back to true.
	 */
	public static void actionStart(Context context) {
		if (!AppContext.clickable) {
			return;
		}
		AppContext.clickable = false;
		context.startActivity(new Intent(context, AccountInfoActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info_layout);
		setBackground();
		headView = (ImageView) findViewById(R.id.account_info_head);
		userNameView = (TextView) findViewById(R.id.account_info_user_name);
		nickNameView = (TextView) findViewById(R.id.account_info_nick_name);
		phoneView = (TextView) findViewById(R.id.account_info_phone);
		pointsView = (TextView) findViewById(R.id.account_info_points);
		memberView = (TextView) findViewById(R.id.account_info_member);
		getUserInfo();
		// Released only after the request has been sent, so the launch lock covers the whole
		// creation.
		AppContext.clickable = true;
	}

	private void getUserInfo() {
		showProgess();
		// Created on the UI thread, so the reply is handled there. A what of 0 carries a
		// MemberUserInfo; any other code carries a CommonEntity with the server message.
		HttpUtility.getUserInfo(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgess();
				if (msg.what == 0) {
					showUserInfo((MemberUserInfo) msg.obj);
				} else {
					CommonUtility.showAnyKeyDismissFailedDialog(AccountInfoActivity.this,
							((CommonEntity) msg.obj).getReturnMsg());
				}
			}
		}, false);
	}

	private void showUserInfo(MemberUserInfo info) {
		ImageLoader.getInstance().displayImage(info.getHeadImage(), headView, AppContext.roundedLoadingOption);
		userNameView.setText(getString(R.string.account_info_user_name, info.getUserName()));
		nickNameView.setText(getString(R.string.account_info_nick_name, info.getNickName()));
		phoneView.setText(getString(R.string.account_info_phone, info.getPhone()));
		pointsView.setText(getString(R.string.account_info_points, info.getAvailablePoints()));
		// Non-members get the fixed not-member text, with no date.
		if (info.isMember()) {
			memberView.setText(getString(R.string.account_info_member, info.getMemberTimeFinish()));
		} else {
			memberView.setText(R.string.account_info_not_member);
		}
	}

	@Override
	public void pageRefresh() {
		super.pageRefresh();
		getUserInfo();
	}
}
