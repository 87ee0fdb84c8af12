package info.selvatia.android.actionbarcompat;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import info.selvatia.android.kaomoji.R;

/**
 * The action bar of an ActionBarActivity: shows or hides it, and turns its refresh item into a
 * spinning progress bar while something loads.
 */
public class ActionBarHelper {
	private final ActionBarActivity activity;
	Menu menu;

	ActionBarHelper(ActionBarActivity activity) {
		this.activity = activity;
	}

	public void setRefreshActionItemState(boolean refreshing) {
		MenuItem refresh = menu == null ? null : menu.findItem(R.id.menu_refresh);
		if (refresh != null) {
			refresh.setActionView(refreshing ? new ProgressBar(activity) : null);
		}
	}

	public void setLoading(boolean loading) {
		setRefreshActionItemState(loading);
	}

	public void hideActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	public void showActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.show();
		}
	}
}
