/*
 * Registers the device with Google Cloud Messaging and reports the registration id to the app's
 * push server, caching the id in private SharedPreferences. The constructor reads the cached id
 * through getRegistrationId, which discards it when the stored app version differs or the
 * seven-day expiry has passed. An empty result starts RegisterAsync on a background thread. That
 * task gets an id from GCM and posts it with device and app details as a form. Only on HTTP 200
 * does it call setRegistrationId to store the id, version and new expiry. The fields regid and gcm
 * are shared between the constructor and the task.
 */
package com.lanvorix.mountainresort.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.define.Vars;
import com.lanvorix.mountainresort.tool.Tools;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PushNotificationManager {

	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";

	/**
	 * 1000 * 3600 * 24 * 7 = 604,800,000 ms (seven days), which still fits in int arithmetic
	 * before widening to long.
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

	public static final String EXTRA_MESSAGE = "message";

	public static final String PROPERTY_REG_ID = "registration_id";

	private static final String PROPERTY_APP_VERSION = "appVersion";

	static final String TAG = PushNotificationManager.class.getSimpleName();

	AtomicInteger msgId = new AtomicInteger();

	SharedPreferences prefs;

	private Context context;

	String regid;

	GoogleCloudMessaging gcm;

	public PushNotificationManager(Context context) {
		this.context = context;
		regid = getRegistrationId(context);
		// An empty id means nothing usable is cached, so a fresh registration is started.
		if (regid.length() == 0) {
			registerBackground();
		}
		gcm = GoogleCloudMessaging.getInstance(this.context);
	}

	private SharedPreferences getGCMPreferences(Context context) {
		return this.context.getSharedPreferences(PushNotificationManager.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" in three cases: nothing stored, the stored version differs from the running one,
	 * or the expiry has passed. A missing version reads as Integer.MIN_VALUE, so it always
	 * mismatches.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			Log.v(TAG, "Registration not found.");
			registrationId = "";
		} else {
			// Clear the registration id if the app was updated or the
			// registration expired
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			int currentVersion = Tools.getAppVersion(context);
			if (registeredVersion != currentVersion || isRegistrationExpired()) {
				Log.v(TAG, "App version changed or registration expired.");
				registrationId = "";
			}
		}
		return registrationId;
	}

	private boolean isRegistrationExpired() {
		// checks if the information is not stale
		SharedPreferences prefs = getGCMPreferences(context);
		// A missing expiry reads as -1, so any current time counts as expired.
		long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		return System.currentTimeMillis() > expirationTime;
	}

	private void registerBackground() {
		RegisterAsync registerAsync = new RegisterAsync();
		registerAsync.executeConcurrently();
	}

	/**
	 * Sets the registration id and expiration time in {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration id
	 */
	private void setRegistrationId(Context context, String regId) {
		// Sets the registration id and app version in SharedPreferences
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = Tools.getAppVersion(context);
		Log.v(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// set expiration time
		long expirationTime = System.currentTimeMillis()
				+ REGISTRATION_EXPIRY_TIME_MS;

		Log.v(TAG, "Setting registration expiry time to "
				+ new Timestamp(expirationTime));
		editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
		// commit writes synchronously, which is acceptable here because this runs on the task's
		// background thread.
		editor.commit();
	}

	
	public class RegisterAsync extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {

			// If GCM registration succeeds but the server post fails, msg still reports success,
			// because the inner catches only log.
			String msg = "";
			try {
				// gcm may still be null because the constructor starts this task before assigning
				// the field.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				// register blocks on the network. An IOException here jumps to the outer catch,
				// skipping the server post entirely.
				regid = gcm.register(context.getResources().getString(R.string.push_sender_id));
				msg = "Device registered, registration id=" + regid;

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, Vars.TIMEOUT_CONNECTION);
				HttpConnectionParams.setSoTimeout(httpParameters, Vars.TIMEOUT_SOCKET);

				DefaultHttpClient httpclient = new DefaultHttpClient(
						httpParameters);
				HttpPost httppost = new HttpPost(
						Vars.getPushServer(context.getResources().getString(R.string.costumer_name), context));

				try {
					// The list starts with capacity 1 and grows to hold the seven form fields.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							1);
					nameValuePairs.add(new BasicNameValuePair("DeviceId",
							Tools.getDeviceId(context)));
					nameValuePairs.add(new BasicNameValuePair("NameDevice", Tools
							.getEmail(context)));
					nameValuePairs.add(new BasicNameValuePair("RegId", regid));
					nameValuePairs.add(new BasicNameValuePair("AppName", context
							.getResources().getString(R.string.app_name)));
					nameValuePairs
							.add(new BasicNameValuePair("PackageName", context
									.getPackageName()));
					nameValuePairs.add(new BasicNameValuePair("Appversion",
							String.valueOf(Tools.getAppVersion(context))));
					nameValuePairs.add(new BasicNameValuePair("Os", "android"));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));

					HttpResponse response = httpclient.execute(httppost);
					String responseServer = EntityUtils.toString(response
							.getEntity());

					Log.e(TAG, "response: " + responseServer);
					Log.e(TAG,
							"responseCode: "
									+ response.getStatusLine().getStatusCode()
									+ "_"
									+ response.getStatusLine()
											.getReasonPhrase());
					// Only status 200 persists the id. Any other status leaves the preferences
					// untouched, so the next construction registers again.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						setRegistrationId(context, regid);
					}
				} catch (ClientProtocolException e) {
					Log.e(TAG, "error on register on server");
				} catch (IOException e) {
					Log.e(TAG, "error on register on server");
				} finally {
					// Runs after success or failure, releasing the client's connections.
					httpclient.getConnectionManager().shutdown();
				}

			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
			}

			return msg;
		}

		/**
		 * Starts the AsyncTask concurrently based on the SDK version
		 */
		public void executeConcurrently() {
			// Checking the version of android os running on the device.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
				// Newer versions run the task on the shared thread pool, so it does not queue
				// behind other tasks on the default executor.
				execute();
			} else {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		@Override
		protected void onPostExecute(String msg) {
			// Runs on the UI thread with either the success text or the "Error :" text built in
			// doInBackground.
			Log.i(TAG, msg);
		}
	}
}
