/*
 * Checks the two main menus and what they start. The swipeable pager menu is made of
 * MenuElementfragment pages whose icon tap opens a root node's section; the drawer menu is chosen
 * through Tools.saveMenuToUsed. openFromPagerMenu and tapCurrentEntry are shared with the other
 * test classes, which use them to reach a section by its root node index. Further tests cover the
 * indicator dots, the emergency and powered-by buttons, and language changes under pages already
 * on show. The rest check the menu's timer thread, the scroll view's drag switch and the
 * node_to_open launch extra.
 */
package com.lanvorix.mountainresort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lanvorix.mountainresort.adapters.ReworkMenuPageAdapter;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.fragment.PerformanceFolderFragment;
import com.lanvorix.mountainresort.fragmentviewpager.GeneralViewPager;
import com.lanvorix.mountainresort.fragmentviewpager.MenuViewPager;
import com.lanvorix.mountainresort.fragmentviewpager.SlidingMenuFragment;
import com.lanvorix.mountainresort.tool.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * The pager menu is the fragment in appContainer; the cast holds only while the saved menu
	 * choice is the pager.
	 */
	private static MenuViewPager pagerMenu(MainActivity activity) {
		return (MenuViewPager) activity.getSupportFragmentManager().findFragmentById(R.id.appContainer);
	}

	/** Taps the icon of the menu page on show, as MenuElementfragment offers it. */
	static void tapCurrentEntry(MainActivity activity) {
		// Several MenuElementfragment instances live at once, so the one on show is picked by its
		// INDEX argument matching the pager's current item. A fragment whose view is already
		// destroyed is skipped, since its icon cannot be clicked, and the test fails if none
		// matches.
		int current = ((ViewPager) activity.findViewById(R.id.menuViewPager)).getCurrentItem();
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.lanvorix.mountainresort.fragment.MenuElementfragment && f.getArguments().getInt("INDEX") == current && f.getView() != null) {
				f.getView().findViewById(R.id.icon).performClick();
				return;
			}
		}
		throw new AssertionError("no page on show");
	}

	/** Opens root node index from the pager menu and waits until its section is up. */
	static void openFromPagerMenu(MainActivity activity, int index) {
		// one page at a time, as a user swipes
		ViewPager pager = (ViewPager) activity.findViewById(R.id.menuViewPager);
		// Stepping by one page with smooth scrolling off, idling after each step, makes the
		// adapter build each neighbour page in turn. The loop ends only when the current item
		// equals index, so index must be a valid page.
		while (pager.getCurrentItem() != index) {
			pager.setCurrentItem(pager.getCurrentItem() + (index > pager.getCurrentItem() ? 1 : -1), false);
			AppRunner.idle();
		}
		tapCurrentEntry(activity);
		// The section is built after the tap returns, so the wait ends only once a section exists
		// and has its view, up to ten seconds; the last idle() runs work queued while it was
		// built.
		AppRunner.runUntil(() -> AppRunner.section(activity) != null && AppRunner.section(activity).getView() != null, 10000);
		AppRunner.idle();
	}

	@Test
	public void pagerMenuOpensASectionAndBackBringsTheMenuBack() {
		MainActivity activity = AppRunner.startToMenu();
		MenuViewPager menu = pagerMenu(activity);
		// The bundled data yields twelve menu pages.
		assertEquals(12, ((ViewPager) activity.findViewById(R.id.menuViewPager)).getAdapter().getCount());

		openFromPagerMenu(activity, 0);
		// Opening a section must lower the menu, and Back must raise it again without finishing
		// the activity.
		assertTrue(menu.menuIsDown());
		assertTrue(AppRunner.section(activity) instanceof GeneralViewPager);
		assertEquals("Piste", AppRunner.title(activity));

		activity.onBackPressed();
		AppRunner.runUntil(() -> AppRunner.section(activity) == null, 10000);
		assertTrue(menu.menuIsUp());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aDotScrollsToItsPageAndTheEmergencyButtonOpensTheDialer() {
		MainActivity activity = AppRunner.startToMenu();
		android.view.ViewGroup right = (android.view.ViewGroup) activity.findViewById(R.id.indicatorRight);
		// The third dot of the right indicator must jump the pager straight to page 8.
		right.getChildAt(2).performClick();
		AppRunner.idle();
		assertEquals(8, ((ViewPager) activity.findViewById(R.id.menuViewPager)).getCurrentItem());

		activity.findViewById(R.id.emergencyCall).performClick();
		// The emergency button starts an activity with data tel:118, which Robolectric records
		// instead of launching.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals("tel:118", call.getDataString());
	}

	@Test
	public void drawerMenuOpensASectionAndTheHomeButtonTogglesTheDrawer() {
		// Saving menu choice 1 before start makes the app build the drawer menu, a
		// SlidingMenuFragment in appContainer, which is open at start.
		Tools.saveMenuToUsed(RuntimeEnvironment.getApplication(), 1);
		MainActivity activity = AppRunner.startToMenu();
		SlidingMenuFragment menu = (SlidingMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.appContainer);
		AppRunner.runUntil(() -> menu.isOpen(), 5000);

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(12, drawer.getAdapter().getCount());
		// Row 9 of the twelve-row drawer opens the performance section, and choosing a section
		// must close the drawer.
		drawer.performItemClick(drawer.getChildAt(9), 9, 9);
		AppRunner.runUntil(() -> AppRunner.section(activity) instanceof PerformanceFolderFragment, 10000);
		assertFalse(menu.isOpen());
		assertEquals("Prestazioni", AppRunner.title(activity));

		// a swipe opens the drawer and another closes it: the section stays as it is
		android.support.v4.app.Fragment opened = AppRunner.section(activity);
		android.support.v4.widget.DrawerLayout layout = (android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// Opening and closing the drawer by hand must keep the very same section fragment, checked
		// by identity.
		layout.openDrawer(drawer);
		AppRunner.runUntil(() -> menu.isOpen(), 5000);
		layout.closeDrawers();
		AppRunner.runUntil(() -> !menu.isOpen(), 5000);
		AppRunner.idle();
		assertSame(opened, AppRunner.section(activity));

		// backHome toggles the drawer open and shut, and Back from a section opens the drawer
		// again instead of finishing.
		activity.findViewById(R.id.backHome).performClick();
		AppRunner.runUntil(() -> menu.isOpen(), 5000);
		activity.findViewById(R.id.backHome).performClick();
		AppRunner.runUntil(() -> !menu.isOpen(), 5000);
		activity.onBackPressed();
		AppRunner.runUntil(() -> menu.isOpen(), 5000);
	}

	@Test
	public void menuPagesShowOnlyMenuNodesEachUnderItsOwnName() throws Exception {
		// the first root node's template is no menu node
		android.content.Context app = RuntimeEnvironment.getApplication();
		String bundled = new String(app.getResources().openRawResource(R.raw.template_backup).readAllBytes(), "ISO-8859-15");
		// Changing the first root node's Type from 0 to 1 in the saved template takes it out of
		// the menu, so the pager has 11 pages and the first one shows Meteo.
		Tools.saveTemplateOnLocalStorage(app, bundled.replace("\"Name\": \"SkiArea\",\n   \"Type\": 0", "\"Name\": \"SkiArea\",\n   \"Type\": 1"));
		MainActivity activity = AppRunner.startToMenu();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.menuViewPager);
		assertEquals(11, pager.getAdapter().getCount());
		assertEquals("Meteo", SettingsTest.text(pager.getChildAt(0), R.id.section));

		// a jump, not a swipe, then the language changes under the pages on show: each keeps its name
		pager.setCurrentItem(7, false);
		AppRunner.idle();
		DefApp.getInstance().currlanguage = 1;
		activity.onLanguageChanged();
		assertEquals(names(4, 10), labels(pager));

		// A fresh adapter, then notifyDataSetChanged after the language goes back to 0, must
		// relabel the kept pages the same way.
		pager.setAdapter(new ReworkMenuPageAdapter(activity, pager, DefApp.getInstance()));
		pager.setCurrentItem(7, false);
		AppRunner.idle();
		DefApp.getInstance().currlanguage = 0;
		pager.getAdapter().notifyDataSetChanged();
		assertEquals(names(4, 10), labels(pager));
	}

	/** The names of the menu pages from first to last, in the current language: node 0 is no menu node. */
	private static java.util.Set<Object> names(int first, int last) {
		java.util.Set<Object> names = new java.util.HashSet<Object>();
		for (int i = first; i <= last; i++) {
			names.add(DefApp.getInstance().nodes.get(i + 1).getLocalizedValue(Node.Property.NAME));
		}
		return names;
	}

	private static java.util.Set<Object> labels(ViewPager pager) {
		// Collects the section label of every child view the pager holds, in any order.
		java.util.Set<Object> labels = new java.util.HashSet<Object>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			labels.add(SettingsTest.text(pager.getChildAt(i), R.id.section));
		}
		return labels;
	}

	@Test
	public void theMenusTimerGoesWithTheActivity() {
		org.robolectric.android.controller.ActivityController<MainActivity> controller = AppRunner.start(AppRunner.launcherIntent());
		AppRunner.runUntil(() -> controller.get().findViewById(R.id.title_top_bar) != null, 20000);
		// Timer threads are counted while the activity lives. Destroying it must end the menu's
		// timer, so the count must drop within five seconds.
		int before = PerformanceTest.timerThreads();
		controller.pause().stop().destroy();
		AppRunner.runUntil(() -> PerformanceTest.timerThreads() < before, 5000);
	}

	@Test
	public void aDragScrollsTheMenuOnlyWhileScrollingIsOn() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The scroll view gets one child 2000 pixels tall in a 100 by 200 viewport, so there is
		// room to scroll. The first drag must leave scrollY at 0 while scrolling is off; the
		// second, after setScrollingEnabled(true), must move it.
		com.lanvorix.mountainresort.widgets.EisScrollViewMenu scroll = new com.lanvorix.mountainresort.widgets.EisScrollViewMenu(app);
		View tall = new View(app);
		tall.setMinimumHeight(2000);
		scroll.addView(tall);
		scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 100, 200);
		drag(scroll);
		assertEquals(0, scroll.getScrollY());
		scroll.setScrollingEnabled(true);
		drag(scroll);
		assertTrue(scroll.getScrollY() > 0);
	}

	private static void drag(View view) {
		// Drags a finger upward at x 50 from y 180 to y 20 in steps of 20. Event times run from
		// now to now + 200 ms; the move at y 160 is stamped now + 40, so the gesture is a steady
		// 160-pixel drag.
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 50, 180, 0));
		for (int y = 160; y >= 20; y -= 20) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200 - y, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_UP, 50, 20, 0));
	}

	@Test
	public void nodeToOpenOpensTheRootNodeOfThatTemplateAtStart() {
		// The node_to_open extra names a template, and at start the app must open that root node's
		// section, the performance folder, with the pager menu turned to page 9.
		Intent intent = AppRunner.launcherIntent().putExtra("node_to_open", "PerformanceMenu");
		MainActivity activity = AppRunner.start(intent).get();
		AppRunner.runUntil(() -> AppRunner.section(activity) instanceof PerformanceFolderFragment, 20000);
		assertEquals(9, ((ViewPager) activity.findViewById(R.id.menuViewPager)).getCurrentItem());
	}

	@Test
	public void poweredByOpensTheSite() {
		MainActivity activity = AppRunner.start(AppRunner.launcherIntent()).get();
		// The powered-by view opens the site from the eis_site string and opens no section.
		activity.findViewById(R.id.poweredbyeis).performClick();
		assertEquals(activity.getString(R.string.eis_site), shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(AppRunner.section(activity));
	}
}
