/*
 * Robolectric tests for the server-loaded and history tabs of MainActivity: loading and
 * refreshing, copying a tapped face, the item options, deleting history, search with paging, and
 * the network error path. Every activity started is kept in started, so tearDown can run each one
 * down even when a test starts more than one. Network answers arrive on other threads, so checks
 * on list contents go through LocalApi.await, while purely local steps only idle the main looper.
 * Steps that must start a new load are preceded by later(), which keeps to the loader's
 * once-a-second limit.
 */
package info.selvatia.android.kaomoji.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import info.selvatia.android.kaomoji.MainActivity;
import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.TestDatabases;
import info.selvatia.android.kaomoji.favorite.FavoriteDao;
import info.selvatia.android.kaomoji.history.HistoryRecords;
import info.selvatia.android.net.LocalApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmoticonListViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> started = new ArrayList<>();
	private MainActivity activity;

	@Before
	public void setUp() {
		TestDatabases.reset();
		LocalApi.start();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
		LocalApi.stop();
		BillingClient.clearTestPurchases();
	}

	private void start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(controller);
		activity = controller.get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A loader starts at most one request a second. */
	private static void later() {
		try {
			// A real sleep on the test thread; the main looper does not run meanwhile.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the tab; for a loading tab waits for the list to fill. */
	private EmoticonListView tab(int id, boolean loads) {
		activity.findViewById(id).performClick();
		EmoticonListView list = activity.findViewById(R.id.list);
		if (loads) {
			// Rows from the server arrive on another thread, so the wait comes before the idle;
			// tabs that load nothing skip it.
			LocalApi.await(() -> count(list) > 0);
		}
		idle();
		return list;
	}

	private static int count(EmoticonListView list) {
		// The list carries header or footer views; counting the wrapped adapter leaves them out,
		// so 0 means no faces.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String face(EmoticonListView list, int position) {
		Cursor c = (Cursor) list.getItemAtPosition(position);
		return c.getString(c.getColumnIndex("face"));
	}

	private static AlertDialog latestDialog() {
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void choose(int which) {
		// which is passed as both the position and the id.
		latestDialog().getListView().performItemClick(null, which, which);
		idle();
	}

	private static void awaitToast(int text) {
		String expected = RuntimeEnvironment.getApplication().getString(text);
		LocalApi.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		// Reset so a later awaitToast cannot be satisfied by this same toast.
		ShadowToast.reset();
	}

	/** The FAB's search dialog, answered with the text. */
	private void search(String text) {
		// Each search starts a new request, so the loader's limit is waited out first.
		later();
		activity.findViewById(R.id.btn_search).performClick();
		AlertDialog dialog = latestDialog();
		ViewGroup custom = dialog.findViewById(R.id.custom);
		((EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void tabsLoadFromTheServerAndRefreshReloads() {
		start();
		int[] tabs = {R.id.category_selector_everyone, R.id.category_selector_popular, R.id.category_selector_recommend};
		for (int i = 0; i < tabs.length; i++) {
			EmoticonListView list = tab(tabs[i], true);
			assertTrue(count(list) > 1);

			// Emptied, the list is filled again by a pull (or the menu's refresh on the popular tab).
			later();
			// Emptied first, so the await can only pass on a fresh load, not on the old rows.
			list.swapAdapterCursor(null, 0);
			if (i == 1) {
				shadowOf(activity).clickMenuItem(R.id.menu_refresh);
			} else {
				// The pull-to-refresh callback, called directly.
				activity.onRefresh();
			}
			LocalApi.await(() -> count(list) > 0);
		}
	}

	@Test
	public void tappingAFaceCopiesItAndTheHistoryTabListsIt() {
		start();
		EmoticonListView list = tab(R.id.category_selector_popular, true);
		String face = face(list, 1);
		// Row 1, not 0, so the history check shows that the clicked face was recorded.
		list.performItemClick(null, 1, 0);

		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(face, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		list = tab(R.id.category_selector_history, false);
		assertEquals(1, count(list));
		assertEquals(face, face(list, 0));
	}

	@Test
	public void everyoneItemMenuAddsSharesAndVotes() {
		start();
		EmoticonListView list = tab(R.id.category_selector_everyone, true);
		String face = face(list, 0);
		// Six seeded categories come first: 0 is "others" (id 1); then share, vote good, vote delete.
		list.getChildAt(0).findViewById(R.id.arrow).performClick();
		choose(0);
		try (Cursor c = new FavoriteDao(app).query(null, "face = ? AND id_category = ?", new String[] {face, "1"}, null, null)) {
			assertEquals(1, c.getCount());
		}

		list.getChildAt(0).findViewById(R.id.arrow).performClick();
		choose(6);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(face, send.getStringExtra(Intent.EXTRA_TEXT));

		list.getChildAt(0).findViewById(R.id.arrow).performClick();
		choose(7);
		// Votes go through the server, so the toast is awaited.
		awaitToast(R.string.function_vote_good_msg);
		list.getChildAt(0).findViewById(R.id.arrow).performClick();
		choose(8);
		awaitToast(R.string.function_vote_delete_msg);
	}

	@Test
	public void historyMenuDeletesOneEntryAndClearsAll() {
		HistoryRecords history = new HistoryRecords(app);
		history.insertRecord("(^_^)", "smile");
		history.insertRecord("(T_T)", "cry");
		start();
		EmoticonListView list = tab(R.id.category_selector_history, false);
		// History lists the newest first.
		assertEquals("(T_T)", face(list, 0));

		// Opens the entry's options; option 7 deletes just that entry.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		choose(7);
		assertEquals(app.getString(R.string.function_delete_history_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(list));
		assertEquals("(^_^)", face(list, 0));

		shadowOf(activity).clickMenuItem(R.id.menu_delete_history);
		idle();
		assertEquals(0, count(list));
		try (Cursor c = history.selectAll()) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void searchFindsOnTheServerPagesForPremiumAndFiltersHistory() throws Exception {
		// Premium is bought before start(), as paging the server search is for premium users.
		BillingClient.addTestPurchase(new Purchase("{\"productId\":\"premium_user\",\"purchaseToken\":\"t\"}", ""));
		start();
		EmoticonListView list = tab(R.id.category_selector_everyone, true);
		search("cat");
		LocalApi.await(() -> count(list) == 1);
		assertEquals("(=^・^=)", face(list, 0));

		// 21 faces hold "(": a page of 20, then the rest when the end of the list is reached.
		search("(");
		LocalApi.await(() -> count(list) == 20);
		// Reaching the end starts a second request, so the loader's limit is waited out.
		later();
		// Selecting row 19, the last of the page, reaches the end of the list.
		list.setSelection(19);
		idle();
		LocalApi.await(() -> count(list) == 21);

		HistoryRecords history = new HistoryRecords(app);
		history.insertRecord("(^_^)", "smile");
		history.insertRecord("(T_T)", "cry");
		EmoticonListView historyList = tab(R.id.category_selector_history, false);
		// On the history tab the search filters the stored records.
		search("cry");
		LocalApi.await(() -> count(historyList) == 1);
		assertEquals("(T_T)", face(historyList, 0));
	}

	@Test
	public void failedLoadIsShownByTheErrorHandler() {
		// The server is stopped before start(), so the tab's request cannot connect.
		LocalApi.stop();
		start();
		// Nothing is toasted on start, so the toast awaited below comes from the tab's load.
		assertNull(ShadowToast.getTextOfLatestToast());
		tab(R.id.category_selector_everyone, false);
		LocalApi.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network error"));
	}
}
