/*
 * Robolectric tests that drive the app's start and home screens against the shared loopback
 * server, checking both what the screens show and what reached that server. setUp starts that
 * server once per JVM and wipes its data and logs before every test, so a test may edit the
 * server's data (for example the enter answer) before calling launch. launch plays the whole
 * handover by hand: Main asks for the splash for a result, the splash is built from that intent
 * and idled until it finishes, and its result code is fed back into Main. lastEnter and
 * waitForReport read the server's request and report logs, so login and report assertions check
 * what was actually sent. setNetwork swaps the shadow connectivity state and broadcasts the
 * change, which is how the disconnect tests reach the app's dialogs.
 */
package com.selrito.androidtv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.activity.FavoriteActivity;
import com.selrito.androidtv.activity.MainActivity;
import com.selrito.androidtv.activity.ProgramDetailActivity;
import com.selrito.androidtv.activity.StartupActivity;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.AccountData;
import com.selrito.androidtv.fragment.DiscoveryFragment;
import com.selrito.androidtv.fragment.SearchFragment;
import com.selrito.androidtv.fragment.TopicPlazaFragment;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.ConfigUtility;
import com.selrito.androidtv.widget.PagerTabStrip;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (splash → home), the home tabs' reports, the exit dialog, forced logout and connectivity.
 * Waits allow 30 s: the machine running these is shared and slow.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Context context;
	/**
	 * Set by launch and by the network tests; tests read the splash's result code from it after
	 * launch has returned.
	 */
	private ActivityController<StartupActivity> startup;
	/**
	 * Kept so tests can pause and resume Main around pushes and around the splash handover.
	 */
	private ActivityController<MainActivity> mainController;
	/**
	 * The active network captured at set-up, so setNetwork(true) puts back this same object after
	 * a test has set it to null.
	 */
	private NetworkInfo network;

	@Before
	public void setUp() {
		// Calling start before any activity is built is what lets the app pick up the server's
		// URL. reset reloads the server's data, so a test never sees the logins, requests or
		// reports of the one before.
		TestServer.start();
		TestServer.server().reset();
		context = RuntimeEnvironment.getApplication();
		network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/**
	 * Moves the main looper's fake clock forward by ms and runs every task that falls due, so
	 * postDelayed work such as animations completes without real waiting.
	 */
	private static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper (advancing the clock by step ms each time) until the condition holds. */
	private static void await(BooleanSupplier condition, long step) {
		// The deadline is wall-clock time, not looper time, because the server and the app's
		// network calls run on real threads.
		long end = System.currentTimeMillis() + 30000;
		// A condition that already holds returns at once, with no idle and no change to the clock.
		while (!condition.getAsBoolean()) {
			assertTrue("condition not met within 30 s", System.currentTimeMillis() < end);
			// With step 0 only tasks already due run; a positive step lets timed tasks fire. For
			// example, launch uses 100 ms steps so the splash's delayed steps can pass.
			advance(step);
			try {
				// Real time for background threads to answer; idling the looper alone would not
				// wait for them.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static void await(BooleanSupplier condition) {
		await(condition, 0);
	}

	private void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports "no connection".
		shadowOf(cm).setActiveNetworkInfo(connected ? network : null);
		// Changing the shadow alone notifies nobody; receivers hear of it only through this
		// broadcast.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the receivers, and whatever they post, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches MainActivity and the splash it starts; returns Main once the splash's result is delivered. */
	private MainActivity launch() {
		// the second splash image is already in the image cache, so it is set as soon as the splash asks for it
		ImageLoader.getInstance().loadImageSync(TestServer.server().url() + "img/start_second.png", new ImageSize(1280, 720));
		// setup() takes Main through create, start and resume. Main's request for the splash is
		// only recorded by Robolectric, so it is picked up on the next line.
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		// Main is paused and stopped before the splash is built, as it would be under a real
		// splash covering it.
		mainController.pause().stop();
		assertEquals(StartupActivity.class.getName(), next.intent.getComponent().getClassName());
		// The splash is built from Main's own intent, so any extras Main put in it reach it.
		startup = Robolectric.buildActivity(StartupActivity.class, next.intent).setup();
		// The 100 ms steps move the fake clock so the splash's delayed steps run; the loop ends
		// when the splash calls finish.
		await(() -> startup.get().isFinishing(), 100);
		// After finishing, the second image must be showing with its drawable and the first must
		// be gone: the splash reached its last stage rather than ending early.
		ImageView second = (ImageView) startup.get().findViewById(R.id.second_start_image);
		assertNotNull(second.getDrawable());
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(View.GONE, startup.get().findViewById(R.id.first_start_image).getVisibility());
		// The order mirrors a real return: the splash pauses, Main receives the result, restarts
		// and resumes, and only then is the splash stopped and destroyed.
		startup.pause();
		// The result code is the one the splash set; the data intent is empty.
		shadowOf(main).receiveResult(next.intent, shadowOf(startup.get()).getResultCode(), new Intent());
		mainController.restart().resume();
		startup.stop().destroy();
		// Runs what Main posted on resume, so tests see its dialogs and views straight away.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Returns the last enter event the server accepted (its log keeps arrival order), or null if
	 * there was none; a splash that logged in more than once is judged by its last try.
	 */
	private static Map<String, String> lastEnter() {
		Map<String, String> found = null;
		for (Map<String, String> r : TestServer.server().requests()) {
			if ("enter".equals(r.get("event"))) {
				found = r;
			}
		}
		return found;
	}

	/**
	 * Waits, with the fake clock standing still, until the server has logged a report with exactly
	 * this type, data id and name. Reports are sent on background threads, so they can arrive
	 * after the click that triggered them.
	 */
	private static void waitForReport(String type, String dataId, String name) {
		await(() -> {
			for (Map<String, String> r : TestServer.server().reports()) {
				if (type.equals(r.get("report_type_id")) && dataId.equals(r.get("data_id")) && name.equals(r.get("data_name"))) {
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * ShadowDialog keeps the last dialog even after it is dismissed. Mapping a hidden one to null
	 * lets tests assert that no dialog is on screen.
	 */
	private static Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void splashLogsInSavedAccountAndMainShowsHomeTabs() throws Exception {
		// A saved account with auto login, so the splash must log in as this user rather than as
		// the device. The server rejects the enter unless this MD5 equals the password listed for
		// the user in its data.
		AccountData saved = new AccountData();
		saved.setUserName("13800000000");
		saved.setPassword(CommonUtility.generateMd5("1111"));
		saved.setAutoLogin(true);
		ConfigUtility.saveCurrentUserAccount(context, saved);
		// Changes the enter answer before launch, so the flag the splash stores can be checked
		// from the saved ad data below.
		TestServer.server().data().getJSONObject("enter").put("show_dangbei_ad_back", true);

		MainActivity main = launch();

		assertEquals("13800000000", lastEnter().get("user_name"));
		assertEquals(StartupActivity.DATA_REQUEST_SUCCESS, shadowOf(startup.get()).getResultCode());
		assertFalse(AppContext.isAnon());
		assertNotNull(AppContext.getsToken());
		// 510 is the user's points in the server's data plus the 10 sign-in points the toast
		// announces; loginResult adds them only on the user's first enter since reset.
		assertEquals(510, AppContext.getAvailablePoints());
		assertEquals("恭喜你，连续登录3天，获得10积分", ShadowToast.getTextOfLatestToast());
		assertTrue(ConfigUtility.readAdData(context).isShowDangbeiAdBack());
		assertFalse(ConfigUtility.readAdData(context).isShowDangbeiAd());

		// Tab positions are offset by one from Constant.TAB_NAME: position 0 shows entry 1 and
		// position 4 shows entry 5.
		PagerTabStrip strip = (PagerTabStrip) main.findViewById(R.id.top_title_container);
		assertEquals(5, strip.getChildCount());
		assertEquals(Constant.TAB_NAME[1], ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals(Constant.TAB_NAME[5], ((TextView) strip.getChildAt(4)).getText().toString());
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		assertEquals(5, pager.getAdapter().getCount());
		assertTrue(main.getCurrentFragment() instanceof DiscoveryFragment);
		// fragmentSwitch takes a pager position: 0 is discovery, 1 is the topic plaza and 4 is
		// search.
		main.fragmentSwitch(1, null);
		assertTrue(main.getCurrentFragment() instanceof TopicPlazaFragment);
		main.fragmentSwitch(4, null);
		assertTrue(main.getCurrentFragment() instanceof SearchFragment);
	}

	@Test
	public void splashUsesTheAnonymousDeviceAccountWhenNoneIsSaved() {
		launch();
		// With no saved account, the device id serves as the user name and the MD5 of 1111 as the
		// password. The server's enter treats this as the device's own anonymous account.
		assertEquals(AppContext.getDeviceID(), lastEnter().get("user_name"));
		assertEquals(CommonUtility.generateMd5("1111"), lastEnter().get("password"));
		assertTrue(AppContext.isAnon());
		assertNotNull(AppContext.getsToken());
		// No toast here, because loginResult never gives sign-in points to a device user.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enterRecommendationDialogOpensItsProgram() {
		MainActivity main = launch();
		// Main shows the enter dialog after launch; latestDialog returns it only while it is
		// showing.
		Dialog dialog = latestDialog();
		assertNotNull(dialog);
		View button1 = dialog.findViewById(R.id.layout_button1);
		assertEquals(View.VISIBLE, button1.getVisibility());
		// default_focus_button "1": button 1 shows its focused image
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.button1_img_focus).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.button2_img_focus).getVisibility());
		button1.performClick();
		assertFalse(dialog.isShowing());
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), started.getComponent().getClassName());
		// The click reports type 116 with data id 1 and this name. The report is sent in the
		// background, hence the wait.
		waitForReport("116", "1", "新课推荐");
	}

	@Test
	public void newerVersionShowsTheUpgradeDialogAndDownloads() throws Exception {
		JSONObject version = TestServer.server().data().getJSONObject("enter").getJSONObject("latest_version");
		// Raising version_number to 2 is what makes the app offer an upgrade here; the description
		// lines checked below come from the same object.
		version.put("version_number", 2);
		launch();
		Dialog dialog = ShadowDialog.getLatestDialog(); // the 8-byte download may already have closed it
		assertNotNull(dialog.findViewById(R.id.installer_download_progress));
		assertEquals("1. 新增搜索", ((TextView) dialog.findViewById(R.id.upgrade_desc_1)).getText().toString());
		assertEquals("2. 修复已知问题", ((TextView) dialog.findViewById(R.id.upgrade_desc_2)).getText().toString());
		assertNotNull(dialog.findViewById(R.id.download_progress_bar));
		// Looks for the APK in external storage when that is mounted, otherwise in the app's files
		// dir.
		File apk = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? new File(Environment.getExternalStorageDirectory(), "AndroidTV.apk") : new File(context.getFilesDir(), "AndroidTV.apk");
		// The server answers every download path with the same 8 bytes, so a length of 8 means the
		// whole body was written.
		await(() -> apk.length() == 8);
		// No test code closes the dialog; it goes away by itself once the download has ended.
		await(() -> !dialog.isShowing());
	}

	@Test
	public void urgentNoticeRunsInTheMarqueeOnTheFirstPages() {
		MainActivity main = launch();
		TextView notice = (TextView) main.findViewById(R.id.urgent_notice);
		assertEquals("欢迎使用课程电视版，新课每周更新！", notice.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.urgent_notice_container).getVisibility());
		// On position 2 the notice container is gone, while position 0 showed it.
		main.fragmentSwitch(2, null);
		assertEquals(View.GONE, main.findViewById(R.id.urgent_notice_container).getVisibility());
	}

	@Test
	public void switchingTabsSendsTheTabReport() {
		MainActivity main = launch();
		// Dismisses the enter dialog so that key events reach the strip rather than the dialog.
		latestDialog().dismiss();
		PagerTabStrip strip = main.getStrip();
		strip.requestFocus();
		assertTrue(strip.getFocused());
		// A DPAD right on the focused strip moves the pager from position 0 to 1.
		strip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(1, main.getCurrentPagerPosition());
		// Type 123 with data id 2 and the new tab's name.
		waitForReport("123", "2", "广场");

		// With focus moved off the strip, a switch made in code sends a different report, data id
		// 103, instead of a tab pick.
		main.findViewById(R.id.view_pager).requestFocus();
		strip.clearFocus();
		main.fragmentSwitch(2, null);
		waitForReport("123", "103", "发现-内容滑动");
	}

	@Test
	public void backOnTheFirstTabShowsTheExitDialogWithRecommendations() {
		MainActivity main = launch();
		latestDialog().dismiss();
		// Back on position 0 opens the exit dialog instead of closing Main.
		main.onBackPressed();
		Dialog exit = latestDialog();
		assertNotNull(exit);
		for (int id : new int[]{R.id.exit_recommond_1, R.id.exit_recommond_2, R.id.exit_recommond_3, R.id.exit_recommond_4}) {
			assertNotNull(exit.findViewById(id));
		}
		exit.findViewById(R.id.exit_recommond_1).performClick();
		assertFalse(exit.isShowing());
		assertEquals(ProgramDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Exit tiles report type 117, not the 116 of the enter dialog.
		waitForReport("117", "1", "0-101");

		// Set true by hand before the second back press. The field is static in AppContext, so its
		// value also carries over between tests in this JVM.
		AppContext.clickable = true;
		main.onBackPressed();
		Dialog again = latestDialog();
		again.findViewById(R.id.exit_app_confirm).performClick();
		waitForReport("9", "6", "确定退出");
		// Moves the clock 100 ms so that a delayed finish can run.
		advance(100);
		assertTrue(main.isFinishing());
		assertTrue(AppContext.g_isFirstEnter);
	}

	/**
	 * Uses the same saved auto-login account as the first test. The enter dialog is dismissed so
	 * that later dialogs are the ones latestDialog finds.
	 */
	private MainActivity launchLoggedIn() {
		AccountData saved = new AccountData();
		saved.setUserName("13800000000");
		saved.setPassword(CommonUtility.generateMd5("1111"));
		saved.setAutoLogin(true);
		ConfigUtility.saveCurrentUserAccount(context, saved);
		MainActivity main = launch();
		latestDialog().dismiss();
		assertFalse(AppContext.isAnon());
		return main;
	}

	/** A message from the push SDK, delivered to the app's manifest receiver. */
	private void push() {
		// Sent as an ordinary broadcast with the JPush action. The "logout" payload is what leads
		// to the forced logout the tests check.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "logout");
		context.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushMessageForcesLogoutWithTheDialog() {
		launchLoggedIn();
		// Kept to prove below that the app got a new token, not merely cleared the old one.
		String userToken = AppContext.getsToken();

		push();

		// The logout takes effect during the broadcast handling: the anonymous state, the relogin
		// dialog and the disabled auto login are all visible right afterwards.
		assertTrue(AppContext.isAnon());
		assertNotNull(latestDialog().findViewById(R.id.force_logout_relogin));
		assertFalse(ConfigUtility.readCurrentUserAccount(context).isAutoLogin());
		// The app then logs in again as the device in the background, and that new enter carries
		// the device id.
		await(() -> AppContext.getsToken() != null && !AppContext.getsToken().equals(userToken));
		assertEquals(AppContext.getDeviceID(), lastEnter().get("user_name"));
	}

	@Test
	public void pushMessageInTheBackgroundForcesLogoutOnceOnReturn() throws Exception {
		// screens of earlier tests, never destroyed, would still count as open in this process
		Field open = CommonActivity.class.getDeclaredField("activities");
		// Empties CommonActivity's static list through reflection, because the outcome depends on
		// which screen is on top.
		open.setAccessible(true);
		((List<?>) open.get(null)).clear();
		launchLoggedIn();
		// FavoriteActivity becomes the top screen. Main is paused under it, then the top screen
		// too, as when the app goes to the background.
		ActivityController<FavoriteActivity> top = Robolectric.buildActivity(FavoriteActivity.class).setup();
		mainController.pause();
		top.pause();

		push();
		// While no screen is resumed, the push changes nothing yet.
		assertFalse(AppContext.isAnon());

		// Resuming the top screen applies the pending logout there, with its dialog.
		top.resume();
		assertTrue(AppContext.isAnon());
		Dialog dialog = latestDialog();
		assertNotNull(dialog.findViewById(R.id.force_logout_relogin));
		dialog.dismiss();
		// After the dismissal, resuming Main shows no second dialog: the logout is applied only
		// once.
		top.pause();
		mainController.resume();
		assertNull(latestDialog());
	}

	@Test
	public void splashWithoutNetworkShowsTheDisconnectDialogAndReloadsTheFirstPage() {
		// The network is off before Main is built, so neither the splash nor Main's first page can
		// load.
		setNetwork(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		startup = Robolectric.buildActivity(StartupActivity.class, intent).setup();
		// 50 ms is enough for the splash to show its disconnect dialog, and no enter request has
		// been sent.
		advance(50);
		Dialog dialog = latestDialog();
		assertNotNull(dialog.findViewById(R.id.btn_reload));
		assertNull(lastEnter());

		// While offline, the first row of tiles on Main's discovery page is empty.
		ViewGroup tiles = (ViewGroup) main.getCurrentFragment().getView().findViewById(R.id.discovery_fragment_center);
		assertEquals(0, ((ViewGroup) tiles.getChildAt(0)).getChildCount());

		// Reconnecting closes the dialog within the same broadcast handling.
		setNetwork(true);
		assertFalse(dialog.isShowing());
		// appEnterData is set once the enter answer is in; the first page then reloads and fills
		// its tiles.
		await(() -> AppContext.appEnterData != null);
		assertNotNull(lastEnter());
		await(() -> ((ViewGroup) tiles.getChildAt(0)).getChildCount() > 0);
	}

	@Test
	public void networkLostAfterTheEnterRequestHoldsTheSplashUntilItReturns() {
		// frames wait for the clock, so the answer's fade-out cannot end in the idle that handles it
		ShadowChoreographer.setPaused(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		startup = Robolectric.buildActivity(StartupActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
		// 16 ms steps, about one frame each, until the enter request has reached the server.
		await(() -> lastEnter() != null, 16);
		// the network drops while the answer is on its way; its broadcast comes later
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Searches every dialog shown, not only the latest, for one that is still showing and has
		// btn_reload.
		await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.btn_reload) != null), 100);
		setNetwork(true);
		// Back online, the splash carries on and finishes.
		await(() -> startup.get().isFinishing(), 100);
	}

	@Test
	public void losingTheNetworkOnMainShowsTheDialogAndItsReturnReloads() {
		MainActivity main = launch();
		latestDialog().dismiss();
		setNetwork(false);
		// Main's disconnect dialog, shown by the broadcast that setNetwork sends.
		Dialog dialog = main.getConDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());

		// The cached hotspot lists are cleared so the pages have nothing to reuse after
		// reconnecting.
		AppContext.hotspotList = null;
		AppContext.discoverspotList = null;
		AppContext.personspotList = null;
		// Only requests after this index count, so hotspot loads from launch are not mistaken for
		// the reload.
		int before = TestServer.server().requests().size();
		setNetwork(true);
		assertFalse(dialog.isShowing());
		await(() -> {
			List<Map<String, String>> all = TestServer.server().requests();
			for (Map<String, String> r : all.subList(before, all.size())) {
				if ("2".equals(r.get("style"))) {
					return true; // a hotspot page reloaded
				}
			}
			return false;
		});
	}
}
