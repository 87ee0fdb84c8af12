package info.selvatia.android.api;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import info.selvatia.android.net.ApiRequest;
import info.selvatia.android.net.ApiResponse;
import info.selvatia.android.net.AuthManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Gets a new access token for the stored refresh token and keeps the new pair in the given
 * preferences (key_user_access_token, key_user_refresh_token).
 */
public class SyncManager {
	private final SharedPreferences preferences;
	private ApiListener listener;
	private AsyncTask<Void, Void, ApiResponse> task;

	public SyncManager(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void setListener(ApiListener listener) {
		this.listener = listener;
	}

	public void refresh(String clientId, String secret, String refreshToken, String registration) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", clientId);
		params.put("client_secret", secret);
		params.put("refresh_token", refreshToken);
		params.put("registration", registration);

		listener.setSyncing(true);
		task = new ApiRequest(params).executeAsync(AuthManager.tokenUrl, this::onResponse);
	}

	private void onResponse(ApiResponse response) {
		listener.setSyncing(false);
		if (response != null && response.code == 200) {
			try {
				JSONObject json = new JSONObject(response.body);
				String token = AuthManager.keepTokens(preferences, json);
				listener.onAccessTokenReceived(token, json.optString("version"));
				return;
			} catch (JSONException e) {
			}
		}
		if (response != null && response.code == 503) {
			listener.onMaintenance();
		} else if (response != null && (response.code == 400 || response.code == 401)) {
			listener.onLogout();
		} else {
			listener.onRetry();
		}
	}

	public void cancel(boolean mayInterruptIfRunning) {
		if (task != null) {
			task.cancel(mayInterruptIfRunning);
		}
	}
}
