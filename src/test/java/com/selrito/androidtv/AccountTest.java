/*
 * Robolectric tests drive the account-area activities against a local TestServer. setUp resets the
 * server and puts AppContext into an anonymous device-user state. The helpers send real
 * HttpUtility requests and block until the answer is handled on the main looper. Each test seeds
 * server data, such as play logs, favourites or a login, then builds the activity and checks its
 * views, started intents, focus or the server's stored state. Keys go through the activity as down
 * and up pairs, so ZoneRecyclerView's key handling runs as it would on a device.
 */
package com.selrito.androidtv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrito.androidtv.activity.AccountInfoActivity;
import com.selrito.androidtv.activity.CardListActivity;
import com.selrito.androidtv.activity.FavoriteActivity;
import com.selrito.androidtv.activity.PersonInfoActivity;
import com.selrito.androidtv.activity.ProgramDetailActivity;
import com.selrito.androidtv.activity.RecentHistoryActivity;
import com.selrito.androidtv.baidu.NearActivity;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.AccountData;
import com.selrito.androidtv.entity.AppEnterData;
import com.selrito.androidtv.entity.CommonEntity;
import com.selrito.androidtv.entity.CommonResultData;
import com.selrito.androidtv.entity.LoginResultData;
import com.selrito.androidtv.entity.RecentRecordData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.HttpURL;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.util.LoginOrRegisterUtility;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

