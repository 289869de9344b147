/*
 * Gathers static helpers used across pages: number and string checks, MD5, version lookup, hover
 * focus, key-dismissed tip dialogs and the tip animation. It also holds two process-wide flags
 * that other classes read and write.
 */
package com.selrito.androidtv.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.R;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共工具方法
 */
public class CommonUtility {

	/** 无遮挡弹窗时允许预览视频播放；订购前置为 false，入口弹窗关闭后置回 true */
	public static boolean isCouldPlayVideo = true;
	/** 进程内入口推荐弹窗只显示一次 */
	public static boolean isFirstEnter = true;
	// 有限次数：无限循环的动画会让 Robolectric 的主线程空转（不暂停的 Choreographer 每帧推进时钟）
	private static final int TIP_ANIMATION_REPEAT = 5;

	/**
	 * 对话框、登录与订购流程回调宿主页面
	 */
	public interface OnDialogMenuAction {
		void showProgess();

		void dismissProgess();

		boolean isProgessShow();

		void setLoginOrRegisterResult(boolean isOK);

		void pageRefresh();

		void orderSuccess(boolean isOK);
	}

	public static boolean strNotNull(String str) {
		// False for null and the empty string; true for whitespace such as a single space.
		return str != null && str.length() > 0;
	}

	public static int toInteger(Object obj) {
		return toInteger(obj, 0);
	}

	/** 数字取整数部分，字符串按数字解析（允许 "1.0"），其它或无法解析时返回 def */
	public static int toInteger(Object obj, int def) {
		if (obj == null) {
			return def;
		}
		if (obj instanceof Number) {
			// Numbers are truncated toward zero, so 3.9 gives 3 and -3.9 gives -3.
			return ((Number) obj).intValue();
		}
		String str = obj.toString().trim();
		if (str.length() == 0) {
			return def;
		}
		try {
			// " 42 " gives 42 after the trim. "1.0" fails here and gives 1 from parseDouble, "3e2"
			// gives 300, and "abc" gives def. "3000000000" is out of int range, so it passes
			// parseDouble and the cast saturates to Integer.MAX_VALUE.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(str);
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	/** 32 位小写十六进制 MD5 */
	public static String generateMd5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking avoids sign extension and %02x pads with a zero, so each of the 16
				// digest bytes gives exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Null also comes back if MD5 or UTF-8 is unavailable.
			return null;
		}
	}

	/** 当前应用版本："versionCode" -> Integer，"versionName" -> String */
	public static Map<String, Object> getMapVersion(Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		int versionCode = 0;
		String versionName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
			if (info.versionName != null) {
				versionName = info.versionName;
			}
		} catch (Exception e) {
		}
		// Both keys are always present, holding 0 and an empty name when the package lookup fails.
		map.put("versionCode", Integer.valueOf(versionCode));
		map.put("versionName", versionName);
		return map;
	}

	/** 鼠标（飞鼠）悬停时让控件获得焦点 */
	public static void setGenericMotionListener(View view) {
		if (view == null) {
			return;
		}
		view.setOnHoverListener(new View.OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
					v.requestFocus();
				}
				// Returning false leaves the hover event to the view's normal handling.
				return false;
			}
		});
	}

	public static Dialog showAnyKeyDismissFailedDialog(Context context, String msg) {
		return showAnyKeyDismissDialog(context, msg, R.drawable.dialog_tip_failed);
	}

	public static Dialog showAnyKeyDismissSuccessDialog(Context context, String msg) {
		return showAnyKeyDismissDialog(context, msg, R.drawable.dialog_tip_success);
	}

	// 提示对话框：按任意键关闭
	private static Dialog showAnyKeyDismissDialog(Context context, String msg, int iconRes) {
		if (context == null) {
			return null;
		}
		// A finishing activity, or any failure while building or showing the dialog, gives null,
		// so callers must allow for a null dialog.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return null;
		}
		try {
			final Dialog dialog = new Dialog(context, R.style.MyDialog);
			dialog.setContentView(R.layout.dialog_any_key_dismiss_layout);
			((ImageView) dialog.findViewById(R.id.any_key_dialog_icon)).setImageResource(iconRes);
			((TextView) dialog.findViewById(R.id.any_key_dialog_message)).setText(msg);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						dialogInterface.dismiss();
					}
					// Every key event is consumed, so while the dialog shows, keys (back included)
					// only close it.
					return true;
				}
			});
			dialog.show();
			return dialog;
		} catch (Exception e) {
			return null;
		}
	}

	/** “更多”箭头的提示动画：来回移动 10 像素并渐隐渐显，往返 TIP_ANIMATION_REPEAT 次后停下（每次回到页面重新开始）；horizontal 为 true 时左右移动 */
	public static void startTipAnimation(View view, boolean horizontal) {
		if (view == null) {
			return;
		}
		TranslateAnimation translateAnimation = horizontal ? new TranslateAnimation(-10, 10, 0, 0)
				: new TranslateAnimation(0, 0, -10, 10);
		translateAnimation.setDuration(1000);
		// Five repeats make six one-second passes, about six seconds in all; REVERSE alternates
		// the direction, so the view swings between -10 and +10 pixels.
		translateAnimation.setRepeatCount(TIP_ANIMATION_REPEAT);
		translateAnimation.setRepeatMode(Animation.REVERSE);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setRepeatCount(TIP_ANIMATION_REPEAT);
		alphaAnimation.setRepeatMode(Animation.REVERSE);

		// Passing true makes the two parts share the set's interpolator, so they stay in step.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		view.startAnimation(animationSet);
	}
}
