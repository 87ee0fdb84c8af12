package info.selvatia.android.kaomoji;

import java.net.URI;

/**
 * App-wide values. apiBase is the API-server setting: the system property kaomoji.api.base
 * (e.g. http://127.0.0.1:8089), read once when this class is first used. When set, every request
 * of the app goes to it (scheme, host and port below come from it); unset, the hosts in the code
 * stay.
 */
public final class Constants {
	public static final String packageName = "info.selvatia.android.kaomoji";

	public static final String apiBase = System.getProperty("kaomoji.api.base");

	private static final URI base = apiBase == null ? null : URI.create(apiBase);

	public static final String scheme = base == null ? "https" : base.getScheme();

	public static final String apiHost = base == null ? "api.example" : base.getHost();

	public static final int apiPort = base == null ? 443 : (base.getPort() != -1 ? base.getPort() : ("https".equals(scheme) ? 443 : 80));

	public static final String authHost = apiHost;

	public static final int authPort = apiPort;

	/**
	 * Passed to the inquiry dialog.
	 */
	public static final int counter = 0;

	private Constants() {
	}

	/**
	 * OAuth client of the app (placeholder value).
	 */
	public static String clientID() {
		return "kaomoji-android";
	}

	/**
	 * OAuth client secret of the app (placeholder value).
	 */
	public static String clientSecret() {
		return "kaomoji-android-secret";
	}
}
