/*
 * Runs QR sign-in, logout and the forced-logout prompt, and keeps the signed-in state in
 * AppContext. showAccountOptDialog shows one dialog at a time, tracked in the static
 * mAccountDialog, and chains its polls through mRunnable. Each poll sends a status request, and
 * the reply either completes the login, closes the dialog on timeout, or schedules the next poll.
 * A reply whose poll is no longer mRunnable is ignored, which is why removeRunnabel is enough to
 * stop waiting. saveUserInfoToAccountNoPWMD5 is the common sink for both QR logins and the
 * anonymous account that accountLogout sets up.
 */
package com.selrito.androidtv.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.AccountData;
import com.selrito.androidtv.entity.AppEnterData;
import com.selrito.androidtv.entity.LoginResultData;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录/注册（扫码）、注销与强制下线。
 * 登录与注册都在手机上完成：电视显示 HttpUtility.getQrUrl 的二维码，并每 POLLING_GAP 询问一次服务器
 * 该二维码（start_time）是否已完成登录，最长 POLLING_TIME。
 */
public class LoginOrRegisterUtility {

	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_REGISTER = 2;

	/**
	 * Uses the main looper, so polls, replies and dialog work all run on the UI thread and share
	 * the static fields without locking.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	private static Runnable mRunnable = null;
	private static Dialog mAccountDialog = null;

	/**
	 * 保存登录结果：账号（密码已是 MD5）、token、用户 ID、可用积分。匿名账号不写入本地配置。
	 */
	public static void saveUserInfoToAccountNoPWMD5(Context context, String userName, String password, String token, String userID, int availablePoints) {
		AccountData account = new AccountData();
		account.setUserName(userName);
		account.setPassword(password);
		// Reads the anonymous flag at call time, so callers must set it first. The QR path calls
		// AppContext.setAnon(false) before calling this, which is what makes the account
		// auto-login and get saved to the config.
		account.setAutoLogin(!AppContext.isAnon());
		AppContext.getInstance().setAccountData(account);
		if (!AppContext.isAnon()) {
			ConfigUtility.saveCurrentUserAccount(context, account);
		}
		AppContext.setsToken(token);
		AppContext.setUserID(userID);
		AppContext.setAvailablePoints(availablePoints);
	}

