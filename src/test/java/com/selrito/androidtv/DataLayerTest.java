/*
 * Tests the app's data layer against TestServer: gateway replies delivered to a main-looper
 * Handler, report posting, the signature check, stored account, ad, topic and hotspot data, id
 * mappings, QR bitmaps and remote images. setUp() resets the server before each test, which
 * reportReachesTheServer relies on when it reads the first report and
 * requestWithBadSignatureIsRefused relies on when it expects an empty report list. Asynchronous
 * calls are awaited with TestServer.waitFor on a flag or slot that the callback sets. post() skips
 * HttpUtility and sends a hand-built, hand-signed form.
 */
package com.selrito.androidtv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.AccountData;
import com.selrito.androidtv.entity.AppEnterData;
import com.selrito.androidtv.entity.HotspotListData;
import com.selrito.androidtv.entity.TopicListData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.ConfigUtility;
import com.selrito.androidtv.util.HttpURL;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.util.ImageUtility;
import com.selrito.androidtv.util.JsonData;
import com.zhy.bylife.Sign;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 2: the data layer (signed requests, entities, reports, caches, mappings, QR codes) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * The application singleton, fetched after the server has started.
	 */
	private AppContext app;

	@Before
	public void setUp() {
		TestServer.start();
		TestServer.server().reset();
		app = AppContext.getInstance();
	}

	/** Sends an enter request through the gateway and returns the parsed reply once the handler has it. */
	private Message enter(String userName, String password) {
		// A one-element array lets the anonymous handler store the reply in a variable that is
		// effectively final.
		final Message[] got = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		map.put("event", "enter");
		map.put("user_name", userName);
		map.put("password", password);
		// The tests below read the reply as a Message whose what is the return code and whose obj
		// is an AppEnterData.
		HttpUtility.sendGatewayRequest(handler, map, new AppEnterData());
		TestServer.waitFor(() -> got[0] != null);
		return got[0];
	}

	@Test
	public void enterRequestComesBackParsed() throws Exception {
		// This login uses the device id as the user name; a sign point of 0 is expected for it.
		Message msg = enter(AppContext.getDeviceID(), CommonUtility.generateMd5("1111"));
		assertEquals(0, msg.what);
		AppEnterData data = (AppEnterData) msg.obj;
		assertEquals(1, data.getUrgentMessages().size());
		// The server reports the installed version code as the latest version.
		int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		assertEquals(versionCode, data.getLatestVersionInfo().getVersionNumber());
		assertEquals(4, data.getExitRecItems().size());
		// button2Position holds four '#'-separated parts.
		assertEquals(4, data.getEnterRecItems().getButton2Position().split("#").length);
		assertTrue(data.getSecondStartImage().startsWith(HttpURL.SERVER_URL));
		assertNotNull(data.getLoginResult().getToken());
		assertEquals(0, data.getLoginResult().getSignPoint());
	}

	@Test
	public void namedUserGetsSignInPointsOnceAndWrongPasswordIsRefused() {
		AppEnterData first = (AppEnterData) enter("13800000000", CommonUtility.generateMd5("1111")).obj;
		// The first login by the named user yields 10 points, a sign count of 3 and 510 available
		// points. The repeated login below yields 0, so the points are granted only once per
		// server state.
		assertEquals(10, first.getLoginResult().getSignPoint());
		assertEquals(3, first.getLoginResult().getSignCount());
		assertEquals(510, first.getLoginResult().getAvailablePoints());
		AppEnterData again = (AppEnterData) enter("13800000000", CommonUtility.generateMd5("1111")).obj;
		assertEquals(0, again.getLoginResult().getSignPoint());

		Message wrong = enter("13800000000", CommonUtility.generateMd5("2222"));
		// A wrong password gives code 1002, while obj is still an AppEnterData, now without a
		// login result or urgent messages.
		assertEquals(1002, wrong.what);
		assertNull(((AppEnterData) wrong.obj).getLoginResult());
		assertTrue(((AppEnterData) wrong.obj).getUrgentMessages().isEmpty());
	}

	@Test
	public void reportReachesTheServer() {
		HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_TAB, 2, "广场");
		TestServer.waitFor(() -> !TestServer.server().reports().isEmpty());
		Map<String, String> report = TestServer.server().reports().get(0);
		// The tab report type is sent as "123", and the numeric data id is sent as a string. The
		// non-ASCII name must arrive unchanged.
		assertEquals("123", report.get("report_type_id"));
		assertEquals("2", report.get("data_id"));
		assertEquals("广场", report.get("data_name"));
	}

	@Test
	public void requestWithBadSignatureIsRefused() throws Exception {
		// A TreeMap keeps the keys sorted, which fixes the field order of the form. Only these
		// common fields go to Sign.get; event and report_type_id are posted but not passed to the
		// signer.
		TreeMap<String, String> common = new TreeMap<String, String>();
		for (String k : new String[]{"token", "channel_id", "device_id", "category_id", "app_version", "device_manufacturer", "device_model"}) {
			common.put(k, "1");
		}
		common.put("timestamp", "" + System.currentTimeMillis());
		// The body is the common fields plus this request's own fields.
		TreeMap<String, String> body = new TreeMap<String, String>(common);
		body.put("event", "record");
		body.put("report_type_id", "9");

		JSONObject refused = post(Sign.get(common, "not-the-key"), body);
		assertEquals(403, refused.getInt("return_code"));
		// A refused request records no report.
		assertTrue(TestServer.server().reports().isEmpty());
		// the same form signed with the app's key passes, so the two sides share the key and the rule
		assertEquals(0, post(Sign.get(common, AppContext.getsSignKey()), body).getInt("return_code"));
		assertEquals(1, TestServer.server().reports().size());
	}

	private static JSONObject post(String sign, Map<String, String> params) throws Exception {
		// The sign comes first, then the fields in key order. Values are URL-encoded and keys are
		// sent as they are.
		StringBuilder sb = new StringBuilder("sign=" + sign);
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(HttpURL.SERVER_URL + HttpURL.ENTER_DATA_URL).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(sb.toString().getBytes("UTF-8"));
		os.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// The loop reads until read() returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0; ) {
			bos.write(buf, 0, n);
		}
		// Callers read return_code from this parsed reply.
		return new JSONObject(bos.toString("UTF-8"));
	}

	@Test
	public void configUtilityStoresAndReadsBack() throws Exception {
		AccountData account = new AccountData();
		account.setUserName("13800000000");
		account.setPassword(CommonUtility.generateMd5("1111"));
		account.setAutoLogin(true);
		// The account is saved and then read back field by field.
		ConfigUtility.saveCurrentUserAccount(app, account);
		AccountData read = ConfigUtility.readCurrentUserAccount(app);
		assertEquals("13800000000", read.getUserName());
		assertEquals(account.getPassword(), read.getPassword());
		assertTrue(read.isAutoLogin());

		AppEnterData ad = new AppEnterData();
		ad.setShowDangbeiAd(true);
		ConfigUtility.saveAdKey(app, ad);
		assertTrue(ConfigUtility.readAdData(app).isShowDangbeiAd());
		// Only the flag that was set reads true; the other stays false.
		assertFalse(ConfigUtility.readAdData(app).isShowDangbeiAdBack());

		// topics and hotspots fetched from the server are cached and parse back the same
		int topics = TestServer.server().data().getJSONArray("topics").length();
		// The fetch runs on the test thread and stores the topic list, which readTopicList then
		// returns.
		assertEquals(topics, HttpUtility.getTopicData(app).getTopicList().size());
		TopicListData cachedTopics = TopicListData.parseJson(JsonData.toJSONObject(ConfigUtility.readTopicList(app)), false);
		assertEquals(topics, cachedTopics.getTopicList().size());

		// The server data keys hotspots by page type as a string, and "3" is the page parsed as
		// type 3 below.
		int spots = TestServer.server().data().getJSONObject("hotspots").getJSONArray("3").length();
		HotspotListData fetched = HttpUtility.getHotspotData(app, Constant.REC_PAGE_TYPE_PERSON);
		assertEquals(spots, fetched.getPersonItemList().size());
		// A person-page fetch fills only the person list.
		assertTrue(fetched.getHotItemList().isEmpty());
		String cached = ConfigUtility.readHotspotList(app, Constant.REC_PAGE_TYPE_PERSON);
		assertEquals(spots, HotspotListData.parseJson(JsonData.toJSONObject(cached), false, 3).getPersonItemList().size());

		// a failed reply is not cached over the good copy, and an empty cache parses to nothing
		HotspotListData failed = HotspotListData.parseJson(JsonData.toJSONObject("{\"return_code\":500,\"return_msg\":\"x\"}"), true, 3);
		assertEquals(500, failed.getReturnCode());
		assertEquals(cached, ConfigUtility.readHotspotList(app, Constant.REC_PAGE_TYPE_PERSON));
		// The discover page was not fetched in this test, and its stored value parses to null.
		assertNull(JsonData.toJSONObject(ConfigUtility.readHotspotList(app, Constant.REC_PAGE_TYPE_DISCOVER)));
	}

	@Test
	public void constantMappingsAndColumnNames() {
		// Categories 1 to 16 map into products 3 to 18 and back to the same category.
		for (int c = 1; c <= 16; c++) {
			int product = Constant.getProductIdByCategoryId(c);
			assertTrue(product >= 3 && product <= 18);
			assertEquals(c, Constant.getColumnIdByProductId(product));
		}
		// Ids from 1001 to 1016 map to themselves in both directions.
		for (int c = 1001; c <= 1016; c++) {
			assertEquals(c, Constant.getProductIdByCategoryId(c));
			assertEquals(c, Constant.getColumnIdByProductId(c));
		}
		assertEquals(Constant.PRODUCT_PACKAGE_ID_ALL, Constant.getProductIdByCategoryId(Constant.CATEGORY_ID_ALL));
		assertEquals(Constant.CATEGORY_ID_ALL, Constant.getColumnIdByProductId(Constant.PRODUCT_PACKAGE_ID_ALL));
		// A product id that is not a number falls back to CATEGORY_ID_ALL.
		assertEquals(Constant.CATEGORY_ID_ALL, Constant.getColumnIdByProductId("x"));

		assertEquals("健身", Constant.getColumnNameByColumnId(app, 5));
		assertEquals(app.getString(R.string.theme_name_categoryid_1015), Constant.getColumnNameByColumnId(app, 1015));
		// Column 1003 and CATEGORY_ID_ALL have no name and give an empty string.
		assertEquals("", Constant.getColumnNameByColumnId(app, 1003));
		assertEquals("", Constant.getColumnNameByColumnId(app, Constant.CATEGORY_ID_ALL));
	}

	@Test
	public void qrCodeBitmapHasTheRequestedSizeWithoutMargins() throws Exception {
		// The login QR URL points at the page servlet with url=qrLogin and the given start time.
		String url = HttpUtility.getQrUrl(1, 1234L);
		assertTrue(url.startsWith(HttpURL.SERVER_URL + HttpURL.URL_PAGE_SERVLET + "?url=qrLogin&start_time=1234"));
		for (int size : new int[]{300, 294, 420}) {
			for (String content : new String[]{url, "hello"}) {
				Bitmap qr = ImageUtility.create2DCode(content, size, size);
				int w = qr.getWidth();
				assertEquals(w, qr.getHeight());
				// whole modules only, each size / modules pixels wide, with the writer's padding trimmed
				Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				// The app's bitmap has to match an encoding at level H with a utf-8 character set;
				// otherwise the module count differs.
				int modules = Encoder.encode(content, ErrorCorrectionLevel.H, hints).getMatrix().getWidth();
				// Only whole modules fit. For example, 33 modules at size 300 are 9 pixels each,
				// giving a 297-pixel-wide bitmap.
				assertEquals(content + "@" + size, modules * (size / modules), w);
				// the three finder patterns touch the edges: no blank row or column is left around the code
				assertEquals(Color.BLACK, qr.getPixel(0, 0));
				assertEquals(Color.BLACK, qr.getPixel(w - 1, 0));
				assertEquals(Color.BLACK, qr.getPixel(0, w - 1));
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void remoteUrlThatIsNoImageGivesNullAndCachesNothing() {
		// The cache path is the files directory with cacheFileName appended directly.
		File cache = new File(app.getFilesDir() + ImageUtility.cacheFileName);
		cache.mkdirs();
		// The URL serves an HTML page rather than an image, so no bitmap comes back and no file
		// with the "t_" prefix is written.
		assertNull(ImageUtility.getBitmapFromRemote(app, HttpURL.SERVER_URL + HttpURL.URL_PAGE_SERVLET + "/help.html", "t_"));
		assertFalse(new File(cache, "t_help.PNG").exists());
	}

	@Test
	public void imageByUrlLoadsOutsideThePayDialog() throws Exception {
		// This is the state the test name describes: the pay dialog flag is off.
		ImageUtility.inPayDialog = false;
		final Bitmap[] got = new Bitmap[1];
		final boolean[] called = { false };
		ImageUtility.onLoadImage(HttpURL.SERVER_URL + "img/card_1.png", 0, 0, 0, new ImageUtility.OnLoadImageListener() {
			@Override
			public void OnLoadImage(Bitmap bitmap, String owner) {
				got[0] = bitmap;
				// A separate flag ends the wait even when the bitmap is null, so a failed load
				// fails the assertion instead of timing out.
				called[0] = true;
			}
		});
		TestServer.waitFor(() -> called[0]);
		assertNotNull(got[0]);
	}
}
