package info.selvatia.android.kaomoji;

import android.content.Context;

/**
 * Tells the ads of the tweet screens of a login (its access token) and of the server's version.
 * The ad SDKs here are plain stand-ins (stubs/) that take no user data, so there is nothing to
 * pass on.
 */
public class AdHelper {
	private static AdHelper instance;

	public static synchronized AdHelper getInstance() {
		if (instance == null) {
			instance = new AdHelper();
		}
		return instance;
	}

	public void login(Context context, String token) {
	}

	public void update(Context context, String version) {
	}
}
