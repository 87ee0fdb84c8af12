/*
 * Plain public fields with no checks, Serializable so the object can travel in a Bundle or Intent.
 */
package info.selvatia.android.kaomoji.tweet.model;

import java.io.Serializable;

/**
 * The signed-in user; twitterId or facebookId is "0" when that network is not linked.
 */
public class UserInfo implements Serializable {
	public String id;
	public String twitterId;
	public String facebookId;
	public String name;
}
