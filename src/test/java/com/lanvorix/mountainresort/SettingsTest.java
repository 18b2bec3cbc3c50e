/*
 * Checks the settings section reached through menu entry 8: its flag pager of languages, its logo
 * links, and that leaving it removes its pages. It also tests the language lookups of DefApp and
 * Tools on their own. The section helpers come from SectionsTest and AppRunner, and DefApp.me is
 * cleared where a test needs the singleton built from scratch.
 */
package com.lanvorix.mountainresort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Language;
import com.lanvorix.mountainresort.fragment.FlagFragment;
import com.lanvorix.mountainresort.fragment.MenuElementfragment;
import com.lanvorix.mountainresort.fragment.SettingsFragment;
import com.lanvorix.mountainresort.tool.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void turningToTheSecondLanguageRelabelsTheMenuAndLastsOverARestart() {
		MainActivity activity = AppRunner.startToMenu();
		MenuTest.openFromPagerMenu(activity, 8);
		View settings = SettingsTest.settings(activity);
		ViewPager languages = (ViewPager) settings.findViewById(R.id.languageViewPager);
		// Two languages are offered, and the first, Italiano, is current.
		assertEquals(2, languages.getAdapter().getCount());
		assertEquals(0, languages.getCurrentItem());
		assertEquals("Italiano", text(SectionsTest.page(activity, FlagFragment.class, 0).getView(), R.id.language_tag));

		// Turning right picks the second language, eng, and the menu label of entry 8 turns to
		// English at once.
		settings.findViewById(R.id.go_right).performClick();
		AppRunner.idle();
		assertEquals("eng", DefApp.getInstance().getCurrentLanguage().Code);
		assertEquals("Settings", text(SectionsTest.page(activity, MenuElementfragment.class, 8).getView(), R.id.section));

		// A fresh start still shows the English menu, so the choice was stored.
		activity = AppRunner.startToMenu();
		assertTrue(AppRunner.texts(activity.getWindow().getDecorView()).contains("Ski area"));
	}

	@Test
	public void theLogosOpenTheirSites() {
		MainActivity activity = AppRunner.startToMenu();
		MenuTest.openFromPagerMenu(activity, 8);
		settings(activity).findViewById(R.id.logobackground).performClick();
		// Each logo starts an activity whose data is its site string.
		assertEquals(activity.getString(R.string.eis_site), shadowOf(activity).getNextStartedActivity().getDataString());
		settings(activity).findViewById(R.id.logo_mr).performClick();
		assertEquals(activity.getString(R.string.mr_site), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void leavingTheSettingsTakesTheirFlagPagesAlong() {
		MainActivity activity = AppRunner.startToMenu();
		MenuTest.openFromPagerMenu(activity, 8);
		activity.onBackPressed();
		// Back must clear the section within 10 seconds, before the check for pages left behind.
		AppRunner.runUntil(() -> AppRunner.section(activity) == null, 10000);
		SectionsTest.assertNoPageLeftBehind(activity);
	}

	static View settings(MainActivity activity) {
		return ((SettingsFragment) AppRunner.section(activity)).getView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void languageLookupsFallBack() {
		// Clears the singleton so the lookups start with no languages loaded.
		DefApp.me = null;
		DefApp app = DefApp.getInstance();
		// With no languages loaded, the current language has a null code, index 3 still gives eng,
		// and the stored choice reads 0.
		assertNull("no language yet", app.getCurrentLanguage().Code);
		assertEquals("eng", app.getLanguageCode(3));
		assertEquals(0, Tools.readCurrentLanguage(RuntimeEnvironment.getApplication()));

		for (String code : new String[] { "eng", "ita" }) {
			Language l = new Language();
			l.Code = code;
			app.languagesPermitted.add(l);
		}
		// With eng and ita loaded and nothing saved, the default read is 1, the place of ita in
		// the list.
		assertEquals("the language string names the default", 1, Tools.readCurrentLanguage(RuntimeEnvironment.getApplication()));
		// A language with no code matches nothing in the list, so currlanguage stays 0.
		app.tryToSetCurrentLanguage(new Language());
		assertEquals("an unknown language leaves the current one", 0, app.currlanguage);
		app.tryToSetCurrentLanguage(app.languagesPermitted.get(1));
		assertEquals("ita", app.getCurrentLanguage().Code);
		// Saving 0 overrides the default of 1 on the next read.
		Tools.saveCurrentLanguage(RuntimeEnvironment.getApplication(), 0);
		assertEquals("a saved choice wins", 0, Tools.readCurrentLanguage(RuntimeEnvironment.getApplication()));
	}
}
