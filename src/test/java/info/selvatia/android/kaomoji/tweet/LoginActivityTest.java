/*
 * Drives LoginActivity against the local API under Robolectric. The web view must load the login
 * page, and a sign-in redirect must store both tokens and finish with RESULT_OK. A refused code
 * must toast the transfer error and keep the screen open.
 */
package info.selvatia.android.kaomoji.tweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import info.selvatia.android.kaomoji.R;
import info.selvatia.android.net.LocalApi;
import info.selvatia.android.util.UrlUtils;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity activity;
	private ShadowWebView webView;

	@Before
	public void setUp() {
		// The server starts before the activity is built, because creating it already loads the
		// login page; tearDown stops the server after every test.
		LocalApi.start();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		webView = shadowOf((WebView) activity.findViewById(R.id.webview));
	}

	@After
	public void tearDown() {
		LocalApi.stop();
	}

	@Test
	public void signInStoresTheTokenAndFinishesOk() throws Exception {
		// The expected URL is built from the server base, the fixed client_id, the user parameter
		// from UrlUtils and the default locale, in that order.
		String loginUrl = TweetServer.base() + "/users/login?client_id=kaomoji-android&u="
				+ UrlUtils.getUserParam(activity) + "&l=" + Locale.getDefault();
		assertEquals(loginUrl, webView.getLastLoadedUrl());

		// The login page's redirect reaches the web view's client.
		assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(null, TweetServer.signIn("login", "alice")));
		// The code exchange does not complete inside the call, so the test waits until the
		// activity starts finishing before checking the result and the prefs.
		LocalApi.await(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		SharedPreferences prefs = activity.getSharedPreferences("key_user_pref", Context.MODE_PRIVATE);
		assertNotNull(prefs.getString("key_user_access_token", null));
		assertNotNull(prefs.getString("key_user_refresh_token", null));
	}

	@Test
	public void refusedCodeShowsTheTransferError() throws Exception {
		webView.getWebViewClient().shouldOverrideUrlLoading(null, TweetServer.base() + "/users/callback?code=wrong");
		// The server refuses the code with 401, and that status is formatted into the
		// error_transfer_with_status string the toast must show.
		String error = activity.getString(R.string.error_transfer_with_status, 401);
		LocalApi.await(() -> error.equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(activity.isFinishing());
	}
}
