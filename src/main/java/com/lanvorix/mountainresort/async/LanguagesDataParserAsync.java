/*
 * Loads the list of available languages in the background, trying three sources in order: an HTTP
 * GET to the customer's languages endpoint, the last good reply kept in local storage, and a JSON
 * file bundled as a raw resource. A source is used only when Gson gives a non-null
 * ResultLanguagesFromServer with no Message_Error, and a good server reply is also saved for later
 * runs. The chosen result is copied into a list of Language objects and passed to the listener's
 * onLanguagesParse on the UI thread.
 */
package com.lanvorix.mountainresort.async;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Language;
import com.lanvorix.mountainresort.beans.ResultLanguagesFromServer;
import com.lanvorix.mountainresort.define.Vars;
import com.lanvorix.mountainresort.listeners.DataParseListener;
import com.lanvorix.mountainresort.tool.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class LanguagesDataParserAsync extends AsyncTask<Void, Void, ArrayList<Language>>{


	private DataParseListener listener; 

	private WeakReference<Context> context;
	/**
	 * Raw resource id of the bundled JSON that getLanguagesFromBackUpFile reads as the last
	 * fallback.
	 */
	private int FILE_ID = -1;		
	private final static String TAG = LanguagesDataParserAsync.class.getSimpleName();		
	private String responseServer = "";
	private String language = "";
	/**
	 * Public so callers can read the last result; each conversion replaces it with a fresh list.
	 */
	public ArrayList<Language> languages = new ArrayList<Language>(); 
	
	public LanguagesDataParserAsync(Context ctx, DataParseListener listener, int resJson, String language) {
		context = new WeakReference<Context>(ctx);
		FILE_ID = resJson;
		this.language = language;
		this.listener = listener;
	}
		
	@Override
	protected ArrayList<Language> doInBackground(Void... params) {

		ResultLanguagesFromServer languagesfromServer = null;

		if (requestOnHttp()) {

			try {
				// Any parse exception is logged and treated like no reply, so control falls
				// through to the cached copy.
				languagesfromServer = (ResultLanguagesFromServer) Tools.objectfromGson(responseServer, ResultLanguagesFromServer.class);
			} catch (Exception e) {
				Log.e(TAG, "unable to parse app bean from response from server");
				languagesfromServer = null;
			}

			// Only an error-free reply is cached, so a reply carrying Message_Error never
			// overwrites the last good list.
			if (languagesfromServer != null){				
				if (languagesfromServer.Message_Error == null){						
					Tools.saveLanguagesOnLocalStorage(context.get(), responseServer);
				}
			}								
		}
				
		// The cache is tried before the bundled file, so the newest list ever fetched wins over
		// the packaged one.
		if (languagesfromServer == null || languagesfromServer.Message_Error != null){			
			languagesfromServer = (ResultLanguagesFromServer) Tools.objectfromGson(Tools.readLanguagesFromLocalStorage(context.get()), ResultLanguagesFromServer.class);
		}
		
		if (languagesfromServer == null || languagesfromServer.Message_Error != null){
			languagesfromServer = getLanguagesFromBackUpFile();
		}
		
		// Runs on whatever the last fallback produced; the conversion reads its languages field
		// directly.
		languages = tryToConvertLanguagesFromServer(languagesfromServer);				
		
		return languages;
	}	
		

	/**
	 * Above API level 12 the task goes on the shared thread pool, so it does not queue behind
	 * other tasks on the default serial executor; older levels use plain execute().
	 */
	public void executeConcurrently(){		
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			this.execute();
		}else{
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}	
	}	
		
	private ResultLanguagesFromServer getLanguagesFromBackUpFile() {

		BufferedReader br = null;

		try {
			// The bundled file is decoded as ISO-8859-15, not UTF-8.
			br = new BufferedReader(new InputStreamReader(context.get().getResources().openRawResource(FILE_ID),
							"ISO-8859-15"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		}

		String line = null;
		StringBuffer sout = new StringBuffer();

		try {
			// Lines are joined without separators; for JSON this only drops whitespace between
			// tokens.
			while ((line = br.readLine()) != null) {
				sout.append(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String results = sout.toString();

		ResultLanguagesFromServer languagesfromServer = (ResultLanguagesFromServer) Tools.objectfromGson(results, ResultLanguagesFromServer.class);
		
		return languagesfromServer;
	}	
	
	@Override
	protected void onPostExecute(ArrayList<Language> languages) {
		listener.onLanguagesParse(languages);
	}
	
	private boolean requestOnHttp() {
		boolean result = false;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Vars.TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, Vars.TIMEOUT_SOCKET);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// Only the package name and language are sent; the endpoint comes from
			// Vars.getLanguagesRequest for the customer name in resources.
			nameValuePairs.add(new BasicNameValuePair("package_name", context.get().getPackageName()));
			nameValuePairs.add(new BasicNameValuePair("LANGUAGE", language));
			
			// the pairs go to the server in the query string
			HttpGet httpGet = new HttpGet(Vars.getLanguagesRequest(context.get().getResources().getString(R.string.costumer_name), context.get()) + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8"));			
			httpGet.setHeader("Content-type", "application/json");
			
			HttpResponse response = httpclient.execute(httpGet);
			// Only status 200 counts; any other status leaves responseServer unchanged and returns
			// false.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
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
	
	private ArrayList<Language> tryToConvertLanguagesFromServer(ResultLanguagesFromServer languagesfromServer){
		
		// Copies each Language into a new list, so the result does not share the list held by the
		// parsed bean.
		languages = new ArrayList<Language>();
		
		for (Language currLanguage : languagesfromServer.languages){
			languages.add(currLanguage);
	 }
	return languages;
 	}
	
}
