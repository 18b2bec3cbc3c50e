/*
 * Starts and stops GPS track recording as an IntentService. onHandleIntent turns a RECORD extra
 * (the track name) or a STOP extra into a Message for the static IncomingHandler, which passes it
 * to the service's handleMessage. RECORD creates a track row through TrackSQLiteHelper and
 * registers an EisLocationListener, which stores each fix as a point timed from the first fix. The
 * GpsStatus singleton and the static handler and listener carry the state between service
 * instances, so whichever instance handles STOP can remove updates that another instance
 * registered. A process-wide timer refreshes the elapsed time every second while recording;
 * stopRecording resets the state, cancels the ongoing notification and stops the service.
 */
package com.lanvorix.mountainresort.gps;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.lanvorix.mountainresort.MainActivity;
import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.EisLocation;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.tool.Tools;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class GpsServiceBackground extends IntentService {
	public final static String STOP = "STOP";
	public final static String RECORD = "RECORD";
	public final static int GPS_MINTIME = 5000;
	public final static int GPS_MINDISTANCE = 5;
	public final static int GPS_ACCURACY = Criteria.ACCURACY_FINE;
	public final static int GPS_POWER = Criteria.POWER_LOW;
	/**
	 * Replaced by each new instance's constructor; it binds to the looper of the thread running
	 * that constructor and holds the service only weakly.
	 */
	static IncomingHandler handler;

	/**
	 * GpsStatus starts at -1, which is none of these three values.
	 */
	public static final int STATUS_STOPPED = 1;
	public static final int STATUS_RECORDING = 2;
	public static final int STATUS_WAITING = 3;
	/**
	 * Used by the every-provider start and by the listener's provider callbacks; the GPS-only
	 * start passes 0 and 0 instead.
	 */
	private static long minTimeMillis = GPS_MINTIME;
	private static long minDistanceMeters = 10;

	/**
	 * Seconds come from integer division of the milliseconds. For example, 3725000 ms gives 3725
	 * s: min 62 and seconds 5, then hours 1 and 62 % 60 = 2, so the result is hours, minutes with
	 * ' and seconds with ''. Below 60 s, only the seconds with '' are returned.
	 */
	public String getTimeString(long timeToConvert) {
		double truetime = Math.round(timeToConvert / 1000);
		String time = "" + Tools.getZero((int) Math.round(truetime)) + "''";
		int min = 0;
		int seconds = 0;
		if (truetime >= 60) {
			double minutes = truetime / 60;
			min = (int) minutes;
			seconds = (int) (truetime - min * 60);
			time = "" + Tools.getZero(Math.round(min)) + "\':" + Tools.getZero(Math.round(seconds)) + "\'\'";
		}
		if (min >= 60) {
			int hours = min / 60;
			time = "" + Tools.getZero(Math.round(hours)) + ":" + Tools.getZero(Math.round(min % 60)) + "\':" + Tools.getZero(Math.round(seconds)) + "\'\'";
		}

		return time;

	}

	/**
	 * RECORD sets WAITING; the listener moves the status to RECORDING once it stores a fix.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case IncomingHandler.STOP:
			GpsStatus.getInstance().statusGps = STATUS_STOPPED;
			stopRecording();
			break;
		case IncomingHandler.RECORD:
			GpsStatus.getInstance().statusGps = STATUS_WAITING;
			startLoggerService((String) msg.obj);
			break;

		default:
			break;
		}
	}

	/**
	 * The message codes (RECORD 1, STOP 2) are separate from the STATUS_ values. If the service
	 * has been collected, the message is dropped.
	 */
	static class IncomingHandler extends Handler {
		public static final int STOP = 2;
		public static final int RECORD = 1;

		private final WeakReference<GpsServiceBackground> mService;

		IncomingHandler(GpsServiceBackground service) {
			mService = new WeakReference<GpsServiceBackground>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			GpsServiceBackground service = mService.get();
			if (service != null) {
				service.handleMessage(msg);
			}
		}
	}

	public class EisLocationListener implements LocationListener {
		long trackID = -1;

		public EisLocationListener(long trackID) {
			this.trackID = trackID;

		}

		@Override
		public void onLocationChanged(Location loc) {

			Log.i("GPS", "onLocationChanged");
			// Null fixes and fixes arriving after a stop are ignored.
			if (loc != null && GpsStatus.getInstance().statusGps != STATUS_STOPPED) {
				// The first fix sets startTime, which also lets updateTime start counting, and
				// posts the notification.
				if (GpsStatus.getInstance().curr_loc == null) {
					GpsStatus.getInstance().startTime = System.currentTimeMillis();
					updateNotification();
				}

				// Points are stored only when addTrack returned a positive id.
				if (trackID > 0 && mySQLiteHelper != null) {
					GpsStatus.getInstance().statusGps = STATUS_RECORDING;
					EisLocation oldLoc = null;
					if (GpsStatus.getInstance().curr_loc != null) {
						// The previous point is copied before curr_loc is replaced, so angle and
						// acceleration use it; on the first fix oldLoc is null.
						oldLoc = new EisLocation(GpsStatus.getInstance().curr_loc);
					} else {
						Log.i("GpsService", "GpsStatus.getInstance().curr_loc = null");
					}

					GpsStatus.getInstance().curr_loc = new EisLocation(loc);

					// The stored time is milliseconds since the first fix, so the first point is
					// near 0.
					GpsStatus.getInstance().curr_loc.setTime(System.currentTimeMillis() - GpsStatus.getInstance().startTime);
					GpsStatus.getInstance().curr_loc.calculateAngularFromOldPoint(oldLoc);
					GpsStatus.getInstance().curr_loc.calculateAccelerationFromOldPoint(oldLoc);
					GpsStatus.getInstance().curr_loc.trackID = GpsStatus.getInstance().trackID;
					mySQLiteHelper.addPoint(GpsStatus.getInstance().curr_loc);
				} else {
					Log.e("GpsService", "trackID<0 || mySQLiteHelper is null");
				}

			}
			Log.i("GPSSREVICE", "onLocationChanged");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.i("GPSSREVICE", "onStatusChanged");

			// Problem with GPS, stop recording
			stopRecording();

			// Fine accuracy and low power; getBestProvider with true considers only enabled
			// providers.
			Criteria criteria = new Criteria();
			criteria.setAccuracy(GPS_ACCURACY);
			criteria.setPowerRequirement(GPS_POWER);
			if (everyProvider) {
				locationProvider = lm.getBestProvider(criteria, true);
			} else {
				locationProvider = LocationManager.GPS_PROVIDER;
			}
			// a stopped recording listens no more
			if (GpsStatus.getInstance().statusGps != STATUS_STOPPED)
				lm.requestLocationUpdates(locationProvider, minTimeMillis, minDistanceMeters, this);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.i("GPSSREVICE", "onStatusChanged");
			Criteria criteria = new Criteria();
			criteria.setAccuracy(GPS_ACCURACY);
			criteria.setPowerRequirement(GPS_POWER);
			if (everyProvider) {
				locationProvider = lm.getBestProvider(criteria, true);
			} else {
				locationProvider = LocationManager.GPS_PROVIDER;
			}
			lm.requestLocationUpdates(locationProvider, minTimeMillis, minDistanceMeters, this);

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i("GPSSREVICE", "onStatusChanged");
			Criteria criteria = new Criteria();
			criteria.setAccuracy(GPS_ACCURACY);
			criteria.setPowerRequirement(GPS_POWER);
			if (everyProvider) {
				locationProvider = lm.getBestProvider(criteria, true);
			} else {
				locationProvider = LocationManager.GPS_PROVIDER;
			}
			lm.requestLocationUpdates(locationProvider, minTimeMillis, minDistanceMeters, this);
		}
	}

	private LocationManager lm;
	private String locationProvider;
	// Shared by the instances: the one that handles a stop is often not the one that started.
	private static LocationListener locationListener;

	private TrackSQLiteHelper mySQLiteHelper;

	private NotificationManager mNotifyManager;
	/**
	 * Chooses between the best-enabled-provider path and the GPS-only path; nothing in this class
	 * changes it from false.
	 */
	boolean everyProvider = false;

	public GpsServiceBackground() {
		super("GpsService");

		handler = new IncomingHandler(this);
	}

	/**
	 * onHandleIntent runs on the IntentService worker thread, so the work is posted to the
	 * handler's thread. STOP wins when both keys are present, and an intent without extras does
	 * nothing.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) {
		Log.i("GpsServiceBackground", "onHandleIntent");
		Bundle extra = workIntent.getExtras();
		if (extra != null) {
			if (extra.containsKey(STOP)) {
				Message message = new Message();
				message.what = IncomingHandler.STOP;
				handler.sendMessage(message);
			} else if (extra.containsKey(RECORD)) {
				Log.i("GpsServiceBackground", RECORD);
				Message message = new Message();
				message.what = IncomingHandler.RECORD;
				message.obj = extra.getString(RECORD);
				handler.sendMessage(message);
			}
		}

	}

	@Override
	public void onLowMemory() {
		Log.e("GpsService", "onLowMemory");
		super.onLowMemory();
	}

	/**
	 * Each branch creates a track row first, so the listener receives the new track id.
	 */
	private void startLoggerService(String nameTrack) {
		if (everyProvider) {
			mySQLiteHelper = TrackSQLiteHelper.getInstance(this);
			GpsStatus.getInstance().trackID = mySQLiteHelper.addTrack(nameTrack);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(GPS_ACCURACY);
			criteria.setPowerRequirement(GPS_POWER);
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationListener = new EisLocationListener(GpsStatus.getInstance().trackID);
			// A provider chosen earlier is reused.
			if (locationProvider == null)
				locationProvider = lm.getBestProvider(criteria, true);
			lm.requestLocationUpdates(locationProvider, minTimeMillis, minDistanceMeters, locationListener);
		} else {

			boolean isGpsEnabled = false;

			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// A failed check counts as GPS disabled.
			try {
				isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception ex) {
				Log.e("GpsService", "isGpsEnabled error");
			}
			if (isGpsEnabled) {
				mySQLiteHelper = TrackSQLiteHelper.getInstance(this);
				GpsStatus.getInstance().trackID = mySQLiteHelper.addTrack(nameTrack);
				locationListener = new EisLocationListener(GpsStatus.getInstance().trackID);
				// A minimum time and distance of 0 deliver every GPS fix.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			} else {
				// With GPS off, the service stops, shows a message and opens the location
				// settings; NEW_TASK is needed to start an activity from the application context.
				stopRecording();
				Toast.makeText(this, getResources().getString(R.string.enable_gps), Toast.LENGTH_LONG).show();
				Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				gpsOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(gpsOptionsIntent);

			}
		}
	}

	/**
	 * The status becomes STOPPED first, so any late fix is ignored by onLocationChanged.
	 */
	private void stopRecording() {
		GpsStatus.getInstance().statusGps = STATUS_STOPPED;
		GpsStatus.getInstance().trackID = -1;
		GpsStatus.getInstance().curr_loc = null;
		// This instance may never have started recording, so it fetches the manager itself.
		if (lm == null) {
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		// The listener is static, so this removes updates registered by another instance.
		if (locationListener != null) {
			lm.removeUpdates(locationListener);
		}
		// A startTime of 0 makes updateTime stop changing TotalTime.
		GpsStatus.getInstance().startTime = 0;

		// Remove notification
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id that updateNotification posts under.
		mNotifyManager.cancel(R.string.app_name);

		this.stopSelf();

	}

	/**
	 * Posts an ongoing, non-auto-cancel notification with a chronometer from now and an
	 * indeterminate progress bar. Tapping it opens MainActivity with "node_to_open" set to
	 * PERFORMANCE, and FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent. Both
	 * notify calls use one id, so the second replaces the first.
	 */
	private void updateNotification() {
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.putExtra("node_to_open", Node.NodeType.PERFORMANCE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentText("RECORDING").setContentTitle(this.getResources().getString(R.string.app_name))
				.setSmallIcon(R.drawable.icon_and).setAutoCancel(false).setOngoing(true).setOnlyAlertOnce(true).setUsesChronometer(true).setProgress(0, 0, true)
				.setWhen(System.currentTimeMillis()).setContentIntent(contentIntent);
		mNotifyManager.notify(R.string.app_name, builder.build());
		builder.setContentTitle(this.getResources().getString(R.string.app_name));
		mNotifyManager.notify(R.string.app_name, builder.build());
	}

	/**
	 * Each instance builds one of these, but onCreate schedules only the first instance's. It runs
	 * on the Timer's own thread.
	 */
	TimerTask update = new TimerTask() {

		@Override
		public void run() {
			if (GpsStatus.getInstance().statusGps == STATUS_RECORDING) {
				updateTime();
			}
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
		// One timer for the process, started by the first instance. It ticks every 1000 ms, but
		// TotalTime changes only while the status is RECORDING.
		if (GpsStatus.getInstance().timer == null) {
			GpsStatus.getInstance().timer = new Timer();
			GpsStatus.getInstance().timer.scheduleAtFixedRate(update, 0, 1000);
		}
	}

	/**
	 * For example, with startTime 1000 and the current time at 61000, TotalTime becomes 60000.
	 */
	public void updateTime() {
		// read once: a stop on the main thread may set it to 0 meanwhile
		long startTime = GpsStatus.getInstance().startTime;
		if (startTime > 0)
			GpsStatus.getInstance().TotalTime = System.currentTimeMillis() - startTime;
	}

}
