// Stand-in for the Analytics v3 SDK's field names (not served); only those the app uses.
package com.google.analytics.tracking.android;

public final class Fields {
	public static final String HIT_TYPE = "&t";
	public static final String SCREEN_NAME = "&cd";

	private Fields() {
	}
}
