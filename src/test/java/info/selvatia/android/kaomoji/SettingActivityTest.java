/*
 * Robolectric tests for SettingActivity. One checks that every preference key the app reads is
 * present and that the version summary is shown. The other checks that clicking the bar launcher
 * row posts an ongoing notification that opens MainActivity, and that clicking the row again
 * removes it.
 */
package info.selvatia.android.kaomoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsHoldEveryKeyTheAppReadsAndTheVersion() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// findPreference returns null for a missing key, and the key doubles as the failure
		// message.
		String[] keys = {"setting_screen_font_size_key", "setting_tab_position_key", "setting_bar_launcher_key",
				"setting_mushroom_clipboard_key", "setting_ua_launcher_key", "setting_searching_aa"};
		for (String key : keys) {
			assertNotNull(key, activity.findPreference(key));
		}
		assertEquals("15.1", activity.findPreference("setting_about_version").getSummary().toString());
	}

	@Test
	public void barLauncherPostsAndCancelsTheNotificationThatOpensMain() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ShadowNotificationManager notifications =
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ListView list = activity.getListView();
		ListAdapter rows = activity.getPreferenceScreen().getRootAdapter();
		int position = 0;
		// performItemClick needs a row position, so the root adapter is walked until the row
		// holding the bar launcher preference is found.
		while (rows.getItem(position) != activity.findPreference("setting_bar_launcher_key")) {
			position++;
		}

		list.performItemClick(null, position, 0);
		// The notification is looked up by R.string.app_name, the id the launcher posts it under.
		Notification notification = notifications.getNotification(R.string.app_name);
		assertEquals(app.getString(R.string.status_bar_launcher_title),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The ongoing flag bit keeps the notification from being swiped away.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// A second click on the same row turns the launcher off, leaving no notifications.
		list.performItemClick(null, position, 0);
		assertEquals(0, notifications.size());
	}
}
