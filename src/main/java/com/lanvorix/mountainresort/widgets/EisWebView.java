/*
 * WebView configured at construction for JavaScript, cache-first loading, built-in zoom and
 * overview fitting, with an EisJavascriptInterface exposed to pages as Android. loadDataEis must
 * be called once the view has a parent, because it finds a loader view there and hands it to
 * EisWebViewClient before loading the URL.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanvorix.mountainresort.R;

public class EisWebView extends WebView implements EisJavascriptInterface.JavascriptListener {

	private static final String	TAG_JS	= "Android";

	public EisWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EisWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EisWebView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		// Cached responses are used whenever present, even if expired; the network is used only on
		// a cache miss.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setBuiltInZoomControls(true);
		addJavascriptInterface(new EisJavascriptInterface(this), TAG_JS);

		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		     setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		 }
		
		// Together with the wide viewport below, this zooms the page out so its full width fits
		// the view on first load.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

	}

	public void loadDataEis(String url) {
		// getParent() is null before the view is attached, so calling this earlier throws
		// NullPointerException.
		setWebViewClient(new EisWebViewClient(getContext(), ((ViewGroup)getParent()).findViewById(R.id.loader)));
		loadUrl(url);

	}
}
