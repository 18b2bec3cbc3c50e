/*
 * Fetches weather for a YQL query from the Yahoo server given by Vars, parses the JSON with Gson
 * into a YahooMeteo, and hands it to the listener on the UI thread. A reply whose error field is
 * null is cached in local storage under the query text. When the request fails, the parse fails or
 * the reply carries an error, the cached copy for the same query is parsed instead; no bundled
 * file is tried after that.
 */
package com.lanvorix.mountainresort.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanvorix.mountainresort.beans.YahooMeteo;
import com.lanvorix.mountainresort.define.Vars;
import com.lanvorix.mountainresort.listeners.YahooMeteoListener;
import com.lanvorix.mountainresort.tool.Tools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MeteoYahooAsync extends AsyncTask<Void, Void, YahooMeteo>{


	private YahooMeteoListener listener;

	private WeakReference<Context> context;
	/**
	 * The YQL text sent as q, and also the key under which the reply is cached.
	 */
	private String yahooQuery;		
	private final static String TAG = MeteoYahooAsync.class.getSimpleName();		
	private String responseServer = "";
	
	public MeteoYahooAsync(Context ctx, YahooMeteoListener listener, String yahooQuery) {
		context = new WeakReference<Context>(ctx);
		this.yahooQuery = yahooQuery;
		this.listener = listener;
	}
		
	@Override
	protected YahooMeteo doInBackground(Void... params) {

		YahooMeteo meteoFromyahoo = null;

		if (requestOnHttp()) {

			try {
				// Any parse exception is logged and treated like no reply, so control falls
				// through to the cached copy.
				meteoFromyahoo = (YahooMeteo) Tools.objectfromGson(responseServer, YahooMeteo.class);
			} catch (Exception e) {
				Log.e(TAG, "unable to parse app bean from response from server");
				meteoFromyahoo = null;
			}

			if (meteoFromyahoo != null){				
				// Only a reply without error is cached, so an error reply never overwrites the
				// last good forecast.
				if (meteoFromyahoo.error == null){						
					Tools.saveYahooMeteoOnLocalStorage(context.get(), responseServer, yahooQuery);
				}
			}								
		}
				
		// Reached after a failed request, a failed parse or an error reply; the cached copy is
		// read for the same query.
		if (meteoFromyahoo == null || meteoFromyahoo.error != null){			
			meteoFromyahoo = (YahooMeteo) Tools.objectfromGson(Tools.readYahooMeteoFromLocalStorage(context.get(), yahooQuery), YahooMeteo.class);
		}		
		
		return meteoFromyahoo;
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
	protected void onPostExecute(YahooMeteo yahooMeteo) {
		listener.onMeteoReceived(yahooMeteo);
	}
	
	private boolean requestOnHttp() {
		boolean result = false;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Vars.TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, Vars.TIMEOUT_SOCKET);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("q", yahooQuery));
			nameValuePairs.add(new BasicNameValuePair("format", "json"));
			
			// UrlEncodedFormEntity form-encodes the pairs, and reading it back as a string gives,
			// for a query a b, q=a+b&format=json, which is appended as the query string.
			String uri = Vars.getYahooServer(context.get()) + "?" + EntityUtils.toString(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));			
			// Logs the full request URI and, on success, the whole reply at info level.
			Log.i("uri", uri);			
			HttpGet httpGet = new HttpGet(uri);
			
			httpGet.setHeader("Content-type", "application/json");
			
			HttpResponse response = httpclient.execute(httpGet);
			// Statuses 400, 401 and 999 also keep their body and return true, so doInBackground
			// still parses it; the cache is used only if that parse fails or sets error.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				responseServer = EntityUtils.toString(response.getEntity());
				Log.i("responseServer", responseServer);
				result = true;
			}
			else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST){
				Log.e("MeteoYahoAsync", "Malformed syntax or bad query. This error occurs if the WHERE clause does not include a required input key. The XML error element includes a text description of the error. In the YQL Console, the error description appears in a highlighted bar.");
				responseServer = EntityUtils.toString(response.getEntity());
				result = true;
			}
			else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED){
				Log.e("MeteoYahoAsync", "The user running the application calling YQL is not authorized to access private data. This error also occurs if the user attempts to access his or her own private data without logging in to Yahoo.");
				responseServer = EntityUtils.toString(response.getEntity());
				result = true;
			}
			else if (response.getStatusLine().getStatusCode() == 999){
				Log.e("MeteoYahoAsync", "Unable to process this request at this time");
				responseServer = EntityUtils.toString(response.getEntity());
				result = true;
			}
			
		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException error on contact on server");			 
		} catch (IOException e) {
			Log.e(TAG, "IOException error on contact on server");
		} finally {
			// Runs on every path, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}	
	
}
