package info.selvatia.android.kaomoji;

import info.selvatia.android.kaomoji.error.ErrorType;

/**
 * The compose screen, as its palette tabs see it: a picked face (message, with its tag as
 * description) goes into the text being written.
 */
public interface TweetListener {
	void onPostError(String message, String description, ErrorType type);
}
