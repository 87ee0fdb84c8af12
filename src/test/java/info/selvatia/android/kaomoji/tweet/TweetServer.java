/*
 * Builds the server base URL from the app's Constants and signs a test account in by posting the
 * login form and reading the redirect. It then exchanges that redirect's code for tokens through
 * ApiRequest. Tests call tokens to seed signed-in state and call signIn to feed a redirect
 * straight to a web view client.
 */
package info.selvatia.android.kaomoji.tweet;

import android.net.Uri;

import info.selvatia.android.kaomoji.Constants;
import info.selvatia.android.net.ApiRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The stub API server for the tweet tests, on the port the app's Constants took (fresh data on
 * each start), and sign-ins on it.
 */
final class TweetServer {
	private TweetServer() {
	}

	static String base() {
		return Constants.scheme + "://" + Constants.apiHost + ":" + Constants.apiPort;
	}

	/** Signs in on a login page of the server (login, twitter or facebook); returns the redirect with the code. */
	static String signIn(String service, String name) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base() + "/users/" + service).openConnection();
		// Redirects are not followed, so the Location header of the login response can be read; it
		// is a path, which is joined to the base below.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The form carries the app's client id, the given name and the password pw; reading the
		// header afterwards sends the request.
		c.getOutputStream().write(("client_id=" + Constants.clientID() + "&name=" + name + "&password=pw")
				.getBytes(StandardCharsets.UTF_8));
		String location = c.getHeaderField("Location");
		c.disconnect();
		return base() + location;
	}

	/** A signed-in account's tokens: {access, refresh}. */
	static String[] tokens(String service, String name) throws Exception {
		HashMap<String, String> params = new HashMap<>();
		params.put("client_id", Constants.clientID());
		params.put("client_secret", Constants.clientSecret());
		// /users/token exchanges the code query parameter of the sign-in redirect, together with
		// the client id and secret.
		params.put("code", Uri.parse(signIn(service, name)).getQueryParameter("code"));
		JSONObject json = new JSONObject(new ApiRequest(params).execute(base() + "/users/token").body);
		return new String[] {json.getString("access_token"), json.getString("refresh_token")};
	}
}
