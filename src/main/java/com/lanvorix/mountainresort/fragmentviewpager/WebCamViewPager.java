/*
 * Shows a node's webcam folders as cards in an upper pager and the pictures of the selected folder
 * in a lower pager, with left and right arrow buttons to step through the pictures. The node comes
 * from the serializable "NODES" argument, and both adapters read node.children; the picture
 * adapter always takes its folder from the card pager's current item. A page selected in either
 * pager rebuilds the picture pages, sends the current picture's name to the host activity's top
 * bar and updates the arrows. A tap reported by a folder fragment moves the picture pager to that
 * index, and when the view is destroyed the selected folder's images are removed from the WebImage
 * cache.
 */
package com.lanvorix.mountainresort.fragmentviewpager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.MainActivity;
import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.FeedRSSBean;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.beans.Track;
import com.lanvorix.mountainresort.effects.ZoomOutPageTransformer;
import com.lanvorix.mountainresort.fragment.FragmentCaster;
import com.lanvorix.mountainresort.fragment.WebCamFolderListFragment;
import com.lanvorix.mountainresort.fragment.WebCamImageFragment;
import com.lanvorix.mountainresort.listeners.ChildListener;
import com.lanvorix.mountainresort.listeners.TapListener;
import com.lanvorix.mountainresort.smartimage.TouchHighlightImageButton;
import com.lanvorix.mountainresort.smartimage.WebImage;
import com.lanvorix.mountainresort.tool.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebCamViewPager extends Fragment implements ViewPager.OnPageChangeListener, ChildListener, View.OnClickListener {
	private final static String TAG = WebCamViewPager.class.getSimpleName();
	private ViewPager cardPager;
	private PagerAdapter cardPagerAdapter;
	private ViewPager photoPager;
	private PagerAdapter photoPagerAdapter;
	private Node node;
	/**
	 * Arrow buttons, set in onCreateView and read by manageGoLeftAndRight and onClick.
	 */
	private WeakReference<TouchHighlightImageButton> goLeft;
	private WeakReference<TouchHighlightImageButton> goRight;

	/**
	 * Host activity, held weakly; onAttach casts it to MainActivity, so any other host activity
	 * fails there with a ClassCastException.
	 */
	private WeakReference<MainActivity> fatherActivity;

	public WebCamViewPager() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * Removes from the image cache each picture of the folder on the card pager's current page,
	 * keyed by its IMAGE property; pictures of other folders stay cached.
	 */
	private void deleteOldFiles() {
		// a node without cards has no photos to drop
		if (node.children.isEmpty())
			return;
		// delete old photos
		for (int i = 0; i < node.children.get(cardPager.getCurrentItem()).children.size(); i++) {
			WebImage.removeFromCache((String) node.children.get(cardPager.getCurrentItem()).children.get(i).getLocalizedValue(Node.Property.IMAGE));
		}
	}

	/**
	 * Shows the right arrow only when a later picture exists and the left arrow only when an
	 * earlier one does. For example, with 3 pictures at index 2 only the left arrow is visible,
	 * and an empty folder hides both. With no cards, the get call throws and the exception is only
	 * logged.
	 */
	private void manageGoLeftAndRight() {
		try {

			if (photoPager.getCurrentItem() < node.children.get(cardPager.getCurrentItem()).children.size() - 1) {
				goRight.get().setVisibility(View.VISIBLE);
			} else {
				goRight.get().setVisibility(View.INVISIBLE);
			}
			if (photoPager.getCurrentItem() > 0) {
				goLeft.get().setVisibility(View.VISIBLE);
			} else {
				goLeft.get().setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			Log.e(TAG, "no webcam in app");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		fatherActivity = new WeakReference<MainActivity>((MainActivity) activity);
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		// Each arrow moves one picture with smooth scrolling; the arrows are hidden at the ends,
		// so a step past the range is not offered.
		if (v == goLeft.get()) {
			photoPager.setCurrentItem(photoPager.getCurrentItem() - 1, true);
		} else if (v == goRight.get()) {
			photoPager.setCurrentItem(photoPager.getCurrentItem() + 1, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments, node stays null.
			node = (Node) getArguments().getSerializable("NODES");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.webcam_view_pager, container, false);
		cardPager = (ViewPager) view.findViewById(R.id.webcamCardViewPager);
		// Both adapters use the child fragment manager, so their page fragments belong to this
		// fragment.
		cardPagerAdapter = new GeneralViewPagerAdapter(getChildFragmentManager());
		cardPager.setAdapter(cardPagerAdapter);
		cardPager.setOnPageChangeListener(this);
		// setPageMargin takes pixels; with clipping off, the neighbouring pages can draw beyond
		// the pager's bounds.
		cardPager.setPageMargin(15);
		cardPager.setClipChildren(false);
		cardPager.setPageTransformer(true, new ZoomOutPageTransformer());

		photoPager = (ViewPager) view.findViewById(R.id.photoViewPager);
		photoPagerAdapter = new WebCamImageAdapter(getChildFragmentManager());
		photoPager.setAdapter(photoPagerAdapter);
		photoPager.setOnPageChangeListener(this);
		photoPager.setPageMargin(15);
		photoPager.setClipChildren(false);
		photoPager.setPageTransformer(true, new ZoomOutPageTransformer());
		photoPager.setOnClickListener(this);

		try {
			// The first title comes from the current picture of the current folder; when there are
			// no cards or pictures, the exception is only logged.
			String title = (String) node.children.get(cardPager.getCurrentItem()).children.get(photoPager.getCurrentItem()).getLocalizedValue(Node.Property.NAME);
			((ChildListener) fatherActivity.get()).setTitleTopBar(title);
		} catch (Exception e) {
			Log.e(TAG, "no webcam in app");
		}

		goLeft = new WeakReference<TouchHighlightImageButton>((TouchHighlightImageButton) view.findViewById(R.id.go_left));
		goRight = new WeakReference<TouchHighlightImageButton>((TouchHighlightImageButton) view.findViewById(R.id.go_right));
		// The buttons must be looked up before manageGoLeftAndRight runs, because it dereferences
		// both weak references.
		goLeft.get().setOnClickListener(this);
		goRight.get().setOnClickListener(this);
		manageGoLeftAndRight();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Runs before super, while cardPager still gives the folder on show.
		deleteOldFiles();
		super.onDestroyView();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// unused

	}

	@Override
	public void onPageScrollStateChanged(int position) {
		// unused
	}

	@Override
	public void onPageSelected(int position) {
		// the pictures follow the folder on show
		photoPagerAdapter.notifyDataSetChanged();
		((ChildListener) fatherActivity.get()).setTitleTopBar((String) node.children.get(cardPager.getCurrentItem()).children.get(photoPager.getCurrentItem()).getLocalizedValue(Node.Property.NAME));
		manageGoLeftAndRight();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public class GeneralViewPagerAdapter extends FragmentStatePagerAdapter {

		public GeneralViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// One card for each child of the node.
			return node.children.size();
		}

		// Returns the fragment to display for this page
		@Override
		public Fragment getItem(int index) {
			// Tools.getFragment picks the fragment class. The result is then cast to
			// WebCamFolderListFragment, so every child has to map to that class, and each folder
			// fragment reports its taps to the picture adapter.
			Class<?> classTolaunch = Tools.getFragment(node.children.get(index));
			Fragment objToLaunch = FragmentCaster.newInstance(index, node.children.get(index), classTolaunch);
			((WebCamFolderListFragment) objToLaunch).setListener(photoPagerAdapter);
			return objToLaunch;
		}

		// Returns the page title for the top indicator
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are 1-based: position 0 shows "1".
			return String.valueOf(position + 1);
		}
	}

	public class WebCamImageAdapter extends FragmentStatePagerAdapter implements TapListener {

		public WebCamImageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			try {
				// The page count follows the folder on the card pager's current page. If that
				// lookup throws, for example when the node has no cards, the pager shows 0 pages.
				return node.children.get(cardPager.getCurrentItem()).children.size();
			} catch (Exception e) {
				Log.e(TAG, "no webcam in app");
			}
			return 0;
		}

		// Returns the fragment to display for this page
		@Override
		public Fragment getItem(int index) {
			// Each picture fragment gets its index and the whole folder node, and it reports to
			// the host activity.
			Fragment objToLaunch = WebCamImageFragment.newInstance(index, node.children.get(cardPager.getCurrentItem()));
			((WebCamImageFragment) objToLaunch).setListener((Activity) fatherActivity.get());
			return objToLaunch;
		}

		// Returns the page title for the top indicator
		@Override
		public CharSequence getPageTitle(int position) {
			return String.valueOf(position + 1);
		}

		@Override
		public int getItemPosition(Object object) {
			// pages are built again for the folder on show
			return POSITION_NONE;
		}

		@Override
		public void onClickOnPicture(Node nodeFather, int index) {
			// unused
		}

		@Override
		public void onPictureToken(String filePath) {
			// unused

		}

		@Override
		public void onTapOnNode(int index, Node tappedNode) {
			// Jumps the picture pager to the tapped index; tappedNode is not read.
			photoPager.setCurrentItem(index);
		}

		@Override
		public void onTapOnTrack(int index, ArrayList<Track> tracksRecorded) {
			// unused
		}

		@Override
		public void onTapOnFeedRSS(int index, ArrayList<FeedRSSBean.Channel.Item> items) {
			// unused
		}
	}

	@Override
	public void setTitleTopBar(String title) {
		// unused
	}
}
