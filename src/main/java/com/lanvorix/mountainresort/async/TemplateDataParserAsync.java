/*
 * Loads the app's template definitions on a background thread, trying three sources in order.
 * First it sends an HTTP GET to the server and caches a valid reply in local storage. Next it uses
 * the copy in local storage, and last a raw resource bundled with the app. Each source is parsed
 * with Gson into ResultTemplateFromServer; a result that is null or carries Message_Error sends
 * the code on to the next source. The chosen templates are completed and sorted, stored in the
 * public templates field, and passed to the listener on the UI thread.
 */
package com.lanvorix.mountainresort.async;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.beans.ResultTemplateFromServer;
import com.lanvorix.mountainresort.beans.Template;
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

public class TemplateDataParserAsync extends AsyncTask<Void, Void, ArrayList<Template>>  {
	
	private static final String TAG = TemplateDataParserAsync.class.getSimpleName();
	/**
	 * Raw resource id of the bundled fallback file; it stays -1 only if the constructor is
	 * bypassed.
	 */
	private int FILE_ID=-1;
	/**
	 * Written by requestOnHttp only on an HTTP 200 reply and read afterwards by doInBackground, so
	 * the two must run in that order.
	 */
	private String responseServer = "";
	/**
	 * The task does not keep the Context reachable by itself, so each get() returns null once the
	 * Context has been collected.
	 */
	private WeakReference<Context> context;
	private String language;
    private DataParseListener propListener;
	public ArrayList<Template> templates = new ArrayList<Template>();
	public TemplateDataParserAsync(Context context, DataParseListener propListener,int resJson, String language){
		this.context = new WeakReference<Context>(context);
		FILE_ID = resJson;
		this.language = language;
        this.propListener = propListener;
	}
	
