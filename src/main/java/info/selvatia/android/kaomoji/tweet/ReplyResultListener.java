/*
 * The same three outcomes as PostResultListener, with onReplySuccess in place of onPostSuccess.
 */
package info.selvatia.android.kaomoji.tweet;

/**
 * Results of ReplyIntentService, as ReplyResponseReceiver passes them on.
 */
public interface ReplyResultListener {
	void onReplySuccess(String message);

	void onUnauthorized();

	void onReplyFailure(String message, int statusCode);
}
