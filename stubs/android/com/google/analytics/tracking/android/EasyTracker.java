// Stand-in for the Analytics v3 SDK's EasyTracker: a hit is logged, nothing is sent.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
	private static EasyTracker instance;

	private EasyTracker() {
		super("EasyTracker");
	}

	/**
	 * Context is ignored; the SDK reads settings.
	 */
	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}
}
