/*
 * Shows one remote image, such as a graph, at full screen width on a transparent background inside
 * a WebView. Each constructor registers a script bridge under the name "Android". loadGraph then
 * sets up the WebView, builds an HTML page around the image and loads that page as inline data.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanvorix.mountainresort.tool.Tools;

public class GraphWebView extends WebView implements EisJavascriptInterface.JavascriptListener
{
    /**
     * Name under which scripts in the page reach the bridge object, as window.Android.
     */
    private static final String TAG_JS="Android";
    
    public GraphWebView(Context context)
    {
        super(context);
        // The bridge gets this view as its listener, and every constructor repeats these two
        // steps, so the bridge exists however the view is created.
        EisJavascriptInterface jsInterface= new EisJavascriptInterface(this);
        addJavascriptInterface(jsInterface, TAG_JS);
    }

    public GraphWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        EisJavascriptInterface jsInterface= new EisJavascriptInterface(this);
        addJavascriptInterface(jsInterface, TAG_JS);
    }

    public GraphWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        EisJavascriptInterface jsInterface= new EisJavascriptInterface(this);
        addJavascriptInterface(jsInterface, TAG_JS);
    }

    public void loadGraph(String url)
    {
        // The image width is the screen width in pixels from Tools.getScreenWidth, and height auto
        // keeps its aspect ratio. The transparent body lets the view's own background, cleared
        // below, show through.
        String style = "body{"
                          +"font-family:'Times New Roman', Times, serif;"
                          +"background-color: rgba(0,0,0,0.0);"
                     + "}"
                     +"img{"
                     +"display:block;"
                     +"width:"+Tools.getScreenWidth(getContext())+"px;"
                     +"height: auto;"
                     +"margin:auto;"
                     +"text-align:center"
                     +"}"
                     ;
        String fullHtml = "";
        
        setBackgroundColor(Color.TRANSPARENT);

        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // With no caching, each call fetches the image again instead of reusing an earlier copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Software layer rendering; zoom gestures stay enabled without the on-screen controls
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);
            settings.setDisplayZoomControls(false);
        }
       
        
        
        fullHtml = "<html style='margin:0px;padding:0px;'>"
                 + "<head>"
                 + "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"initial-scale=1\">"
                 + "<style media='screen' type='text/css'>" + style + "</style>" + "</head>" + "<body style='margin:0px;padding:0px;'>";
       
        fullHtml += "<div  style='margin:0px;padding:0px;height:100%;'><table  cellspacing='0' cellpadding='0' style='border: none; border-collapse: collapse;height:100%;'>"
                                  + "<tr ><td ><img src='"+TextUtils.htmlEncode(url)+"'/></td></tr>"
                        + "</table></div>";
        fullHtml += "</body></html>";
       
        // With a null base URL the page has no origin of its own, so the image URL must be
        // absolute to resolve.
        this.loadDataWithBaseURL(null, fullHtml, "text/html", "UTF-8", "UTF-8");
    }

    
    
}
