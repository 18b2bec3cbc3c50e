/*
 * WebView that shows one remote image: setImageUrl wraps the URL in a small HTML page with a
 * transparent background and loads it, letting EisWebViewClient handle the given loader view. Each
 * constructor registers an EisJavascriptInterface under the name Android, while the web settings
 * are applied only inside setImageUrl, so they take effect from its first call onward.
 */
package com.lanvorix.mountainresort.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanvorix.mountainresort.tool.Tools;

public class EisWebViewImage extends WebView implements EisJavascriptInterface.JavascriptListener {

	private static final String	TAG_JS	= "Android";

	public EisWebViewImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addJavascriptInterface(new EisJavascriptInterface(this), TAG_JS);
	}

	public EisWebViewImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		addJavascriptInterface(new EisJavascriptInterface(this), TAG_JS);
	}

	public EisWebViewImage(Context context) {
		super(context);
		addJavascriptInterface(new EisJavascriptInterface(this), TAG_JS);
	}

	@SuppressLint("SetJavaScriptEnabled") 
	public void setImageUrl(String url,View loader) {
		setWebViewClient(new EisWebViewClient(getContext(), loader));
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		// The cache is bypassed, so each call fetches the image from the network again.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The img width is fixed to the value Tools.getScreenWidth returns, in CSS px, with height
		// auto so the aspect ratio is kept; the body background is fully transparent.
		String strStyle = "body{" + "font-family:" + "'Times New Roman', Times, serif" + ";"
				+ "background-color: rgba(0,0,0,0.0);}" + "img{" + "display:block;" + "width:" + Tools.getScreenWidth(getContext()) + "px;"
				+ "height: auto;" + "margin:auto;" + "text-align:center}";
		// The transparent view background together with the transparent body lets whatever lies
		// behind the view show around the image.
		this.setBackgroundColor(Color.TRANSPARENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		    // setDisplayZoomControls exists only from API 11, hence inside this check; it hides
		    // the on-screen buttons while pinch zoom stays enabled.
		    settings.setDisplayZoomControls(false);
		}
		
		// escape the url so it can't break out of the src attribute
		String safeUrl = url == null ? null : TextUtils.htmlEncode(url);

		String content = "<html style='margin:0px;padding:0px;'><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"
				+ "<meta name=\"viewport\" content=\"initial-scale=1\"><style media='screen' type='text/css'>" + strStyle
				+ "</style></head><body style='margin:0px;padding:0px;'>";
		// The escaped URL is placed inside a single-quoted src attribute; a null url is
		// concatenated as the text null.
		content += "<div  style='margin:0px;padding:0px;height:100%;'><table  cellspacing='0' cellpadding='0' style='border: none; border-collapse: collapse;height:100%;'><tr ><td ><img src='" + safeUrl
				+ "'/></td></tr></table></div></body></html>";
		
		// With a null base URL the page has no origin of its own, so the image src has to be an
		// absolute URL to resolve.
		this.loadDataWithBaseURL(null, content, "text/html", "UTF-8", "UTF-8");
	}
	

}
