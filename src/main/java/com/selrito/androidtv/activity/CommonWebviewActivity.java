/*
 * Full-screen WebView that loads the URL passed in the intent. It keeps navigation inside itself,
 * lets BACK step back through its history, and destroys the WebView when the activity ends.
 */
package com.selrito.androidtv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.CommonActivity;

/**
 * 网页：外链、主题橱窗、节目主题列表等推荐位（动作 3、5、16）打开的页面。
 */
public class CommonWebviewActivity extends CommonActivity {

	private WebView webView;

	public static void actionStart(Context context, String url) {
		if (!AppContext.clickable) {
			return;
		}
		AppContext.clickable = false;
		Intent intent = new Intent(context, CommonWebviewActivity.class);
		// The key must match the one read back in onCreate.
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_webview_layout);
		webView = (WebView) findViewById(R.id.common_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		// Focus goes to the page so that remote keys reach it.
		webView.requestFocus();
		AppContext.clickable = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK walks back through the pages that were opened here before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView's resources; the view is not used after this.
		webView.destroy();
		super.onDestroy();
	}
}
