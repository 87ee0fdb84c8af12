/*
 * Serializable, so it can travel as FeedDetailFragment's Feed argument; id and text hold the
 * feeds_id and data columns.
 */
package info.selvatia.android.kaomoji.tweet.model;

import java.io.Serializable;

/**
 * One entry of the feeds (a post on twitter or fb, or a mention).
 */
public class Feed implements Serializable {
	public String id;
	public String type;
	public String name;
	public String text;
}
