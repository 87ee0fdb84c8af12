package info.selvatia.android.api;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import info.selvatia.android.kaomoji.Constants;
import info.selvatia.android.net.ApiRequest;
import info.selvatia.android.net.ApiResponse;
import info.selvatia.android.kaomoji.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Loads the signed-in user (/users/view) for an access token.
 */
public class AccountHelper {
	private static final String userUrl = Constants.scheme + "://" + Constants.apiHost + ":" + Constants.apiPort + "/users/view";

	private SessionListener listener;
	private Context context;
	private AsyncTask<Void, Void, ApiResponse> task;

	public void setListener(SessionListener listener) {
		this.listener = listener;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void loadUser(String token) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", token);

		task = new ApiRequest(params).executeAsync(userUrl, this::onResponse);
	}

	private void onResponse(ApiResponse response) {
		if (response == null) {
			Toast.makeText(context, R.string.error_transfer_outofrange, Toast.LENGTH_LONG).show();
			listener.onSessionError(null, 0);
			return;
		}
		try {
			if (response.code == 200) {
				JSONObject json = new JSONObject(response.body);
				listener.onSessionLoaded(json.getJSONObject("Data"), json.optString("version"));
				return;
			}
		} catch (JSONException e) {
		}
		listener.onSessionError(response.body, response.code);
	}

	public void cancel(boolean mayInterruptIfRunning) {
		if (task != null) {
			task.cancel(mayInterruptIfRunning);
		}
	}
}
