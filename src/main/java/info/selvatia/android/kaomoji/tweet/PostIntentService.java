/*
 * Sends a post's text with its access token and per-network flags to the users_tweets/add endpoint
 * on the IntentService worker thread. Progress goes out as in-package broadcasts with action
 * PostResponseReceiver.postCommentAction and a "status" extra: "updating" before the request, then
 * one of "success", "unauthorized" or "failed". The request data sits in fields so that retries
 * and the final broadcast can reuse it. A failed attempt calls retryOrBroadcastFailure, which
 * either calls sendPost again or broadcasts the failure once retryCount reaches maxRetries.
 */
package info.selvatia.android.kaomoji.tweet;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;
import info.selvatia.android.net.ApiRequest;
import info.selvatia.android.net.ApiResponse;
import info.selvatia.android.kaomoji.Constants;
import info.selvatia.android.kaomoji.R;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.HashMap;

public class PostIntentService extends IntentService {
	private static final String postUrl = Constants.scheme + "://" + Constants.apiHost + ":" + Constants.apiPort + "/users_tweets/add";

	private String accessToken;
	private String text;
	private boolean isTwitter;
	private boolean isFacebook;

	/**
	 * Counts attempts for the current intent; with maxRetries 2, the first attempt sets it to 1, a
	 * failure retries since 1 < 2, the second sets it to 2, and a further failure is broadcast
	 * because 2 < 2 is false, so two attempts are made in all.
	 */
	private int retryCount = 0;
	private int maxRetries = 2;

	public PostIntentService() {
		super("PostIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PostResponseReceiver.postCommentAction);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("status", "updating");
		// setPackage keeps the broadcast inside this app.
		broadcastIntent.setPackage(getPackageName());
		sendBroadcast(broadcastIntent);

		this.accessToken = intent.getStringExtra("token");
		this.text = intent.getStringExtra("text");
		// Both networks default to true when the extras are missing.
		this.isTwitter = intent.getBooleanExtra("is_twitter", true);
		this.isFacebook = intent.getBooleanExtra("is_fb", true);
		// IntentService handles queued intents one after another on the same instance, so the
		// counter left by the previous intent must be cleared.
		this.retryCount = 0;

		sendPost();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private void sendPost() {
		retryCount++;

		String toast = null;

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("access_token", accessToken);
		data.put("text", text);
		// Booleans are sent as "1" or "0".
		data.put("is_twitter", isTwitter ? "1" : "0");
		data.put("is_fb", isFacebook ? "1" : "0");
		try {
			ApiResponse response = new ApiRequest(data).execute(postUrl);

			// A 200 reply still fails when Status.result is not "success"; Status.message then
			// becomes the failure message, and any Status.toast is kept for the broadcast.
			if (response.code == 200) {
				JSONObject status = new JSONObject(response.body).getJSONObject("Status");
				if (status.has("toast")) {
					toast = status.getString("toast");
				}

				if (status.getString("result").equals("success")) {
					broadcastSuccess(response.body, toast);
				} else {
					retryOrBroadcastFailure(status.getString("message"), toast, response.code);
				}
			} else if (response.code == 401) {
				broadcastUnauthorized();
			} else if (response.code == 503) {
				// 503 is retried like other errors, with the maintenance text as toast.
				toast = getApplicationContext().getString(R.string.under_maintenance);
				retryOrBroadcastFailure(response.body, toast, response.code);
			} else {
				retryOrBroadcastFailure(response.body, null, response.code);
			}
		} catch (UnsupportedEncodingException e) {
			retryOrBroadcastFailure(e.toString(), toast, 0);
		} catch (UnknownHostException e) {
			retryOrBroadcastFailure(e.toString(), toast, 1);
		} catch (JSONException e) {
			retryOrBroadcastFailure(e.toString(), toast, 2);
		} catch (Exception e) {
			retryOrBroadcastFailure(e.toString(), toast, 3);
		}
	}

	public void broadcastSuccess(String message, String toast) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PostResponseReceiver.postCommentAction);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("status", "success");
		broadcastIntent.putExtra("toast", toast);
		// Only the status and toast travel with a success broadcast.
		broadcastIntent.setPackage(getPackageName());
		sendBroadcast(broadcastIntent);
	}

	public void retryOrBroadcastFailure(String message, String toast, int code) {
		if (retryCount < maxRetries) {
			// The retry runs as a nested call on the same worker thread, so the depth is bounded
			// by maxRetries.
			sendPost();
		} else {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(PostResponseReceiver.postCommentAction);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("status", "failed");
			// The original request is included so that the receiver can offer to resend it.
			broadcastIntent.putExtra("token", accessToken);
			broadcastIntent.putExtra("text", text);
			broadcastIntent.putExtra("is_twitter", isTwitter);
			broadcastIntent.putExtra("is_fb", isFacebook);
			broadcastIntent.putExtra("status_code", code);
			broadcastIntent.putExtra("toast", toast);
			broadcastIntent.setPackage(getPackageName());
			sendBroadcast(broadcastIntent);
		}
	}

	public void broadcastUnauthorized() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PostResponseReceiver.postCommentAction);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("status", "unauthorized");
		broadcastIntent.putExtra("token", accessToken);
		broadcastIntent.putExtra("text", text);
		broadcastIntent.putExtra("is_twitter", isTwitter);
		broadcastIntent.putExtra("is_fb", isFacebook);
		// No status_code is sent here, so the receiver reads its default of 0.
		broadcastIntent.setPackage(getPackageName());
		sendBroadcast(broadcastIntent);
	}
}
