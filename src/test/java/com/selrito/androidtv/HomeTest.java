/*
 * Tests the home screen's tabs by building MainActivity with Robolectric and driving its
 * fragments: discovery tile pages, the theme topic page of a single category, and the topic plaza.
 * setUp() resets the static state of AppContext and MainActivity, some of it private fields set by
 * reflection, so every test starts logged out, clickable, on the main page, on the first tab and
 * with no shared spot lists. Helpers find tiles by the view id 1000 + pageType * 100 + priority
 * and compare sets of such ids taken from views, cache, server and shared lists. Page loads are
 * awaited through TestServer, and settle() advances the main looper by 100 ms. Direct HttpUtility
 * fetches go through background() so that they run off the test thread.
 */
package com.selrito.androidtv;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.selrito.androidtv.activity.MainActivity;
import com.selrito.androidtv.activity.PersonInfoActivity;
import com.selrito.androidtv.activity.ProgramDetailActivity;
import com.selrito.androidtv.activity.ProgramListActivity;
import com.selrito.androidtv.common.CommonFragment;
import com.selrito.androidtv.entity.HotspotItemData;
import com.selrito.androidtv.entity.HotspotListData;
import com.selrito.androidtv.entity.ProgramItemData;
import com.selrito.androidtv.entity.TopicInfoData;
import com.selrito.androidtv.entity.TopicItemData;
import com.selrito.androidtv.fragment.DiscoveryFragment;
import com.selrito.androidtv.fragment.ThemeTopicFragment;
import com.selrito.androidtv.fragment.TopicPlazaFragment;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.ConfigUtility;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.util.JsonData;
import com.selrito.androidtv.widget.HorizontalFlowLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the home tabs (discovery pages, theme topic page, topic plaza) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		AppContext.g_isFirstEnter = false; // no splash: the tabs are shown at once
		AppContext.clickable = true;
		AppContext.isMainPage = true;
		// The shared lists are cleared so that sharedList() sees only what this test's pages load.
		AppContext.hotspotList = null;
		AppContext.discoverspotList = null;
		AppContext.personspotList = null;
		// No token and not anonymous: the logged-out state that the login tests start from.
		AppContext.setsToken(null);
		AppContext.setAnon(false);
		AppContext.isVideoSupportScreenChange = true;
		CommonUtility.isCouldPlayVideo = true;
		// categoryID is private and static, so it is set by reflection. Tests that need a single
		// category change it later through singleCategoryBuild.
		setStatic(AppContext.class, "categoryID", 30);
		// The pager position is static as well, so each test starts on the first tab.
		setStatic(MainActivity.class, "mCurrentPagerPosition", 0);
	}

	// ------------------------------------------------------------------ discovery pages

	@Test
	public void discoveryPagesShowTheServerTilesAndCacheThem() throws Exception {
		MainActivity main = startMain();
		int[][] pages = {{0, 0}, {2, 4}, {3, 3}}; // pager position, page type
		for (int[] p : pages) {
			final DiscoveryFragment f = showPage(main, p[0]);
			assertEquals(p[1], f.getPageType());
			// The cache is read only after the page has shown tiles.
			TestServer.waitFor(() -> tiles(f).getChildCount() > 0);
			String cached = ConfigUtility.readHotspotList(AppContext.getInstance(), p[1]);
			List<HotspotItemData> fromCache = spots(HotspotListData.parseJson(JsonData.toJSONObject(cached), false, p[1]), p[1]);
			final int type = p[1];
			// The fetch runs on its own thread, and the test waits up to 20 seconds for it.
			List<HotspotItemData> fromServer = spots(background(() -> HttpUtility.getHotspotData(AppContext.getInstance(), type)), type);
			assertFalse(fromServer.isEmpty());
			// The comparison uses sets of tile ids, so order does not count; tiles, server reply,
			// cache and the shared AppContext list must all agree.
			assertEquals(ids(type, fromServer), tileIds(f));
			assertEquals(ids(type, fromServer), ids(type, fromCache));
			assertEquals(ids(type, fromServer), ids(type, sharedList(type)));
		}
	}

	@Test
	public void discoveryShowsTheCacheWhenTheServerIsUnreachable() throws Exception {
		List<HotspotItemData> spots = background(() -> HttpUtility.getHotspotData(AppContext.getInstance(), 4)).getDiscoverItemList();
		assertFalse(spots.isEmpty()); // the request above left page 4 in the cache
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed before the activity exists, so the pages load with no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = startMain();
		// Position 2 shows page type 4, the page cached above.
		final DiscoveryFragment f = showPage(main, 2);
		TestServer.waitFor(() -> tiles(f).getChildCount() > 0);
		assertEquals(ids(4, spots), tileIds(f));
		// page 0 has no cache: the failure is shown instead of tiles
		assertEquals(0, tiles((DiscoveryFragment) fragment(main, 0)).getChildCount());
		// A dialog has been created, which is how the failure of page 0 shows.
		assertNotNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aPageWhoseCacheHasNoSpotsStaysEmptyWhenTheServerIsUnreachable() throws Exception {
		// A successful cached reply with an empty spot list.
		ConfigUtility.saveHotspotList(AppContext.getInstance(), 0, "{\"return_code\":0,\"hotspot_list\":[]}");
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = startMain();
		// the page's fetch threads end, then their answers are handled
		TestServer.waitForThreadsOf(DiscoveryFragment.class);
		settle();
		assertEquals(0, tiles((DiscoveryFragment) fragment(main, 0)).getChildCount());
	}

	@Test
	public void aTileStoppedWhilePreparingReleasesItsPlayer() throws Exception {
		DiscoveryFragment f = showPage(startMain(), 0);
		// The preview player is now preparing, which takes one simulated second.
		MediaPlayer player = preparingPreview(f);
		f.startVideoPlayer(false);
		// Stopping during preparation leaves the player released, in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void aTilePausedWhilePreparingStartsOnlyWhenShownAgain() throws Exception {
		DiscoveryFragment f = showPage(startMain(), 0);
		MediaPlayer player = preparingPreview(f);
		f.pauseVideoPlayer();
		// Two seconds exceed the one-second preparation, so preparation finishes while the tile is
		// paused; the player must still not start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(player.isPlaying());
		f.startVideoPlayer(true);
		assertTrue(player.isPlaying());
	}

	@Test
	public void aTileClickRunsItsActionThroughOnRecItemClick() throws Exception {
		MainActivity main = startMain();
		final DiscoveryFragment f = showPage(main, 0);
		TestServer.waitFor(() -> tiles(f).getChildCount() > 0);
		// The type-0 spot from the page's list is clicked as a program tile.
		HotspotItemData program = spotOfType(AppContext.hotspotList, 0);
		View tile = tile(f, 0, program);
		AppContext.clickable = false; // onRecItemClick's guard against double launches
		tile.performClick();
		// With the guard down, the click starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		AppContext.clickable = true;
		tile.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The spot's hotspot id travels as the program_id extra.
		assertEquals(program.getHotspotID(), intent.getStringExtra("program_id"));
		// action 4 ("all topics") switches the pager to the plaza
		AppContext.clickable = true;
		tile(f, 0, spotOfType(AppContext.hotspotList, 4)).performClick();
		settle();
		// settle() lets the pager switch take effect before the current fragment is checked.
		assertTrue(main.getCurrentFragment() instanceof TopicPlazaFragment);
	}

	@Test
	public void loginAndRegisterTilesFollowTheLoginState() throws Exception {
		MainActivity main = startMain();
		final DiscoveryFragment f = showPage(main, 3);
		TestServer.waitFor(() -> tiles(f).getChildCount() > 0);
		// On the person page, spot type 11 is the register tile and type 12 is the login tile.
		View register = tile(f, 3, spotOfType(AppContext.personspotList, 11));
		View login = tile(f, 3, spotOfType(AppContext.personspotList, 12));
		// The register tile's height while logged out, used as the baseline below.
		int height = register.getLayoutParams().height;
		assertEquals(View.VISIBLE, login.getVisibility());

		AppContext.setsToken("token");
		AppContext.setAnon(true); // an anonymous device login counts as logged out
		f.pageRefresh();
		assertEquals(View.VISIBLE, login.getVisibility());

		AppContext.setAnon(false);
		f.pageRefresh();
		assertEquals(View.GONE, login.getVisibility());
		// The login tile is hidden and also made unfocusable, so D-pad focus cannot land on it.
		assertFalse(login.isFocusable());
		// the stacked pair: the register tile takes over the login tile's area below it
		assertTrue(register.getLayoutParams().height > height);

		AppContext.setsToken(null);
		f.pageRefresh();
		assertEquals(View.VISIBLE, login.getVisibility());
		assertTrue(login.isFocusable());
		// Logging out again restores both the login tile and the baseline height.
		assertEquals(height, register.getLayoutParams().height);
	}

	@Test
	public void thePersonTileOpensThePersonPageOnlyWhenLoggedIn() throws Exception {
		MainActivity main = startMain();
		final DiscoveryFragment f = showPage(main, 3);
		TestServer.waitFor(() -> tiles(f).getChildCount() > 0);
		View register = tile(f, 3, spotOfType(AppContext.personspotList, 11));
		register.performClick(); // logged out: the register dialog
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		AppContext.setsToken("token");
		AppContext.setAnon(false);
		// The double-launch guard is raised again before the second click.
		AppContext.clickable = true;
		register.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), intent.getComponent().getClassName());
	}

	// ------------------------------------------------------------------ theme topic page

	@Test
	public void theThemeTopicPageShowsItsProgramsAndRecommendations() throws Exception {
		singleCategoryBuild(1);
		// The same topic info is fetched directly to supply the expected values; the reply arrives
		// on the main looper.
		TopicInfoData info = topicInfo("1");
		MainActivity main = startMain();
		final ThemeTopicFragment f = (ThemeTopicFragment) main.getCurrentFragment();
		TestServer.waitFor(() -> f.mContentListLayout.getChildCount() > 0);
		List<ProgramItemData> programs = info.getProgramList();
		// The first batch holds at most 20 programs.
		assertEquals(Math.min(20, programs.size()), f.mContentListLayout.getChildCount());
		View first = f.mContentListLayout.getChildAt(0);
		assertEquals(programs.get(0).getName(), ((TextView) first.findViewById(R.id.program_item_name)).getText().toString());
		// recommendation 0 is a video: its play mark shows
		assertTrue(info.getRecommendList().get(0).isVideo());
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.theme_video_play_view).getVisibility());

		first.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(programs.get(0).getId(), intent.getStringExtra("program_id"));
		// The category is passed on as the column_id string.
		assertEquals("1", intent.getStringExtra("column_id"));

		AppContext.clickable = true;
		f.getView().findViewById(R.id.topic_ads_item1).performClick();
		intent = shadowOf(main).getNextStartedActivity();
		// The second recommendation view opens recommendation index 1.
		assertEquals(info.getRecommendList().get(1).getHotspotID(), intent.getStringExtra("program_id"));
	}

	@Test
	public void theThemeTopicPreviewPlaysOnlyWhenAllowed() throws Exception {
		singleCategoryBuild(1);
		// No preparation delay, so the player can start as soon as it is asked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		CommonUtility.isCouldPlayVideo = false; // e.g. while an order dialog is open
		MainActivity main = startMain();
		final ThemeTopicFragment f = (ThemeTopicFragment) main.getCurrentFragment();
		TestServer.waitFor(() -> f.mContentListLayout.getChildCount() > 0);
		View cover = f.getView().findViewById(R.id.topic_video_cover);
		// The surface exists now, yet with playback disallowed the cover stays visible.
		createSurface(f.getView().findViewById(R.id.theme_video_view));
		assertEquals(View.VISIBLE, cover.getVisibility());

		CommonUtility.isCouldPlayVideo = true;
		// Once playback is allowed, the explicit start hides the cover and plays.
		f.startVideoPlayer(true, false);
		settle();
		assertEquals(View.GONE, cover.getVisibility());
		MediaPlayer player = (MediaPlayer) getField(f, "mediaPlayer");
		assertTrue(player.isPlaying());

		f.pauseVideoPlayer();
		assertFalse(player.isPlaying());
	}

	@Test
	public void theThemeTopicPageLoadsMoreWhenScrolledToTheEnd() throws Exception {
		// This changes the server's live program data, which is why the finally block resets the
		// server for later tests.
		JSONArray programs = TestServer.server().data().getJSONArray("programs");
		try {
			for (int i = 0; i < 30; i++) { // column 1 gets 32 programs
				programs.put(new JSONObject().put("program_id", 900 + i).put("program_name", "extra " + i)
						.put("column_id", 1).put("position_type", 2).put("image", ""));
			}
			singleCategoryBuild(1);
			MainActivity main = startMain();
			final ThemeTopicFragment f = (ThemeTopicFragment) main.getCurrentFragment();
			TestServer.waitFor(() -> f.mContentListLayout.getChildCount() > 0);
			assertEquals(20, f.mContentListLayout.getChildCount());
			final HorizontalScrollView scroll = (HorizontalScrollView) f.getView().findViewById(R.id.topic_horizontal_Scroll_View);
			// settle() first, so that the scroll content has its laid-out width.
			settle();
			// Scrolling by the content's full width reaches the end, which loads the next batch.
			scroll.scrollTo(scroll.getChildAt(0).getWidth(), 0);
			assertEquals(31, f.mContentListLayout.getChildCount()); // one batch of 11
			settle();
			scroll.scrollTo(scroll.getChildAt(0).getWidth(), 0);
			assertEquals(32, f.mContentListLayout.getChildCount()); // the rest
		} finally {
			TestServer.server().reset();
		}
	}

	// ------------------------------------------------------------------ topic plaza

	@Test
	public void thePlazaListsTheTopicsAndOpensOne() throws Exception {
		// The list is fetched in the background for the expected names and order.
		List<TopicItemData> topics = background(() -> HttpUtility.getTopicData(AppContext.getInstance())).getTopicList();
		MainActivity main = startMain();
		TopicPlazaFragment f = (TopicPlazaFragment) fragment(main, 1);
		final HorizontalFlowLayout list = plaza(f);
		TestServer.waitFor(() -> list.getChildCount() > 0);
		assertEquals(topics.size(), list.getChildCount());
		for (int i = 0; i < topics.size(); i++) {
			View item = list.getChildAt(i);
			// Each plaza item carries its topic's column id as its tag, in server order.
			assertEquals(topics.get(i).getColumnID(), item.getTag());
			assertEquals(topics.get(i).getName(), ((TextView) item.findViewById(R.id.topic_item_name)).getText().toString());
		}
		assertNotNull(ConfigUtility.readTopicList(AppContext.getInstance()));

		// The third item opens ProgramListActivity with its column id.
		list.getChildAt(2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ProgramListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(topics.get(2).getColumnID(), intent.getStringExtra("column_id"));
	}

	@Test
	public void focusTheItemFocusesTheNamedTopic() throws Exception {
		MainActivity main = startMain();
		final HorizontalFlowLayout list = plaza((TopicPlazaFragment) fragment(main, 1));
		TestServer.waitFor(() -> list.getChildCount() > 0);
		// The last topic is chosen, so its focus differs from the default first item.
		String topicId = (String) list.getChildAt(list.getChildCount() - 1).getTag();
		// action 4 with a topic id: MainActivity switches to the plaza, then calls focusTheItem
		main.onRecItemClick(main, 4, topicId, "", "", "", 1001);
		settle();
		assertTrue(main.getCurrentFragment() instanceof TopicPlazaFragment);
		assertTrue(list.findViewWithTag(topicId).isFocused());
		assertFalse(list.getChildAt(0).isFocused());
	}

	@Test
	public void backOnATilePageReturnsToTheFirstTab() throws Exception {
		MainActivity main = startMain();
		main.fragmentSwitch(3, null);
		final DiscoveryFragment f = (DiscoveryFragment) fragment(main, 3);
		f.getView().findViewById(R.id.discovery_fragment_center).requestFocus(); // reached while its tiles still load
		TestServer.waitFor(() -> tiles(f).getChildCount() > 0);
		// A full back press, down then up, is expected to return the pager to position 0.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(0, main.getCurrentPagerPosition());
	}

	// ------------------------------------------------------------------ helpers

	private static MainActivity startMain() {
		// setup() takes the activity through to resumed and visible; settle() then runs the tasks
		// it posted.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void singleCategoryBuild(int category) throws Exception {
		// A category other than the one set in setUp, with isMainPage false, makes MainActivity
		// show a ThemeTopicFragment.
		setStatic(AppContext.class, "categoryID", category);
		AppContext.isMainPage = false;
	}

	private static DiscoveryFragment showPage(MainActivity main, int position) {
		main.fragmentSwitch(position, null);
		settle();
		return (DiscoveryFragment) main.getCurrentFragment();
	}

	@SuppressWarnings("unchecked")
	private static CommonFragment fragment(MainActivity main, int position) throws Exception {
		return ((ArrayList<CommonFragment>) getField(main, "fragmentsList")).get(position);
	}

	private static ViewGroup tiles(DiscoveryFragment f) {
		// The page's tiles are the children of the first child of the centre container.
		return (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.discovery_fragment_center)).getChildAt(0);
	}

	private static HorizontalFlowLayout plaza(TopicPlazaFragment f) {
		return (HorizontalFlowLayout) f.getView().findViewById(R.id.topic_plaza_list_layout);
	}

	private static View tile(DiscoveryFragment f, int pageType, HotspotItemData spot) {
		// The tile's view id comes from page type and priority; for example, page 3 and priority 5
		// give 1305.
		return tiles(f).findViewById(1000 + pageType * 100 + spot.getPriority());
	}

	private static TreeSet<Integer> tileIds(DiscoveryFragment f) {
		TreeSet<Integer> ids = new TreeSet<>();
		for (int i = 0; i < tiles(f).getChildCount(); i++) {
			ids.add(tiles(f).getChildAt(i).getId());
		}
		return ids;
	}

	private static TreeSet<Integer> ids(int pageType, List<HotspotItemData> spots) {
		TreeSet<Integer> ids = new TreeSet<>();
		for (HotspotItemData s : spots) {
			// The same formula as tile(), so the resulting set can be compared with tileIds().
			ids.add(1000 + pageType * 100 + s.getPriority());
		}
		return ids;
	}

	private static List<HotspotItemData> spots(HotspotListData data, int pageType) {
		// Page type 0 reads the hot list, 4 the discover list, and any other type the person list.
		return pageType == 0 ? data.getHotItemList() : pageType == 4 ? data.getDiscoverItemList() : data.getPersonItemList();
	}

	private static List<HotspotItemData> sharedList(int pageType) {
		return pageType == 0 ? AppContext.hotspotList : pageType == 4 ? AppContext.discoverspotList : AppContext.personspotList;
	}

	private static HotspotItemData spotOfType(List<HotspotItemData> spots, int type) {
		for (HotspotItemData s : spots) {
			if (s.getHotspotType() == type) {
				return s;
			}
		}
		// The test fails here if the server data lacks a spot of that type.
		throw new AssertionError("no spot of type " + type);
	}

	private static TopicInfoData topicInfo(String columnId) {
		final TopicInfoData[] result = new TopicInfoData[1];
		// The reply is handled on the main looper, and the result slot is filled only when the
		// message is handled.
		HttpUtility.getTopicInfoData(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				result[0] = (TopicInfoData) msg.obj;
			}
		}, columnId);
		TestServer.waitFor(() -> result[0] != null);
		return result[0];
	}

	/** The page's preview tile gets its surface; its player then prepares for a second. */
	private static MediaPlayer preparingPreview(DiscoveryFragment f) throws Exception {
		TestServer.waitFor(() -> tiles(f).getChildCount() > 0);
		// A 60-second clip that takes 1000 ms to prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 1000));
		// videoView is a private field of the fragment, and mediaPlayer a private field of the
		// tile.
		View tile = (View) getField(f, "videoView");
		createSurface((SurfaceView) tile.findViewById(R.id.page_fragement_video));
		return (MediaPlayer) getField(tile, "mediaPlayer");
	}

	private static void createSurface(SurfaceView view) {
		// Robolectric's fake holder does not call its callbacks itself, so each registered
		// callback is told the surface was created.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		settle();
	}

	private static <T> T background(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		// get() rethrows the task's exception wrapped in an ExecutionException, and throws a
		// TimeoutException after 20 seconds.
		return task.get(20, TimeUnit.SECONDS);
	}

	private static Object getField(Object target, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so a field declared in a
		// superclass is not found.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// A null target because the field is static.
		field.set(null, value);
	}
}