	/**
	 * 登录（type 1）或注册（type 2）对话框，tips 为可选的提示文字。登录完成时回调
	 * setLoginOrRegisterResult(true)，未完成就关闭时回调 false。
	 */
	public static void showAccountOptDialog(final Context context, final CommonUtility.OnDialogMenuAction action, final int type, String tips) {
		// Stops any earlier poll before replacing the dialog, so a late reply for the old QR code
		// is dropped by the stale-reply check.
		removeRunnabel();
		OrderUtility.dismissDialog(mAccountDialog);
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_account_opt_layout);
		((TextView) dialog.findViewById(R.id.account_dialog_title)).setText(type == TYPE_REGISTER ? R.string.account_dialog_register : R.string.account_dialog_login);
		((TextView) dialog.findViewById(R.id.account_dialog_hint)).setText(type == TYPE_REGISTER ? R.string.account_dialog_register_hint : R.string.account_dialog_login_hint);
		TextView tipsView = (TextView) dialog.findViewById(R.id.account_dialog_tips);
		if (CommonUtility.strNotNull(tips)) {
			tipsView.setText(tips);
			tipsView.setVisibility(View.VISIBLE);
		} else {
			tipsView.setVisibility(View.GONE);
		}
		// The same timestamp goes into the QR URL and into every status poll as start_time, which
		// ties a scan on the phone to this dialog.
		final long startTime = System.currentTimeMillis();
		OrderUtility.loadQrCode((ImageView) dialog.findViewById(R.id.account_dialog_qr_code), HttpUtility.getQrUrl(type, startTime));
		// One-element arrays let the anonymous classes share mutable state. loggedIn is set before
		// the dialog is dismissed on success, so the dismiss listener does not also report false.
		final boolean[] loggedIn = { false };
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// If an earlier dialog's listener runs after a newer dialog has replaced it, this
				// check leaves the newer dialog and its poll alone. The false result still goes to
				// the earlier dialog's own action.
				if (mAccountDialog == dialog) {
					mAccountDialog = null;
					removeRunnabel();
				}
				if (!loggedIn[0]) {
					action.setLoginOrRegisterResult(false);
				}
			}
		});
		mAccountDialog = dialog;
		dialog.show();

		// The deadline is checked only when a reply arrives without a login. The dialog therefore
		// closes at the first such reply after endTime, up to one POLLING_GAP plus the request
		// time late.
		final long endTime = startTime + Constant.POLLING_TIME;
		final Runnable[] poll = new Runnable[1];
		final Handler resultHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 已关闭或已停止等待（removeRunnabel）时丢弃迟到的应答
				if (mAccountDialog != dialog || mRunnable != poll[0]) {
					return;
				}
				LoginResultData result = (LoginResultData) msg.obj;
				// A failed request (what other than 0) also takes the timeout or retry branch, so
				// a network error does not end the wait early.
				if (msg.what == 0 && result.isLogin()) {
					loggedIn[0] = true;
					removeRunnabel();
					AppContext.setAnon(false);
					saveUserInfoToAccountNoPWMD5(context, result.getUserName(), result.getPassword(), result.getToken(), result.getUserID(), result.getAvailablePoints());
					dialog.dismiss();
					action.setLoginOrRegisterResult(true);
				} else if (System.currentTimeMillis() >= endTime) {
					// 超时：二维码失效，关闭对话框
					dialog.dismiss();
				} else {
					// The next poll is posted only after this reply arrives, so status requests
					// never overlap. mRunnable equals poll[0] here because of the check above.
					mHandler.postDelayed(mRunnable, Constant.POLLING_GAP);
				}
			}
		};
		poll[0] = new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("start_time", "" + startTime);
				params.put("type", "" + type);
				HttpUtility.sendRequest(resultHandler, HttpURL.QR_LOGIN_STATUS_URL, params, new LoginResultData());
			}
		};
		mRunnable = poll[0];
		mHandler.postDelayed(mRunnable, Constant.POLLING_GAP);
	}

	/**
	 * 停止等待扫码登录。
	 */
	public static void removeRunnabel() {
		if (mRunnable != null) {
			// Cancels only a poll that has not run yet. A request already in flight still replies,
			// and that reply is dropped because mRunnable no longer matches.
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
		}
	}

	/**
	 * 注销：回到设备号匿名账号（与 StartupActivity 相同），并以它重新进入网关取得新 token，
	 * 完成后回调 setLoginOrRegisterResult(true)。
	 */
	public static void accountLogout(final Context context, final CommonUtility.OnDialogMenuAction action) {
		removeRunnabel();
		AccountData saved = AppContext.getInstance().getAccountData();
		// Only a real account is rewritten, with auto-login turned off; an anonymous session has
		// nothing saved to change.
		if (saved != null && !AppContext.isAnon()) {
			// 不再自动登录原账号
			saved.setAutoLogin(false);
			ConfigUtility.saveCurrentUserAccount(context, saved);
		}
		final AccountData account = new AccountData();
		account.setUserName(AppContext.getDeviceID());
		account.setPassword(CommonUtility.generateMd5(Constant.USER_DEFAULT_PASSWORD));
		AppContext.getInstance().setAccountData(account);
		AppContext.setAnon(true);
		AppContext.setsToken(null);
		AppContext.setUserID(null);
		AppContext.setAvailablePoints(0);

		Map<String, String> map = new HashMap<String, String>();
		map.put("event", "enter");
		map.put("user_name", account.getUserName());
		map.put("password", account.getPassword());
		HttpUtility.sendGatewayRequest(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					AppEnterData entity = (AppEnterData) msg.obj;
					// isAnon is checked again because a QR login may have finished while this
					// request was in flight. In that case the new login's token is not overwritten
					// by the anonymous one.
					if (entity.getLoginResult() != null && AppContext.isAnon()) {
						saveUserInfoToAccountNoPWMD5(context, account.getUserName(), account.getPassword(), entity.getLoginResult().getToken(),
								entity.getLoginResult().getUserID(), entity.getLoginResult().getAvailablePoints());
					}
				}
				// Reached for every reply, so after a failed request the caller still gets true
				// and the token stays null.
				action.setLoginOrRegisterResult(true);
			}
		}, map, new AppEnterData());
	}

	/**
	 * 账号在别处登录被强制下线的提示；“重新登录”打开登录对话框。
	 */
	public static void showForceLogoutDialog(final Context context, final CommonUtility.OnDialogMenuAction action) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_force_logout_layout);
		View relogin = dialog.findViewById(R.id.force_logout_relogin);
		relogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showAccountOptDialog(context, action, TYPE_LOGIN, null);
			}
		});
		dialog.findViewById(R.id.force_logout_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		relogin.requestFocus();
	}
}
