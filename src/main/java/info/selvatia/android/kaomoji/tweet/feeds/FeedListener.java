/*
 * FeedListFragment uses all three methods. FeedDetailFragment reports only errors, with code 0 and
 * no message after an I/O failure.
 */
package info.selvatia.android.kaomoji.tweet.feeds;

/**
 * Loading of the feeds from the server.
 */
public interface FeedListener {
	void setLoading(boolean loading);

	void onNoFeeds();

	void onFeedError(String message, int responseCode);
}
