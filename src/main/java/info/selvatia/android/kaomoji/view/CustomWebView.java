/*
 * A WebView that every constructor sets up the same way through setup: JavaScript on, zoom and its
 * controls off, no horizontal scrollbar, and its own page and chrome clients. Loads that pass a
 * header map get no-cache headers added unless the caller already set them.
 */
package info.selvatia.android.kaomoji.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class CustomWebView extends WebView {
	
	WebViewListener listener;
	
	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}
	
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}
	
	public CustomWebView(Context context) {
		super(context);
		setup();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setup() {

		requestFocus(View.FOCUS_DOWN);
		setHorizontalScrollBarEnabled(false);

		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setNeedInitialFocus(false);
		s.setSupportZoom(false);
		s.setBuiltInZoomControls(false);

		// The client is given this view.
		setWebViewClient(new CustomWebViewClient(this));
		setWebChromeClient(new WebChromeClient());
		
	}
	
	@Override
	public void loadUrl(String url, Map extraHeaders) {
		
		// A null map is swapped for an empty one so the defaults below can be added.
		if(null == extraHeaders) {
			extraHeaders = new HashMap();
		}

		if(false == extraHeaders.containsKey("Pragma")) {
			extraHeaders.put("Pragma", "no-cache");
		}

		if(false == extraHeaders.containsKey("Cache-Control")) {
			extraHeaders.put("Cache-Control", "no-cache");
		}

		super.loadUrl(url, extraHeaders);
	}
	
	public void setListener(WebViewListener listener) {
		this.listener = listener;
	}
}
