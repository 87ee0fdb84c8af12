package info.selvatia.android.kaomoji;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import info.selvatia.android.kaomoji.view.CustomWebView;

/**
 * Shows the page named by the "key_url" extra, or the help page without it.
 */
public class HelpActivity extends AppCompatActivity {
	protected String getDefaultUrl() {
		return "https://app.example/helps";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomWebView webView = new CustomWebView(this);
		setContentView(webView);
		String url = getIntent().getStringExtra("key_url");
		webView.loadUrl(url != null ? url : getDefaultUrl(), null);
	}
}
