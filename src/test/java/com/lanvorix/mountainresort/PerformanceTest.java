/*
 * Exercises the performance section. Recording runs through GpsServiceBackground, with its state
 * read from the GpsStatus singleton; tracks are kept by TrackSQLiteHelper, listed in a sticky list
 * and shown in a card with figures, charts and a map. Tests either record live by feeding
 * Robolectric's shadow LocationManager with locations from fix(), or write finished tracks into
 * the database with storeTrack before openPerformance opens the section. timerThreads counts
 * java.util.Timer threads so tests can check that timers start once and end with their owner.
 */
package com.lanvorix.mountainresort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvorix.mountainresort.beans.EisLocation;
import com.lanvorix.mountainresort.beans.Track;
import com.lanvorix.mountainresort.chart.LineChart;
import com.lanvorix.mountainresort.chart.PieChart;
import com.lanvorix.mountainresort.fragment.MapViewTracksFragment;
import com.lanvorix.mountainresort.fragment.PerformanceCardFragment;
import com.lanvorix.mountainresort.fragment.PerformanceFolderFragment;
import com.lanvorix.mountainresort.fragmentviewpager.TracksViewPager;
import com.lanvorix.mountainresort.gps.GpsServiceBackground;
import com.lanvorix.mountainresort.gps.GpsStatus;
import com.lanvorix.mountainresort.gps.TrackSQLiteHelper;
import com.lanvorix.mountainresort.widgets.stickylist.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {

	/**
	 * Builds a GPS-provider Location with the given position, altitude, speed in metres per second
	 * and time in milliseconds; nothing else is set.
	 */
	static Location fix(double lat, double lng, double altitude, float speed, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAltitude(altitude);
		l.setSpeed(speed);
		l.setTime(time);
		return l;
	}

	/** Stores a finished track of the given points, as the service does while recording. */
	static long storeTrack(String name, double... altitudes) {
		// Point i lies 0.001 degrees north of the one before, runs at 5 + i m/s, is stamped i * 10
		// s after time 0 and takes altitudes[i]. For altitudes 2000, 1990, 1950 that gives 5, 6, 7
		// m/s at 0, 10, 20 s. Every stored track starts at time 0, so all fall on the same day.
		TrackSQLiteHelper db = TrackSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
		long id = db.addTrack(name);
		for (int i = 0; i < altitudes.length; i++) {
			EisLocation l = new EisLocation(fix(46.5 + i * 0.001, 11.5, altitudes[i], 5 + i, i * 10000L));
			l.trackID = id;
			db.addPoint(l);
		}
		return id;
	}

	static PerformanceFolderFragment openPerformance(MainActivity activity) {
		// Page 9 of the pager menu holds the performance root node.
		MenuTest.openFromPagerMenu(activity, 9);
		return (PerformanceFolderFragment) AppRunner.section(activity);
	}

	static ListView trackList(PerformanceFolderFragment f) {
		// Returns the plain list inside the sticky-header wrapper, whose adapter the tests read
		// and click through.
		return ((StickyListHeadersListView) f.getView().findViewById(R.id.listView)).getWrappedList();
	}

	@Test
	public void aTrackIsRecordedFromTheFixesListedAndDeleted() {
		MainActivity activity = AppRunner.startToMenu();
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider must be on before recording starts.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		PerformanceFolderFragment performance = openPerformance(activity);
		View root = performance.getView();

		root.findViewById(R.id.record).performClick();
		// A positive trackID shows the service has created a track row; until a location arrives,
		// the waiting_for_signal view must be on show.
		AppRunner.runUntil(() -> GpsStatus.getInstance().trackID > 0, 10000);
		AppRunner.runUntil(() -> root.findViewById(R.id.waiting_for_signal).getVisibility() == View.VISIBLE, 5000);
		for (int i = 0; i < 4; i++) {
			// Four locations 0.001 degrees apart, each 20 m lower, all at 10 m/s; 10 m/s times 3.6
			// is 36, shown as 36Km/h.
			shadowOf(lm).simulateLocation(fix(46.5 + i * 0.001, 11.5, 2000 - i * 20, 10, System.currentTimeMillis()));
			AppRunner.idle();
		}
		AppRunner.runUntil(() -> GpsStatus.getInstance().statusGps == GpsServiceBackground.STATUS_RECORDING, 5000);
		AppRunner.runUntil(() -> ((TextView) root.findViewById(R.id.curr_speed)).getText().toString().equals("36Km/h"), 5000);
		assertTrue(root.findViewById(R.id.stop).isEnabled());
		Notification recording = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The ongoing notification must reopen the app at the performance node through its
		// node_to_open extra.
		assertEquals("performancemenu", shadowOf(recording.contentIntent).getSavedIntent().getStringExtra("node_to_open"));
		AppRunner.runUntil(() -> trackList(performance).getAdapter().getCount() == 1, 5000);
		// While recording, the track is the list's single row, labelled RECORDING ... .
		assertTrue(AppRunner.texts(trackList(performance)).contains("RECORDING ..."));

		root.findViewById(R.id.stop).performClick();
		AppRunner.runUntil(() -> GpsStatus.getInstance().statusGps == GpsServiceBackground.STATUS_STOPPED, 5000);
		ArrayList<Track> stored = TrackSQLiteHelper.getInstance(activity).getAllTrack();
		assertEquals(4, stored.get(0).location.size());
		// After stop, all four locations must be stored and no location listener may remain
		// registered.
		assertTrue("the GPS is let go", shadowOf(lm).getLocationUpdateListeners().isEmpty());
		AppRunner.runUntil(() -> AppRunner.texts(trackList(performance)).contains(stored.get(0).name), 5000);

		ListView list = trackList(performance);
		// A fresh row view is taken from the adapter and its delete button pressed; the track must
		// leave both the list and the database.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		AppRunner.idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, TrackSQLiteHelper.getInstance(activity).getTracksCount());
	}

	@Test
	public void turningTheGpsOffEndsTheRecordingAndLetsTheGpsGo() {
		MainActivity activity = AppRunner.startToMenu();
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		openPerformance(activity).getView().findViewById(R.id.record).performClick();
		AppRunner.runUntil(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty(), 10000);
		// Disabling the provider while recording must set the status to stopped at once and
		// unregister the listener.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AppRunner.idle();
		assertEquals(GpsServiceBackground.STATUS_STOPPED, GpsStatus.getInstance().statusGps);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void theTrackListKeepsTickingWhenItsViewIsMadeAgain() {
		MainActivity activity = AppRunner.startToMenu();
		PerformanceFolderFragment performance = openPerformance(activity);
		// Detaching and reattaching destroys and rebuilds the fragment's view. curr_time in the
		// new view is then cleared, and the wait passes only if the periodic update writes into
		// the new view.
		activity.getSupportFragmentManager().beginTransaction().detach(performance).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.getSupportFragmentManager().beginTransaction().attach(performance).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		View root = performance.getView();
		((TextView) root.findViewById(R.id.curr_time)).setText("");
		AppRunner.runUntil(() -> ((TextView) root.findViewById(R.id.curr_time)).getText().length() > 0, 5000);
	}

	static int timerThreads() {
		// java.util.Timer names its threads Timer- plus a number, so this counts every live timer
		// in the JVM, including leftovers from earlier tests; callers therefore compare counts
		// before and after.
		int count = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			count += t.getName().startsWith("Timer-") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void theRecordingServiceRunsOneTimerHoweverOftenItIsCreated() {
		int before = timerThreads();
		// Three create and destroy cycles of the service may leave at most one extra timer thread
		// in all.
		for (int i = 0; i < 3; i++) {
			org.robolectric.Robolectric.buildService(GpsServiceBackground.class).create().destroy();
		}
		assertTrue(timerThreads() - before <= 1);
	}

	@Test
	public void aRowOpensItsCardWithFiguresChartsAndTheMap() {
		MainActivity activity = AppRunner.startToMenu();
		storeTrack("older", 1800, 1750);
		// Row 0 is the newer track. Its speeds run 5 to 12 m/s, so the top is 12 * 3.6 = 43.2
		// km/h, printed as the float 43.199997. Its gap is 2000 - 1780 = 220 m, and seven 10 s
		// steps make 70 s, shown as 01':10''.
		storeTrack("newer", 2000, 1990, 1950, 1900, 1850, 1800, 1790, 1780);
		PerformanceFolderFragment performance = openPerformance(activity);
		ListView list = trackList(performance);
		AppRunner.runUntil(() -> list.getAdapter().getCount() == 2, 5000);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppRunner.runUntil(() -> SectionsTest.page(activity, PerformanceCardFragment.class, 0) != null, 5000);
		View card = SectionsTest.page(activity, PerformanceCardFragment.class, 0).getView();
		assertEquals("43.199997km/h", ((TextView) card.findViewById(R.id.max_speed).findViewById(R.id.value)).getText().toString());
		assertEquals("220.0m", ((TextView) card.findViewById(R.id.gap).findViewById(R.id.value)).getText().toString());
		assertEquals("01':10''", ((TextView) card.findViewById(R.id.time).findViewById(R.id.value)).getText().toString());
		AppRunner.runUntil(() -> SectionsTest.shown(activity, MapViewTracksFragment.class) != null, 5000);
		assertEquals(2, SectionsTest.shown(activity, MapViewTracksFragment.class).getMap().getPolylines().size());

		card.findViewById(R.id.per_speed).performClick();
		ViewGroup graph = (ViewGroup) card.findViewById(R.id.graph);
		assertEquals(View.VISIBLE, graph.getVisibility());
		// per_speed shows the graph as a LineChart in km/h; a touch down on it must swap the
		// graph's first child for a PieChart.
		LineChart line = (LineChart) graph.getChildAt(0);
		assertEquals("Km/h", line.getUnitOfMeasureY());
		long now = SystemClock.uptimeMillis();
		line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		AppRunner.runUntil(() -> graph.getChildAt(0) instanceof PieChart, 5000);

		// per_data shows the data panel and must hide the graph.
		card.findViewById(R.id.per_data).performClick();
		assertEquals(View.VISIBLE, card.findViewById(R.id.data_performance).getVisibility());
		assertEquals(View.GONE, graph.getVisibility());

		// per_share opens the camera preview, and the share button must then hold the path of a
		// non-empty MyPerformance.jpg file.
		card.findViewById(R.id.per_share).performClick();
		AppRunner.runUntil(() -> SectionsTest.shown(activity, com.lanvorix.mountainresort.fragment.CameraPreviewFragment.class) != null, 5000);
		String shared = ((com.lanvorix.mountainresort.widgets.ShareButton) activity.findViewById(R.id.shareButton)).getLink();
		assertTrue(shared, shared.endsWith("MyPerformance.jpg") && new java.io.File(shared).length() > 0);
	}

	@Test
	public void aDaysHeaderOpensOneTrackMadeOfThatDaysPoints() {
		MainActivity activity = AppRunner.startToMenu();
		// Both tracks start at time 0, so they form one day: its track spans 1750 m, from the
		// first, to 2000 m, from the second.
		storeTrack("morning", 1800, 1750);
		storeTrack("afternoon", 2000, 1990, 1950);
		PerformanceFolderFragment performance = openPerformance(activity);
		ListView list = trackList(performance);
		AppRunner.runUntil(() -> list.getAdapter().getCount() == 2, 5000);
		// The day header is the row's first child; tapping it opens a TracksViewPager of that
		// day's merged points.
		View row = list.getAdapter().getView(0, null, list);
		((ViewGroup) row).getChildAt(0).performClick();
		AppRunner.runUntil(() -> SectionsTest.shown(activity, TracksViewPager.class) != null, 5000);
		AppRunner.runUntil(() -> SectionsTest.page(activity, PerformanceCardFragment.class, 0) != null, 5000);
		View card = SectionsTest.page(activity, PerformanceCardFragment.class, 0).getView();
		assertEquals("2000.0m", ((TextView) card.findViewById(R.id.max_alt).findViewById(R.id.value)).getText().toString());
		assertEquals("1750.0m", ((TextView) card.findViewById(R.id.min_alt).findViewById(R.id.value)).getText().toString());

		// Back must remove the TracksViewPager and leave no page fragment behind.
		activity.onBackPressed();
		AppRunner.runUntil(() -> SectionsTest.shown(activity, TracksViewPager.class) == null, 5000);
		SectionsTest.assertNoPageLeftBehind(activity);
	}
}
