/*
 * The feed fragments call these on their activity for a tap, a long tap and a tap on the detail
 * header.
 */
package info.selvatia.android.kaomoji.tweet.feeds;

import info.selvatia.android.kaomoji.tweet.model.Feed;

/**
 * What the user does in the feed list and detail.
 */
public interface FeedActionListener {
	void onFeedClicked(Feed feed);

	void showFeedDetail(Feed feed);

	void onBackFromDetail();
}
