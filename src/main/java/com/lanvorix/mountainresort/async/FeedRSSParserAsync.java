/*
 * Fetches an RSS feed over HTTP in the background, converts the XML with Tools.xmlToJSON into a
 * FeedRSSBean, and hands it to the listener on the UI thread. A reply that parses is saved to
 * local storage keyed by the feed URL, and when the fetch or parse fails, the saved copy for that
 * URL is parsed instead. Each item then gets deductedImgPath cut from the src= attribute in its
 * description.
 */
package com.lanvorix.mountainresort.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanvorix.mountainresort.beans.FeedRSSBean;
import com.lanvorix.mountainresort.define.Vars;
import com.lanvorix.mountainresort.listeners.FeedRSSParseListener;
import com.lanvorix.mountainresort.tool.Tools;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;

public class FeedRSSParserAsync extends AsyncTask<Void, Void, FeedRSSBean>{

	private FeedRSSParseListener listener;

	private WeakReference<Context> context;
	/**
	 * Both the request target and the key under which the feed is cached.
	 */
	private String urlFeed = "";
	private final static String TAG = FeedRSSParserAsync.class.getSimpleName();		
	private String responseServer = "";
	
	public FeedRSSParserAsync(Context ctx, FeedRSSParseListener listener, String urlFeed) {
		this.listener = listener;		
		this.urlFeed = urlFeed;
		context = new WeakReference<Context>(ctx);
	}
		
	@Override
	protected FeedRSSBean doInBackground(Void... params) {

		FeedRSSBean feedRSSBean = null;

		if (requestOnHttp()) {

			try {
				feedRSSBean = (FeedRSSBean) Tools.xmlToJSON(responseServer, FeedRSSBean.class);
				// The raw XML is saved only after it parses, so a broken reply never replaces a
				// good cached copy.
				if (feedRSSBean != null){						
					Tools.saveFeedRSSOnLocalStorage(context.get(), responseServer, urlFeed);
				}	
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}									
		}
						
		// Runs after a failed request or a failed parse; if this parse fails too, the listener
		// receives null.
		if (feedRSSBean == null){		
			try {
				feedRSSBean = (FeedRSSBean) Tools.xmlToJSON(Tools.readFeedRSSFromLocalStorage(context.get(), urlFeed), FeedRSSBean.class);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		} 
		
		if (feedRSSBean != null){
			if(feedRSSBean.channel != null){
				for (FeedRSSBean.Channel.Item currItem : feedRSSBean.channel.item){
					if (currItem.description.contains("src=\"")){
						try{
							// Example: for <img src="a.png" /> with src= at 5, the space at 16
							// gives indexEnd 15, and chars 10 to 14 yield a.png; the +5 skips
							// src=" and the decrement drops the closing quote.
							int indexStart = currItem.description.indexOf("src="); 
							// indexStart <= 0 when the tag has spaces between src and =
							if (indexStart > 0){								
								int indexEnd = currItem.description.indexOf(" ", indexStart);
								indexEnd --; 
								// With no space after src=, indexEnd is -2, and the first .png,
								// .img or .gif found is used instead, plus 4 so the extension
								// stays in the path.
								if (indexEnd < 0){
									indexEnd = currItem.description.indexOf(".png", indexStart);
									indexEnd = indexEnd < 0 ? indexEnd : indexEnd + 4;
								}
								if (indexEnd < 0){
									indexEnd = currItem.description.indexOf(".img", indexStart);
									indexEnd = indexEnd < 0 ? indexEnd : indexEnd + 4;
								}
								if (indexEnd < 0){
									indexEnd = currItem.description.indexOf(".gif", indexStart);
									indexEnd = indexEnd < 0 ? indexEnd : indexEnd + 4;
								}
								
								// If no end was found the length is negative and the array
								// creation throws, which the catch logs, leaving deductedImgPath
								// unset for that item.
								char[] img_path_Parsed = new char[indexEnd - (indexStart + 5)];
								currItem.description.getChars(indexStart + 5, indexEnd, img_path_Parsed, 0);										
								currItem.deductedImgPath = new String(img_path_Parsed);
							}
						}catch (Exception e){
							Log.e("FeedRSSParserAsync", "error trung to deduc img path");
						}
					}
				}				
			}
		}
		
		return feedRSSBean;
	}

	public void executeConcurrently(){		
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			this.execute();
		}else{
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}	
	}	
		

	@Override
	protected void onPostExecute(FeedRSSBean feedRSS) {
		listener.onFeedRSSParsed(feedRSS);
	}
	
	private boolean requestOnHttp() {
		boolean result = false;

		HttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts come from Vars; a timeout surfaces as an IOException and gives
		// false.
		HttpConnectionParams.setConnectionTimeout(httpParameters, Vars.TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, Vars.TIMEOUT_SOCKET);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		try {			
			BasicHttpParams requestParams = new BasicHttpParams();
			HttpGet httpGet = new HttpGet(urlFeed);						
			httpGet.setHeader("Content-type", "application/rss+xml");
			httpGet.setParams(requestParams);
			
			HttpResponse response = httpclient.execute(httpGet);
			// Only status 200 counts; any other status returns false and sends doInBackground to
			// the cache.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				responseServer = EntityUtils.toString(response.getEntity());
				result = true;
			} 

		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException error on contact on server");			 
		} catch (IOException e) {
			Log.e(TAG, "IOException error on contact on server");
		}

		return result;
	}	
	
}
