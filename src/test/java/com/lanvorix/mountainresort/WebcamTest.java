/*
 * Checks the webcam section of menu entry 4: its card pager, the folder list that turns the
 * picture pager, the gallery that a tapped picture opens, and the fallback image when a picture
 * fails. webcamImage finds the image view of the picture page with a given INDEX, or gives null
 * while that page has no view, so the tests wait on it with runUntil.
 */
package com.lanvorix.mountainresort;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvorix.mountainresort.fragment.WebCamFolderListFragment;
import com.lanvorix.mountainresort.fragment.WebCamImageFragment;
import com.lanvorix.mountainresort.fragmentviewpager.GalleryViewPager;
import com.lanvorix.mountainresort.fragmentviewpager.WebCamViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebcamTest {
	@Rule
	public ServerRule server = new ServerRule();

	static View webcamImage(MainActivity activity, int index) {
		for (Fragment f : SectionsTest.fragments(activity.getSupportFragmentManager())) {
			// The first match in the walk is taken, and pages whose view is not built or is gone
			// are passed over.
			if (f instanceof WebCamImageFragment && f.getArguments().getInt("INDEX") == index && f.getView() != null) {
				return f.getView().findViewById(R.id.webcam_image);
			}
		}
		return null;
	}

	@Test
	public void aTapOnAWebcamTurnsThePicturesAndATapOnAPictureOpensTheGallery() {
		MainActivity activity = AppRunner.startToMenu();
		MenuTest.openFromPagerMenu(activity, 4);
		WebCamViewPager webcams = (WebCamViewPager) AppRunner.section(activity);
		// Two webcam cards are served.
		assertEquals(2, ((ViewPager) webcams.getView().findViewById(R.id.webcamCardViewPager)).getAdapter().getCount());
		AppRunner.runUntil(() -> SectionsTest.shown(activity, WebCamFolderListFragment.class) != null, 5000);
		ListView list = (ListView) SectionsTest.shown(activity, WebCamFolderListFragment.class).getView().findViewById(R.id.list);
		// The list fills only after loading, so the count is waited for.
		AppRunner.runUntil(() -> list.getAdapter().getCount() == 2, 5000);
		// The title names the first picture before any tap.
		assertEquals("Cima", AppRunner.title(activity));

		// Tapping row 1 turns the picture pager to page 1 and changes the title to that picture's
		// name.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AppRunner.idle();
		ViewPager pictures = (ViewPager) webcams.getView().findViewById(R.id.photoViewPager);
		assertEquals(1, pictures.getCurrentItem());
		assertEquals("Rifugio", AppRunner.title(activity));

		// The picture must have decoded to a bitmap before the tap that opens the gallery.
		AppRunner.runUntil(() -> webcamImage(activity, 1) != null
				&& ((ImageView) webcamImage(activity, 1)).getDrawable() instanceof BitmapDrawable, 10000);
		webcamImage(activity, 1).performClick();
		AppRunner.runUntil(() -> SectionsTest.shown(activity, GalleryViewPager.class) != null, 5000);
		ViewPager gallery = (ViewPager) SectionsTest.shown(activity, GalleryViewPager.class).getView().findViewById(R.id.pager);
		// The gallery opens on the tapped picture, 1 of 2.
		assertEquals(1, gallery.getCurrentItem());
		assertEquals(2, gallery.getAdapter().getCount());

		activity.onBackPressed();
		AppRunner.runUntil(() -> SectionsTest.shown(activity, GalleryViewPager.class) == null, 5000);
		// After back closes the gallery, no page of it may be left with a hidden view.
		SectionsTest.assertNoPageLeftBehind(activity);
	}

	@Test
	public void aWebcamSectionWithoutCardsOpensAndGoes() {
		MainActivity activity = AppRunner.startToMenu();
		// Cleared before the section opens, so the card pager is built from an empty list.
		com.lanvorix.mountainresort.beans.DefApp.getInstance().nodes.get(4).children.clear();
		MenuTest.openFromPagerMenu(activity, 4);
		assertEquals(0, ((ViewPager) AppRunner.section(activity).getView().findViewById(R.id.webcamCardViewPager)).getAdapter().getCount());
		activity.onBackPressed();
		// Back must still close the empty section.
		AppRunner.runUntil(() -> AppRunner.section(activity) == null, 10000);
	}

	@Test
	public void aWebcamWhoseImageFailsShowsTheFallback() {
		MainActivity activity = AppRunner.startToMenu();
		MenuTest.openFromPagerMenu(activity, 4);
		WebCamViewPager webcams = (WebCamViewPager) AppRunner.section(activity);
		((ViewPager) webcams.getView().findViewById(R.id.webcamCardViewPager)).setCurrentItem(1);
		AppRunner.idle();
		ViewPager pictures = (ViewPager) webcams.getView().findViewById(R.id.photoViewPager);
		// The second picture of the second card fails to load, so its view must end with the
		// no_connection drawable.
		pictures.setCurrentItem(1);
		AppRunner.runUntil(() -> webcamImage(activity, 1) != null
				&& shadowOf(((ImageView) webcamImage(activity, 1)).getDrawable()).getCreatedFromResId() == R.drawable.no_connection, 10000);
		// The title follows the picture shown on the second card.
		assertEquals("Partenza", AppRunner.title(activity));
	}
}
