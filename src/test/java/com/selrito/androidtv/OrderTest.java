/*
 * Robolectric tests for the QR login, register and logout dialogs, for ordering with a payment QR
 * code or with points, and for the order-history list, all run against TestServer. The main looper
 * is paused, so the helpers move its clock forward by POLLING_GAP and then briefly sleep, which
 * gives the background HTTP threads time to reach the server. The server logs every request, and
 * the tests count those requests by path and method to prove that polling started or stopped.
 * setUp resets the server and the static AppContext state to an anonymous account, because that
 * state is shared by every test in the JVM. Asynchronous results are awaited with waitFor or
 * pollUntil, never assumed.
 */
package com.selrito.androidtv;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selrito.androidtv.activity.OrderActivity;
import com.selrito.androidtv.activity.OrderHistoryActivity;
import com.selrito.androidtv.activity.ProgramListActivity;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.adapter.OrderItemAdapter;
import com.selrito.androidtv.entity.AccountData;
import com.selrito.androidtv.entity.OrderItemData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.ConfigUtility;
import com.selrito.androidtv.util.HttpURL;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.util.LoginOrRegisterUtility;
import com.selrito.androidtv.util.OrderUtility;
import com.selrito.androidtv.widget.MyZoneRecyclerView;
import com.selrito.androidtv.widget.ProductPakageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static com.selrito.androidtv.TestServer.server;
import static com.selrito.androidtv.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issues 11-13: login / register / logout, ordering and points, order history, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * The point figures in the tests depend on these 500 points: one 100-point exchange leaves
	 * 400, and a second leaves 300.
	 */
	private static final String USER = "13800000000"; // data.json: 500 points, one expired order of product 10 (太极, column 2)

	/** Records the callbacks; progress goes to the host page. */
	static class Recorder implements CommonUtility.OnDialogMenuAction {
		/**
		 * Progress calls are forwarded here so that tests can wait on host.isProgessShow() while a
		 * request is in flight.
		 */
		final CommonActivity host;
		/**
		 * Both stay null until their callback fires, so a test can tell "never called" apart from
		 * a call that passed false.
		 */
		Boolean login, order;

		Recorder(CommonActivity host) {
			this.host = host;
		}

		public void showProgess() {
			host.showProgess();
		}

		public void dismissProgess() {
			host.dismissProgess();
		}

		public boolean isProgessShow() {
			return host.isProgessShow();
		}

		public void setLoginOrRegisterResult(boolean ok) {
			login = ok;
		}

		/**
		 * This is left empty on purpose; the test that checks the page refresh passes the activity
		 * itself as the callback instead of a Recorder.
		 */
		public void pageRefresh() {
		}

		public void orderSuccess(boolean ok) {
			order = ok;
		}
	}

	@Before
	public void setUp() {
		TestServer.start();
		// Clears both the data and the request log, so the counts made by requests() start at zero
		// in every test.
		server().reset();
		// These utilities keep state across tests in the same JVM, so each test clears it before
		// its own clock starts.
		LoginOrRegisterUtility.removeRunnabel();
		OrderUtility.removeRunnabel();
		OrderUtility.removeRunnable2();
		AppContext.clickable = true;
		AppContext.hasNotifyToShow = false;
		AppContext.getInstance().isStartSuccess = true;
		// Rebuilds the anonymous account (device id as user name, hashed default password), which
		// is what the logout test expects to get back.
		AccountData anon = new AccountData();
		anon.setUserName(AppContext.getDeviceID());
		anon.setPassword(CommonUtility.generateMd5(Constant.USER_DEFAULT_PASSWORD));
		AppContext.getInstance().setAccountData(anon);
		AppContext.setAnon(true);
		AppContext.setsToken(null);
		// Zero points makes the exchange page refuse locally in payingWithTooFewPointsIsRefused.
		AppContext.setAvailablePoints(0);
	}

	// ------------------------------------------------------------------ helpers

	private static void advance(long ms) {
		// idleFor moves the paused looper's clock forward and runs every task that falls due
		// within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the polling run, one gap of the clock at a time, until the condition holds. */
	private static void pollUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline uses the wall clock because progress depends on real HTTP threads, not only
		// on the looper clock.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
			// Each round fires at most one poll that is due, then sleeps so its reply thread can
			// finish; a check such as "== 2" therefore passes after about two rounds.
			advance(Constant.POLLING_GAP);
			Thread.sleep(20);
		}
	}

	/** The last request of the method. */
	private static Map<String, String> last(String method) {
		Map<String, String> found = null;
		// Goes through the whole log and keeps overwriting the match, so the latest request wins;
		// returns null if no request used that method.
		for (Map<String, String> r : server().requests()) {
			if (method.equals(r.get("method"))) {
				found = r;
			}
		}
		return found;
	}

	private static int requests(String path, String method) {
		int n = 0;
		for (Map<String, String> r : server().requests()) {
			// A null method counts every request sent to the path.
			if (path.equals(r.get("_path")) && (method == null || method.equals(r.get("method")))) {
				n++;
			}
		}
		return n;
	}

	/** The last shown dialog that holds the view id, or null. */
	private static Dialog shown(int id) {
		List<Dialog> list = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog backwards and skips closed ones, so a dialog that
		// replaced another is the one returned.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).isShowing() && list.get(i).findViewById(id) != null) {
				return list.get(i);
			}
		}
		return null;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Waits for the QR image of the dialog and decodes it. */
	private static String qrText(Dialog d, int id) throws Exception {
		final ImageView v = (ImageView) d.findViewById(id);
		// The QR bitmap is set after the dialog shows, so the test waits until the drawable
		// becomes a BitmapDrawable.
		waitFor(() -> v.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// Adds a 20-pixel white border on each side as a quiet zone for the decoder; a 300x300
		// image becomes a 340x340 buffer.
		int w = b.getWidth(), h = b.getHeight(), m = 20, W = w + 2 * m;
		int[] px = new int[w * h], out = new int[W * (h + 2 * m)];
		b.getPixels(px, 0, w, 0, 0, w, h);
		// Fills the buffer with opaque white first, so the border left around the copied image is
		// white.
		java.util.Arrays.fill(out, 0xffffffff);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// light modules are transparent: read them as white
				out[(y + m) * W + x + m] = (px[y * w + x] >>> 24) == 0 ? 0xffffffff : px[y * w + x];
			}
		}
		// HybridBinarizer turns the luminance into black and white for QRCodeReader; decode throws
		// if it finds no code, and that fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(W, h + 2 * m, out)))).getText();
	}

	private static OrderHistoryActivity history() {
		// setup() takes the activity through create, start and resume, so its first data requests
		// are already under way.
		return Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
	}

	/** Logs in as the user through the QR dialog, the test completing the phone side. */
	private static void qrLogin(CommonActivity host, String user) throws InterruptedException {
		// The login is completed on the server first, so the first status poll already finds it.
		server().completeQrLogin(user);
		LoginOrRegisterUtility.showAccountOptDialog(host, host, 1, null);
		// Waits until both the anonymous flag is cleared and a token is stored, the two signs that
		// the login finished.
		pollUntil(() -> !AppContext.isAnon() && AppContext.getsToken() != null);
	}

	private static OrderActivity orderPage(boolean exchange) {
		// The extra switches the page between buying for money and exchanging points.
		Intent intent = new Intent().putExtra("is_jifen_exchange", exchange);
		OrderActivity act = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
		// Slot 1 becomes visible only after the product list has come back from the server.
		waitFor(() -> act.findViewById(R.id.person_product_package_1).getVisibility() == View.VISIBLE);
		return act;
	}

	// ------------------------------------------------------------------ login, register, logout

	@Test
	public void loginAndRegisterDialogsShowTheirQrCodes() throws Exception {
		OrderHistoryActivity act = history();
		Recorder rec = new Recorder(act);
		// Type 1 opens the login dialog; type 2, below, opens the register dialog.
		LoginOrRegisterUtility.showAccountOptDialog(act, rec, 1, null);
		Dialog login = shown(R.id.account_dialog_qr_code);
		assertEquals("扫码登录", text(login, R.id.account_dialog_title));
		assertEquals(View.GONE, login.findViewById(R.id.account_dialog_tips).getVisibility());
		String url = qrText(login, R.id.account_dialog_qr_code);
		// The login QR code must point at the page servlet with url=qrLogin, with start_time as
		// the first parameter.
		assertTrue(url, url.startsWith(HttpURL.SERVER_URL + HttpURL.URL_PAGE_SERVLET + "?url=qrLogin&start_time="));
		assertTrue(url, url.contains("device_id=" + AppContext.getDeviceID()));

		String tips = act.getString(R.string.dialog_login_register_tips_programDetial);
		LoginOrRegisterUtility.showAccountOptDialog(act, rec, 2, tips);
		// Running the looper lets the posted dismiss take effect before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("the login dialog gives way", login.isShowing());
		// Replacing the login dialog reports a failed login (false) to the callback.
		assertEquals(Boolean.FALSE, rec.login);
		Dialog register = shown(R.id.account_dialog_qr_code);
		assertEquals("扫码注册", text(register, R.id.account_dialog_title));
		assertEquals(tips, text(register, R.id.account_dialog_tips));
		assertTrue(qrText(register, R.id.account_dialog_qr_code).contains("?url=qrRegister&"));
	}

	@Test
	public void qrLoginWaitsUntilCompletedThenRefreshesThePage() throws Exception {
		OrderHistoryActivity act = history();
		TextView name = (TextView) act.findViewById(R.id.person_order_history_user_name);
		waitFor(() -> act.findViewById(R.id.no_order_history).getVisibility() == View.VISIBLE);
		assertEquals("匿名用户", name.getText().toString());

		LoginOrRegisterUtility.showAccountOptDialog(act, act, 1, null);
		Dialog dialog = shown(R.id.account_dialog_qr_code);
		// Waiting for two status polls shows that polling keeps going while the login is
		// incomplete.
		pollUntil(() -> requests(HttpURL.QR_LOGIN_STATUS_URL, null) == 2);
		assertTrue("not logged in until the phone side completes", AppContext.isAnon());
		assertTrue(dialog.isShowing());

		server().completeQrLogin(USER);
		pollUntil(() -> !AppContext.isAnon());
		assertFalse(dialog.isShowing());
		assertEquals(500, AppContext.getAvailablePoints());
		AccountData saved = ConfigUtility.readCurrentUserAccount(act);
		assertEquals(USER, saved.getUserName());
		// The stored password is compared with the fixed value this login saves.
		assertEquals("b5aac561971e001cf5fc9bf6e531be17", saved.getPassword());
		assertTrue(saved.isAutoLogin());
		// setLoginOrRegisterResult(true) -> pageRefresh: the name and the user's orders
		assertEquals(USER, name.getText().toString());
		MyZoneRecyclerView list = (MyZoneRecyclerView) act.findViewById(R.id.order_history_list_view);
		// The account has one order in data.json, and it shows up after the refresh.
		waitFor(() -> list.getAdapter().getItemCount() == 1);
	}

	@Test
	public void closingTheLoginDialogStopsWaiting() throws Exception {
		OrderHistoryActivity act = history();
		Recorder rec = new Recorder(act);
		LoginOrRegisterUtility.showAccountOptDialog(act, rec, 1, null);
		// One poll has gone out before the dialog is closed.
		pollUntil(() -> requests(HttpURL.QR_LOGIN_STATUS_URL, null) == 1);
		shown(R.id.account_dialog_qr_code).dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Boolean.FALSE, rec.login);
		server().completeQrLogin(USER);
		// Three polling gaps pass after the close; the single logged poll shows that closing the
		// dialog stopped the polling.
		advance(Constant.POLLING_GAP * 3);
		// Waits for any HTTP thread still running, so a late request cannot change the count after
		// the assertion.
		TestServer.waitForThreadsOf(HttpUtility.class);
		assertEquals(1, requests(HttpURL.QR_LOGIN_STATUS_URL, null));
		assertTrue(AppContext.isAnon());
		// the scan completes the QR code on screen, not the closed one
		LoginOrRegisterUtility.showAccountOptDialog(act, rec, 2, null);
		pollUntil(() -> !AppContext.isAnon());
		assertNull(shown(R.id.account_dialog_qr_code));
	}

	@Test
	public void logoutReturnsToTheAnonymousAccount() throws Exception {
		OrderHistoryActivity act = history();
		qrLogin(act, USER);
		String userToken = AppContext.getsToken();
		Recorder rec = new Recorder(act);
		// The reset to the anonymous account happens synchronously; the new anonymous token
		// arrives later from the gateway.
		LoginOrRegisterUtility.accountLogout(act, rec);
		assertTrue(AppContext.isAnon());
		assertNull(AppContext.getsToken());
		assertEquals(AppContext.getDeviceID(), AppContext.getInstance().getAccountData().getUserName());
		waitFor(() -> rec.login != null);
		assertTrue(rec.login);
		assertNotNull("a new anonymous token from the gateway", AppContext.getsToken());
		assertFalse(userToken.equals(AppContext.getsToken()));
		assertTrue(AppContext.isAnon());
		// The saved config no longer logs the old account in on its own.
		assertFalse("no auto login of the old account", ConfigUtility.readCurrentUserAccount(act).isAutoLogin());

		// forced logout: its dialog offers a new login
		LoginOrRegisterUtility.showForceLogoutDialog(act, act);
		Dialog force = shown(R.id.force_logout_relogin);
		// The relogin button closes the forced-logout dialog and opens the login dialog.
		force.findViewById(R.id.force_logout_relogin).performClick();
		assertFalse(force.isShowing());
		assertEquals("扫码登录", text(shown(R.id.account_dialog_qr_code), R.id.account_dialog_title));
	}

	// ------------------------------------------------------------------ ordering

	@Test
	public void orderPageListsThePackagesAndOrdersOneThatStaysUnpaid() throws Exception {
		OrderActivity act = orderPage(false);
		assertEquals("我要订购", ((TextView) act.findViewById(R.id.menu_name)).getText().toString());
		// Slot 7 visible and slot 8 hidden means data.json has seven products bound to slots.
		assertEquals(View.VISIBLE, act.findViewById(R.id.person_product_package_7).getVisibility());
		assertEquals("unbound slots stay hidden", View.GONE, act.findViewById(R.id.person_product_package_8).getVisibility());
		ProductPakageView second = (ProductPakageView) act.findViewById(R.id.person_product_package_2);
		assertEquals("4", second.getItemData().getProductID());

		// The click creates an order on the server and then shows the payment dialog.
		second.performClick();
		waitFor(() -> shown(R.id.order_pay_qr_code) != null);
		Dialog pay = shown(R.id.order_pay_qr_code);
		assertEquals("健康主题包月", text(pay, R.id.order_pay_product_name));
		assertEquals("￥9.9", text(pay, R.id.order_pay_price));
		String orderId = server().lastOrderId();
		// The QR code encodes the pay URL with the order id the server generated.
		assertEquals(HttpURL.SERVER_URL + "pay?order_id=" + orderId, qrText(pay, R.id.order_pay_qr_code));
		// Three status polls while the order is unpaid, and the dialog stays open.
		pollUntil(() -> requests(HttpURL.ORDER_STATUS_URL, null) == 3);
		assertTrue("still waiting for the payment", pay.isShowing());
	}

	@Test
	public void anOrderMarkedPaidEndsInOrderSuccess() throws Exception {
		OrderHistoryActivity act = history();
		Recorder rec = new Recorder(act);
		// Orders product 4 directly from the history page; the scene constant goes out as scene_id
		// 1001.
		OrderUtility.orderProduct(act, rec, null, null, "4", true, true, "OrderTest", Constant.ORDER_SCENE_ID_1);
		waitFor(() -> shown(R.id.order_pay_qr_code) != null);
		Dialog pay = shown(R.id.order_pay_qr_code);
		assertEquals("1001", last("create_order").get("scene_id"));
		assertEquals("4", last("create_order").get("product_id"));

		// markOrderPaid returns true for an id the server knows; the next status poll then reports
		// the order paid.
		assertTrue(server().markOrderPaid(server().lastOrderId()));
		pollUntil(() -> rec.order != null);
		assertTrue(rec.order);
		assertFalse(pay.isShowing());
	}

	@Test
	public void closedPayDialogKeepsPollingUntilThePageResumes() throws Exception {
		OrderHistoryActivity act = history();
		Recorder rec = new Recorder(act);
		OrderUtility.orderProduct(act, rec, "", "", "4", true, true, "OrderTest", Constant.ORDER_SCENE_ID_1);
		waitFor(() -> shown(R.id.order_pay_qr_code) != null);
		// Even after the dialog is dismissed, polling continues, so a payment made later still
		// reaches orderSuccess.
		shown(R.id.order_pay_qr_code).dismiss();
		server().markOrderPaid(server().lastOrderId());
		pollUntil(() -> rec.order != null);

		OrderUtility.orderProduct(act, rec, "", "", "4", true, true, "OrderTest", Constant.ORDER_SCENE_ID_1);
		waitFor(() -> shown(R.id.order_pay_qr_code) != null);
		shown(R.id.order_pay_qr_code).dismiss();
		shadowOf(Looper.getMainLooper()).idle(); // the dismiss listener runs from the looper and hands the poll on
		// This is the call the test name ties to the page resuming; after it, no further status
		// polls may go out.
		OrderUtility.removeRunnable2();
		// a poll sent just before may still be on its way to the server
		TestServer.waitForThreadsOf(HttpUtility.class);
		int polls = requests(HttpURL.ORDER_STATUS_URL, null);
		// Two more gaps pass, and the poll count must not move.
		advance(Constant.POLLING_GAP * 2);
		TestServer.waitForThreadsOf(HttpUtility.class);
		assertEquals(polls, requests(HttpURL.ORDER_STATUS_URL, null));
	}

	@Test
	public void packagesPastTheSeventeenSlotsAreLeftOut() throws Exception {
		JSONArray products = server().data().getJSONArray("products");
		// Eleven copies added to the seven products make 18 packages for 17 slots; slot 17 fills
		// and the extra one is dropped without error.
		for (int i = 0; i < 11; i++) {
			products.put(new JSONObject(products.getJSONObject(0).toString()).put("product_id", 100 + i));
		}
		OrderActivity act = orderPage(false);
		assertEquals(View.VISIBLE, act.findViewById(R.id.person_product_package_17).getVisibility());
	}

	@Test
	public void payingWithTooFewPointsIsRefused() throws Exception {
		// on the page: the package's points are checked first, and nothing is sent
		OrderActivity act = orderPage(true);
		assertEquals("积分兑换", ((TextView) act.findViewById(R.id.menu_name)).getText().toString());
		// The anonymous account has 0 points, so the click shows the exchange message and sends no
		// pay_by_score.
		act.findViewById(R.id.person_product_package_1).performClick();
		assertEquals(act.getString(R.string.dialog_exchange_score), text(ShadowDialog.getLatestDialog(), R.id.any_key_dialog_message));
		assertEquals(0, requests(HttpURL.ORDER_URL, "pay_by_score"));

		// the server checks the balance too (the anonymous user has none)
		AppContext.setAvailablePoints(1000);
		Recorder rec = new Recorder(act);
		OrderUtility.orderPayByScore(act, rec, "2", 30);
		waitFor(() -> requests(HttpURL.ORDER_URL, "pay_by_score") == 1 && !act.isProgessShow());
		assertEquals("积分不足", text(ShadowDialog.getLatestDialog(), R.id.any_key_dialog_message));
		// A refused exchange never calls orderSuccess.
		assertNull(rec.order);
	}

	@Test
	public void pointsExchangeOpensFromTheOrderPageAndPays() throws Exception {
		OrderHistoryActivity host = history();
		qrLogin(host, USER);
		OrderActivity.actionStart(host, true, Constant.ORDER_SCENE_ID_1);
		// actionStart only records the intent under Robolectric, so the test builds the activity
		// from that intent itself.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
		OrderActivity act = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
		waitFor(() -> act.findViewById(R.id.person_product_package_2).getVisibility() == View.VISIBLE);
		ProductPakageView pkg = (ProductPakageView) act.findViewById(R.id.person_product_package_2);
		assertEquals("100积分", ((TextView) pkg.findViewById(R.id.product_package_price)).getText().toString());

		pkg.performClick();
		waitFor(() -> requests(HttpURL.ORDER_URL, "pay_by_score") == 1 && !act.isProgessShow());
		// 500 - 100 = 400, both locally and on the server.
		assertEquals(400, AppContext.getAvailablePoints());
		assertEquals(400, server().points(USER));
		assertEquals("积分兑换成功", text(ShadowDialog.getLatestDialog(), R.id.any_key_dialog_message));

		// the single-theme path checks the points of the category's product before exchanging
		Recorder rec = new Recorder(act);
		AppContext.setAvailablePoints(50);
		// Counting get_product first lets the wait below detect the one new request made before
		// refusing.
		int products = requests(HttpURL.ORDER_URL, "get_product");
		// With 50 points, less than product 4's 100, this path fetches the product, then shows the
		// exchange message without paying.
		OrderUtility.orderProductByPointExchange(act, rec, "4", "OrderTest", Constant.ORDER_SCENE_ID_1);
		waitFor(() -> !act.isProgessShow() && requests(HttpURL.ORDER_URL, "get_product") == products + 1);
		assertEquals(act.getString(R.string.dialog_exchange_score), text(ShadowDialog.getLatestDialog(), R.id.any_key_dialog_message));
		AppContext.setAvailablePoints(400);
		// 400 points is enough, so the exchange goes through and the server balance drops to 300.
		OrderUtility.orderProductByPointExchange(act, rec, "4", "OrderTest", Constant.ORDER_SCENE_ID_1);
		waitFor(() -> rec.order != null);
		assertEquals(300, server().points(USER));
	}

	// ------------------------------------------------------------------ order history

	@Test
	public void orderHistoryListsRenewsAndGoesToTheTopic() throws Exception {
		OrderHistoryActivity act = history();
		qrLogin(act, USER);
		MyZoneRecyclerView list = (MyZoneRecyclerView) act.findViewById(R.id.order_history_list_view);
		waitFor(() -> list.getAdapter().getItemCount() == 1);
		// Lets the posted focus request run so that the first item holds focus.
		advance(100);
		View item = list.getChildAt(0);
		assertTrue("the first order takes focus", item.hasFocus());
		assertEquals("￥9.90/30天", ((TextView) item.findViewById(R.id.order_standard_fee)).getText().toString());
		assertEquals("失效", ((TextView) item.findViewById(R.id.order_valid_period)).getText().toString());
		assertEquals("订  购", ((TextView) item.findViewById(R.id.item_inner_menu)).getText().toString());
		assertEquals(View.VISIBLE, item.findViewById(R.id.flag_order_from_mobile).getVisibility());

		// D-pad down into the menu zone, OK renews the product
		press(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(item.isActivated());
		press(list, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(() -> shown(R.id.order_pay_qr_code) != null);
		assertEquals("太极主题包月", text(shown(R.id.order_pay_qr_code), R.id.order_pay_product_name));
		// A renewal from the history page is sent with scene_id 1006.
		assertEquals("1006", last("create_order").get("scene_id"));

		// paid: orderSuccess(true) reloads the history
		server().markOrderPaid(server().lastOrderId());
		// orderSuccess reloads the history, which then holds the new order as well as the old one.
		pollUntil(() -> list.getAdapter().getItemCount() == 2);

		// back up to the image, OK opens the product's topic (product 10 -> column 2)
		advance(100);
		View first = list.getFocusedChild();
		// D-pad up leaves the menu zone; OK then opens the topic instead of renewing.
		press(list, KeyEvent.KEYCODE_DPAD_UP);
		assertFalse(first.isActivated());
		press(list, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ProgramListActivity.class.getName(), next.getComponent().getClassName());
		// The column id comes from the product id stored in the item's tag.
		assertEquals(String.valueOf(Constant.getColumnIdByProductId(first.getTag(R.id.item_id))), next.getStringExtra("column_id"));
	}

	@Test
	public void runningMonthlySubscriptionHasNoMenuZone() throws Exception {
		OrderHistoryActivity act = history();
		MyZoneRecyclerView list = (MyZoneRecyclerView) act.findViewById(R.id.order_history_list_view);
		ArrayList<OrderItemData> items = new ArrayList<OrderItemData>();
		// sign_status 1 with no out_of_date marks a running subscription, shown with a per-month
		// fee (0.5 becomes "￥0.50/月").
		items.add(new OrderItemData(new JSONObject().put("item_id", 4).put("item_type", 4).put("price", "0.5").put("item_time", 30)
				.put("time_finish", "2099-01-01").put("sign_status", "1")));
		items.add(new OrderItemData(new JSONObject().put("item_id", 5).put("item_type", 4).put("price", "9.9").put("item_time", 30)
				.put("out_of_date", true).put("sign_status", "1")));
		// This account is not logged in, so the test shows the container and sets the adapter
		// itself.
		act.findViewById(R.id.order_history_container).setVisibility(View.VISIBLE);
		list.setAdapter(new OrderItemAdapter(act, items));
		list.setForceFocused(false);
		advance(100);
		View running = list.getChildAt(0);
		assertEquals("连续包月", ((TextView) running.findViewById(R.id.order_valid_period)).getText().toString());
		assertEquals("￥0.50/月", ((TextView) running.findViewById(R.id.order_standard_fee)).getText().toString());
		assertTrue(running.hasFocus());
		press(list, KeyEvent.KEYCODE_DPAD_DOWN);
		// Down on a running subscription leaves it inactive; the expired one below does activate.
		assertFalse("no renew menu while the subscription runs", running.isActivated());

		View expired = list.getChildAt(1);
		expired.requestFocus();
		assertTrue(expired.hasFocus());
		press(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(expired.isActivated());
	}

	private static void press(View v, int code) {
		// Sends a key-down and a key-up pair, the way a D-pad press arrives from a remote.
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}
}
