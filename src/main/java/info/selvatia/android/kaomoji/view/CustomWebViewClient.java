/*
 * Holds its CustomWebView and reads that view's listener field on every event, so events that
 * arrive before a listener is set are dropped.
 */
package info.selvatia.android.kaomoji.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes a CustomWebView's page events to its listener. The login pages end in a redirect whose
 * url carries a "code" parameter: that redirect is not loaded but given to onAuthCodeReceived.
 */
public class CustomWebViewClient extends WebViewClient {
	private final CustomWebView webView;

	public CustomWebViewClient(CustomWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		// Opaque urls such as mailto: have no query, and getQueryParameter would throw on them.
		String code = uri.isHierarchical() ? uri.getQueryParameter("code") : null;
		if (code == null || webView.listener == null) {
			return false;
		}
		// Example: a redirect ending in ?code=abc passes abc to the listener, and returning true
		// keeps the WebView from loading it.
		webView.listener.onAuthCodeReceived(code);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (webView.listener != null) {
			webView.listener.onPageStarted();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (webView.listener != null) {
			// The page's cookie is sent just before onPageFinished, and only when one exists.
			String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie != null) {
				webView.listener.onCookieReceived(cookie);
			}
			webView.listener.onPageFinished();
		}
	}
}
