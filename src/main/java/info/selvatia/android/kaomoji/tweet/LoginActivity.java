/*
 * Runs a browser-style sign-in: picks one of three login pages on the auth host from the
 * "required" extra, shows it in a CustomWebView and listens to both that view and an AuthManager.
 * An auth code, whether from the LoginListener callback or from an ACTION_VIEW intent's "code"
 * query parameter, is stored in the "key_user_pref" preferences and handed to AuthManager to be
 * exchanged for an access token. On success the token is passed to AdHelper and the activity
 * finishes with RESULT_OK; transfer errors reload the login page. onCreate must create the
 * preferences, AuthManager and progress dialog before any of these callbacks can run.
 */
package info.selvatia.android.kaomoji.tweet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONObject;
import info.selvatia.android.actionbarcompat.ActionBarActivity;
import info.selvatia.android.net.AuthManager;
import info.selvatia.android.net.LoginListener;
import info.selvatia.android.util.UrlUtils;
import info.selvatia.android.kaomoji.AdHelper;
import info.selvatia.android.kaomoji.Constants;
import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.SettingActivity;
import info.selvatia.android.kaomoji.view.CustomWebView;
import info.selvatia.android.kaomoji.view.WebViewListener;

import java.util.Locale;

public class LoginActivity extends ActionBarActivity implements LoginListener, WebViewListener {
	/**
	 * Each format takes three values in order: client id, user parameter and the default locale
	 * string, for example l=ja_JP for a Japanese locale.
	 */
	private static final String loginUrlFormat = Constants.scheme + "://" + Constants.authHost + ":" + Constants.authPort + "/users/login?client_id=%s&u=%s&l=%s";
	private static final String facebookUrlFormat = Constants.scheme + "://" + Constants.authHost + ":" + Constants.authPort + "/users/facebook?client_id=%s&u=%s&l=%s";
	private static final String twitterUrlFormat = Constants.scheme + "://" + Constants.authHost + ":" + Constants.authPort + "/users/twitter?client_id=%s&u=%s&l=%s";

	/**
	 * Kept so that refresh and transfer errors can reload the same page chosen in onCreate.
	 */
	private String loginUrl;
	private String requiredService;
	private AuthManager authManager;
	private SharedPreferences preferences;
	private ProgressDialog progressDialog;
	private CustomWebView webView;

	@Override
	public void onAuthCodeReceived(String code) {
		// May be null when no registration key was stored; it is passed to requestAccessToken as
		// it is.
		String c2dmKey = preferences.getString("key_c2dm_registration", null);

		SharedPreferences.Editor editor = preferences.edit();
		// commit writes synchronously, so the code is saved before the token request starts.
		editor.putString("key_user_auth_code", code);
		editor.commit();

		authManager.requestAccessToken(Constants.clientID(),
				Constants.clientSecret(),
				code,
				c2dmKey);

		// The dialog stays up until onAuthSuccess or onLoadFinished dismisses it.
		progressDialog.show();
	}

	@Override
	public void onCookieReceived(String cookie) {
		preferences.edit().putString("key_user_auth_cookie", cookie).commit();
	}

	@Override
	public void onAuthSuccess(JSONObject response, String token) {
		// AdHelper receives the token before the result is set, so it is logged in by the time the
		// caller sees RESULT_OK.
		AdHelper.getInstance().login(getApplicationContext(), token);

		LoginActivity.this.setResult(RESULT_OK);
		LoginActivity.this.finish();

		// Any exception from dismiss is ignored so that it cannot interrupt the finish already
		// requested.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onMaintenance() {
		showToast(R.string.under_maintenance, Toast.LENGTH_LONG);
	}

	@Override
	public void onMessageReceived(String message) {
		showTextToast(message, Toast.LENGTH_SHORT);
	}

	@Override
	public void onLoadStarted() {
		getActionBarHelper().setRefreshActionItemState(true);
		progressDialog.show();
	}

	@Override
	public void onLoadFinished() {
		getActionBarHelper().setRefreshActionItemState(false);
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onOutOfRange() {
		Toast.makeText(getApplicationContext(), R.string.error_transfer_outofrange, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onTransferError(String message, int code) {
		// The message text is not shown, only the status code; the login page is then reloaded so
		// the user can try again.
		Toast.makeText(getApplicationContext(), getString(R.string.error_transfer_with_status, code), Toast.LENGTH_LONG).show();
		webView.loadUrl(loginUrl);
	}

	@Override
	public void onPageStarted() {
	}

	@Override
	public void onPageFinished() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because AuthManager is built from these preferences and
		// onAuthCodeReceived writes to them.
		preferences = getSharedPreferences("key_user_pref", MODE_PRIVATE);

		authManager = new AuthManager(preferences);
		authManager.setListener(this);

		setContentView(R.layout.login_web);

		// Created before the ACTION_VIEW check below, since onAuthCodeReceived shows this dialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(true);

		Intent intent = getIntent();
		if (intent != null)
			requiredService = intent.getStringExtra("required");

		// When launched by a view intent, the code is exchanged at once; the login page is still
		// loaded afterwards.
		if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW))
			onAuthCodeReceived(intent.getData().getQueryParameter("code"));

		// "fb" selects the Facebook page, "twitter" the Twitter page, and any other value or no
		// extra the plain login page.
		if (requiredService != null && TextUtils.equals(requiredService, "fb")) {
			loginUrl = String.format(facebookUrlFormat, Constants.clientID(),
					UrlUtils.getUserParam(getApplicationContext()),
					Locale.getDefault().toString());
		} else if (requiredService != null && TextUtils.equals(requiredService, "twitter")) {
			loginUrl = String.format(twitterUrlFormat, Constants.clientID(),
					UrlUtils.getUserParam(getApplicationContext()),
					Locale.getDefault().toString());
		} else {
			loginUrl = String.format(loginUrlFormat, Constants.clientID(),
					UrlUtils.getUserParam(getApplicationContext()),
					Locale.getDefault().toString());
		}

		webView = findViewById(R.id.webview);
		// The listener is set before loadUrl so the first page's start and finish callbacks reach
		// this activity.
		webView.setListener(this);
		webView.loadUrl(loginUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The dialog is dismissed here so it does not outlive the activity's window; AuthManager
		// is released at the same time.
		progressDialog.dismiss();
		authManager.release(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh reloads the chosen login page, setting opens SettingActivity, and inquiry opens
		// a mail composer through ACTION_SENDTO with the app name as subject.
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				webView.loadUrl(loginUrl);
				break;

			case R.id.menu_setting:
				startActivity(new Intent(this, SettingActivity.class));
				break;

			case R.id.menu_inquiry: {
				Uri uri = Uri.parse("mailto:support@app.example");
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				startActivity(intent);
			}
			break;
		}

		// super is called for every item, including the ones already handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with activityStop in onStop so the tracker sees each visible period.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void updatePremiumState(boolean isPremium) {
	}
}
