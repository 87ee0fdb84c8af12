package info.selvatia.android.actionbarcompat;

import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the older tweet screens: toasts, the action bar's refresh state, and the premium state
 * (is_premium_user in the default preferences) passed to updatePremiumState on each start.
 */
public abstract class ActionBarActivity extends AppCompatActivity {
	private final ActionBarHelper actionBarHelper = new ActionBarHelper(this);
	private Toast toast;

	public ActionBarHelper getActionBarHelper() {
		return actionBarHelper;
	}

	public ActionBarHelper getCompatDelegate() {
		return actionBarHelper;
	}

	public void showToast(int stringId, int duration) {
		showTextToast(getString(stringId), duration);
	}

	public void showToast(String text, int duration) {
		showTextToast(text, duration);
	}

	/** One toast per screen, so a newer text replaces the one showing. */
	public void showTextToast(String text, int duration) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), text, duration);
		} else {
			toast.setText(text);
			toast.setDuration(duration);
		}
		toast.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		actionBarHelper.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
		updatePremiumState(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_premium_user", false));
	}

	protected abstract void updatePremiumState(boolean isPremium);
}
