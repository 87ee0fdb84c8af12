/*
 * AuthManager calls onLoadStarted before a request and onLoadFinished before any result, then
 * exactly one of onAuthSuccess, onMaintenance, onOutOfRange or onTransferError.
 */
package info.selvatia.android.net;

import org.json.JSONObject;

/**
 * Results of AuthManager's token request, on the main thread.
 */
public interface LoginListener {
	void onAuthSuccess(JSONObject response, String token);

	/** The server is under maintenance (503). */
	void onMaintenance();

	void onMessageReceived(String message);

	void onLoadStarted();

	void onLoadFinished();

	/** The server could not be reached. */
	void onOutOfRange();

	void onTransferError(String message, int code);
}
