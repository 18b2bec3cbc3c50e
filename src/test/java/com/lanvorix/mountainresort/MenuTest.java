package com.lanvorix.mountainresort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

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

	private static MenuViewPager pagerMenu(MainActivity activity) {
		return (MenuViewPager) activity.getSupportFragmentManager().findFragmentById(R.id.appContainer);
	}

	/** Taps the icon of the menu page on show, as MenuElementfragment offers it. */
	static void tapCurrentEntry(MainActivity activity) {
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
		while (pager.getCurrentItem() != index) {
			pager.setCurrentItem(pager.getCurrentItem() + (index > pager.getCurrentItem() ? 1 : -1), false);
			AppRunner.idle();
		}
		tapCurrentEntry(activity);
		AppRunner.runUntil(() -> AppRunner.section(activity) != null && AppRunner.section(activity).getView() != null, 10000);
		AppRunner.idle();
	}

	@Test
	public void pagerMenuOpensASectionAndBackBringsTheMenuBack() {
		MainActivity activity = AppRunner.startToMenu();
		MenuViewPager menu = pagerMenu(activity);
		assertEquals(12, ((ViewPager) activity.findViewById(R.id.menuViewPager)).getAdapter().getCount());

		openFromPagerMenu(activity, 0);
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
		right.getChildAt(2).performClick();
		AppRunner.idle();
		assertEquals(8, ((ViewPager) activity.findViewById(R.id.menuViewPager)).getCurrentItem());

		activity.findViewById(R.id.emergencyCall).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals("tel:118", call.getDataString());
	}

	@Test
	public void drawerMenuOpensASectionAndTheHomeButtonTogglesTheDrawer() {
		Tools.saveMenuToUsed(RuntimeEnvironment.getApplication(), 1);
		MainActivity activity = AppRunner.startToMenu();
		SlidingMenuFragment menu = (SlidingMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.appContainer);
		AppRunner.runUntil(() -> menu.isOpen(), 5000);

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(12, drawer.getAdapter().getCount());
		drawer.performItemClick(drawer.getChildAt(9), 9, 9);
		AppRunner.runUntil(() -> AppRunner.section(activity) instanceof PerformanceFolderFragment, 10000);
		assertFalse(menu.isOpen());
		assertEquals("Prestazioni", AppRunner.title(activity));

		activity.findViewById(R.id.backHome).performClick();
		AppRunner.runUntil(() -> menu.isOpen(), 5000);
		activity.findViewById(R.id.backHome).performClick();
		AppRunner.runUntil(() -> !menu.isOpen(), 5000);
		activity.onBackPressed();
		AppRunner.runUntil(() -> menu.isOpen(), 5000);
	}

	@Test
	public void nodeToOpenOpensTheRootNodeOfThatTemplateAtStart() {
		Intent intent = AppRunner.launcherIntent().putExtra("node_to_open", "PerformanceMenu");
		MainActivity activity = AppRunner.start(intent).get();
		AppRunner.runUntil(() -> AppRunner.section(activity) instanceof PerformanceFolderFragment, 20000);
		assertEquals(9, ((ViewPager) activity.findViewById(R.id.menuViewPager)).getCurrentItem());
	}

	@Test
	public void poweredByOpensTheSite() {
		MainActivity activity = AppRunner.start(AppRunner.launcherIntent()).get();
		activity.findViewById(R.id.poweredbyeis).performClick();
		assertEquals(activity.getString(R.string.eis_site), shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(AppRunner.section(activity));
	}
}
