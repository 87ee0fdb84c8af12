/*
 * Gives a framework PreferenceActivity an AppCompat toolbar and action bar by routing content
 * views, menus, title and lifecycle events through an AppCompatDelegate. Subclasses get a settings
 * screen inflated from activity_settings, whose toolbar becomes the support action bar with an up
 * arrow that finishes the activity. The delegate is created lazily on first use and must receive
 * every lifecycle callback the activity gets.
 */
package info.selvatia.android.kaomoji;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

public abstract class ToolbarPreferenceActivity extends PreferenceActivity {
	private AppCompatDelegate delegate;

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	private AppCompatDelegate getDelegate() {
		if (delegate == null) {
			// Created with no AppCompatCallback, so support action mode start and finish are not
			// reported back.
			delegate = AppCompatDelegate.create(this, null);
		}
		return delegate;
	}

	public ActionBar getSupportActionBar() {
		return getDelegate().getSupportActionBar();
	}

	public void setSupportActionBar(Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}

	@Override
	public MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return true;
	}

	@Override
	public void invalidateOptionsMenu() {
		getDelegate().invalidateOptionsMenu();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view factory must be installed and the delegate created before super.onCreate, since
		// views inflated earlier would not be replaced by their AppCompat versions.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Goes through the overridden setContentView, so the layout lands in the delegate's decor,
		// where setting_toolbar is then found.
		setContentView(R.layout.activity_settings);
		setSupportActionBar((Toolbar) findViewById(R.id.setting_toolbar));
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow closes the settings screen rather than navigating to a parent; the item
			// is still passed to super.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		getDelegate().setTitle(title);
	}

	@Override
	public void setContentView(int layoutResID) {
		// All setContentView variants skip PreferenceActivity's own and let the delegate place the
		// view inside its decor.
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}
}