import static com.selrito.androidtv.TestServer.server;
import static com.selrito.androidtv.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issues 14-15: recent history, favourites, account info, person info, cards and near-field discovery. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The account that login() uses, and that the screens are expected to show.
	 */
	private static final String USER = "13800000000";

	@Before
	public void setUp() {
		// The server is reset so that no records from an earlier test leak into this one.
		TestServer.start();
		server().reset();
		// a TV has no touch screen: focus moves as with the D-pad
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		// AppContext state is static and outlives a single test in the same JVM, so each field is
		// reset. The anonymous account uses the device id as its user name and has no token, user
		// id or points.
		LoginOrRegisterUtility.removeRunnabel();
		AppContext.clickable = true;
		AppContext.hasNotifyToShow = false;
		AppContext.getInstance().isStartSuccess = true;
		AccountData anon = new AccountData();
		anon.setUserName(AppContext.getDeviceID());
		AppContext.getInstance().setAccountData(anon);
		AppContext.setAnon(true);
		AppContext.setsToken(null);
		AppContext.setUserID(null);
		AppContext.setAvailablePoints(0);
	}

	// ------------------------------------------------------------------ helpers

	/** Sends a request and waits for its answer on the main looper. */
	private static CommonEntity call(String url, Map<String, String> params, CommonEntity entity) {
		// A one-element array lets the anonymous handler set the flag. waitFor polls it, and the
		// entity the response was parsed into is returned.
		final boolean[] done = {false};
		HttpUtility.sendRequest(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done[0] = true;
			}
		}, url, params, entity);
		waitFor(() -> done[0]);
		return entity;
	}

	private static Map<String, String> params(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		// Reads the arguments as key–value pairs: params("a", "1", "b", "2") gives {a=1, b=2}. An
		// odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	/** Logs in as USER through the gateway, as the splash does for a saved account. */
	private static void login() {
		// Enters with the MD5 of the default password. The returned token, user id and points are
		// then saved, and anonymous mode is turned off, so later requests run as USER.
		String password = CommonUtility.generateMd5(Constant.USER_DEFAULT_PASSWORD);
		AppEnterData enter = (AppEnterData) call(HttpURL.ENTER_DATA_URL,
				params("event", "enter", "user_name", USER, "password", password), new AppEnterData());
		LoginResultData r = enter.getLoginResult();
		AppContext.setAnon(false);
		LoginOrRegisterUtility.saveUserInfoToAccountNoPWMD5(AppContext.getInstance(), USER, password, r.getToken(),
				r.getUserID(), r.getAvailablePoints());
	}

	/**
	 * Records a 30-unit play of video 1 of the program from the given column, and asserts return
	 * code 0.
	 */
	private static void playLog(String programId, String columnId) {
		CommonEntity e = call(HttpURL.SAVE_PLAY_LOG, params("method", "create", "program_id", programId,
				"from_column_id", columnId, "video_index", "1", "play_time", "30"), new CommonResultData());
		assertEquals(0, e.getReturnCode());
	}

	private static void favour(String programId, String columnId) {
		final boolean[] done = {false};
		HttpUtility.updateFavoriteStatus(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// This assertion runs on the main looper while waitFor is polling.
				assertEquals(0, msg.what);
				done[0] = true;
			}
		}, programId, columnId, "0");
		waitFor(() -> done[0]);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent programOpened(Activity act) {
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), intent.getComponent().getClassName());
		AppContext.clickable = true; // ProgramDetailActivity's onCreate would reopen it
		return intent;
	}

	private static View focused(Activity act) {
		return act.getWindow().getDecorView().findFocus();
	}

	private static void key(Activity act, int code) {
		// Both halves are sent because ZoneRecyclerView changes zones on the down event and fires
		// OK on the up event.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	// ------------------------------------------------------------------ recent history

	@Test
	public void recentHistoryListsOpensDeletesAndMovesFocusOn() {
		// Plays 101, 103 and 105 in that order, so 105 is the newest.
		login();
		playLog("101", "1");
		playLog("103", "2");
		playLog("105", "3");
		RecentHistoryActivity act = Robolectric.buildActivity(RecentHistoryActivity.class).setup().get();
		RecyclerView list = act.findViewById(R.id.recent_list_view);
		// The list loads asynchronously, so the test waits for all three rows.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals(USER, text(act, R.id.person_recent_user_name));
		assertEquals(View.VISIBLE, act.findViewById(R.id.recent_history_container).getVisibility());
		// newest first
		assertEquals("五分钟通勤妆", text(list.getChildAt(0), R.id.recent_item_name));
		assertEquals("二十四式太极拳", text(list.getChildAt(1), R.id.recent_item_name));

		// the poster opens the program with its column
		list.getChildAt(1).findViewById(R.id.recent_item_image_container).performClick();
		Intent intent = programOpened(act);
		assertEquals("103", intent.getStringExtra("program_id"));
		assertEquals("2", intent.getStringExtra("column_id"));

		// D-pad: down into the delete zone of the focused first item, OK deletes it
		list.getChildAt(0).requestFocus();
		key(act, KeyEvent.KEYCODE_DPAD_DOWN);
		key(act, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		// After the delete, focus should land on 103's row, which is identified by its
		// R.id.program_id tag.
		waitFor(() -> focused(act) != null && Integer.valueOf(103).equals(focused(act).getTag(R.id.program_id)));
		// The server confirms the delete: two records remain, with 103 now the newest.
		RecentRecordData left = (RecentRecordData) call(HttpURL.RECENT_HISTORY_URL, params("method", "get_program"), new RecentRecordData());
		assertEquals(2, left.getRecentList().size());
		assertEquals(103, left.getRecentList().get(0).getProgramID());
	}

	@Test
	public void deletingTheLastRecordShowsTheEmptyImage() {
		// No login here, so the record belongs to the anonymous device user.
		playLog("102", "1"); // anonymous device user
		RecentHistoryActivity act = Robolectric.buildActivity(RecentHistoryActivity.class).setup().get();
		RecyclerView list = act.findViewById(R.id.recent_list_view);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("匿名用户", text(act, R.id.person_recent_user_name));
		// The delete container is clicked directly instead of through keys. Removing the only
		// record should swap the list for the empty image.
		list.getChildAt(0).findViewById(R.id.recent_item_delete_container).performClick();
		waitFor(() -> act.findViewById(R.id.no_recent_history).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, act.findViewById(R.id.recent_history_container).getVisibility());
		// clickable must be restored once the delete finishes.
		assertTrue(AppContext.clickable);
	}

	@Test
	public void recentHistoryRefreshesWithNoAccountStored() {
		RecentHistoryActivity act = Robolectric.buildActivity(RecentHistoryActivity.class).setup().get();
		// With no account stored, a login result should still show the anonymous label.
		AppContext.getInstance().setAccountData(null); // as in a new process, before the home screen ran
		act.setLoginOrRegisterResult(true);
		assertEquals("匿名用户", text(act, R.id.person_recent_user_name));
	}

	// ------------------------------------------------------------------ favourites

	@Test
	public void favouritesListTheProgramsFavouredAndOpenOne() {
		login();
		// Favours 107 and then 109. The list shows 109 first, and the second child opens 107 with
		// its column.
		favour("107", "4");
		favour("109", "5");
		FavoriteActivity act = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ViewGroup list = act.findViewById(R.id.favorite_list_layout);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("燃脂有氧操", text(list.getChildAt(0), R.id.program_item_name));
		assertEquals("素描入门", text(list.getChildAt(1), R.id.program_item_name));
		list.getChildAt(1).performClick();
		Intent intent = programOpened(act);
		assertEquals("107", intent.getStringExtra("program_id"));
		assertEquals("4", intent.getStringExtra("column_id"));
	}

	@Test
	public void favouritesReloadWhenTheUserComesBack() {
		favour("107", "4");
		ActivityController<FavoriteActivity> c = Robolectric.buildActivity(FavoriteActivity.class).setup();
		ViewGroup list = c.get().findViewById(R.id.favorite_list_layout);
		waitFor(() -> list.getChildCount() == 1);
		// unfavoured on the program page, then back
		c.pause().stop();
		call(HttpURL.PROGRAM_FAVORITE_URL, params("program_id", "107", "status", "-1", "from_column_id", "4"), new CommonResultData());
		c.restart().start().resume();
		waitFor(() -> c.get().findViewById(R.id.no_favorite).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getChildCount());
	}

	// ------------------------------------------------------------------ account and person info

	@Test
	public void accountInfoShowsTheUserFromTheServer() {
		login();
		AccountInfoActivity act = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		// Account info loads asynchronously. The points shown are compared with the server's own
		// value for USER.
		waitFor(() -> text(act, R.id.account_info_user_name).contains(USER));
		assertEquals("昵称：小明", text(act, R.id.account_info_nick_name));
		assertEquals("积分：" + server().points(USER), text(act, R.id.account_info_points));
		assertEquals("尚未开通会员", text(act, R.id.account_info_member));
	}

	@Test
	public void personInfoShowsTheUserAndLogsOut() {
		login();
		ActivityController<PersonInfoActivity> c = Robolectric.buildActivity(PersonInfoActivity.class).setup();
		PersonInfoActivity act = c.get();
		assertEquals("账号：" + USER, text(act, R.id.person_info_user_name));
		// The expected values are the ones login() saved in AppContext. Logout must finish the
		// activity and leave the app anonymous.
		assertEquals("可用积分：" + AppContext.getAvailablePoints(), text(act, R.id.person_info_points));
		assertTrue(text(act, R.id.person_info_user_id).endsWith(AppContext.getUserID()));
		act.findViewById(R.id.person_info_logout).performClick();
		waitFor(act::isFinishing);
		assertTrue(AppContext.isAnon());
	}

	// ------------------------------------------------------------------ cards

	@Test
	public void cardsListTheUsersCardsAndSelectOne() {
		login();
		CardListActivity act = Robolectric.buildActivity(CardListActivity.class).setup().get();
		RecyclerView list = act.findViewById(R.id.card_list_view);
		// Position 0 is the exchange tile, and positions 1 to 3 are the user's cards.
		waitFor(() -> list.getChildCount() == 4); // exchange tile + 3 cards
		// By adapter position: a focused card is brought to front, which reorders the children.
		IntFunction<View> card = list.getLayoutManager()::findViewByPosition;
		assertEquals("2099-12-31", text(card.apply(1), R.id.valid_time));
		TextView expired = card.apply(2).findViewById(R.id.valid_time);
		assertEquals("已过期", expired.getText().toString());
		// An expired card's date text is drawn in red.
		assertEquals(Color.RED, expired.getCurrentTextColor());
		assertEquals("已使用", text(card.apply(3), R.id.valid_time));

		// Clicking a card selects it and fills the detail text. The exchange tile at position 0
		// shows the exchange tip instead.
		card.apply(1).performClick();
		assertTrue(card.apply(1).isSelected());
		String detail = text(act, R.id.card_detail_info);
		assertTrue(detail, detail.contains("月卡") && detail.contains("8801000011") && detail.contains("2099-12-31"));
		card.apply(3).performClick();
		assertEquals("体验卡　已使用", text(act, R.id.card_detail_info));
		card.apply(0).performClick();
		assertEquals(act.getString(R.string.card_exchange_tip), text(act, R.id.card_detail_info));
	}

	// ------------------------------------------------------------------ near-field discovery

	@Test
	public void nearFieldDiscoveryShowsItsCategoriesAndReportsTheChoice() {
		NearActivity act = Robolectric.buildActivity(NearActivity.class).setup().get();
		ViewGroup container = act.findViewById(R.id.near_category_container);
		// The nine categories are present straight after setup. No server data is needed to list
		// them.
		assertEquals(9, container.getChildCount());
		assertEquals("文化", text(container.getChildAt(0), R.id.near_item_name));
		assertEquals("美食", text(container.getChildAt(8), R.id.near_item_name));
		// Clicking the third category selects it, shows it as the choice and sends one report. The
		// report carries the near-field type id, data id 3 and the category name.
		container.getChildAt(2).performClick();
		assertEquals("附近的休闲", text(act, R.id.near_choice));
		assertTrue(container.getChildAt(2).isSelected());
		waitFor(() -> !server().reports().isEmpty());
		Map<String, String> report = server().reports().get(0);
		assertEquals(String.valueOf(Constant.REPORT_TYPE_ID_NEAR), report.get("report_type_id"));
		assertEquals("3", report.get("data_id"));
		assertEquals("休闲", report.get("data_name"));
	}
}
