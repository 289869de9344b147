/*
 * Robolectric tests of the search tab and the search screen. setUp appends 25 "YOGA" and 13 "ZEN"
 * programs to the server's program data, and tearDown trims the array back to its original length.
 * press clicks the on-screen keys by their index in KEYS and waits for the loading dialog after
 * each one. The assertions count the search requests the server recorded, through searches() and
 * last(), and read the result RecyclerView.
 */
package com.selrito.androidtv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrito.androidtv.activity.MainActivity;
import com.selrito.androidtv.activity.ProgramDetailActivity;
import com.selrito.androidtv.fragment.SearchFragment;
import com.selrito.androidtv.ui.activity.SearchProgramActivity;
import com.selrito.androidtv.util.HttpURL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the search tab and the search screen (SearchProgramActivity) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * press finds a key at adapter position KEYS.indexOf(c), so this order must match the
	 * on-screen keys. For example, 'Y' is position 24 and '0' is position 26.
	 */
	private static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * Length of the server's program array before setUp adds to it; tearDown trims back to this
	 * count.
	 */
	private int programCount;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		AppContext.clickable = true;
		// Programs the keys can find: 25 named "YOGA nn" (two pages) and 13 named "ZEN nn" (one short page).
		JSONArray programs = TestServer.server().data().getJSONArray("programs");
		// Programs are appended at the end, which is what lets tearDown remove them from the end.
		programCount = programs.length();
		for (int i = 1; i <= 25; i++) {
			// Ids run from 9001 to 9025 and names are zero-padded, "YOGA 01" to "YOGA 25". That
			// fills one page of 20 plus a second page of 5.
			programs.put(program(9000 + i, String.format("YOGA %02d", i)));
		}
		for (int i = 1; i <= 13; i++) {
			// Ids 9101 to 9113. Thirteen results are fewer than a page of 20, so they form one
			// short page.
			programs.put(program(9100 + i, String.format("ZEN %02d", i)));
		}
	}

	@After
	public void tearDown() throws Exception {
		AppContext.clickable = true;
		JSONArray programs = TestServer.server().data().getJSONArray("programs");
		// Removes from the end until the original count is reached, so the server data other tests
		// see is unchanged.
		while (programs.length() > programCount) {
			programs.remove(programs.length() - 1);
		}
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void theSearchTabOpensTheSearchScreen() throws Exception {
		// The static flags and the pager position are saved and restored in finally, so other
		// tests start from the same main-screen state.
		boolean firstEnter = AppContext.g_isFirstEnter;
		boolean mainPage = AppContext.isMainPage;
		// mCurrentPagerPosition is a static field read and written through reflection; set(null,
		// …) works only because it is static.
		Field position = MainActivity.class.getDeclaredField("mCurrentPagerPosition");
		position.setAccessible(true);
		AppContext.g_isFirstEnter = false; // no splash
		AppContext.isMainPage = true;
		position.set(null, 0);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			settle();
			// The search tab sits at index 3 or 4, depending on isHideShowTheme.
			main.fragmentSwitch(AppContext.isHideShowTheme() ? 3 : 4, null);
			settle();
			assertTrue(main.getCurrentFragment() instanceof SearchFragment);
			View entry = main.getCurrentFragment().getView().findViewById(R.id.search_fragment_entry);
			assertTrue(entry.isFocusable());
			entry.performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(SearchProgramActivity.class.getName(), intent.getComponent().getClassName());
		} finally {
			AppContext.g_isFirstEnter = firstEnter;
			AppContext.isMainPage = mainPage;
			position.set(null, 0);
		}
	}

	@Test
	public void keysTypeAKeywordOfAtMostTwentyCharacters() throws Exception {
		SearchProgramActivity a = open();
		assertEquals(View.VISIBLE, view(a, R.id.search_hint_img).getVisibility());
		assertEquals(View.GONE, view(a, R.id.search_label_tv).getVisibility());
		int before = searches().size();
		// Twenty-six letters are pressed but only the first 20 are accepted. Each accepted key
		// sends one request, so 20 new searches appear.
		press(a, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		assertEquals("ABCDEFGHIJKLMNOPQRST", input(a));
		// one request per accepted key, none for the six keys past the limit
		assertEquals(20, searches().size() - before);
		assertEquals("ABCDEFGHIJKLMNOPQRST", last().get("keyword"));
		assertEquals(View.GONE, view(a, R.id.search_hint_img).getVisibility());
		assertEquals(View.VISIBLE, view(a, R.id.search_label_tv).getVisibility());
	}

	@Test
	public void resultsComeInPagesOfTwentyAndLoadMore() throws Exception {
		SearchProgramActivity a = open();
		press(a, "YOGA");
		assertEquals(20, results(a).getAdapter().getItemCount());
		assertEquals("1", last().get("page"));
		assertEquals("20", last().get("size"));
		assertEquals(View.GONE, view(a, R.id.search_empty_group).getVisibility());
		// Focusing the last of the 20 rows requests page 2 for the same keyword. Its 5 results
		// bring the count to 25, with "YOGA 25" at position 24.
		focusLastRow(a);
		assertEquals(25, results(a).getAdapter().getItemCount());
		assertEquals("2", last().get("page"));
		assertEquals("YOGA", last().get("keyword"));
		assertEquals("YOGA 25", ((TextView) holder(a, 24).itemView.findViewById(R.id.search_program_name)).getText().toString());
	}

	@Test
	public void anEmptyResultShowsTheEmptyView() throws Exception {
		SearchProgramActivity a = open();
		press(a, "YOGA");
		assertEquals(20, results(a).getAdapter().getItemCount());
		// "YOGAV" matches nothing. Deleting the "V" searches "YOGA" again and hides the empty
		// view.
		press(a, "V");
		assertEquals(0, results(a).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, view(a, R.id.search_empty_group).getVisibility());
		// a search with results hides it again
		view(a, R.id.search_delete_group).performClick();
		waitLoaded();
		assertEquals(View.GONE, view(a, R.id.search_empty_group).getVisibility());
		assertEquals(20, results(a).getAdapter().getItemCount());
	}

	@Test
	public void deleteRemovesTheLastCharacterAndSearchesAgain() throws Exception {
		SearchProgramActivity a = open();
		// "ZENX" finds nothing. One delete gives "ZEN", sends exactly one request for page 1 and
		// shows all 13 ZEN programs.
		press(a, "ZENX");
		assertEquals(0, results(a).getAdapter().getItemCount());
		int before = searches().size();
		view(a, R.id.search_delete_group).performClick();
		waitLoaded();
		assertEquals("ZEN", input(a));
		assertEquals(before + 1, searches().size());
		assertEquals("ZEN", last().get("keyword"));
		assertEquals("1", last().get("page"));
		assertEquals(13, results(a).getAdapter().getItemCount());
	}

	@Test
	public void clearAndABlankKeywordClearTheResultsWithoutARequest() throws Exception {
		SearchProgramActivity a = open();
		press(a, "YOGA");
		int before = searches().size();
		view(a, R.id.search_clear_group).performClick();
		settle();
		assertEquals("", input(a));
		assertEquals(0, results(a).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, view(a, R.id.search_hint_img).getVisibility());
		assertEquals(View.GONE, view(a, R.id.search_label_tv).getVisibility());
		// Clearing resets the input, the results and the hint without a request.
		assertEquals(before, searches().size());
		// clear also hides the empty view
		press(a, "V");
		assertEquals(View.VISIBLE, view(a, R.id.search_empty_group).getVisibility());
		view(a, R.id.search_clear_group).performClick();
		settle();
		assertEquals(View.GONE, view(a, R.id.search_empty_group).getVisibility());
		// deleting the only character leaves a blank keyword: the same reset; delete on it does nothing
		press(a, "Z");
		assertTrue(results(a).getAdapter().getItemCount() > 0);
		view(a, R.id.search_delete_group).performClick();
		view(a, R.id.search_delete_group).performClick();
		settle();
		assertEquals("", input(a));
		assertEquals(0, results(a).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, view(a, R.id.search_hint_img).getVisibility());
		// The only requests since before are the ones for "V" and "Z", giving before + 2. Clear,
		// the delete that leaves a blank keyword and the delete on the blank keyword send none.
		assertEquals(before + 2, searches().size());
	}

	@Test
	public void aResultOpensTheProgramPage() throws Exception {
		SearchProgramActivity a = open();
		press(a, "ZEN");
		// Position 2 of the "ZEN" results is expected to open program 9103.
		holder(a, 2).itemView.performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("9103", intent.getStringExtra("program_id"));
	}

	// ------------------------------------------------------------------ paging rules

	@Test
	public void aShortFirstPageEndsPaging() throws Exception {
		SearchProgramActivity a = open();
		press(a, "ZEN");
		// Thirteen results are fewer than the page size of 20. Focusing the last row must then
		// send no request and show no toast.
		assertEquals(13, results(a).getAdapter().getItemCount());
		int before = searches().size();
		focusLastRow(a);
		assertEquals(before, searches().size());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void anEmptyPageEndsPagingWithAToastAndANewSearchStartsAtPageOne() throws Exception {
		SearchProgramActivity a = open();
		press(a, "YOGA");
		focusLastRow(a); // page 2: 5 more
		assertEquals(25, results(a).getAdapter().getItemCount());
		// Page 3 for "YOGA" comes back empty. The count stays at 25 and the no-more-data toast
		// appears.
		focusLastRow(a); // page 3: empty
		assertEquals("3", last().get("page"));
		assertEquals(25, results(a).getAdapter().getItemCount());
		assertEquals(a.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
		int before = searches().size();
		// Moving the focus away and back to the last row must not request again once an empty page
		// has ended paging.
		holder(a, 20).itemView.requestFocus();
		focusLastRow(a);
		assertEquals(before, searches().size());
		// a new keyword starts over at page 1 and pages again
		view(a, R.id.search_delete_group).performClick();
		waitLoaded();
		assertEquals("1", last().get("page"));
		assertEquals(20, results(a).getAdapter().getItemCount());
		focusLastRow(a);
		assertEquals("2", last().get("page"));
		assertEquals(25, results(a).getAdapter().getItemCount());
	}

	@Test
	public void aFailedRequestShowsTheEmptyView() throws Exception {
		SearchProgramActivity a = open();
		press(a, "YOGA");
		assertEquals(20, results(a).getAdapter().getItemCount());
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network makes the next request fail. The failure must clear the
		// results and show the empty view.
		shadowOf(cm).setActiveNetworkInfo(null);
		view(a, R.id.search_delete_group).performClick();
		waitLoaded();
		assertEquals(0, results(a).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, view(a, R.id.search_empty_group).getVisibility());
	}

	@Test
	public void anAnswerForAKeywordNoLongerEnteredIsDropped() throws Exception {
		SearchProgramActivity a = open();
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.search_key_rv);
		rv.findViewHolderForAdapterPosition(KEYS.indexOf('Y')).itemView.findViewById(R.id.search_key_tv).performClick();
		// The delete comes before the answer for "Y" is waited for. When that answer arrives, the
		// keyword is blank and the answer must not fill the results.
		view(a, R.id.search_delete_group).performClick(); // before the answer for "Y" arrives
		waitLoaded();
		assertEquals("", input(a));
		assertEquals(0, results(a).getAdapter().getItemCount());
	}

	// ------------------------------------------------------------------ helpers

	private static JSONObject program(int id, String name) throws Exception {
		// Each added program is given column 1 and the image URL of program 101.
		return new JSONObject().put("program_id", id).put("program_name", name).put("column_id", 1)
				.put("image", HttpURL.SERVER_URL + "img/program_101.png");
	}

	private static SearchProgramActivity open() {
		SearchProgramActivity a = Robolectric.buildActivity(SearchProgramActivity.class).setup().get();
		settle();
		return a;
	}

	private static void settle() {
		// 100 ms of main-looper time lets posted UI work, such as adapter updates and dialog
		// changes, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits until the loading dialog is gone, i.e. the request has been answered. */
	private static void waitLoaded() {
		TestServer.waitFor(() -> {
			// The latest dialog is null before any dialog has been shown, which also counts as
			// loaded.
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
		// settle runs the UI updates posted by the answer before the caller asserts.
		settle();
	}

	/** Clicks the on-screen keys of the given text, one answered request at a time. */
	private static void press(SearchProgramActivity a, String keys) {
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.search_key_rv);
		for (char c : keys.toCharArray()) {
			// A character missing from KEYS gives position -1. No holder is found then, and the
			// click fails with a NullPointerException.
			RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(KEYS.indexOf(c));
			h.itemView.findViewById(R.id.search_key_tv).performClick();
			waitLoaded();
		}
	}

	/** Moves the focus into the last row of results, as the D-pad does, and waits for a page it may load. */
	private static void focusLastRow(SearchProgramActivity a) {
		// The last item is item count minus one, read fresh on each call so that successive calls
		// follow the growing list.
		int last = results(a).getAdapter().getItemCount() - 1;
		View item = holder(a, last).itemView;
		// requestFocus must succeed for the page-loading path to run, so a refused focus fails the
		// test here.
		assertTrue(item.requestFocus());
		waitLoaded();
	}

	private static RecyclerView.ViewHolder holder(SearchProgramActivity a, int position) {
		RecyclerView rv = results(a);
		// Scrolling first binds the item. findViewHolderForAdapterPosition returns null for
		// positions that are not laid out.
		rv.scrollToPosition(position);
		settle();
		return rv.findViewHolderForAdapterPosition(position);
	}

	private static RecyclerView results(SearchProgramActivity a) {
		return (RecyclerView) a.findViewById(R.id.search_result_rv);
	}

	private static View view(SearchProgramActivity a, int id) {
		return a.findViewById(id);
	}

	private static String input(SearchProgramActivity a) {
		return ((TextView) a.findViewById(R.id.search_input_tv)).getText().toString();
	}

	private static List<Map<String, String>> searches() {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : TestServer.server().requests()) {
			// Only requests whose "_path" is the search URL are counted, in the order the server
			// recorded them.
			if (HttpURL.SEARCH_PROGRAM_URL.equals(r.get("_path"))) {
				list.add(r);
			}
		}
		return list;
	}

	private static Map<String, String> last() {
		List<Map<String, String>> list = searches();
		// The newest search request. It throws if no search has been recorded yet.
		return list.get(list.size() - 1);
	}
}
