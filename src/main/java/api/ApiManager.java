/*
 * Wraps the program search request of HttpUtility as a coroutine Deferred. searchProgram builds
 * the query map and hands HttpUtility a Handler bound to the main looper. That Handler completes
 * the returned Deferred once the reply arrives. Callers await the result and pass any thrown error
 * to handleError, which stays quiet on cancellation.
 */
package api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selrito.androidtv.mvp.data.SearchProgramData;
import com.selrito.androidtv.util.HttpURL;
import com.selrito.androidtv.util.HttpUtility;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;

/**
 * 新版页面的接口：请求经 HttpUtility 在后台线程发出，结果回到主线程，调用方用 await() 取得。
 */
public class ApiManager {

	private static final String TAG = "ApiManager";

	/** HttpUtility 在网络不可用(500)或请求失败(600)时给出的返回码 */
	private static final int NETWORK_ERROR_CODE = 500;
	private static final int REQUEST_ERROR_CODE = 600;

	/** 节目搜索：keyword 关键字，page 从 1 开始，size 每页条数 */
	public static Deferred<SearchProgramData> searchProgram(String keyword, int page, int size) {
		// Created with no parent Job, so only the Handler below completes it, and cancelling a
		// parent coroutine does not cancel it.
		final CompletableDeferred<SearchProgramData> result = CompletableDeferredKt.CompletableDeferred((Job) null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		// Numbers are sent as decimal strings, so page 2 becomes "2".
		params.put("page", "" + page);
		params.put("size", "" + size);
		// Bound to the main looper, so handleMessage and the completion run on the UI thread,
		// whichever thread called searchProgram.
		HttpUtility.sendRequest(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				JSONObject json = (JSONObject) msg.obj;
				// A request that never got an answer fails await(); a server code is passed on as it is.
				if (json == null || msg.what == NETWORK_ERROR_CODE || msg.what == REQUEST_ERROR_CODE) {
					result.completeExceptionally(new IOException(HttpUtility.getReturnMsg(json)));
					return;
				}
				SearchProgramData data = new SearchProgramData();
				data.parseJson(json);
				result.complete(data);
			}
		}, HttpURL.SEARCH_PROGRAM_URL, params, null);
		return result;
	}

	/** 请求失败：记录日志（页面关闭时的取消不算错误） */
	public static void handleError(Throwable e) {
		if (e instanceof CancellationException) {
			return;
		}
		Log.w(TAG, "request failed: " + e);
	}
}
