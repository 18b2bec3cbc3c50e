/*
 * Runs the whole app against ServerRule's local server and checks where its content comes from:
 * the server's answer, the copy saved on the device, or the bundled data when the server answers
 * with an error. It also checks the query parameters of the content requests, and that the push
 * registration id is stored only after the server has accepted it. Each test restarts the app
 * through AppRunner, which resets the app's singletons.
 */
package com.lanvorix.mountainresort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.pushnotification.PushNotificationManager;
import com.lanvorix.mountainresort.tool.Tools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
	@Rule
	public ServerRule server = new ServerRule();

	private static String firstRootName() {
		// The name of the first top-level node, in the current language.
		return (String) DefApp.getInstance().nodes.get(0).getLocalizedValue(Node.Property.NAME);
	}

	@Test
	public void serverContentIsShownSavedAndShownAgainWithTheServerStopped() throws Exception {
		// The served file is edited while the server is stopped and then served again, so the new
		// name can only come from the server.
		server.stop();
		server.edit("demo/elements.json", "Area sciistica", "Comprensorio Dolomiti");
		server.start();
		MainActivity activity = AppRunner.startToMenu();
		assertEquals("Comprensorio Dolomiti", firstRootName());
		assertTrue(AppRunner.texts(activity.getWindow().getDecorView()).contains("Comprensorio Dolomiti"));
		assertTrue(Tools.readAppOFromLocalStorage(activity).contains("Comprensorio Dolomiti"));

		// With the server down, the second start must find the name in the saved copy.
		server.stop();
		activity = AppRunner.startToMenu();
		assertEquals("Comprensorio Dolomiti", firstRootName());
	}

	@Test
	public void theSavedLanguageAndThePackageAreSentWithEachContentRequest() {
		Tools.saveLanguage(RuntimeEnvironment.getApplication(), "eng");
		AppRunner.startToMenu();
		String asked = "package_name=com.lanvorix.mountainresort&LANGUAGE=eng";
		// The recorded requests are the failure message, to show what was asked for instead.
		assertTrue(server.server.requests.toString(), server.server.requests.contains("/demo/language/getmylanguages?" + asked));
		assertTrue(server.server.requests.contains("/demo/template/getall?" + asked));
		assertTrue(server.server.requests.contains("/demo/element/getall?action=request_app&" + asked));
	}

	@Test
	public void anErrorReplyFallsBackToTheBundledContent() throws Exception {
		// data of another customer only: the server answers "demo" with a Message
		server.stop();
		java.nio.file.Files.move(server.data.resolve("demo"), server.data.resolve("other"));
		server.start();
		MainActivity activity = AppRunner.startToMenu();
		assertEquals("Area sciistica", firstRootName());
		// Nothing is saved from an error reply, and the 12 nodes are those of the bundled content.
		assertEquals("", Tools.readAppOFromLocalStorage(activity));
		assertEquals(12, DefApp.getInstance().nodes.size());
	}

	@Test
	public void theRegistrationIdIsKeptOnlyAfterTheServersOk() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = context.getSharedPreferences(PushNotificationManager.class.getSimpleName(), Context.MODE_PRIVATE);
		server.stop();
		new PushNotificationManager(context);
		// The condition holds at once, so no looper time passes; the sleep then lets 1.5 s of real
		// time go by before checking that nothing was stored while the server was down.
		AppRunner.runUntil(() -> true, 0);
		Thread.sleep(1500);
		assertFalse(prefs.contains(PushNotificationManager.PROPERTY_REG_ID));

		server.start();
		AppRunner.startToMenu();
		// Polls until the id is stored, then expects exactly one registration that carries that id
		// and the package name.
		AppRunner.runUntil(() -> prefs.contains(PushNotificationManager.PROPERTY_REG_ID), 10000);
		assertEquals(1, server.server.registrations.size());
		assertEquals(prefs.getString(PushNotificationManager.PROPERTY_REG_ID, ""), server.server.registrations.get(0).get("RegId"));
		assertEquals("com.lanvorix.mountainresort", server.server.registrations.get(0).get("PackageName"));
	}
}
