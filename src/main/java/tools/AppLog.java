/*
 * Forwards a tag and message to LogUtil at info level.
 */
package tools;

import com.selrito.androidtv.util.LogUtil;

/**
 * 日志
 */
public class AppLog {

	public static void log(String tag, String msg) {
		LogUtil.i(tag, msg);
	}
}
