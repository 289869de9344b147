/*
 * Base for activities: onCreate sets the subclass's layout and then calls initViews, so views can
 * be looked up there. It also owns one reusable loading dialog and a gesture detector that is made
 * on first use.
 */
package com.selrito.androidtv.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.selrito.androidtv.R;

/**
 * 新版页面的基类：onCreate 中设置 getLayoutId() 的布局后调用 initViews。
 */
public abstract class BaseActivity extends FragmentActivity {

	private Dialog loadingDialog;
	private GestureDetector gestureDetector;

	/** 页面布局 */
	protected abstract int getLayoutId();

	/** 布局设置后初始化组件 */
	protected abstract void initViews(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initViews(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away, so no dialog is left on a destroyed
		// activity.
		hideLoading();
		super.onDestroy();
	}

	/** 显示加载框（已显示时不重复显示） */
	public void showLoading() {
		// A finishing activity can no longer show a dialog, so the call is ignored.
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.MyDialog);
			loadingDialog.setContentView(R.layout.loading);
			WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			loadingDialog.getWindow().setAttributes(params);
			// Only touches outside are ignored; the back key can still cancel the dialog.
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/** 隐藏加载框 */
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/** 触摸手势：默认不消费任何事件 */
	public GestureDetector getGestureDetector() {
		if (gestureDetector == null) {
			// The empty listener returns false for every gesture.
			gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener());
		}
		return gestureDetector;
	}
}
