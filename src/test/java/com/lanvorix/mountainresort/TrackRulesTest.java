/*
 * Checks the figures derived from GPS points: the totals of a Track, the angle and acceleration an
 * EisLocation takes from the point before it, how TrackSQLiteHelper stores and reads points, and
 * how TracksBaseAdapter groups tracks by day. All points come from at, which fixes longitude at
 * 11.5 and builds each point through PerformanceTest.fix.
 */
package com.lanvorix.mountainresort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.lanvorix.mountainresort.adapters.TracksBaseAdapter;
import com.lanvorix.mountainresort.beans.EisLocation;
import com.lanvorix.mountainresort.beans.Track;
import com.lanvorix.mountainresort.gps.TrackSQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the performance screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class TrackRulesTest {

	/**
	 * Only latitude varies between test points, so distances run due north; 0.005 degrees is about
	 * 556 m.
	 */
	static EisLocation at(double lat, double altitude, float speed, long time) {
		EisLocation l = new EisLocation(PerformanceTest.fix(lat, 11.5, altitude, speed, time));
		return l;
	}

	@Test
	public void aTracksFiguresComeFromItsPoints() {
		Track t = new Track();
		t.location.addAll(Arrays.asList(at(46.500, 2000, 5, 0), at(46.505, 1900, 10, 65000), at(46.510, 1850, 2, 3725000)));
		t.location.get(0).setBearing(350);
		t.location.get(1).setBearing(20);
		t.location.get(2).setBearing(5);
		// 350 is taken as -10, and -10 and 20 lie 15 degrees on either side of 5, so the mean is
		// 5; a plain average of 350, 20 and 5 would give 125.
		assertEquals("bearings either side of north average near north", 5, t.getAvgBearing(), 1e-6);
		float leg = t.location.get(0).distanceTo(t.location.get(1)) + t.location.get(1).distanceTo(t.location.get(2));
		assertEquals(leg, t.getDistance(), 0.01);
		// Two legs of about 556 m make about 1.11 km, written with three decimals and Km.
		assertTrue(t.getDistanceString(), t.getDistanceString().matches("1\\.1\\d\\dKm"));
		// The top speed, 10 m/s, is reported as 36, that is in km/h.
		assertEquals(36f, t.getMaxSpeed(), 0.001);
		assertEquals(6.0, t.getAvgSpeed(), 0);
		assertEquals(2000, t.getMaxAltitude(), 0);
		assertEquals(1850, t.getMinAltitude(), 0);
		// The gap is the highest altitude minus the lowest: 2000 - 1850 = 150.
		assertEquals(150, t.getAltitudeGap(), 0);
		// The last point is 3725000 ms after the first, and 3725 s is 1 h, 2 min and 5 s.
		assertEquals("01:02':05''", t.getTimeString());

		Track empty = new Track();
		// A track without points gives zero distance in metres and zero seconds rather than
		// failing.
		assertEquals("0m", empty.getDistanceString());
		assertEquals("0''", empty.getTimeString());
	}

	@Test
	public void angleAndAccelerationComeFromThePreviousPoint() {
		EisLocation before = at(46.500, 2000, 4, 0);
		EisLocation after = at(46.501, 1950, 14, 1000);
		float distance = before.distanceTo(after);
		// The fix drops 50 m, so the angle is the arcsine of the drop over the ground distance, in
		// degrees.
		assertEquals(Math.toDegrees(Math.asin(50 / distance)), after.calculateAngularFromOldPoint(before), 1e-5);
		// Speed goes from 4 to 14 m/s over the 1000 ms between the fixes.
		after.calculateAccelerationFromOldPoint(before);
		assertEquals("10 m/s gained in 1 s", 10, after.getAcceleration(), 1e-6);
		EisLocation still = at(46.501, 1950, 14, 1000);
		// This fix has the same time as the one before, so the zero interval must give an
		// acceleration of 0.
		still.calculateAccelerationFromOldPoint(after);
		assertEquals("no time between the fixes, no acceleration", 0, still.getAcceleration(), 0);
		EisLocation below = at(46.5011, 1900, 14, 2000);
		// The points are about 11 m apart on the ground but 50 m apart in height, so the sine
		// would pass 1; the angle is held at 90.
		assertEquals("a drop longer than the distance is straight down", 90, below.calculateAngularFromOldPoint(after), 1e-9);

		EisLocation up = at(46.502, 2000, 4, 2000);
		// Rising 50 m gives the sign opposite to a descent.
		assertTrue("climbing gives a negative angle", up.calculateAngularFromOldPoint(after) < 0);
		assertEquals("no previous point, no angle", 0, after.calculateAngularFromOldPoint(null), 0);
	}

	@Test
	public void storedPointsGoUnderTheirTracksNewestFirst() throws Exception {
		// Clears the helper singleton so the store is opened fresh for this test.
		TrackSQLiteHelper.me = null;
		long first = PerformanceTest.storeTrack("first", 1000, 1100);
		// The pause makes the second track stored strictly later than the first.
		Thread.sleep(5);
		long second = PerformanceTest.storeTrack("second", 1200, 1300, 1400);
		// Every stored field gets a fractional value, so reading them back shows that none is cut
		// to a whole number.
		EisLocation fractions = at(46.6, 1000, 5.5f, 20000);
		fractions.setBearing(12.5f);
		fractions.setAccuracy(3.5f);
		fractions.setAngular(2.5);
		fractions.setAcceleration(0.75f);
		// Filed under the first track, where it becomes the third point after the two stored with
		// it.
		fractions.trackID = first;
		TrackSQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).addPoint(fractions);
		ArrayList<Track> tracks = TrackSQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).getAllTrack();
		// Newest first: the later track leads the list, with its three points.
		assertEquals(second, tracks.get(0).id);
		assertEquals(3, tracks.get(0).location.size());
		assertEquals(first, tracks.get(1).id);
		// Points keep the order they were stored in: the second point of the first track has
		// altitude 1100.
		assertEquals(1100, tracks.get(1).location.get(1).getAltitude(), 0);
		EisLocation read = tracks.get(1).location.get(2);
		assertEquals(5.5f, read.getSpeed(), 0);
		assertEquals(12.5f, read.getBearing(), 0);
		assertEquals(3.5f, read.getAccuracy(), 0);
		assertEquals(2.5, read.getAngular(), 0);
		assertEquals(0.75f, read.getAcceleration(), 0);
	}

	@Test
	public void tracksOfOneDayShareASection() {
		Track a = new Track(), b = new Track(), c = new Track();
		a.date = 1797400000000L; // 15-12-2026
		// b is one hour before a and shares its section, while c, two days earlier, makes the
		// second section.
		b.date = a.date - 3600000L;
		c.date = a.date - 2 * 86400000L;
		// The adapter is built with null for its first two arguments, and only its section logic
		// is used.
		TracksBaseAdapter adapter = new TracksBaseAdapter(null, null, new ArrayList<Track>(Arrays.asList(a, b, c)));
		assertEquals(2, adapter.getSections().length);
		// Row 1, the track b, carries the same header id as a.
		assertEquals(a.getSection(), adapter.getHeaderId(1));
		assertEquals(0, adapter.getSectionForPosition(1));
		assertEquals(1, adapter.getSectionForPosition(2));
		// Section 5 lies past the last of the two sections and still maps to row 2, the last
		// track.
		assertEquals(2, adapter.getPositionForSection(5));
	}
}
