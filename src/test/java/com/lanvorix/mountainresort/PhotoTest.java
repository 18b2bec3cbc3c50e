/*
 * Covers the photo section and its share flow. A CameraFragment shows a CameraPreview,
 * PictureFaker lays an overlay over the shot, a CameraPreviewFragment shows it with the
 * ShareButton, and a ShareFragment lists the apps that take an image. Robolectric has no camera,
 * so takePhoto presses the shutter and then calls onPictureTaken itself with bytes from jpeg().
 * Native graphics mode gives bitmaps real pixels, so decoded sizes and colours can be checked.
 */
package com.lanvorix.mountainresort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lanvorix.mountainresort.fragment.CameraFragment;
import com.lanvorix.mountainresort.fragment.CameraPreviewFragment;
import com.lanvorix.mountainresort.fragment.ShareFragment;
import com.lanvorix.mountainresort.widgets.CameraPreview;
import com.lanvorix.mountainresort.widgets.PictureFaker;
import com.lanvorix.mountainresort.widgets.ShareButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

	/** The bytes of a real JPEG, as a camera hands them over. */
	static byte[] jpeg(int width, int height, int rgb) throws Exception {
		// Fills every pixel with one rgb value and encodes through ImageIO, giving real JPEG bytes
		// the app decodes as camera data; compression may shift colours slightly.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	static void tap(View v) {
		// Sends a raw down and up at (1, 1) instead of performClick, so a view that acts in its
		// touch handling gets the tap; idle() then runs what it queued.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		AppRunner.idle();
	}

	/** Takes a photo in the photo section and waits for its preview. */
	static String takePhoto(MainActivity activity) throws Exception {
		// The camera feature is declared before the section opens, and the section must then hold
		// a CameraPreview.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MenuTest.openFromPagerMenu(activity, 6);
		CameraFragment camera = (CameraFragment) AppRunner.section(activity);
		assertTrue(((FrameLayout) camera.getView().findViewById(R.id.cameraPreview)).getChildAt(0) instanceof CameraPreview);
		// The shutter is pressed before onPictureTaken is called by hand with a 320 by 240 JPEG
		// and a null Camera.
		camera.getView().findViewById(R.id.shutterButton).performClick();
		AppRunner.idle();
		// the device's part: the camera hands over the picture it took
		camera.onPictureTaken(jpeg(320, 240, 0x2050a0), null);
		AppRunner.runUntil(() -> SectionsTest.shown(activity, CameraPreviewFragment.class) != null, 10000);
		// The share button's link is the path of the saved file.
		return ((ShareButton) activity.findViewById(R.id.shareButton)).getLink();
	}

	@Test
	public void aShotIsSavedWithTheOverlayAndShownWithTheShareButtonOn() throws Exception {
		MainActivity activity = AppRunner.startToMenu();
		String path = takePhoto(activity);
		File saved = new File(path);
		// The shot must be saved under DCIM/Mountain Resort at the picture's own width, 320.
		assertTrue(saved.getParentFile().getPath().endsWith("DCIM/Mountain Resort"));
		Bitmap picture = BitmapFactory.decodeFile(path);
		assertEquals(320, picture.getWidth());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shareButton).getVisibility());

		// Leaving the preview with Back hides the share button again, as INVISIBLE rather than
		// GONE.
		activity.onBackPressed();
		AppRunner.runUntil(() -> SectionsTest.shown(activity, CameraPreviewFragment.class) == null, 5000);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.shareButton).getVisibility());
	}

	@Test
	public void leavingWhileAPictureIsSavedLeavesTheAppRunning() throws Exception {
		MainActivity activity = AppRunner.startToMenu();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MenuTest.openFromPagerMenu(activity, 6);
		CameraFragment camera = (CameraFragment) AppRunner.section(activity);
		// The folder comes from a new output path, and its file count is taken before the shot so
		// the wait can tell when the picture is written.
		File folder = com.lanvorix.mountainresort.tool.Tools.getOutputMediaFile(activity, true).getParentFile();
		int before = folder.list().length;
		camera.getView().findViewById(R.id.shutterButton).performClick();
		camera.onPictureTaken(jpeg(320, 240, 0x2050a0), null);
		// the user leaves: the section goes, as the raised menu removes it
		activity.getSupportFragmentManager().beginTransaction().remove(camera).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		AppRunner.runUntil(() -> folder.list().length > before, 10000);
		AppRunner.idle();
		assertTrue(SectionsTest.shown(activity, CameraPreviewFragment.class) == null);
	}

	@Test
	public void theShareListShowsTheAppsThatTakeAPictureAndSendsTheFileToTheChosenOne() throws Exception {
		MainActivity activity = AppRunner.startToMenu();
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
		for (String app : new String[] { "Mail", "Chat" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "org.example." + app.toLowerCase();
			info.activityInfo.name = "org.example." + app.toLowerCase() + ".Send";
			info.nonLocalizedLabel = app;
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
		}
		String path = takePhoto(activity);

		tap(activity.findViewById(R.id.shareButton));
		AppRunner.runUntil(() -> SectionsTest.shown(activity, ShareFragment.class) != null, 5000);
		ListView apps = (ListView) SectionsTest.shown(activity, ShareFragment.class).getView().findViewById(R.id.listAction);
		AppRunner.runUntil(() -> apps.getAdapter() != null, 5000);
		// Both apps are listed with Chat in the first row, and picking row 1 must send to Mail's
		// Send activity with EXTRA_STREAM as the file URI of the saved path.
		assertEquals(2, apps.getAdapter().getCount());
		assertTrue(AppRunner.texts(apps.getAdapter().getView(0, null, apps)).contains("Chat"));

		apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("org.example.mail.Send", sent.getComponent().getClassName());
		assertEquals("file://" + path, sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void theOverlayIsLaidOverThePicture() throws Exception {
		MainActivity activity = AppRunner.start(AppRunner.launcherIntent()).get();
		Bitmap overlay = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		overlay.eraseColor(Color.WHITE);
		// A 60 by 40 black picture is merged with a 20 by 10 white overlay, and the result keeps
		// the picture's size.
		byte[] merged = PictureFaker.convertToImage(jpeg(60, 40, 0x000000), overlay, activity);
		Bitmap result = BitmapFactory.decodeByteArray(merged, 0, merged.length);
		assertEquals(60, result.getWidth());
		assertEquals(40, result.getHeight());
		// the overlay is turned a quarter left and drawn at the top left corner: 10 wide, 20 high
		assertEquals(Color.WHITE, result.getPixel(5, 15));
		// At (15, 5) the pixel lies past the turned overlay's 10-pixel width, so the black picture
		// shows; the bound of 32 allows for JPEG noise.
		assertTrue("the picture shows beside it", Color.red(result.getPixel(15, 5)) < 32);
	}
}
