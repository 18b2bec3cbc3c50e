/*
 * Checks the automatic weather card against the weather the stub server serves, its fallback to
 * the last saved reply when the service fails, and the icon names of condition codes. openCard
 * opens menu entry 1, turns once to the right to reach the card, and waits until its temperature
 * is filled, so each test sees loaded data.
 */
package com.lanvorix.mountainresort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvorix.mountainresort.beans.YahooMeteo;
import com.lanvorix.mountainresort.fragment.MeteoAutomatedCard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** Opens the automatic weather card and waits for its temperature. */
	static View openCard(MainActivity activity) {
		MenuTest.openFromPagerMenu(activity, 1);
		activity.findViewById(R.id.go_right).performClick();
		AppRunner.runUntil(() -> SectionsTest.shown(activity, MeteoAutomatedCard.class) != null, 5000);
		View card = SectionsTest.shown(activity, MeteoAutomatedCard.class).getView();
		// Waits up to 10 seconds for the temperature text to be filled.
		AppRunner.runUntil(() -> ((TextView) card.findViewById(R.id.actualTemperature)).getText().length() > 0, 10000);
		return card;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theCardShowsTheServedWeatherAndItsForecastDays() {
		MainActivity activity = AppRunner.startToMenu();
		View card = openCard(activity);
		assertEquals("-4\u00b0", text(card, R.id.actualTemperature));
		assertEquals("71%", text(card, R.id.actualHumidity));
		// The title carries the time of the reading as day/month/year hour:minute.
		assertTrue(AppRunner.title(activity), AppRunner.title(activity).matches("\\d{1,2}/\\S+/20\\d\\d h\\d{1,2}:\\d{1,2}"));

		ListView list = (ListView) card.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		ViewPager forecast = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows of view type 3 hold the forecast pager, and the last such row is kept.
			if (adapter.getItemViewType(i) == 3) {
				forecast = (ViewPager) adapter.getView(i, null, list).findViewById(R.id.propertyViewpager);
			}
		}
		// Three forecast days are served.
		assertEquals(3, forecast.getAdapter().getCount());
	}

	@Test
	public void theSavedReplyIsShownWhenTheServiceIsDownOrAnswersAnError() throws Exception {
		// The first open, with the server up, gives the app a reply to keep.
		openCard(AppRunner.startToMenu());

		// Without its data file the server answers with an error, yet the card still shows the
		// earlier -4 degrees.
		Files.delete(server.data.resolve("weather/715058.json"));
		assertEquals("-4\u00b0", text(openCard(AppRunner.startToMenu()), R.id.actualTemperature));

		// With the server stopped there is no answer at all, and the same temperature still shows.
		server.stop();
		assertEquals("-4\u00b0", text(openCard(AppRunner.startToMenu()), R.id.actualTemperature));
	}

	@Test
	public void conditionCodesNameTheirIcons() {
		assertEquals("snow", YahooMeteo.getIconForCondition("16"));
		assertEquals("cloudy", YahooMeteo.getIconForCondition("30"));
		assertEquals("sun", YahooMeteo.getIconForCondition("32"));
		assertEquals("info", YahooMeteo.getIconForCondition("3200"));
	}
}
