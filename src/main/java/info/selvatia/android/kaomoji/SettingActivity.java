/*
 * Builds the settings screen from an XML resource, fills in the version entry from the app's own
 * package info, and posts or cancels the status bar launcher notification whenever its checkbox
 * changes.
 */
package info.selvatia.android.kaomoji;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

public class SettingActivity extends ToolbarPreferenceActivity implements Preference.OnPreferenceChangeListener {
	private CheckBoxPreference barLauncherPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		barLauncherPreference = (CheckBoxPreference) findPreference("setting_bar_launcher_key");
		barLauncherPreference.setOnPreferenceChangeListener(this);

		// バージョン
		try {
			// If the package cannot be found, the version summary keeps its XML value.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			findPreference("setting_about_version").setSummary(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException ignore) {
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true accepts every change. For the launcher checkbox, a new value of true
		// posts the notification using app_name's resource id as its id, and false cancels that
		// same id.
		if (preference == barLauncherPreference) {
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// 設定変更後にチェックされているか
			if (newValue.toString().equals("true")) {
				notificationManager.notify(R.string.app_name, new StatusBarNotification(this).build());
			} else {
				notificationManager.cancel(R.string.app_name);
			}
		}
		return true;
	}
}
