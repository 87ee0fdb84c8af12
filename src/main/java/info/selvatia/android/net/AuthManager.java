/*
 * requestAccessToken posts the client id, secret, auth code and registration value on an
 * AsyncTask, and onResponse sorts the result into one listener call. setListener must come before
 * requestAccessToken, because both paths use the listener without a null check.
 */
package info.selvatia.android.net;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import info.selvatia.android.kaomoji.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Turns a login's auth code into an access token at the server's token endpoint and keeps the
 * token pair in the given preferences (key_user_access_token, key_user_refresh_token).
 */
public class AuthManager {
	public static final String tokenUrl = Constants.scheme + "://" + Constants.authHost + ":" + Constants.authPort + "/users/token";

	private final SharedPreferences preferences;
	private LoginListener listener;
	/**
	 * Held only so that release can cancel it.
	 */
	private AsyncTask<Void, Void, ApiResponse> task;

	public AuthManager(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void setListener(LoginListener listener) {
		this.listener = listener;
	}

	public void requestAccessToken(String clientId, String secret, String code, String registration) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", clientId);
		params.put("client_secret", secret);
		params.put("code", code);
		params.put("registration", registration);

		// onLoadStarted fires before the request, and onResponse always calls onLoadFinished
		// first.
		listener.onLoadStarted();
		task = new ApiRequest(params).executeAsync(tokenUrl, this::onResponse);
	}

	private void onResponse(ApiResponse response) {
		listener.onLoadFinished();
		// The cases are checked in order: no response (an I/O failure), 503, any other status
		// besides 200 (with the body), then a 200 whose JSON is parsed.
		if (response == null) {
			listener.onOutOfRange();
		} else if (response.code == 503) {
			listener.onMaintenance();
		} else if (response.code != 200) {
			listener.onTransferError(response.body, response.code);
		} else {
			try {
				JSONObject json = new JSONObject(response.body);
				// A 200 body missing access_token or refresh_token throws here and becomes
				// onTransferError, with the exception text and code 200.
				listener.onAuthSuccess(json, keepTokens(preferences, json));
			} catch (JSONException e) {
				listener.onTransferError(e.toString(), response.code);
			}
		}
	}

	/** Keeps the token pair of a token response and gives its access token. */
	public static String keepTokens(SharedPreferences preferences, JSONObject json) throws JSONException {
		String token = json.getString("access_token");
		// commit writes synchronously, so the tokens are stored before onAuthSuccess runs. A
		// missing refresh_token throws before commit, so nothing is written.
		preferences.edit()
				.putString("key_user_access_token", token)
				.putString("key_user_refresh_token", json.getString("refresh_token"))
				.commit();
		return token;
	}

	/** Drops a pending request; its result reaches no listener. */
	public void release(boolean mayInterruptIfRunning) {
		if (task != null) {
			task.cancel(mayInterruptIfRunning);
		}
	}
}
