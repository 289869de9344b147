/*
 * Passes page names to Umeng MobclickAgent page tracking. A page's start and end calls pair by
 * name.
 */
package helper;

import com.umeng.analytics.MobclickAgent;

/**
 * APP 统计（友盟页面统计）
 */
public class AppTracker {

	public static void pageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}

	public static void pageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}
}
