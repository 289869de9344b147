/*
 * Sends signed POST requests to the app server and turns each reply into a JSONObject. sendRequest
 * starts a thread that runs getJsonDataResult, which builds the form body with AppendCommonParams,
 * posts it to HttpURL.SERVER_URL plus the endpoint path and parses the reply. Offline and request
 * failures are replaced by canned JSON with return_code 500 or 600, so callers inspect the same
 * return_code/return_msg shape either way. The reply's return_code becomes Message.what, and
 * either the raw JSON or a CommonEntity filled from it becomes Message.obj. The endpoint helpers
 * only fill a parameter map and pick an entity type, while getTopicData and getHotspotData run on
 * the caller's thread.
 */
package com.selrito.androidtv.util;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.CardListInfo;
import com.selrito.androidtv.entity.CommonEntity;
import com.selrito.androidtv.entity.CommonResultData;
import com.selrito.androidtv.entity.HotspotListData;
import com.selrito.androidtv.entity.MemberUserInfo;
import com.selrito.androidtv.entity.ProductListData;
import com.selrito.androidtv.entity.TopicInfoData;
import com.selrito.androidtv.entity.TopicListData;
import com.zhy.bylife.Sign;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class HttpUtility {

	private static final String TAG = "ATV_HttpUtility";
	/**
	 * Canned replies returned without a server round trip. Code 500 is used when the device is
	 * offline, and code 600 when building, sending or parsing a request fails.
	 */
	private static final String NETWORK_ERROR = "{\"return_code\":500,\"return_msg\":\"网络不给力哦，请检查您的网络\"}";
	private static final String REQUEST_ERROR = "{\"return_code\":600,\"return_msg\":\"数据请求错误\n请升级版本或联系客服人员\"}";
	private static final String TOKEN = "token";// 用户标示
	private static final String CHANNEL_ID = "channel_id"; // 渠道号ID
	private static final String DEVICE_ID = "device_id";// 设备唯一码
	private static final String CATEGORY_ID = "category_id"; // 分类ID
	private static final String APP_VERSION = "app_version"; // 应用程序当前版本号
	private static final String MANUFACTURER = "device_manufacturer"; // 机器制造商
	private static final String MODEL = "device_model"; // 机器型号
	private static final String THIRD_LOGIN = "is_third_login"; //是否第三方登录
	/**
	 * Computed once at class load; API level 30 gives "30;AndroidTV".
	 */
	private static final String BUILD_VERSION = Build.VERSION.SDK_INT + ";AndroidTV"; //编译版本
	private static final String PRE_DEVICE_ID = "pre_device_id";// 设备唯一码
	private static final String MASK_MAIN = "is_mask_main";

	/*************************************** 请求接口 *******************************************/

	public static void sendGatewayRequest(final Handler handler, final Map<String, String> params) {
		// Gateway calls post to ENTER_DATA_URL, and with no entity the handler receives the raw
		// JSONObject.
		sendRequest(handler, HttpURL.ENTER_DATA_URL, params, null);
	}

	public static void sendGatewayRequest(final Handler handler, final Map<String, String> params, CommonEntity commonEntity) {
		sendRequest(handler, HttpURL.ENTER_DATA_URL, params, commonEntity);
	}

	/**
	 * Takes the AppContext singleton on the calling thread, then does all network work on a new
	 * Thread. A Handler delivers its message on the thread of its own looper, so handlers see the
	 * result there.
	 */
	public static void sendRequest(final Handler handler, final String url, final Map<String, String> params, final CommonEntity commonEntity) {
		final AppContext appContext = AppContext.getInstance();

		new Thread() {
			@Override
			public void run() {
				JSONObject json = getJsonDataResult(appContext, url, params);
				if (handler != null) {
					Message msg = handler.obtainMessage();
					// what carries the server return_code, or Constant.ERROR_CODE_UNKNOWN when the
					// field is absent, so handlers switch on it before reading obj.
					msg.what = getReturnCode(json);
					if (commonEntity == null) {
						msg.obj = json;
					} else {
						// The entity is filled on the worker thread before being posted, so the
						// handler receives an already parsed object.
						commonEntity.parseJson(json);
						msg.obj = commonEntity;
					}
					msg.sendToTarget();
				} else {
					// With no handler the request still runs and any entity is filled, but nothing
					// is notified.
					if (commonEntity != null) {
						commonEntity.parseJson(json);
					}
				}
			}
		}.start();
	}

	public static int getReturnCode(JSONObject json) {
		return JsonData.getInt(json, "return_code", Constant.ERROR_CODE_UNKNOWN);
	}
	
	public static String getReturnMsg(JSONObject json) {
		return JsonData.getString(json, "return_msg", Constant.ERROR_MESSAGE_UNKNOWN);
	}

	/**
	 * Blocks until the exchange ends, so it must not run on the main thread, where Android rejects
	 * network access. The steps run in order: connectivity check, body build, POST, read the whole
	 * UTF-8 body, then parse.
	 */
	private static JSONObject getJsonDataResult(AppContext appContext, String url, Map<String, String> params) {
		JSONObject jsonObject = null;
		String response = "";

		if (!appContext.isNetworkConnected()) {
			return JsonData.toJSONObject(NETWORK_ERROR);
		}
		
		StringBuffer sb = AppendCommonParams(params);
		// A null buffer means URL encoding failed, and the request is abandoned with the 600
		// reply.
		if (sb == null || sb.length() <= 0) {
			return JsonData.toJSONObject(REQUEST_ERROR);
		}
		
		String requestUrl = HttpURL.SERVER_URL + url;
		
		LogUtil.i("<<服务器url请求：<<", url);
		HttpURLConnection connection = null;
		try {
			URL postUrl = new URL(requestUrl);
			connection = (HttpURLConnection) postUrl.openConnection();
			// 设置输入头部信息
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			// Connecting may take up to 5 s and each read up to 10 s. A timeout throws into the
			// catch below, which maps it to the 600 reply.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);

			connection.connect();

			// 发送数据
			OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
			// The body is the form-encoded string from AppendCommonParams, and its values are
			// already percent-encoded.
			osw.write(sb.toString());
			osw.flush();
			osw.close();

			// 读取数据
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));

			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined with no separator, which keeps JSON valid but drops newline
				// characters.
				response += line;
			}
			reader.close();

			jsonObject = JsonData.toJSONObject(response);
			// A body that does not parse is reported as a request error instead of being returned
			// as null.
			if (jsonObject == null) {
				return JsonData.toJSONObject(REQUEST_ERROR);
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			return JsonData.toJSONObject(REQUEST_ERROR);
		} finally {
			// Runs on every path, including the early returns from the catch.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return jsonObject;
	}

	/**
	 * Builds sign=<signature>&key=value pairs with the keys in ascending order. The TreeMap sorts
	 * the keys, so Sign.get sees a stable order. Only token through timestamp are in the map when
	 * signing, and the later entries and the caller's params are added afterwards.
	 */
	private static StringBuffer AppendCommonParams(Map<String, String> params) {
		StringBuffer sb = new StringBuffer();
		// 自动排序
		TreeMap<String, String> ts = new TreeMap<String, String>();
		try {
			// Null or empty device fields become empty strings, so every signed key is always
			// present.
			ts.put(TOKEN, CommonUtility.strNotNull(AppContext.getsToken()) ? AppContext.getsToken() : "");
			ts.put(CHANNEL_ID, "" + AppContext.getChannelID());
			ts.put(DEVICE_ID, CommonUtility.strNotNull(AppContext.getDeviceID()) ? AppContext.getDeviceID() : "");
			ts.put(CATEGORY_ID, "" + AppContext.getCategoryID());
			ts.put(APP_VERSION, "" + AppContext.getsAppVersion());

			ts.put(MANUFACTURER, CommonUtility.strNotNull(AppContext.getsDeviceManufacturer()) ? AppContext.getsDeviceManufacturer() : "");

			ts.put(MODEL, CommonUtility.strNotNull(AppContext.getsDeviceModel()) ? AppContext.getsDeviceModel() : "");
			// The millisecond timestamp makes the signature differ between requests.
			ts.put("timestamp", "" + System.currentTimeMillis()); // 加上时间戳
			// 签名只覆盖以上参数
			String sign = Sign.get(ts, AppContext.getsSignKey());

			ts.put(THIRD_LOGIN, "" + (AppContext.isThirdLogin() ? 1 : 0));
			ts.put(MASK_MAIN, "" + (AppContext.isMaskMain() ? 1 : 0));
			ts.put("build_version", BUILD_VERSION);
			if (CommonUtility.strNotNull(AppContext.sPreDeviceID)) {
				ts.put(PRE_DEVICE_ID, AppContext.sPreDeviceID);
			}

			// 合并并重新排序
			if (params != null && !params.isEmpty()) {
				// putAll replaces any common entry that has the same key, and the merged map stays
				// sorted for the loop below.
				ts.putAll(params);
			}

			// sign always comes first, followed by the sorted entries each prefixed with &; a body
			// starts sign=S&app_version=...&build_version=30%3BAndroidTV.
			sb.append("sign");
			sb.append("=");
			sb.append(sign);
			for (Map.Entry<String, String> entry : ts.entrySet()) {
				sb.append("&");
				sb.append(entry.getKey());
				sb.append("=");
				// Values are UTF-8 form-encoded, while keys are written as they are.
				sb.append(URLEncoder.encode("" + entry.getValue(), "utf-8"));
			}

		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return sb;
	}
	
	
	/**
	 * Chooses the page by type: login, register, or qrFind for types 3 and 4. Type 3 also sends
	 * the current account's user name, and any other type adds no url parameter.
	 */
	public static String getQrUrl(int type, long startTime) {
		StringBuffer sb = new StringBuffer();
		switch (type) {
			case LoginOrRegisterUtility.TYPE_LOGIN:
				sb.append("url=qrLogin");
				break;
			case LoginOrRegisterUtility.TYPE_REGISTER:
				sb.append("url=qrRegister");
				break;
			case 3:
				sb.append("url=qrFind");
				sb.append("&user_name=" + Uri.encode(AppContext.getInstance().getAccountData().getUserName()));
				break;
			case 4:
				sb.append("url=qrFind");
				break;
			default:
				break;
		}
		sb.append("&start_time="+startTime);
		
		try{
			// Unlike POST bodies, this query carries no signature; only token and device id are
			// URL-encoded here.
			sb.append("&token=" + URLEncoder.encode(""+AppContext.getsToken(), "utf-8"));
			sb.append("&channel_id="+AppContext.getChannelID());
			sb.append("&device_id=" + URLEncoder.encode(""+AppContext.getDeviceID(), "utf-8"));
			sb.append("&category_id=" + AppContext.getCategoryID());
			sb.append("&app_version=" + AppContext.getsAppVersion());
		}catch(Exception e){
			
		}
		// Yields SERVER_URL + URL_PAGE_SERVLET + "?url=qrLogin&start_time=..." for a login type.
		return HttpURL.SERVER_URL + HttpURL.URL_PAGE_SERVLET + "?" + sb.toString();
	}

	/**
	 * Runs on the caller's thread and passes no extra params, so only the common fields are
	 * posted.
	 */
	public static TopicListData getTopicData(AppContext appContext) {
		JSONObject json = getJsonDataResult(appContext, HttpURL.TOPIC_LIST_URL, null);
		return TopicListData.parseJson(json, true);
	}

	public static void getTopicInfoData(Handler handler, String column_id) {
		TopicInfoData topicData = new TopicInfoData();
		Map<String, String> params = new HashMap<String, String>();
		params.put("column_id", column_id);
		// v2 and ignore_report are fixed flags sent with every topic detail request.
		params.put("v2", "1");
		params.put("ignore_report", "1");
		sendRequest(handler, HttpURL.PROGRAM_LIST_URL, params, topicData);
	}

	/**
	 * Runs on the caller's thread. page_type selects the hotspot list, and the same type is passed
	 * to the parser.
	 */
	public static HotspotListData getHotspotData(AppContext appContext, int pageType) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("style", "2");
		params.put("page_type", pageType+"");
		JSONObject json = getJsonDataResult(appContext, HttpURL.HOTSPOT_LIST_URL, params);
		return HotspotListData.parseJson(json, true, pageType);
	}

	public static void updateFavoriteStatus(Handler handler, String id, String columnId, String status) {
		final CommonResultData resultData = new CommonResultData();
		Map<String, String> params = new HashMap<String, String>();
		params.put("program_id", id);
		params.put("status", status);
		params.put("from_column_id", columnId);
		// The handler receives a CommonResultData in msg.obj.
		sendRequest(handler, HttpURL.PROGRAM_FAVORITE_URL, params, resultData);
	}

	public static void getUserInfo(Handler handler, boolean isIgnoreReport) {
		MemberUserInfo data = new MemberUserInfo();
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "get");
		params.put("ignore_report", isIgnoreReport ? "1" : "0");

		// The ignore_report flag is sent as 1 or 0, and the reply fills a MemberUserInfo.
		sendRequest(handler, HttpURL.USER_INFO_URL, params, data);
	}

	public static void getCardInfo(Handler handler) {
		CardListInfo cardInfo = new CardListInfo();
		Map<String, String> params = new HashMap<String, String>();

		params.put("method", "get_cards");

		sendRequest(handler, HttpURL.CARD_URL,params, cardInfo);
	}
	
	/**
	 * 获取购买额产品列表
	 * @param handler
	 */
	public static void getProductPackageData(Handler handler, String video_id, String column_id, String product_id, boolean is_renew, boolean isIncludeAll) {
		ProductListData productData = new ProductListData();
		Map<String, String> params = new HashMap<String, String>();		
		params.put("method", "get_product");
		params.put("program_id", video_id);
		params.put("product_id", product_id);
		params.put("column_id", column_id);
		// Booleans are sent as 1 or 0, and is_anon is read from AppContext at call time.
		params.put("include_all", isIncludeAll ? "1" : "0");
		params.put("is_renew", is_renew ? "1" : "0");
		params.put("is_anon", AppContext.isAnon() ? "1" : "0");		

		sendRequest(handler, HttpURL.ORDER_URL, params, productData);
	}

	public static void sendReportRecordData(int report_type_id, int data_id, String data_name) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("event", "record");
		params.put("report_type_id", report_type_id + "");
		params.put("data_id", data_id + "");
		params.put("data_name", data_name + "");
		// With no handler and no entity, the server reply is discarded once received.
		sendGatewayRequest(null, params);
	}

}
