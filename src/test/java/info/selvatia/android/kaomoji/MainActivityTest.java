/*
 * Robolectric tests that launch MainActivity through start(), drive it with clicks, menu items,
 * preference edits and activity results, and check the views, dialogs, started intents, clipboard
 * and stored settings that follow. Every launched controller is kept in started so that tearDown
 * can take each one through pause, stop and destroy. tearDown also restores the default locale and
 * clears the registered billing purchases. idle() drains the main looper, and start() and
 * latestDialog() call it so that work posted during start-up, such as dialogs, has run before a
 * test looks. Tests that start the activity more than once rely on the preferences one launch
 * writes being read by the next.
 */
package info.selvatia.android.kaomoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import info.selvatia.android.kaomoji.b0.ClipboardCopier;
import info.selvatia.android.kaomoji.view.EmoticonCursorAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The five tab selectors in the order the tab test clicks them; favorites comes first, the tab
	 * shown when none has been saved.
	 */
	private static final int[] TABS = {R.id.category_selector_favorite, R.id.category_selector_everyone,
			R.id.category_selector_popular, R.id.category_selector_recommend, R.id.category_selector_history};

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default preferences, where the tests write the settings keys the activity reads, for
	 * example the clipboard copy switch in the intercept test.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Each controller start() builds; tearDown destroys them all, so a test that destroys one
	 * itself must remove it from the list first.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();
	/**
	 * Captured at construction and put back in tearDown, because several tests change the
	 * process-wide default locale.
	 */
	private final Locale locale = Locale.getDefault();

	private MainActivity start(Intent intent) {
		// setup() runs create, start, resume and makes the activity visible, so views can be found
		// and clicked right away.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		started.add(controller);
		// Work the activity posts while starting, such as its startup dialogs, runs here, before
		// the caller looks at the screen.
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first so that a dialog posted to the main looper already exists. The cast fails if the
	 * newest dialog is a platform AlertDialog, which is why the warning test reads that dialog
	 * directly.
	 */
	private static AlertDialog latestDialog() {
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
		Locale.setDefault(locale);
		// A purchase registered in one test would otherwise make the next test's activity start as
		// premium.
		BillingClient.clearTestPurchases();
	}

	@Test
	public void startShowsToolbarFiveTabsListAndButtons() {
		MainActivity activity = start(null);

		Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
		assertEquals(app.getString(R.string.app_name), toolbar.getTitle().toString());
		for (int tab : TABS) {
			assertTrue(activity.findViewById(tab).isShown());
		}
		// No saved tab: favorites open first.
		assertTrue(activity.findViewById(R.id.favorite_list).isShown());
		assertTrue(activity.findViewById(R.id.btn_guide).isShown());
		assertTrue(activity.findViewById(R.id.btn_search).isShown());
		assertTrue(activity.findViewById(R.id.btn_keyboard).isShown());
		// The launch event went to the application's tracker.
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("launch")));
	}

	@Test
	public void tappingEachTabSwitchesTheListAndIsRestoredOnNextStart() {
		MainActivity activity = start(null);

		for (int tab : TABS) {
			activity.findViewById(tab).performClick();
			idle();
			assertTrue(activity.findViewById(tab).isSelected());
			// Only the favorites tab uses favorite_list; every other tab shows the shared list
			// view.
			boolean favorite = tab == R.id.category_selector_favorite;
			assertEquals(favorite, activity.findViewById(R.id.favorite_list).isShown());
			assertEquals(!favorite, activity.findViewById(R.id.list).isShown());
		}
		activity.findViewById(R.id.category_selector_popular).performClick();
		// The popular tab is clicked last and its activity destroyed. The controller is removed
		// from started so that tearDown does not destroy it a second time.
		started.remove(0).pause().stop().destroy();

		MainActivity again = start(null);
		assertTrue(again.findViewById(R.id.category_selector_popular).isSelected());
	}

	@Test
	public void startupDialogFollowsLocaleAndShowsOnce() {
		// Under a Chinese default locale the first start shows the feature-content message.
		Locale.setDefault(Locale.CHINA);
		start(null);
		AlertDialog update = latestDialog();
		assertEquals(app.getString(R.string.feature_content),
				((TextView) update.findViewById(android.R.id.message)).getText().toString());
		update.dismiss();

		Locale.setDefault(Locale.US);
		// Clearing the default preferences file (package name plus _preferences) removes what the
		// first start stored, so the US start shows a dialog again, this time the one whose
		// positive button reads yes.
		app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().clear().commit();
		start(null);
		AlertDialog confirm = latestDialog();
		assertEquals(app.getString(R.string.feature_dialog_yes),
				confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// The version code is stored, so the next start shows no dialog.
		start(null);
		// The newest dialog is still the one from the previous start, so the third start showed
		// none.
		assertSame(confirm, latestDialog());
	}

	@Test
	public void simejiWarningShowsUntilItsDetailIsOpenedTwice() {
		Locale.setDefault(Locale.JAPAN);
		PackageInfo simeji = new PackageInfo();
		simeji.packageName = "com.adamrocker.android.input.simeji";
		shadowOf(app.getPackageManager()).installPackage(simeji);
		// Two rounds, each a new start. Each time the warning is showing, and its positive button
		// starts a screen whose key_url extra is the help page checked below.
		for (int shown = 0; shown < 2; shown++) {
			MainActivity activity = start(null);
			android.app.AlertDialog warning = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(warning.isShowing());
			warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("https://app.example/helps/simeji_is_deprecated",
					shadowOf(activity).getNextStartedActivity().getStringExtra("key_url"));
		}
		// The counter is now 6, past 3: the next start shows the keyboard dialog instead.
		start(null);
		assertEquals(app.getString(R.string.feature_dialog_yes),
				latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void loginResultShowsTheProcessingDialogAndLogoutIsHandled() {
		MainActivity activity = start(null);
		shadowOf(activity).clickMenuItem(R.id.menu_login);
		Intent login = shadowOf(activity).getNextStartedActivity();
		// Feeds a successful result carrying an account extra back for the login screen the menu
		// item started.
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("account", "guest"));
		idle();
		// The processing dialog is a fragment added under the tag "tag".
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag").isAdded());
		// clickMenuItem returns true only if the activity handled the logout item.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_logout));
	}

	@Test
	public void interceptModeReturnsReplaceKeyAndCopiesBySetting() {
		// A start with this action makes the activity return the chosen face to its caller in
		// replace_key and finish, as the assertions below show.
		Intent intent = new Intent("com.adamrocker.android.simeji.ACTION_INTERCEPT");
		MainActivity activity = start(intent);
		activity.onEntryChosen("(^_^)", "smile", ClipboardCopier.CopyMode.SAVE);

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("(^_^)", shadow.getResultIntent().getStringExtra("replace_key"));
		assertTrue(activity.isFinishing());
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// With the copy setting at its default, the face is copied to the clipboard as well.
		assertEquals("(^_^)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// With the copy setting off, the face only goes back to the caller.
		prefs.edit().putBoolean("setting_mushroom_clipboard_key", false).commit();
		MainActivity saving = start(intent);
		saving.onEntryChosen("(T_T)", "cry", ClipboardCopier.CopyMode.SAVE);
		assertEquals("(T_T)", shadowOf(saving).getResultIntent().getStringExtra("replace_key"));
		// The clipboard still holds the first face, so the second choice copied nothing.
		assertEquals("(^_^)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void remoteConfigBlocksCopyingWithTheTaintedKeyboard() throws Exception {
		PackageInfo simeji = new PackageInfo();
		simeji.packageName = "com.adamrocker.android.input.simeji";
		shadowOf(app.getPackageManager()).installPackage(simeji);
		MainActivity activity = start(null);
		FirebaseRemoteConfig config = activity.remoteConfig.get();
		// The remote config stand-in has no server: its values are set here as a fetch would.
		Field field = FirebaseRemoteConfig.class.getDeclaredField("defaults");
		field.setAccessible(true);
		Map<String, String> values = (Map<String, String>) field.get(config);
		// With this flag set and the keyboard package installed above, choosing an entry shows the
		// alert message and copies nothing.
		values.put("tainted_keyboard_disabled", "true");
		values.put("tainted_keyboard_alert_title", "Keyboard warning");
		values.put("tainted_keyboard_alert_message", "Copying is off");

		activity.onEntryChosen("(^_^)", "smile", ClipboardCopier.CopyMode.SAVE);

		AlertDialog alert = latestDialog();
		assertEquals("Copying is off", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertFalse(clipboard.hasPrimaryClip());
	}

	@Test
	public void menuItemsAndGuideButtonStartTheirScreens() {
		MainActivity activity = start(null);
		ShadowActivity shadow = shadowOf(activity);
		// items and screens are parallel arrays: clicking items[i] must start screens[i].
		int[] items = {R.id.menu_help, R.id.menu_setting, R.id.menu_inquiry, R.id.menu_premium, R.id.menu_login};
		String[] screens = {HelpActivity.class.getName(), SettingActivity.class.getName(),
				InquiryActivity.class.getName(), UpgradeActivity.class.getName(), g.a.login.AuthActivity.class.getName()};
		for (int i = 0; i < items.length; i++) {
			shadow.clickMenuItem(items[i]);
			assertEquals(screens[i], shadow.getNextStartedActivity().getComponent().getClassName());
		}

		shadow.clickMenuItem(R.id.menu_invite);
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The invite item starts a chooser that wraps the send intent carrying the invite text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.function_invite_text), send.getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.btn_guide).performClick();
		assertEquals(GuideActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ratingAndKeyboardButtonOpenTheMarket() {
		MainActivity activity = start(null);
		ShadowActivity shadow = shadowOf(activity);

		shadow.clickMenuItem(R.id.menu_rating);
		// Rating first asks for confirmation; only the positive button starts the market view.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=info.selvatia.android.kaomoji",
				shadow.getNextStartedActivity().getDataString());

		activity.findViewById(R.id.btn_keyboard).performClick();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://search?q=pname:info.selvatia.android.inputmethod.latin",
				shadow.getNextStartedActivity().getDataString());
	}

	@Test
	public void premiumHidesAdShowsLoaderAndOffersUnsharedRegister() throws Exception {
		// The store's purchases decide premium at start.
		BillingClient.addTestPurchase(new Purchase("{\"productId\":\"premium_user\",\"purchaseToken\":\"t\"}", ""));
		MainActivity activity = start(null);

		// Premium hides the ad view, and the list's loader footer is visible.
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list).findViewById(R.id.loader).getVisibility());

		// Favorites tab: register asks for a category, then offers the unshared button.
		shadowOf(activity).clickMenuItem(R.id.menu_register);
		ListView categories = latestDialog().getListView();
		// Picks the first category (position 0); the register dialog that follows offers the
		// unshared button as its neutral button.
		categories.performItemClick(null, 0, 0);
		AlertDialog register = latestDialog();
		assertEquals(app.getString(R.string.function_register_unshare),
				register.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void tabPositionSettingPutsTabsOnTop() {
		prefs.edit().putString("setting_tab_position_key", "top").commit();
		MainActivity activity = start(null);

		// The selectors sit in one row, and that row's parent is the screen's root view.
		View tabs = (View) activity.findViewById(R.id.category_selector_favorite).getParent();
		ViewGroup root = (ViewGroup) tabs.getParent();
		// Right below the toolbar.
		assertEquals(1, root.indexOfChild(tabs));
	}

	@Test
	public void fontSizeSettingSwapsListLayouts() {
		MainActivity activity = start(null);
		ListView list = activity.findViewById(R.id.list);

		// The setting changes after the activity has started, so the activity must react to the
		// change while running; idle lets any work it posts run.
		prefs.edit().putString("setting_screen_font_size_key", "large").commit();
		idle();

		EmoticonCursorAdapter adapter =
				(EmoticonCursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TextView face = adapter.newView(activity, null, list).findViewById(R.id.list_face);
		// 30 sp in pixels under the current display metrics; the 0.5 tolerance absorbs rounding of
		// the text size.
		float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, app.getResources().getDisplayMetrics());
		assertEquals(large, face.getTextSize(), 0.5f);
	}

	@Test
	public void helpShowsTheGivenPageElseTheHelpPage() {
		Intent intent = new Intent(app, HelpActivity.class).putExtra("key_url", "https://app.example/helps/x");
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		// The web view is the first child of the content frame.
		View page = ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://app.example/helps/x", shadowOf((android.webkit.WebView) page).getLastLoadedUrl());

		// Without a key_url extra, the default help page is loaded.
		HelpActivity plain = Robolectric.buildActivity(HelpActivity.class).setup().get();
		page = ((ViewGroup) plain.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://app.example/helps", shadowOf((android.webkit.WebView) page).getLastLoadedUrl());
	}
}
