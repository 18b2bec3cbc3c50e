/*
 * Drives the app's map screens under Robolectric and checks what lands on the GoogleMap that each
 * screen builds. Each test starts at the menu through AppRunner and opens a root section with
 * MenuTest.openFromPagerMenu. It reaches a map through SectionsTest row taps, waits up to five
 * seconds for a MapViewFragment, then reads polylines, markers and camera from the map that map()
 * fetches. marker() fails the test instead of returning null, so a missing marker is reported by
 * its title.
 */
package com.lanvorix.mountainresort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanvorix.mountainresort.fragment.GeneralCardMapRework;
import com.lanvorix.mountainresort.fragment.MapViewFragment;
import com.lanvorix.mountainresort.fragmentviewpager.ContainerMapArea;
import com.lanvorix.mountainresort.fragmentviewpager.GeneralChildrenMapViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	/**
	 * Returns the map of the MapViewFragment on show; callers wait for that fragment first,
	 * because the result of the lookup is dereferenced straight away.
	 */
	static GoogleMap map(MainActivity activity) {
		MapViewFragment f = SectionsTest.shown(activity, MapViewFragment.class);
		return f.getMap();
	}

	/**
	 * Scans markers in the map's order and returns the first whose title equals the given one; a
	 * marker with a null title never matches, and the given title must not be null.
	 */
	static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	@Test
	public void slopesAreDrawnAndTheMapAndThePagerFollowEachOther() {
		MainActivity activity = AppRunner.startToMenu();
		MenuTest.openFromPagerMenu(activity, 0);
		// Row 1 of the first section's folder opens a pager of slopes, each with its map, which is
		// why the title then reads the second slope's name.
		GeneralChildrenMapViewPager slopes = SectionsTest.tapRow(activity, 1, GeneralChildrenMapViewPager.class);
		AppRunner.runUntil(() -> SectionsTest.shown(activity, MapViewFragment.class) != null, 5000);
		GoogleMap map = map(activity);

		List<PolylineOptions> lines = map.getPolylines();
		// The blue line comes first and the black one second; colours are compared as ints
		// resolved from the app's resources.
		assertEquals(2, lines.size());
		assertEquals(activity.getResources().getColor(R.color.blue), lines.get(0).getColor());
		assertEquals(activity.getResources().getColor(R.color.black), lines.get(1).getColor());
		assertEquals("the point that does not parse goes to the default point", new LatLng(46.5, 11.5), lines.get(1).getPoints().get(2));
		assertEquals("start 2100 m", marker(map, "Pista Aquila").getSnippet());
		assertNotNull(marker(map, "Pista Aquila").getIcon().bitmap);
		assertEquals("Pista Camoscio", AppRunner.title(activity));

		ViewPager pager = (ViewPager) slopes.getView().findViewById(R.id.childrenViewPager);
		// Turning back to page 0 must move the camera onto that slope; idle() lets the page change
		// reach the map before the camera is read.
		pager.setCurrentItem(0);
		AppRunner.idle();
		assertEquals(46.505, map.getCamera().target.latitude, 1e-9);

		// Tapping a marker's info window must turn the pager to that slope's page, item 1, and
		// keep the title in step, so map and pager follow each other both ways.
		map.tapInfoWindow(marker(map, "Pista Camoscio"));
		AppRunner.idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Pista Camoscio", AppRunner.title(activity));

		// The openMap button must hide the slope pager as GONE, not merely INVISIBLE.
		slopes.getView().findViewById(R.id.openMap).performClick();
		assertEquals(View.GONE, pager.getVisibility());
	}

	@Test
	public void liftsAreThinLinesWithTheirTypeIconInTheMiddle() throws Exception {
		// the saved copy has the chairlift west of Greenwich
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// The raw backup is read as ISO-8859-15 text, edited by a plain string replace and saved
		// as local app data before the activity starts, so the started app reads the changed copy.
		String bundled = new String(app.getResources().openRawResource(R.raw.app_backup).readAllBytes(), "ISO-8859-15");
		com.lanvorix.mountainresort.tool.Tools.saveAppOnLocalStorage(app, bundled.replace("46.500,11.520 46.510,11.500", "46.500,-11.520 46.510,-11.500"));
		MainActivity activity = AppRunner.startToMenu();
		MenuTest.openFromPagerMenu(activity, 0);
		// go_right moves the section on to the lifts folder, which is told apart from other folder
		// lists only by its INDEX argument of 1.
		activity.findViewById(R.id.go_right).performClick();
		AppRunner.idle();
		View liftsFolder = null;
		for (Fragment f : SectionsTest.fragments(activity.getSupportFragmentManager())) {
			if (f instanceof com.lanvorix.mountainresort.fragment.GeneralFolderListFragment && f.getArguments().getInt("INDEX") == 1) {
				liftsFolder = f.getView();
			}
		}
		SectionsTest.tapRow(activity, liftsFolder, 0, GeneralChildrenMapViewPager.class);
		AppRunner.runUntil(() -> SectionsTest.shown(activity, MapViewFragment.class) != null, 5000);
		GoogleMap map = map(activity);
		assertEquals(3f, map.getPolylines().get(0).getWidth(), 0);
		boolean middle = false;
		for (Marker m : map.getMarkers()) {
			// The type icon is a marker with no title at the midpoint of the lift's two points:
			// latitude (46.500 + 46.510) / 2 = 46.505 and longitude (-11.520 + -11.500) / 2 =
			// -11.51, so longitude + 11.51 is near zero; 1e-9 absorbs rounding.
			middle |= Math.abs(m.getPosition().latitude - 46.505) < 1e-9 && Math.abs(m.getPosition().longitude + 11.51) < 1e-9 && m.getTitle() == null;
		}
		assertTrue(middle);
	}

	@Test
	public void theResortMapShowsEveryLocatedNodeAndOpensOneFromItsMarker() {
		MainActivity activity = AppRunner.startToMenu();
		// Root node 5 opens the resort-wide map, a ContainerMapArea.
		MenuTest.openFromPagerMenu(activity, 5);
		assertTrue(AppRunner.section(activity) instanceof ContainerMapArea);
		AppRunner.runUntil(() -> SectionsTest.shown(activity, MapViewFragment.class) != null, 5000);
		GoogleMap map = map(activity);
		assertEquals(4, map.getPolylines().size());
		assertNotNull(marker(map, "Rifugio Alpino"));
		// Bounds being set shows the camera was fitted to an area, not just given a target.
		assertNotNull("the camera fits all the points", map.getCamera().bounds);

		// The info window of a node marker opens that node as a GeneralCardMapRework card, which
		// the test waits up to five seconds for.
		map.tapInfoWindow(marker(map, "Scuola sci"));
		AppRunner.runUntil(() -> SectionsTest.shown(activity, GeneralCardMapRework.class) != null, 5000);
		View card = SectionsTest.shown(activity, GeneralCardMapRework.class).getView();
		assertTrue(AppRunner.texts(card).contains("Piazzale impianti"));
		// name, address, phone, website, description: status, type and position are left out
		assertEquals(5, ((android.widget.ListView) card.findViewById(R.id.list)).getAdapter().getCount());
	}
}
