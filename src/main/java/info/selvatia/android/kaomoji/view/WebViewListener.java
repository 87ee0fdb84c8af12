/*
 * CustomWebViewClient calls the page callbacks for each page, and onCookieReceived just before
 * onPageFinished when the page has a cookie.
 */
package info.selvatia.android.kaomoji.view;

/**
 * The listener of a CustomWebView, told by its CustomWebViewClient.
 */
public interface WebViewListener {
	/** The login pages redirected with this auth code. */
	void onAuthCodeReceived(String code);

	void onCookieReceived(String cookie);

	void onPageStarted();

	void onPageFinished();
}
