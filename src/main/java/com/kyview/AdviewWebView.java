/*
 * Activity that fills itself with a WebView and loads the adviewurl extra; the default
 * WebViewClient keeps followed links inside this view.
 */
package com.kyview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the "adviewurl" extra.
 */
public class AdviewWebView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("adviewurl"));
	}
}
