/*
 * Starts a background request as soon as it is constructed. The request posts a SOAP login
 * envelope as UTF-8 XML over HTTPS and logs the server's reply. The inner task builds its own HTTP
 * client with a thread-safe connection manager and sends one POST from a worker thread. Protocol
 * and I/O failures are logged under the "PAYMENT" tag instead of being thrown. onPostExecute does
 * nothing with the result.
 */
package com.lanvorix.mountainresort.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Holds no state of its own; everything it does happens in the task started by the constructor.
 */
public class PaymentAxess {
    public PaymentAxess(Context context) {
    	// executeConcurrently chooses the executor by API level, so the constructor returns before
    	// the request has finished.
    	RegisterAsync reg = new RegisterAsync();
    	reg.executeConcurrently();
    }
    
    /**
     * A non-static inner class, so each task keeps a reference to the PaymentAxess instance that
     * created it.
     */
    public class RegisterAsync extends AsyncTask<Void, Void, String> {

        /**
         * Runs on a worker thread, because recent Android versions throw
         * NetworkOnMainThreadException for network calls made on the main thread.
         */
        @Override protected String doInBackground(Void... params) {
            String response = "";
            // Each run builds a new client, so nothing is shared between two tasks.
            HttpClient httpclient = createHttpClient();
            HttpPost httppost = new HttpPost("https://axess.at/skipass.cx/skipass/shop06/shop.php?PHPSESSID=YOUR_PHPSESSID&locale=it");

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("startWeekday","3"));
                nameValuePairs.add(new BasicNameValuePair("startDay","18"));
                nameValuePairs.add(new BasicNameValuePair("startMonth","12"));
                nameValuePairs.add(new BasicNameValuePair("startYear","2013"));
                nameValuePairs.add(new BasicNameValuePair("startText","26.12.2013"));
                nameValuePairs.add(new BasicNameValuePair("preisD","30.00 EUR"));
                nameValuePairs.add(new BasicNameValuePair("szChipID","23423442"));
                nameValuePairs.add(new BasicNameValuePair("szChipIDCRC","345"));
                nameValuePairs.add(new BasicNameValuePair("szAcceptID","546"));
               
                String SOAPString = "";
                // Builds a SOAP 1.1 envelope whose body holds a single login element with a
                // username and a password child.
                SOAPString+=String.format("<soap:Envelope "
                        +"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "<soap:Body>"
                        + "<login xmlns=\"https://axess.at\">"
                        + "<i_szUsername>user@mail.example</i_szUsername>"
                        + "<i_szPassword>YOUR_PASSWORD</i_szPassword>"
                        + "</login>"
                        + "</soap:Body>"
                        + "</soap:Envelope>");
                // The entity encodes its bytes as UTF-8, and the header set next declares the same
                // charset. The entity's charset takes precedence over the ISO-8859-1 default set
                // in createHttpClient.
                StringEntity postingString = new StringEntity(SOAPString, "UTF-8");
                httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
                httppost.setEntity(postingString);
                
                // Execute HTTP Post Request
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Reads the whole body into memory, decoding it with the charset from the
                // response's Content-Type.
                String responseServer = EntityUtils.toString(httpResponse.getEntity());
                Log.i("PAYMENT", responseServer);
            } catch (ClientProtocolException e) {
            	Log.e("PAYMENT", "ClientProtocolException");
            } catch (IOException e) {
            	Log.e("PAYMENT", "IOException");
            }
            return response;
        }

        @Override protected void onPostExecute(String result) {
        }
        
        /**
         * Up to API 12 plain execute() is used. From API 13 on, the task goes to the shared thread
         * pool explicitly, because execute() there runs tasks one at a time on a single serial
         * executor.
         */
        public void executeConcurrently() {
    	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
    	        execute();
    	    } else {
    	        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	    }
    	}
        
        /** Create an HTTP client which uses SSL. */
    	private HttpClient createHttpClient() {
    	    // The same params object goes to both the connection manager and the client, so they
    	    // agree on protocol settings.
    	    HttpParams params = new BasicHttpParams();
    	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    	    HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
    	    // With expect-continue, the client sends the headers with "Expect: 100-continue" and
    	    // waits for the server's answer before sending the body.
    	    HttpProtocolParams.setUseExpectContinue(params, true);
    	 
    	    // Maps each URL scheme to a socket factory and a default port: plain sockets on 80 and
    	    // the default SSL factory on 443.
    	    SchemeRegistry schemeRegistry = new SchemeRegistry();
    	    schemeRegistry.register(new Scheme("http",
    	            PlainSocketFactory.getSocketFactory(), 80));
    	    schemeRegistry.register(new Scheme("https",
									SSLSocketFactory.getSocketFactory(), 443));
    	 
    	    // The thread-safe manager lets one client serve requests from several threads at once.
    	    ClientConnectionManager manager =
    	            new ThreadSafeClientConnManager(params, schemeRegistry);
    	 
    	    return new DefaultHttpClient(manager, params);
    	}
    }

}
