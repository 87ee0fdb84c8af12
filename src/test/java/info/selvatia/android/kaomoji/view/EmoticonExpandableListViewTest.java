/*
 * Robolectric tests that open MainActivity on reset databases with the local API server running.
 * They drive the favorites tree through menu items, dialog list choices, row arrows and forms,
 * then check the outcome through the tree adapter's cursors, the clipboard, started intents,
 * toasts, the backup file and searches on the server. Every helper that acts ends by idling the
 * main looper, so dialogs and posted work are in place for the next step, while answers from the
 * network are waited for with LocalApi.await. open() must run before any helper that reads the
 * activity, list or tree.
 */
package info.selvatia.android.kaomoji.view;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import info.selvatia.android.kaomoji.LoadResult;
import info.selvatia.android.kaomoji.MainActivity;
import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.TestDatabases;
import info.selvatia.android.kaomoji.data.BackupStore;
import info.selvatia.android.kaomoji.data2.EmoticonDao;
import info.selvatia.android.kaomoji.data2.EmoticonFetcher;
import info.selvatia.android.kaomoji.favorite.FavoriteDao;
import info.selvatia.android.kaomoji.favorite.FavoriteTreeAdapter;
import info.selvatia.android.kaomoji.model.CategoryDao;
import info.selvatia.android.net.LocalApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The favorites tab of MainActivity, driven through its menu, dialogs and rows. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonExpandableListViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * start() makes its folder and deletes any earlier file, so every test begins with no backup;
	 * the restore before any save relies on this.
	 */
	private final File backup = new File(BackupStore.BACKUP_PATH);
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private EmoticonExpandableListView list;

	@Before
	public void start() {
		TestDatabases.reset();
		backup.getParentFile().mkdirs();
		backup.delete();
		LocalApi.start();
	}

	@After
	public void stop() {
		if (controller != null) {
			// Skipped when a test fails before open(); otherwise the activity is run down so none
			// outlives its test.
			controller.pause().stop().destroy();
		}
		LocalApi.stop();
		// Added purchases live in a static list, so a premium purchase would otherwise carry into
		// later tests.
		BillingClient.clearTestPurchases();
	}

	private void open() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Lets posted loads and billing callbacks run before the list is read.
		idle();
		list = activity.findViewById(R.id.favorite_list);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	private static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void choose(int position) {
		dialog().getListView().performItemClick(null, position, 0);
		idle();
	}

	/** Types the texts into the latest dialog's fields in order, then presses the button. */
	private static void submit(int button, String... texts) {
		AlertDialog form = dialog();
		List<EditText> fields = new ArrayList<>();
		// The fields sit inside the dialog's custom layout, so the whole decor view is walked;
		// texts go to the fields in depth-first order.
		collect(form.getWindow().getDecorView(), fields);
		for (int i = 0; i < texts.length; i++) {
			fields.get(i).setText(texts[i]);
		}
		form.getButton(button).performClick();
		idle();
	}

	private static void collect(View view, List<EditText> fields) {
		if (view instanceof EditText) {
			fields.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), fields);
			}
		}
	}

	private FavoriteTreeAdapter tree() {
		return (FavoriteTreeAdapter) list.getExpandableListAdapter();
	}

	private String groupName(int group) {
		Cursor c = tree().getGroup(group);
		return c.getString(c.getColumnIndex("name"));
	}

	private List<String> faces(int group) {
		List<String> faces = new ArrayList<>();
		for (int i = 0; i < tree().getChildrenCount(group); i++) {
			Cursor c = tree().getChild(group, i);
			faces.add(c.getString(c.getColumnIndex("face")));
		}
		return faces;
	}

	/** The arrow of a favorite row: item options, or in delete mode the delete. */
	private void arrow(int group, int child) {
		// A fresh child view is built from the adapter instead of finding the row on screen, so
		// the group need not be expanded; the click reaches the same arrow handler.
		tree().getChildView(group, child, false, null, list).findViewById(R.id.arrow).performClick();
		idle();
	}

	private void longClickGroup(int group) {
		// The flat position depends on which groups above are expanded; the listener is called
		// directly since no row view exists.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.getOnItemLongClickListener().onItemLongClick(list, null, flat, 0);
		idle();
	}

	private void answerPermission(int result) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
		idle();
	}

	private void awaitToast(String text) {
		LocalApi.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private int serverFinds(String word) {
		LoadResult result = new LoadResult();
		new EmoticonFetcher(result, new EmoticonDao(app)).load(app, word, 0, false, "1");
		// The count of faces the server returns for the word shows whether an upload reached it.
		LocalApi.await(result::done);
		return result.data.length();
	}

	@Test
	public void showsTheSeededTreeAndTappingAFaceCopiesIt() {
		open();
		List<CategoryDao.Category> categories = new CategoryDao(app).getCategories();
		// One group per category in the same order, and every favorite appears in exactly one
		// group.
		assertEquals(categories.size(), tree().getGroupCount());
		int children = 0;
		for (int g = 0; g < categories.size(); g++) {
			assertEquals(categories.get(g).name, groupName(g));
			children += faces(g).size();
		}
		try (Cursor c = new FavoriteDao(app).selectAll()) {
			assertEquals(c.getCount(), children);
		}

		list.expandGroup(1);
		String face = faces(1).get(0);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		idle();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(face, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void registerAndEditUploadButUnsharedRegisterDoesNot() throws Exception {
		BillingClient.addTestPurchase(new Purchase("{\"productId\":\"premium_user\",\"purchaseToken\":\"t\"}", ""));
		open();
		menu(R.id.menu_register);
		choose(1);
		// Neutral saves locally only; positive also uploads, as the server checks below show.
		submit(BUTTON_NEUTRAL, "(^quiet^)", "hush");
		menu(R.id.menu_register);
		choose(1);
		submit(BUTTON_POSITIVE, "(^shared^)", "share");
		assertTrue(faces(1).containsAll(Arrays.asList("(^quiet^)", "(^shared^)")));
		// Uploads finish in the background, so the server is polled until the face appears.
		LocalApi.await(() -> serverFinds("shared") == 1);
		assertEquals(0, serverFinds("quiet"));

		// Edit from the row's options: the change is saved and uploaded.
		arrow(1, faces(1).indexOf("(^shared^)"));
		choose(0);
		submit(BUTTON_POSITIVE, "(^edited^)", "edit");
		assertTrue(faces(1).contains("(^edited^)"));
		assertFalse(faces(1).contains("(^shared^)"));
		LocalApi.await(() -> serverFinds("edited") == 1);
	}

	@Test
	public void deleteModeDeletesTappedRowsAndOptionsShareAndDelete() {
		open();
		// Delete mode expands group 0 and makes the arrow delete its row at once, without a
		// dialog.
		menu(R.id.menu_delete);
		assertTrue(list.isGroupExpanded(0));
		String deleted = faces(0).get(0);
		arrow(0, 0);
		assertEquals(2, faces(0).size());
		assertFalse(faces(0).contains(deleted));

		// Refresh leaves delete mode, so the arrow opens the options again.
		menu(R.id.menu_refresh);
		String face = faces(0).get(0);
		arrow(0, 0);
		// Options run edit, delete, one entry per category, then share, so share sits at the
		// category count plus 2.
		choose(new CategoryDao(app).getCategories().size() + 2);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(face, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

		arrow(0, 0);
		choose(1);
		assertEquals(Arrays.asList(faces(0).get(0)), faces(0));
		assertFalse(faces(0).contains(face));
	}

	@Test
	public void categoriesAreAddedMovedRenamedAndDeletedWithTheirFavoritesMovedToTheFirst() {
		open();
		menu(R.id.menu_category_add);
		submit(BUTTON_POSITIVE, "mine");
		// Six seeded categories come first, so the new one is group 6.
		assertEquals("mine", groupName(6));

		String face = faces(0).get(0);
		arrow(0, 0);
		// Category entries start at option 2, so 2 + 6 moves the face to the new category.
		choose(2 + 6);
		assertEquals(Arrays.asList(face), faces(6));

		longClickGroup(6);
		// Group menu: 0 moves up, 1 moves down, 2 renames, 3 deletes.
		choose(2);
		submit(BUTTON_POSITIVE, "ours");
		assertEquals("ours", groupName(6));
		longClickGroup(6);
		choose(0);
		assertEquals("ours", groupName(5));
		longClickGroup(5);
		choose(1);
		assertEquals("ours", groupName(6));

		longClickGroup(6);
		choose(3);
		assertEquals(6, tree().getGroupCount());
		// The moved face returns to group 0 with the deleted category's other favorites.
		assertTrue(faces(0).contains(face));
	}

	@Test
	public void searchFiltersTheTreeUntilBack() {
		// Category id 3 shows as group 2; inserted before open() so the tree loads it.
		new FavoriteDao(app).insertFavorite(3, "(needle)", "needle");
		open();
		activity.findViewById(R.id.btn_search).performClick();
		submit(BUTTON_POSITIVE, "needle");
		for (int g = 0; g < tree().getGroupCount(); g++) {
			assertTrue(list.isGroupExpanded(g));
			// A search expands every group and keeps the groups that have no match, each empty.
			assertEquals(g == 2 ? Arrays.asList("(needle)") : Arrays.asList(), faces(g));
		}

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back clears the filter: group 2 holds its three faces plus the needle and is collapsed
		// again.
		assertEquals(4, faces(2).size());
		assertFalse(list.isGroupExpanded(2));
	}

	@Test
	public void localBackupFollowsThePermissionAnswerAndRestores() {
		open();
		menu(R.id.menu_save);
		answerPermission(PackageManager.PERMISSION_DENIED);
		assertFalse(backup.exists());
		assertEquals(0, ShadowToast.shownToastCount());

		// Nothing saved yet: the missing file is reported as 404.
		menu(R.id.menu_restore);
		answerPermission(PackageManager.PERMISSION_GRANTED);
		choose(1);
		awaitToast("Not found (404)");

		menu(R.id.menu_save);
		answerPermission(PackageManager.PERMISSION_GRANTED);
		assertTrue(backup.exists());
		awaitToast(app.getString(R.string.function_save_success_msg));

		new FavoriteDao(app).insertFavorite(1, "(extra)", "extra");
		// Granted beforehand, so the restore starts without a request to answer.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		menu(R.id.menu_restore);
		// Option 0 replaces: the favorite added after the save is gone and group 0 is back to
		// three faces.
		choose(0);
		awaitToast(app.getString(R.string.function_restore_success_msg));
		assertEquals(3, faces(0).size());
		assertFalse(faces(0).contains("(extra)"));
	}

	@Test
	public void remoteBackupSavesAndRestoresByAdd() {
		open();
		menu(R.id.menu_save_remote);
		awaitToast(app.getString(R.string.function_save_success_msg));

		menu(R.id.menu_restore_remote);
		choose(1);
		awaitToast(app.getString(R.string.function_restore_success_msg));
		// Restoring by adding appends the server's copy: six categories become 12, and group 6
		// repeats group 0.
		assertEquals(12, tree().getGroupCount());
		assertEquals(faces(0), faces(6));
	}
}
