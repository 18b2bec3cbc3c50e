/*
 * Runs the app under Robolectric from its launcher intent to the menu, prints the visible texts
 * and renders the whole window into a PNG written to target/screen.png, relative to the working
 * folder.
 */
package com.lanvorix.mountainresort;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android's launcher does, runs it until the menu is up, prints the texts on the
 * screen and saves a picture of it as target/screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		MainActivity activity = AppRunner.startToMenu();
		View screen = activity.getWindow().getDecorView();
		System.out.println("On screen: " + AppRunner.texts(screen));
		// Sized from the decor view after startToMenu, once it has been laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Robolectric draws no frames, so view animations are ended before the picture is taken.
		endAnimations(screen);
		screen.draw(new Canvas(bitmap));
		File out = new File("target/screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value 100 does not change the file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screen saved as " + out.getAbsolutePath());
	}

	private static void endAnimations(View view) {
		// Calls clearAnimation on every view of the tree, depth first.
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				endAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
