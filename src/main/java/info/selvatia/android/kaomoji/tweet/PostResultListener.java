/*
 * Callbacks for the three outcomes of a post: success with a message, unauthorized, or failure
 * with its status code.
 */
package info.selvatia.android.kaomoji.tweet;

/**
 * Results of PostIntentService, as PostResponseReceiver passes them on.
 */
public interface PostResultListener {
	void onPostSuccess(String message);

	void onUnauthorized();

	void onReplyFailure(String message, int statusCode);
}
