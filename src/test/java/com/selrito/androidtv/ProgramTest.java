/*
 * Robolectric tests that drive the program list, the program page with its inline player, the
 * related list, the full-screen player and the web page against TestServer. setUp resets the
 * server and the AppContext flags, and installs two ShadowMediaPlayer hooks: every player reports
 * mediaLength, and every player is collected in players. Each test starts activities through the
 * helpers and advances the paused main looper with idle. It then checks started intents, view
 * state and the requests the server recorded. Tests that expect inline playback call createSurface
 * before the play click, because the shadow surface holder never reports a surface by itself.
 */
package com.selrito.androidtv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrito.androidtv.activity.CommonWebviewActivity;
import com.selrito.androidtv.activity.FullScreenVideoActivity;
import com.selrito.androidtv.activity.ProgramDetailActivity;
import com.selrito.androidtv.activity.ProgramListActivity;
import com.selrito.androidtv.activity.RelatedActivity;
import com.selrito.androidtv.util.HttpURL;
import com.selrito.androidtv.widget.VerticalFlowLayout;
import com.selrito.androidtv.widget.ZoomButtonView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: program list, program page with its player, related programs, the full-screen player and the web page. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

	/**
	 * Filled by the create listener in creation order, so players.get(0) is the first player of a
	 * test and players.get(players.size() - 1) is the newest one. JUnit builds a new instance for
	 * each test, so the list starts empty every time.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * Length in milliseconds that every shadow player reports: 20 * 60 * 1000 = 1,200,000 ms,
	 * which the page shows as "0:20:00". The provider lambda reads this field on each call, so a
	 * test may lower it before it starts a player.
	 */
	private int mediaLength = 20 * 60 * 1000;

	@Before
	public void setUp() {
		// Resetting the server keeps requests and orders from earlier tests out of the request()
		// lookups.
		TestServer.start().reset();
		// Tests set this flag to true again before every further navigation they trigger, as in
		// the list and link tests.
		AppContext.clickable = true;
		AppContext.isVideoSupportScreenChange = true;
		AppContext.getInstance().isStartSuccess = true;
		// MediaInfo takes the duration and a preparation delay; a delay of 0 lets a prepared
		// player start as soon as the looper runs.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(mediaLength, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	// ------------------------------------------------------------------ program list, related

	@Test
	public void programListShowsTopicAndOpensProgram() {
		// The list loads from the server, so the assertions wait until both entries of column 1
		// are shown.
		ProgramListActivity list = start(ProgramListActivity.class, new Intent().putExtra("column_id", "1"));
		ViewGroup content = list.findViewById(R.id.program_list_content);
		TestServer.waitFor(() -> content.getChildCount() == 2);
		assertEquals("1", AppContext.lastColumnID);
		assertEquals("健康", text(list, R.id.program_list_title));
		assertEquals("科学睡眠课", ((TextView) content.getChildAt(1).findViewById(R.id.program_item_name)).getText().toString());
		// The second entry is expected to open program 102 and to carry the list's column id into
		// the page intent.
		content.getChildAt(1).performClick();
		Intent program = nextStarted(ProgramDetailActivity.class);
		assertEquals("102", program.getStringExtra("program_id"));
		assertEquals("1", program.getStringExtra("column_id"));

		// the three-argument form (entry strategy) focuses the given program
		AppContext.clickable = true;
		// The intent this call starts is taken from the shadow application and used to build a
		// second list activity.
		ProgramListActivity.actionStart(list, "2", "104");
		ProgramListActivity other = start(ProgramListActivity.class, nextStarted(ProgramListActivity.class));
		ViewGroup otherContent = other.findViewById(R.id.program_list_content);
		TestServer.waitFor(() -> otherContent.getChildCount() == 2);
		// Child 1 is the entry of the program passed as the third argument, "104", so it must hold
		// the focus.
		assertTrue(otherContent.getChildAt(1).isFocused());
		assertEquals("2", AppContext.lastColumnID);

		// the two-argument form (order history's "go to topic")
		AppContext.clickable = true;
		ProgramListActivity.actionStart(other, "3");
		// The two-argument form passes only the column id.
		assertEquals("3", nextStarted(ProgramListActivity.class).getStringExtra("column_id"));
	}

	@Test
	public void relatedProgramsOpenTheirPage() {
		ProgramDetailActivity page = openProgram("101");
		// relatedMenu is a public field of the page, so the test clicks it directly.
		page.relatedMenu.performClick();
		Intent intent = nextStarted(RelatedActivity.class);
		assertEquals("101", intent.getStringExtra("program_id"));
		RelatedActivity related = start(RelatedActivity.class, intent);
		ViewGroup content = related.findViewById(R.id.program_list_content);
		TestServer.waitFor(() -> content.getChildCount() == 1);
		content.getChildAt(0).performClick();
		Intent program = nextStarted(ProgramDetailActivity.class);
		assertEquals("102", program.getStringExtra("program_id"));
		assertEquals("1", program.getStringExtra("column_id"));
	}

	// ------------------------------------------------------------------ program page

	@Test
	public void programPageShowsDetailPlaysInlineAndZooms() {
		// The controller is kept so that pause().stop() can be driven at the end, which triggers
		// the play log.
		ActivityController<ProgramDetailActivity> controller = Robolectric.buildActivity(ProgramDetailActivity.class, programIntent("101"));
		ProgramDetailActivity page = controller.setup().get();
		VerticalFlowLayout videos = page.findViewById(R.id.program_video_list);
		TestServer.waitFor(() -> videos.getChildCount() == 3);
		assertEquals("肩颈放松操", text(page, R.id.program_name_view));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.more_image_icon).getVisibility());
		// Without this call the page never sees a surface and the play click below cannot start
		// the player.
		createSurface(page.findViewById(R.id.program_detail_video_view));

		View player = page.findViewById(R.id.video_player_container);
		// The first click on the container starts inline play. idle(1500) lets the prepare and
		// start run on the looper.
		player.performClick();
		idle(1500);
		assertEquals(View.GONE, page.findViewById(R.id.detail_video_cover_container).getVisibility());
		assertEquals(View.VISIBLE, videos.getChildAt(0).findViewById(R.id.video_item_playing_icon).getVisibility());
		// 1,200,000 ms formatted as hours, minutes and seconds gives "0:20:00".
		assertEquals("0:20:00", text(page, R.id.textView_totalTime));
		assertTrue(players.get(0).isPlaying());

		// A click while playing switches the container to full-screen layout, and back restores
		// the small layout. The widths 1280 and 687 are the two layout widths the test expects.
		player.performClick();
		assertTrue(page.isVideoFullScreen());
		assertEquals(View.GONE, page.findViewById(R.id.details_content).getVisibility());
		assertEquals(1280, player.getLayoutParams().width);
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, page.findViewById(R.id.details_content).getVisibility());
		assertEquals(687, player.getLayoutParams().width);

		videos.getChildAt(2).performClick();
		idle(1500);
		assertEquals(View.GONE, videos.getChildAt(0).findViewById(R.id.video_item_playing_icon).getVisibility());
		assertEquals(View.VISIBLE, videos.getChildAt(2).findViewById(R.id.video_item_playing_icon).getVisibility());
		// five minutes of watching asks once for the watch reward
		idle(300 * 1000);
		TestServer.waitFor(() -> request(HttpURL.RECENT_HISTORY_URL, "method", "point") != null);
		assertEquals("101", request(HttpURL.RECENT_HISTORY_URL, "method", "point").get("program_id"));

		// leaving the page logs the position of the playing video
		controller.pause().stop();
		// The third video is child 2 but is logged as video_index "3", so the logged index is
		// one-based.
		TestServer.waitFor(() -> request(HttpURL.SAVE_PLAY_LOG, "video_index", "3") != null);
		assertEquals("101", request(HttpURL.SAVE_PLAY_LOG, "video_index", "3").get("program_id"));
	}

	@Test
	public void programPageGoesFullScreenAndReadsTheResult() {
		// With screen change unsupported, a click on a video starts FullScreenVideoActivity
		// instead of playing inline.
		AppContext.isVideoSupportScreenChange = false;
		ProgramDetailActivity page = openProgram("101");
		VerticalFlowLayout videos = page.findViewById(R.id.program_video_list);
		videos.getChildAt(1).performClick();
		Intent play = nextStarted(FullScreenVideoActivity.class);
		String base = TestServer.server().url();
		// All three clips of program 101 are passed in list order, joined by ";", and start_index
		// is the clicked child, 1. The full-screen tests also pass -1 as max_playTime when they
		// expect no preview limit.
		assertEquals(base + "video/101_1.mp4;" + base + "video/101_2.mp4;" + base + "video/101_3.mp4", play.getStringExtra("video_urls"));
		assertEquals(1, play.getIntExtra("start_index", -1));
		assertEquals(-1, play.getIntExtra("max_playTime", 0));

		// Simulates the full-screen player returning with play time 42 at clip index 1. The page
		// marks child 1 as playing and logs it as video_index "2", one-based.
		shadowOf(page).receiveResult(play, 10008, new Intent().putExtra("PLAY_TIME", 42).putExtra("PLAY_VIDEO_INDEX", 1));
		assertEquals(View.VISIBLE, videos.getChildAt(1).findViewById(R.id.video_item_playing_icon).getVisibility());
		TestServer.waitFor(() -> request(HttpURL.SAVE_PLAY_LOG, "play_time", "42") != null);
		assertEquals("2", request(HttpURL.SAVE_PLAY_LOG, "play_time", "42").get("video_index"));
	}

	@Test
	public void playHistoryRecordsThePosition() {
		ProgramDetailActivity page = openProgram("101");
		createSurface(page.findViewById(R.id.program_detail_video_view));
		page.findViewById(R.id.video_player_container).performClick();
		// Sixty seconds of play give the periodic report time to fire several times.
		idle(60 * 1000);
		// the five-second report carries the position, not the length
		SeekBar seekBar = page.findViewById(R.id.seekbar);
		// The lambda reads the seek bar's progress on every poll. It matches only a log whose
		// play_time equals the current position.
		TestServer.waitFor(() -> request(HttpURL.SAVE_PLAY_LOG, "play_time", "" + seekBar.getProgress()) != null);
	}

	@Test
	public void streamErrorStopsTheTicks() {
		ProgramDetailActivity page = openProgram("101");
		createSurface(page.findViewById(R.id.program_detail_video_view));
		page.findViewById(R.id.video_player_container).performClick();
		idle(1500);
		MediaPlayer mp = players.get(0);
		int[] errors = {0};
		// The counter is an array so that the lambda can change it. The wrapper counts each error
		// and then hands it to the page's own handler.
		mp.setOnErrorListener((p, what, extra) -> {
			errors[0]++;
			return page.onError(p, what, extra);
		});
		// EMULATE makes the shadow report calls in an invalid state through the error listener
		// instead of throwing. If the page kept calling the broken player during the next five
		// seconds, errors would rise above 1.
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(mp).invokeErrorListener(1, 0);
		idle(5000);
		assertEquals(1, errors[0]);
	}

	@Test
	public void favouriteAddsAndRemoves() {
		// With no token, a favourite click only shows the login dialog with its QR code view.
		AppContext.setsToken(null);
		ProgramDetailActivity page = openProgram("105");
		page.favoriteMenu.performClick();
		assertNotNull("login first", shownDialogWith(R.id.account_dialog_qr_code));

		AppContext.setsToken("T-program-test");
		page.favoriteMenu.performClick();
		// After the toggle the test opens a new page for the same program, so the label must come
		// from the server and not from the old page's state.
		TestServer.waitFor(() -> "已收藏".equals(menuText(page.favoriteMenu)));
		ProgramDetailActivity again = openProgram("105");
		assertEquals("已收藏", menuText(again.favoriteMenu));

		again.favoriteMenu.performClick();
		TestServer.waitFor(() -> "收藏".equals(menuText(again.favoriteMenu)));
		assertEquals("收藏", menuText(openProgram("105").favoriteMenu));
	}

	@Test
	public void programNotBoughtOffersTheOrder() throws Exception {
		// Program 102 is not bought: the order label shows and the first video carries the preview
		// icon. A click on the second video brings up the pay dialog.
		ProgramDetailActivity page = openProgram("102");
		assertEquals("订购", menuText(page.orderMenu));
		VerticalFlowLayout videos = page.findViewById(R.id.program_video_list);
		assertEquals(View.VISIBLE, videos.getChildAt(0).findViewById(R.id.video_item_preview_icon).getVisibility());
		videos.getChildAt(1).performClick();
		TestServer.waitFor(() -> shownDialogWith(R.id.order_pay_qr_code) != null);

		// once paid the page may play everything
		TestServer.server().markOrderPaid(TestServer.server().lastOrderId());
		waitWithClock(() -> "已订购".equals(menuText(page.orderMenu)));
		assertTrue(page.hasPermission);
		assertEquals(View.GONE, videos.getChildAt(0).findViewById(R.id.video_item_preview_icon).getVisibility());
	}

	@Test
	public void freePreviewStopsInlinePlayAndOffersTheOrder() {
		ProgramDetailActivity page = openProgram("102");
		createSurface(page.findViewById(R.id.program_detail_video_view));
		VerticalFlowLayout videos = page.findViewById(R.id.program_video_list);
		videos.getChildAt(0).performClick();
		// The first video is still playing after 200 s but is paused after 301 s. This places the
		// inline preview limit between those two times.
		idle(200 * 1000);
		assertTrue(players.get(0).isPlaying());
		idle(101 * 1000);
		assertTrue(!players.get(0).isPlaying());
		assertEquals(View.VISIBLE, page.findViewById(R.id.player_pause_icon).getVisibility());
		TestServer.waitFor(() -> shownDialogWith(R.id.order_pay_qr_code) != null);
	}

	// ------------------------------------------------------------------ full-screen player

	@Test
	public void fullScreenPlaysSeeksPausesAndGoesBack() {
		// Two clips with no limit; the newest player belongs to this activity.
		ActivityController<FullScreenVideoActivity> controller = startPlayer("http://v/a.mp4;http://v/b.mp4", -1);
		FullScreenVideoActivity player = controller.get();
		MediaPlayer mp = players.get(players.size() - 1);
		assertTrue(mp.isPlaying());
		assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());

		// ENTER toggles pause: the first press pauses and shows the pause view, the second
		// resumes.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(!mp.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.pause).getVisibility());
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(mp.isPlaying());

		SeekBar seekBar = player.findViewById(R.id.seekbar);
		// The first RIGHT press is sent before the seek bar has focus. The seek is only checked
		// after requestFocus and a second press.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		idle(1000);
		seekBar.requestFocus();
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		idle(500);
		int position = mp.getCurrentPosition();
		assertTrue("sought forward: " + position, position >= 60000);
		// The seek bar is expected to follow the player position to within 1000 ms.
		assertEquals(position, seekBar.getProgress(), 1000);

		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back finishes with code 10008 and the position in whole seconds. For example, a position
		// of 61,500 ms is returned as PLAY_TIME 61, at clip index 0.
		assertResult(player, 10008, position / 1000, 0);
		controller.pause().stop().destroy();
	}

	@Test
	public void fullScreenPlaysEachClipFromItsStartAndEndsWithTheList() {
		// Each clip now lasts 3000 ms. After 3100 ms the first clip has ended, and the second must
		// be playing from its start, below 1000 ms.
		mediaLength = 3000;
		ActivityController<FullScreenVideoActivity> controller = startPlayer("http://v/a.mp4;http://v/b.mp4", -1);
		FullScreenVideoActivity player = controller.get();
		idle(3100);
		assertTrue(!player.isFinishing());
		MediaPlayer mp = players.get(players.size() - 1);
		assertTrue(mp.isPlaying());
		assertTrue("second clip from its start: " + mp.getCurrentPosition(), mp.getCurrentPosition() < 1000);
		idle(3000);
		// After another 3000 ms the list is done. The result is code 10006 with play time 3 s at
		// index 1, the last clip.
		assertResult(player, 10006, 3, 1);
		controller.pause().stop().destroy();
	}

	@Test
	public void fullScreenFreePreviewLimitEnds() {
		// With max_playTime 2000, four seconds of looper time end the activity with code 10001.
		// Its PLAY_TIME is 2000, the value that was passed in.
		ActivityController<FullScreenVideoActivity> controller = startPlayer("http://v/a.mp4", 2000);
		idle(4000);
		assertResult(controller.get(), 10001, 2000, 0);
		controller.pause().stop().destroy();
	}

	@Test
	public void fullScreenReturnKeepsOneSurfaceListener() {
		ActivityController<FullScreenVideoActivity> controller = startPlayer("http://v/a.mp4", -1);
		SurfaceView surface = controller.get().findViewById(R.id.surface);
		// A full stop and restart cycle. Exactly one callback must remain on the holder
		// afterwards, and re-creating the surface must resume playback.
		controller.pause().stop().restart().start().resume();
		createSurface(surface);
		idle(100);
		assertTrue(players.get(players.size() - 1).isPlaying());
		assertEquals(1, ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder().getCallbacks().size());
		controller.pause().stop().destroy();
	}

	// ------------------------------------------------------------------ CommonActivity.onRecItemClick

	@Test
	public void liveItemPlaysFullScreen() {
		ProgramListActivity list = start(ProgramListActivity.class, new Intent().putExtra("column_id", "1"));
		ViewGroup content = list.findViewById(R.id.program_list_content);
		TestServer.waitFor(() -> content.getChildCount() == 2);
		// Action 2 with no URL arguments plays the live stream. The start happens only after a
		// server answer, so the test first waits with peekStarted, which does not consume the
		// intent.
		list.onRecItemClick(list, 2, null, null, null, null);
		TestServer.waitFor(() -> peekStarted() != null);
		Intent intent = nextStarted(FullScreenVideoActivity.class);
		String live = TestServer.server().url() + "video/live.m3u8";
		assertEquals(live, intent.getStringExtra("video_urls"));
		ActivityController<FullScreenVideoActivity> controller = Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup();
		createSurface(controller.get().findViewById(R.id.surface));
		idle(1000);
		// The shadow player must have been given the live URL as its data source.
		assertEquals(DataSource.toDataSource(live), shadowOf(players.get(players.size() - 1)).getDataSource());
		assertTrue(players.get(players.size() - 1).isPlaying());
		controller.pause().stop().destroy();
	}

	@Test
	public void linkActionsOpenTheWebPage() {
		ProgramListActivity list = start(ProgramListActivity.class, new Intent().putExtra("column_id", "1"));
		ViewGroup content = list.findViewById(R.id.program_list_content);
		TestServer.waitFor(() -> content.getChildCount() == 2);
		// Actions 3, 5 and 16 each open the web page with the URL passed as the fifth argument.
		// clickable is set again before each click.
		for (int action : new int[]{3, 5, 16}) {
			String url = TestServer.server().url() + "page?action=" + action;
			AppContext.clickable = true;
			list.onRecItemClick(list, action, null, null, url, null);
			Intent intent = nextStarted(CommonWebviewActivity.class);
			CommonWebviewActivity web = start(CommonWebviewActivity.class, intent);
			assertEquals(url, shadowOf((WebView) web.findViewById(R.id.common_webview)).getLastLoadedUrl());
		}
	}

	// ------------------------------------------------------------------ helpers

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start and resume, so the returned activity is already visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent programIntent(String id) {
		// An empty column_id is the value these tests use for a program opened outside a list.
		return new Intent(RuntimeEnvironment.getApplication(), ProgramDetailActivity.class).putExtra("program_id", id).putExtra("column_id", "");
	}

	/** Opens a program page and waits for its detail and video list. */
	private static ProgramDetailActivity openProgram(String id) {
		ProgramDetailActivity page = start(ProgramDetailActivity.class, programIntent(id));
		VerticalFlowLayout videos = page.findViewById(R.id.program_video_list);
		// Waiting for at least one video means both the detail and the video list have arrived.
		TestServer.waitFor(() -> videos.getChildCount() > 0);
		return page;
	}

	/** Starts the full-screen player, creates its surface and lets the first clip start. */
	private ActivityController<FullScreenVideoActivity> startPlayer(String urls, int maxPlayTime) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenVideoActivity.class)
				.putExtra("video_urls", urls).putExtra("max_playTime", maxPlayTime).putExtra("start_index", 0);
		ActivityController<FullScreenVideoActivity> controller = Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup();
		createSurface(controller.get().findViewById(R.id.surface));
		// 100 ms of looper time lets the first clip prepare and start before the caller checks it.
		idle(100);
		return controller;
	}

	/** Robolectric's surface holder never reports a surface: report it to the listeners registered so far. */
	private static void createSurface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		// The callbacks are copied first, so a callback that adds or removes holder callbacks
		// while handling surfaceCreated cannot disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	private static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every task that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Like TestServer.waitFor, but lets delayed main-looper work (polls) come due. */
	private static void waitWithClock(BooleanSupplier condition) {
		// TestServer.waitFor alone does not move the clock. Each check here first idles 500 ms, so
		// delayed polls can run.
		TestServer.waitFor(() -> {
			idle(500);
			return condition.getAsBoolean();
		});
	}

	/**
	 * A default of -2 makes a missing extra fail visibly instead of matching a real 0 or -1.
	 */
	private static void assertResult(Activity activity, int code, int playTime, int index) {
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(code, shadow.getResultCode());
		assertEquals(playTime, shadow.getResultIntent().getIntExtra("PLAY_TIME", -2));
		assertEquals(index, shadow.getResultIntent().getIntExtra("PLAY_VIDEO_INDEX", -2));
	}

	private static Intent peekStarted() {
		// Peeking leaves the intent queued for a following nextStarted call.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** The next activity started, which must be of the given class. */
	private static Intent nextStarted(Class<? extends Activity> cls) {
		// getNextStartedActivity removes the intent, so successive calls see successive starts in
		// order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String menuText(ZoomButtonView menu) {
		return ((TextView) menu.findViewById(R.id.zoom_button_text)).getText().toString();
	}

	private static Dialog shownDialogWith(int id) {
		// The shadow list also holds dialogs that were dismissed, so only dialogs still showing
		// are taken.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		return null;
	}

	/** The last request to a path whose parameter has the given value. */
	private static Map<String, String> request(String path, String key, String value) {
		// The loop keeps the last match, so a repeated request returns the newest one. It returns
		// null when no recorded request has that path and value.
		Map<String, String> found = null;
		for (Map<String, String> r : TestServer.server().requests()) {
			if (path.equals(r.get("_path")) && value.equals(r.get(key))) {
				found = r;
			}
		}
		return found;
	}
}
