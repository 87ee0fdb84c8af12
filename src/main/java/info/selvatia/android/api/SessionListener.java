package info.selvatia.android.api;

import org.json.JSONObject;

/**
 * Results of AccountHelper.loadUser, on the main thread.
 */
public interface SessionListener {
	void onSessionLoaded(JSONObject user, String version);

	void onSessionError(String message, int code);
}
