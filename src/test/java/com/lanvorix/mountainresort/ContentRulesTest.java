/*
 * Checks the content model without starting the app: a template built from JSON and sorted by
 * Order, node values resolved for the current language, and how PropertiesAdapter and MeteoAdapter
 * group a node's properties into rows. setUp resets the DefApp singleton and registers ita and eng
 * as languages 0 and 1, so every test sees the same single template.
 */
package com.lanvorix.mountainresort;

import static org.junit.Assert.assertEquals;

import com.lanvorix.mountainresort.adapters.MeteoAdapter;
import com.lanvorix.mountainresort.adapters.PropertiesAdapter;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Language;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.beans.Template;
import com.lanvorix.mountainresort.tool.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules that the cards rest on: template order, localized values, property rows. */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {
	private Template template;

	@Before
	public void setUp() {
		DefApp.me = null;
		DefApp app = DefApp.getInstance();
		// The order of this array sets the indexes that currlanguage selects: ita is 0, eng is 1.
		for (String code : new String[] { "ita", "eng" }) {
			Language l = new Language();
			l.Code = code;
			app.languagesPermitted.add(l);
		}
		// orders 10..60: Name first, then the three-up ones, then Body on a row of its own
		template = (Template) Tools.objectfromGson("{Id:5,Name:'SkiSlope',Type:1,Properties:{"
				+ "Name:{Order:60,Labels:{ita:'Nome'}},Length:{Order:50},Number:{Order:40},Status:{Order:35},"
				+ "Body:{Order:30,Labels:{ita:'Testo'}},Info:{Order:20},Altitude_start:{Order:10}}}", Template.class);
		// Sorted before the template goes into DefApp and clean runs.
		template.sortPopertyByOrder();
		app.templates = new ArrayList<Template>(Arrays.asList(template));
		app.clean();
	}

	private Node node(String json) {
		Node n = (Node) Tools.objectfromGson(json, Node.class);
		// clean runs on each parsed node; the Unknown check below relies on it dropping properties
		// the template lacks.
		n.clean();
		return n;
	}

	@Test
	public void templateKeysGoInDescendingOrder() {
		// Orders 60, 50, 40, 35, 30, 20, 10 give indexes 0 to 6: Status (35) is at 3 and
		// Altitude_start (10) at 6, and index 7 is past the end, which gives null.
		assertEquals("Name", template.getKeyAtIndex(0));
		assertEquals("Status", template.getKeyAtIndex(3));
		assertEquals("Altitude_start", template.getKeyAtIndex(6));
		assertEquals(null, template.getKeyAtIndex(7));
	}

	@Test
	public void localizedValuesFallBackToItalianThenEnglishThenEmpty() {
		Node n = node("{Template:5,Properties:{Name:{ita:'Pista',eng:'Slope'},Length:{eng:'1 km'},Info:{fra:'x'},Unknown:{ita:'y'}}}");
		// With eng current the eng value is returned; with ita current, the ita one.
		DefApp.getInstance().currlanguage = 1;
		assertEquals("Slope", n.getLocalizedValue("Name"));
		DefApp.getInstance().currlanguage = 0;
		assertEquals("Pista", n.getLocalizedValue("Name"));
		// Length has no ita value and falls back to eng; Info has only fra, which is neither, so
		// it gives the empty string.
		assertEquals("1 km", n.getLocalizedValue("Length"));
		assertEquals("", n.getLocalizedValue("Info"));
		assertEquals("clean drops what the template lacks", "", n.getLocalizedValue("Unknown"));
		// The label comes from the template's ita label for Body.
		assertEquals("Testo", n.getLabelByPropertyName("Body"));
	}

	@Test
	public void propertiesAreGroupedInRowsWithoutForbiddenOrEmptyOnes() {
		Node n = node("{Template:5,Properties:{Name:{ita:'Pista'},Length:{ita:'900 m'},Number:{ita:'3'},Status:{ita:'open'},"
				+ "Body:{ita:'testo'},Info:{ita:''},Altitude_start:{ita:'2000'}}}");
		// Status is passed as forbidden and Info's value is empty, so neither gets a cell.
		PropertiesAdapter adapter = new PropertiesAdapter(RuntimeEnvironment.getApplication(), n, new ArrayList<String>(Arrays.asList("Status")));
		// Name (title) | Length + Number (Status forbidden ends the group) | Body (single) | Altitude_start
		assertEquals(4, adapter.getCount());
		// Type 0 is the title row, 1 a single-property row and 2 a row of grouped cells, as the
		// four rows show.
		assertEquals(0, adapter.getItemViewType(0));
		assertEquals(2, adapter.getItemViewType(1));
		assertEquals(1, adapter.getItemViewType(2));
		assertEquals(2, adapter.getItemViewType(3));
		android.widget.FrameLayout parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
		// Altitude_start fills a grouped row alone, so its second cell is invisible; MeteoAdapter
		// must lay out the same row in the same way.
		assertEquals("the last property is alone on its row", android.view.View.INVISIBLE,
				((android.view.ViewGroup) adapter.getView(3, null, parent)).getChildAt(1).getVisibility());
		MeteoAdapter meteo = new MeteoAdapter(RuntimeEnvironment.getApplication(), n, new ArrayList<String>(Arrays.asList("Status")));
		assertEquals(android.view.View.INVISIBLE, ((android.view.ViewGroup) meteo.getView(3, null, parent)).getChildAt(1).getVisibility());

		Node gap = node("{Template:5,Properties:{Name:{ita:'Pista'},Length:{ita:'900 m'},Number:{ita:''},Status:{ita:'open'},Body:{ita:'testo'}}}");
		// Name | Length (the empty Number joins no row) | Status | Body
		assertEquals(4, new PropertiesAdapter(RuntimeEnvironment.getApplication(), gap, new ArrayList<String>()).getCount());
	}
}
