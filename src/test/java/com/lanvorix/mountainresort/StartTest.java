/*
 * Starts the app to its menu once and checks that the bundled resort loaded with twelve nodes and
 * shows an Italian menu label.
 */
package com.lanvorix.mountainresort;

import static org.junit.Assert.assertTrue;

import com.lanvorix.mountainresort.beans.DefApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartShowsTheMenuOfTheBundledResort() {
		MainActivity activity = AppRunner.startToMenu();
		List<String> texts = AppRunner.texts(activity.getWindow().getDecorView());
		// The texts on screen serve as the failure message of both checks.
		assertTrue(texts.toString(), DefApp.getInstance().nodes.size() == 12);
		assertTrue(texts.toString(), texts.contains("Area sciistica"));
	}
}
