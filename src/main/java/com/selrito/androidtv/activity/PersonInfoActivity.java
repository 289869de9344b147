/*
 * Displays the logged-in account from AppContext, with the user name from AccountData and the user
 * id and points from static fields, plus a logout button. Logout is handed to
 * LoginOrRegisterUtility, passing this activity for both arguments. When pageRefresh later finds
 * the anon flag set, the page redraws and closes.
 */
package com.selrito.androidtv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.entity.AccountData;
import com.selrito.androidtv.util.LoginOrRegisterUtility;

/**
 * 登录用户点击个人区的“个人”位打开的页面（DiscoveryFragment，上报“点击个人信息”）：当前登录的账号、
 * 用户 ID 与可用积分，以及注销。注销完成后关闭本页。
 */
public class PersonInfoActivity extends CommonActivity {

	private TextView userNameView, userIDView, pointsView;

	public static void actionStart(Context context) {
		if (!AppContext.clickable) {
			return;
		}
		AppContext.clickable = false;
		context.startActivity(new Intent(context, PersonInfoActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info_layout);
		setBackground();
		userNameView = (TextView) findViewById(R.id.person_info_user_name);
		userIDView = (TextView) findViewById(R.id.person_info_user_id);
		pointsView = (TextView) findViewById(R.id.person_info_points);
		View logout = findViewById(R.id.person_info_logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginOrRegisterUtility.accountLogout(PersonInfoActivity.this, PersonInfoActivity.this);
			}
		});
		showPersonInfo();
		// Focus starts on the logout button.
		logout.requestFocus();
		AppContext.clickable = true;
	}

	private void showPersonInfo() {
		AccountData account = AppContext.getInstance().getAccountData();
		String userName = account == null ? null : account.getUserName();
		// An anonymous session or a missing account both show the fixed anonymous label, so after
		// logout even a stored name is hidden.
		if (AppContext.isAnon() || userName == null) {
			userName = "匿名用户";
		}
		userNameView.setText(getString(R.string.person_info_user_name, userName));
		// A null user id is shown as empty text rather than the word null.
		userIDView.setText(getString(R.string.person_info_user_id, AppContext.getUserID() == null ? "" : AppContext.getUserID()));
		pointsView.setText(getString(R.string.person_info_points, AppContext.getAvailablePoints()));
	}

	@Override
	public void pageRefresh() {
		super.pageRefresh();
		showPersonInfo();
		// 注销后不再是登录用户，本页关闭
		if (AppContext.isAnon()) {
			finish();
		}
	}
}
