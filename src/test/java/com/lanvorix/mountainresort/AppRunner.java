/*
 * Stands in for the Android host in Robolectric tests. start builds MainActivity from an intent
 * with fresh singletons. runUntil advances the main looper in 50 ms steps, and in each step it
 * delivers started services and draws a frame. deliverStartedServices creates, starts and destroys
 * services as their start and stop calls require. Static fields (the current activity, its
 * controller and the service maps) connect these calls within one JVM, so start must run before
 * the others to drop what an earlier start left behind.
 */
package com.lanvorix.mountainresort;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Service;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Does the Android host's part for tests and the launcher: starts MainActivity from the launcher
 * intent and runs the main looper (with the background tasks on their threads) until a condition
 * holds.
 */
public final class AppRunner {
	private AppRunner() {
	}

	public static Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The intent a launcher sends: action MAIN and category LAUNCHER, with the component set
		// to MainActivity in the app's package.
		intent.setClassName("com.lanvorix.mountainresort", MainActivity.class.getName());
		return intent;
	}

	private static MainActivity current;
	/**
	 * A 1x1 target: drawing here only runs draw-time code such as scrolling, and the pixels are
	 * not kept.
	 */
	private static final android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));

	/** Draws the screen, as the host does each frame: scrolling views (a drawer) move on draws. */
	static void drawFrame() {
		// Skips an activity left from another test, whose application differs from the current
		// one, and an activity without a window.
		if (current != null && current.getApplication() == RuntimeEnvironment.getApplication() && current.getWindow() != null) {
			current.getWindow().getDecorView().draw(frame);
		}
	}

	private static ActivityController<MainActivity> currentController;

	public static ActivityController<MainActivity> start(Intent intent) {
		// the app started before is gone, with the timers its screens run
		if (currentController != null) {
			try {
				// Runs pause, stop and destroy on the previous activity; failures are ignored
				// because it may already be gone.
				currentController.pause().stop().destroy();
			} catch (Throwable ignored) {
				// already torn down with its test
			}
		}
		// Robolectric's native graphics may abort the process when its first use comes from a
		// background thread (the image tasks decode pictures there), so it is used once here first.
		android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(16));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
		currentController = controller;
		current = controller.get();
		// a new process: nothing kept in memory from an earlier start
		services.clear();
		destroyed.clear();
		// Nulls the static me fields, so nothing held from an earlier start carries over.
		com.lanvorix.mountainresort.beans.DefApp.me = null;
		com.lanvorix.mountainresort.gps.GpsStatus.me = null;
		com.lanvorix.mountainresort.gps.TrackSQLiteHelper.me = null;
		// setup takes the activity through create, start, post-create, resume and visible; any
		// services it started wait in the queue until the next line delivers them.
		controller.setup();
		deliverStartedServices();
		return controller;
	}

	/** Runs the main looper, 50 ms of its clock at a time, until the condition holds. */
	public static void runUntil(Callable<Boolean> condition, long timeoutMs) {
		// room for a loaded machine
		long end = System.currentTimeMillis() + timeoutMs * 3;
		try {
			// The condition is checked before each step, so one that already holds returns without
			// advancing the looper; a timeout of 20000 allows 60 s of wall time.
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for the app");
				}
				// Each step moves the looper's clock by 50 ms and runs the messages that come due,
				// then delivers new service starts and draws a frame; the 5 ms real sleep gives
				// other threads time to post their results.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
				deliverStartedServices();
				drawFrame();
				Thread.sleep(5);
			}
		} catch (AssertionError e) {
			// A timeout, or an assertion failing inside the condition, passes through unchanged;
			// any other exception is wrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the app as the launcher does and waits until the splash is gone and the menu is up. */
	public static MainActivity startToMenu() {
		final MainActivity activity = start(launcherIntent()).get();
		// The splash counts as gone when mainFrame is absent, and the menu counts as up when
		// title_top_bar is present; the limit is 20 s, tripled in runUntil.
		runUntil(() -> activity.findViewById(R.id.mainFrame) == null && activity.findViewById(R.id.title_top_bar) != null, 20000);
		// Then 200 ms more looper time for work posted as the menu appeared.
		idle();
		return activity;
	}

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * The last start id each service class was given, compared with the id it passes to stopSelf.
	 */
	private static final Map<String, Integer> lastStartIds = new HashMap<String, Integer>();
	/** Destroyed services, kept from the collector as the host keeps them while their messages run. */
	private static final List<Service> destroyed = new ArrayList<Service>();
	/**
	 * Counts up across all starts and is never reset, so start ids stay unique.
	 */
	private static int startId;

	/**
	 * The host's part for services: a service the app starts is created when none of its class
	 * runs, and gets every start intent in turn; one that stopped itself after its last start is
	 * destroyed.
	 */
	@SuppressWarnings("unchecked")
	public static void deliverStartedServices() {
		Intent intent;
		// Drains every intent the app passed to startService, in order. Each service class gets
		// one controller, created with its first intent, and every intent then reaches
		// onStartCommand with the next start id.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			try {
				if (controller == null) {
					controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
					services.put(name, controller);
				}
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			controller.withIntent(intent).startCommand(0, ++startId);
			lastStartIds.put(name, startId);
		}
		for (java.util.Iterator<Map.Entry<String, ServiceController<? extends Service>>> it = services.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, ServiceController<? extends Service>> entry = it.next();
			org.robolectric.shadows.ShadowService shadow = shadowOf(entry.getValue().get());
			// A service that stopped itself is destroyed only when the stop id is 0 or equals its
			// last start id, e.g. starts 3 and 4 followed by stopSelf(3) keep it running.
			if (shadow.isStoppedBySelf() && (shadow.getStopSelfId() == 0 || shadow.getStopSelfId() == lastStartIds.get(entry.getKey()))) {
				// Kept in destroyed so the service object is still referenced after its map entry
				// goes.
				destroyed.add(entry.getValue().destroy().get());
				// Removed through the iterator because the map is being iterated.
				it.remove();
			}
		}
	}

	/** The service of that class that the host created, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> controller = services.get(type.getName());
		// Also null after the service was destroyed, since its entry is removed then.
		return controller == null ? null : (T) controller.get();
	}

	/** The fragment shown in the section container, or null. */
	public static android.support.v4.app.Fragment section(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.allContainer);
	}

	public static String title(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.title_top_bar)).getText().toString();
	}

	public static void idle() {
		// Advances the main looper by 200 ms without delivering services or drawing.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
	}

	/** The texts of the visible text views under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is INVISIBLE or GONE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
