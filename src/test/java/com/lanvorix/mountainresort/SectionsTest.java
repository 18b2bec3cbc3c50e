/*
 * Drives the section screens of the running app under Robolectric, against the stub server that
 * ServerRule starts for each test. The static helpers walk the fragment tree depth first, with
 * each fragment before the ones in its child manager. The other helpers pick from that walk: shown
 * keeps the last visible match, page keeps the last match by its INDEX argument, and tapRow clicks
 * a list row and waits for the fragment it opens. WebcamTest and SettingsTest use the same
 * helpers, so they share this search order.
 */
package com.lanvorix.mountainresort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanvorix.mountainresort.fragment.FragmentNotManaged;
import com.lanvorix.mountainresort.fragment.GeneralCard;
import com.lanvorix.mountainresort.fragment.PopUpFragment;
import com.lanvorix.mountainresort.fragmentviewpager.GeneralChildrenViewPager;
import com.lanvorix.mountainresort.fragmentviewpager.MenuViewPager;
import com.lanvorix.mountainresort.smartimage.StretchyImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** The fragments of the manager, each followed by the ones it holds itself. */
	static List<Fragment> fragments(android.support.v4.app.FragmentManager manager) {
		List<Fragment> all = new java.util.ArrayList<Fragment>();
		// A manager with no list yet gives an empty result, and null slots in the list are
		// skipped.
		if (manager.getFragments() != null) {
			for (Fragment f : manager.getFragments()) {
				if (f != null) {
					all.add(f);
					// Only fragments attached to an activity are searched for children, so a
					// detached fragment adds itself but nothing under it.
					if (f.getActivity() != null) {
						all.addAll(fragments(f.getChildFragmentManager()));
					}
				}
			}
		}
		return all;
	}

	/** Every page still held shows its view on screen: a pager that went took its pages along. */
	static void assertNoPageLeftBehind(MainActivity activity) {
		for (Fragment f : fragments(activity.getSupportFragmentManager())) {
			// A fragment that still has a view which is not shown fails the check; one whose view
			// is gone passes.
			assertTrue(f + " is left behind", f.getView() == null || f.getView().isShown());
		}
	}

	/** The fragment of that class that the activity shows last. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
		T found = null;
		for (Fragment f : fragments(activity.getSupportFragmentManager())) {
			// Every visible match overwrites the one before, so the latest in the walk wins; with
			// no match the result is null.
			if (type.isInstance(f) && f.isVisible()) {
				found = (T) f;
			}
		}
		return found;
	}

	/** The fragment of that class built for page index, once it has its view. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T page(MainActivity activity, Class<T> type, int index) {
		T found = null;
		for (Fragment f : fragments(activity.getSupportFragmentManager())) {
			// Bundle.getInt gives 0 for a missing key, so a fragment with arguments but no INDEX
			// counts as page 0; fragments whose view is not made yet are passed over.
			if (type.isInstance(f) && f.getView() != null && f.getArguments() != null && f.getArguments().getInt("INDEX") == index) {
				found = (T) f;
			}
		}
		return found;
	}

	/**
	 * Searches depth first for the first ListView that is shown; a hidden list is passed over but
	 * its children are still searched. It gives null if there is none, and tapRow then fails on
	 * its first use of the list.
	 */
	static ListView firstList(View root) {
		if (root instanceof ListView && root.isShown()) {
			return (ListView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView l = firstList(((ViewGroup) root).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Opens a row of the folder list on show and waits for the fragment it opens. */
	static <T extends Fragment> T tapRow(MainActivity activity, int row, Class<T> opens) {
		return tapRow(activity, AppRunner.section(activity).getView(), row, opens);
	}

	static <T extends Fragment> T tapRow(MainActivity activity, View root, int row, Class<T> opens) {
		ListView list = firstList(root);
		// The row view is built by the adapter so the click carries a real view, and the row
		// number serves as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Waits up to 10 seconds for the opened fragment, then idles so that work it posts while
		// starting has run before the caller looks.
		AppRunner.runUntil(() -> shown(activity, opens) != null, 10000);
		AppRunner.idle();
		return shown(activity, opens);
	}

	@Test
	public void aSectionPagerTurnsAndRetitles() {
		MainActivity activity = AppRunner.startToMenu();
		MenuTest.openFromPagerMenu(activity, 0);
		View section = AppRunner.section(activity).getView();
		// On the first page there is nothing to the left, so the left arrow is hidden.
		assertEquals(View.INVISIBLE, section.findViewById(R.id.go_left).getVisibility());
		section.findViewById(R.id.go_right).performClick();
		AppRunner.idle();
		// One turn right lands on page 1, which is also the last page, as the hidden right arrow
		// shows.
		assertEquals(1, ((ViewPager) section.findViewById(R.id.generalViewPager)).getCurrentItem());
		assertEquals("Impianti", AppRunner.title(activity));
		assertEquals(View.VISIBLE, section.findViewById(R.id.go_left).getVisibility());
		assertEquals(View.INVISIBLE, section.findViewById(R.id.go_right).getVisibility());
	}

	@Test
	public void aFolderRowOpensItsChildAndBackReturnsToTheFolder() {
		MainActivity activity = AppRunner.startToMenu();
		MenuTest.openFromPagerMenu(activity, 3);
		ListView folder = firstList(AppRunner.section(activity).getView());
		// The folder of menu entry 3 lists two rows.
		assertEquals(2, folder.getAdapter().getCount());

		GeneralChildrenViewPager child = tapRow(activity, 1, GeneralChildrenViewPager.class);
		// The child pager opens on the page of the tapped row, 1, not on its first page.
		assertEquals(1, ((ViewPager) child.getView().findViewById(R.id.childrenViewPager)).getCurrentItem());
		assertEquals("Fiaccolata", AppRunner.title(activity));

		activity.onBackPressed();
		// Waits up to 5 seconds for the back stack to empty.
		AppRunner.runUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0, 5000);
		MenuViewPager menu = (MenuViewPager) activity.getSupportFragmentManager().findFragmentById(R.id.appContainer);
		assertTrue("back pops the opened row before it raises the menu", menu.menuIsDown());
		assertNoPageLeftBehind(activity);
	}

	@Test
	public void anEmptyFragmentFillsAContainerWithNothing() {
		MainActivity activity = AppRunner.startToMenu();
		activity.getSupportFragmentManager().beginTransaction().add(R.id.allContainer, new com.lanvorix.mountainresort.fragment.EmptyFragment()).commit();
		// Runs the commit at once, so the container holds the empty fragment before the check.
		activity.getSupportFragmentManager().executePendingTransactions();
		// The empty fragment becomes the current section, and its view sits directly in
		// allContainer.
		assertEquals(activity.findViewById(R.id.allContainer), AppRunner.section(activity).getView().getParent());
	}

	@Test
	public void aCardListsItsPropertiesWithoutTheForbiddenOnes() {
		MainActivity activity = AppRunner.startToMenu();
		MenuTest.openFromPagerMenu(activity, 7);
		tapRow(activity, 0, GeneralChildrenViewPager.class);
		GeneralCard card = null;
		for (Fragment f : SectionsTest.fragments(activity.getSupportFragmentManager())) {
			// Cards are told apart by their INDEX argument; the last card with 0 found in the walk
			// is kept.
			if (f instanceof GeneralCard && f.getArguments().getInt("INDEX") == 0) {
				card = (GeneralCard) f;
			}
		}
		List<String> texts = AppRunner.texts(card.getView());
		assertTrue(texts.toString(), texts.contains("Adulti 45 euro"));
		assertTrue(texts.toString(), texts.contains("Bambini gratis"));
		// Both priced properties appear as text, while the property named Immagine is left off the
		// card.
		assertFalse(texts.toString(), texts.contains("Immagine"));
	}

	@Test
	public void aPropertyWithAllowedValuesOpensThePopUp() throws Exception {
		MainActivity activity = AppRunner.startToMenu();
		MenuTest.openFromPagerMenu(activity, 0);
		tapRow(activity, 0, com.lanvorix.mountainresort.fragmentviewpager.GeneralChildrenMapViewPager.class);
		Fragment card = shown(activity, com.lanvorix.mountainresort.fragment.GeneralCardMapRework.class);
		View numberRow = null;
		for (View v : descendants(card.getView())) {
			// The last properties row whose texts include Numero is the one tapped.
			if (v instanceof com.lanvorix.mountainresort.widgets.GeneralRowProperties && AppRunner.texts(v).contains("Numero")) {
				numberRow = v;
			}
		}
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same spot and the same time make a tap on the row.
		numberRow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		numberRow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// a collection while a row waits to be added loses no row
		for (int i = 0; i < 4; i++) {
			// Each round first runs the work posted to the main looper, so the collections fall
			// between the steps that add the rows.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(300);
			System.gc();
		}
		AppRunner.runUntil(() -> shown(activity, PopUpFragment.class) != null, 5000);
		// one row per allowed value of the difficulty
		ViewGroup rows = (ViewGroup) shown(activity, PopUpFragment.class).getView().findViewById(R.id.info_container);
		// The three value rows may be added after the pop-up shows, so the count is waited for.
		AppRunner.runUntil(() -> rows.getChildCount() == 3, 5000);
		assertEquals("Difficolta", ((android.widget.TextView) shown(activity, PopUpFragment.class).getView().findViewById(R.id.property_name)).getText().toString());

		// Closing must remove the pop-up within 5 seconds.
		shown(activity, PopUpFragment.class).getView().findViewById(R.id.close).performClick();
		AppRunner.runUntil(() -> shown(activity, PopUpFragment.class) == null, 5000);
	}

	/**
	 * Lists the root and every view under it in pre-order, with the root first.
	 */
	static List<View> descendants(View root) {
		List<View> out = new java.util.ArrayList<View>();
		out.add(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(descendants(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	@Test
	public void aTemplateThatNothingMapsShowsNotManaged() throws Exception {
		// The server is stopped while its data is changed and started again before the app starts,
		// so the app reads the edited file from its first request.
		server.stop();
		// Every quoted Photo in the templates becomes Gallery, which leaves the template of menu
		// entry 6 with nothing to map it.
		server.edit("demo/templates.json", "\"Photo\"", "\"Gallery\"");
		server.start();
		MainActivity activity = AppRunner.startToMenu();
		MenuTest.openFromPagerMenu(activity, 6);
		assertTrue(AppRunner.section(activity) instanceof FragmentNotManaged);
	}

	@Test
	public void anImageFromAUrlIsShownAndABadOneShowsTheFallback() {
		MainActivity activity = AppRunner.startToMenu();
		StretchyImageView icon = (StretchyImageView) activity.findViewById(R.id.icon);
		// Waits for the served icon to decode into a bitmap 160 pixels wide.
		AppRunner.runUntil(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 160, 10000);

		// The server has no file for this address, so the view must end with no_connection, the
		// first of the two drawables given.
		icon.setImageUrl("http://localhost:8765/files/images/none.png", R.drawable.no_connection, R.drawable.null_icon);
		AppRunner.runUntil(() -> org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.no_connection, 10000);
	}
}
