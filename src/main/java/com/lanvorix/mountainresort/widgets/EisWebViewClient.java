/*
 * Keeps every followed link inside the web view and drives a loader view from page events: shown
 * when a page starts, hidden when it finishes or an error is reported. The loader may be null, in
 * which case only the link handling applies.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps pages inside the web view and shows the loader while a page loads; the loader goes once
 * the page has finished or failed.
 */
public class EisWebViewClient extends WebViewClient {
	private final View loader;

	public EisWebViewClient(Context context, View loader) {
		this.loader = loader;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the URL here means the web view does not hand the link to
		// another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		setLoaderVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		setLoaderVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		setLoaderVisibility(View.GONE);
	}

	private void setLoaderVisibility(int visibility) {
		if (loader != null) {
			loader.setVisibility(visibility);
		}
	}
}
