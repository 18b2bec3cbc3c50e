/*
 * Loads the app's content tree in the background, trying three sources in order: an HTTP GET to
 * the customer's API, the last good server reply kept in local storage, and a JSON file bundled as
 * a raw resource. A source is used only when Gson gives a non-null ResultFromServer with no
 * Message_Error, and a good server reply is also saved for later runs. The chosen result becomes a
 * tree of Node objects on the DefApp singleton, map nodes then collect located nodes as children,
 * and the listener gets the DefApp on the UI thread.
 */
package com.lanvorix.mountainresort.async;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.beans.ResultFromServer;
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

public class DataParserAsync extends AsyncTask<Void, Void, DefApp>{

	private DefApp myApp;
	private DataParseListener listener;

	/**
	 * Held weakly so a running task does not keep the Context from being collected; context.get()
	 * returns null once it has been.
	 */
	private WeakReference<Context> context;
	/**
	 * Raw resource id of the bundled JSON that getAppFromBackUpFile reads as the last fallback.
	 */
	private int FILE_ID = -1;		
	private final static String TAG = DataParserAsync.class.getSimpleName();		
	/**
	 * Body of the last 200 reply, written by requestOnHttp and parsed by doInBackground.
	 */
	private String responseServer = "";
	private String language = "";
	
	public DataParserAsync(Context ctx, DataParseListener listener, int resJson, String language) {
		context = new WeakReference<Context>(ctx);
		FILE_ID = resJson;
		this.language = language;
		this.listener = listener;
	}
		
	@Override
	protected DefApp doInBackground(Void... params) {

		ResultFromServer appfromServer = null;

		if (requestOnHttp()) {

			try {
				// Any parse exception is logged and treated like no reply, so control falls
				// through to the cached copy.
				appfromServer = (ResultFromServer) Tools.objectfromGson(responseServer, ResultFromServer.class);
			} catch (Exception e) {
				Log.e(TAG, "unable to parse app bean from response from server");
				appfromServer = null;
			}

			// Only an error-free reply is cached, so a reply carrying Message_Error never
			// overwrites the last good copy.
			if (appfromServer != null){				
				if (appfromServer.Message_Error == null){						
					Tools.saveAppOnLocalStorage(context.get(), responseServer);
				}
			}								
		}
				
		// The cache is tried before the bundled file, so the newest content ever fetched wins over
		// the packaged one.
		if (appfromServer == null || appfromServer.Message_Error != null){			
			appfromServer = (ResultFromServer) Tools.objectfromGson(Tools.readAppOFromLocalStorage(context.get()), ResultFromServer.class); 			
		}
		
		if (appfromServer == null || appfromServer.Message_Error != null){
			appfromServer = getAppFromBackUpFile();
		}
		
		// The tree must be built first, because getMapElement walks myApp.nodes and their children
		// lists.
		myApp = tryToConvertAppfromServerToApp(appfromServer);		
		
		myApp = getMapElement(myApp);
		
		return myApp;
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
		
	private ResultFromServer getAppFromBackUpFile() {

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
		// Lines are joined without separators; for JSON this only drops whitespace between tokens.
		StringBuffer sout = new StringBuffer();

		try {
			while ((line = br.readLine()) != null) {
				sout.append(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String results = sout.toString();

		ResultFromServer appfromServer = (ResultFromServer) Tools.objectfromGson(results, ResultFromServer.class);
		
		return appfromServer;
	}	
	
	private ArrayList<Node> getChildrensNode(ResultFromServer appfromServer, Node currNode){
		
		ArrayList<Node> childNode = new ArrayList<Node>();
		
		// Every node is scanned for each parent, so building the tree is quadratic in the node
		// count. A parent id of 0 or below is read as 0, so a node with parent -1 matches only a
		// node whose id is 0.
		for (Node singleNode: appfromServer.Node){						
			int IdParentElement = singleNode.id_parent_element;
			if (IdParentElement <= 0){
				IdParentElement = 0;
			}
			
			if ( IdParentElement == currNode.id){
				//we can clean the description that should be localized
				currNode.clean();				
				childNode.add(singleNode);
			}			
		}		
		return childNode;			
	}	
	
	// collects the located nodes under every map node
	private DefApp getMapElement(DefApp myApp){
		// Any exception, such as one from the template lookup, stops the walk and the partly
		// filled app is still returned.
		try{
			for (Node nodeMap : myApp.nodes){			
				String templateName = DefApp.getInstance().getTemplateFromIdTemplate(nodeMap.id_template).name.toLowerCase();
				if (templateName.equals(Node.NodeType.MAP)){
					addNodeMap(nodeMap, myApp.nodes);
				}
			}
			
			
		}catch (Exception e){
			Log.e(TAG, "getMapElement error");
		}
		
		return myApp;
	}
	
		//add nodes to map property
		private void addNodeMap(Node map, ArrayList<Node> currents){
			
			for (Node currNode : currents){
			
				String templateName = DefApp.getInstance().getTemplateFromIdTemplate(currNode.id_template).name.toLowerCase();
				// Map nodes are neither collected nor descended into, so only the subtrees of
				// non-map nodes are searched.
				if (templateName.equals(Node.NodeType.MAP)== false){
	
					String point = (String) currNode.getLocalizedValue(Node.Property.LAT_LONG);
					
					if (point != null){
						currNode.getLatLong();
						
						map.children.add(currNode);
					}
					
					// Recursion reaches every depth, adding each located descendant to the same
					// map.
					if (currNode.children.size() > 0){
						addNodeMap(map, currNode.children);
					}				
				}
			}
		}	
	
	@Override
	protected void onPostExecute(DefApp myApp) {
		listener.onDataParse(myApp);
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
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("action", "request_app"));
			nameValuePairs.add(new BasicNameValuePair("package_name", context.get().getPackageName()));
			nameValuePairs.add(new BasicNameValuePair("LANGUAGE", language));
			
			// the pairs go to the server in the query string
			HttpGet httpGet = new HttpGet(Vars.getApiRequest(context.get().getResources().getString(R.string.costumer_name), context.get()) + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8"));			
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
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}	
	
	private DefApp tryToConvertAppfromServerToApp(ResultFromServer appfromServer){
		
		myApp = DefApp.getInstance();
		// The singleton's node list is replaced on every run, so nodes from an earlier parse are
		// dropped.
		myApp.nodes = new ArrayList<Node>();
		
		if (appfromServer != null){
			
			for (Node currNode : appfromServer.Node){
				if (currNode != null){
					
					currNode.clean();
					
					// Each non-null node gets its children list, so every level is linked even
					// though only roots go into myApp.nodes.
					currNode.children = getChildrensNode(appfromServer, currNode);
					if (currNode.id_parent_element <= 0){
						// only root nodes are kept at the top level
						myApp.nodes.add(currNode);												
					}
				}
		 }
	 }
	return myApp;
 	}
	
}
