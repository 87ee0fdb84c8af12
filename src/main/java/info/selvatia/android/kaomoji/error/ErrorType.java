package info.selvatia.android.kaomoji.error;

/**
 * The kinds of result TweetListener.onPostError reports; NONE (a palette pick) is the only one the
 * code sends.
 */
public enum ErrorType {
	NONE
}