    /**
     * On API 13 and later it uses the thread pool, so this task does not wait behind other
     * AsyncTasks on the serial executor.
     */
    public void executeConcurrently() {
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
	        execute();
	    } else {
	        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    }
	}

	@Override
	protected ArrayList<Template> doInBackground(Void... params) {
		ResultTemplateFromServer templatefromServer = null;
		// This is true only when the server answered 200 and responseServer holds the body.
		boolean request_server = requestOnHttp();
		if(request_server){
			try{
				// Any parse failure becomes null, which sends the code on to the local-storage
				// fallback below.
				templatefromServer = (ResultTemplateFromServer) Tools.objectfromGson(this.responseServer, ResultTemplateFromServer.class);
			} catch (Exception e) {
				Log.e(TAG, "unable to parse app bean from response from server");
				templatefromServer = null;
			}
			// Only replies without an error message are cached, so a server error never overwrites
			// the last good copy.
			if(templatefromServer!=null && templatefromServer.Message_Error==null){
				Tools.saveTemplateOnLocalStorage(context.get(),responseServer);
			}
		}

		
		// This check is reached when the server failed, the reply did not parse, or the reply
		// carried Message_Error.
		if(templatefromServer==null || templatefromServer.Message_Error!=null) {
			templatefromServer = (ResultTemplateFromServer) Tools.objectfromGson(Tools.readTemplateFromLocalStorage(context.get()), ResultTemplateFromServer.class);
		}
		
		// The bundled file is the last source and is used only when both the server and the cached
		// copy gave nothing usable.
		if(templatefromServer==null || templatefromServer.Message_Error!=null) {
			templatefromServer = getTemplateFromBackUpFile();
		}
		templates = tryToConvertTemplatesFromServer(templatefromServer);
		return templates;
	}

	/**
	 * Reads the raw resource line by line as ISO-8859-15. readLine drops the line breaks, which
	 * JSON treats as whitespace anyway, so the joined text parses the same.
	 */
	private ResultTemplateFromServer getTemplateFromBackUpFile() {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(this.context.get().getResources().openRawResource(FILE_ID), "ISO-8859-15"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (Resources.NotFoundException e2) {
			e2.printStackTrace();
		}
		StringBuffer sout = new StringBuffer();
		String readLine = null;
		try {
			while((readLine = br.readLine()) != null) {
				sout.append(readLine);
			}
			br.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String results = sout.toString();
		ResultTemplateFromServer templatefromServer = (ResultTemplateFromServer) Tools.objectfromGson(results,ResultTemplateFromServer.class);
		return templatefromServer;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Template> template) {
        // Runs on the UI thread and receives the same list that doInBackground stored in the
        // templates field.
        propListener.onTemplateParse(template);
	}

	private boolean requestOnHttp() {
		boolean success = false;
		int timeoutConnection = Vars.TIMEOUT_CONNECTION;
		int timeoutSocket = Vars.TIMEOUT_SOCKET;
		HttpParams httpParameters = new BasicHttpParams();
		// The connection timeout bounds connection setup and the socket timeout bounds each wait
		// for data. Both failures are IOExceptions, which are caught below, and the method then
		// returns false.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {
			List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
			// URLEncodedUtils joins the pairs as key=value&key=value with UTF-8 percent-encoding;
			// for example, a language of "eng" becomes LANGUAGE=eng.
			httpParams.add(new BasicNameValuePair("package_name", context.get().getPackageName()));
			httpParams.add(new BasicNameValuePair("LANGUAGE", language));
			String resource = context.get().getResources().getString(R.string.costumer_name);
			// the pairs go to the server in the query string
			HttpGet httpGet = new HttpGet(Vars.getTemplateRequest(resource,context.get()) + "?" + URLEncodedUtils.format(httpParams, "UTF-8"));

			httpGet.setHeader("Content-type", "application/json");
			HttpResponse response = httpclient.execute(httpGet);
			// Any status other than 200 leaves success false and responseServer unchanged.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				responseServer = EntityUtils.toString(response.getEntity());
				success = true;
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG,"ClientProtocolException error on contact on server");
		} catch (IOException e) {
			Log.e(TAG,"IOException error on contact on server");
		} finally {
			// Shutting down in finally releases the connections on every path, and this happens
			// only after the body was fully read at the line above.
			httpclient.getConnectionManager().shutdown();
		}
		return success;
	}

	/**
	 * Completa e ordina le property dei template
	 */
	private ArrayList<Template> tryToConvertTemplatesFromServer(ResultTemplateFromServer templateFromServer) {
		// Replaces the field with a new list, so the field and the returned value are the same
		// list.
		templates = new ArrayList<Template>();
		for (Template currTemplate : templateFromServer.templates) {
			// Only the template's name is lowercased; the constant is compared as it stands.
			if(currTemplate.name.toLowerCase().equals(Node.NodeType.METEO_CARD_AUTOMATED)){
				/*
				 * aggiungo delle property mancanti e che sono conosciute dalla app
				 */
				currTemplate.addProperty(Node.Property.VIEW_PAGER,"ViewPager");
				currTemplate.addProperty(Node.Property.SUNSET,"Sunset");
				currTemplate.addProperty(Node.Property.SUNRISE,"Sunrise");
				currTemplate.addProperty(Node.Property.PRESSURE,"Pressure");
				currTemplate.addProperty(Node.Property.VISIBILITY,"Visibility");
				currTemplate.addProperty(Node.Property.HUMIDITY,"Humidity");
				currTemplate.addProperty(Node.Property.WIND,"Wind");
				currTemplate.addProperty(Node.Property.MIN_TEMP,"T min");
				currTemplate.addProperty(Node.Property.MAX_TEMP,"T max");
				currTemplate.addProperty(Node.Property.ACTUAL_TEMPERATURE,"Temperature");
				currTemplate.addProperty(Node.Property.ICON_IMAGE,"Icon_image");
				currTemplate.addProperty(Node.Property.IMAGE,"Image");
				currTemplate.addProperty(Node.Property.NAME,"Name");
				currTemplate.addProperty(Node.Property.CONDITION,"Condition");
			}
			
			// Sorting runs after the additions, so the added properties are ordered together with
			// the server's.
			currTemplate.sortPopertyByOrder();
			templates.add(currTemplate);
		}
		return templates;
	}

}
