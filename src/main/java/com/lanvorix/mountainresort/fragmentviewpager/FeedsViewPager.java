/*
 * Shows a list of RSS feed items as swipeable cards, one FeedRSSCard per item, starting at a
 * chosen position. newInstance packs the item list and the start index into the arguments bundle,
 * and onCreate reads them back into feeds and index. onCreateView builds the pager, wires the left
 * and right arrow buttons, and jumps to the start index. Each page selection sends that item's
 * title to the host activity, which must implement ChildListener, and refreshes which arrows are
 * visible. The adapter reads the feeds field directly, so onCreate must run before the pager asks
 * for pages.
 */
package com.lanvorix.mountainresort.fragmentviewpager;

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

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.FeedRSSBean;
import com.lanvorix.mountainresort.effects.ZoomOutPageTransformer;
import com.lanvorix.mountainresort.fragment.FeedRSSCard;
import com.lanvorix.mountainresort.listeners.ChildListener;
import com.lanvorix.mountainresort.smartimage.TouchHighlightImageButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FeedsViewPager extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, ChildListener{
	/**
	 * Page count and pages come straight from the outer fragment's feeds list;
	 * FragmentStatePagerAdapter keeps only nearby pages alive and saves the state of the others.
	 */
	public class FeedsViewPagerAdapter extends FragmentStatePagerAdapter {

        public FeedsViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return feeds.size();
        }

        @Override
        public Fragment getItem(int index) {
        	
        	// The card receives its position along with its item, so getItem(2) builds a card for
        	// feeds.get(2) tagged with index 2.
        	Fragment objToLaunch = FeedRSSCard.newInstance(index,feeds.get(index));
			
			return objToLaunch;
        }
    }
	
	
	private ViewPager  mPager;
	private int index;
	private PagerAdapter mPagerAdapter;
	private ArrayList<FeedRSSBean.Channel.Item> feeds;
	
	private static final String TAG = FeedsViewPager.class.getSimpleName();
	/**
	 * The arrow buttons are held weakly, and get() is called without a null check, so they are
	 * only used while the inflated view exists.
	 */
	private WeakReference<TouchHighlightImageButton> goRight; 
	private WeakReference<TouchHighlightImageButton> goLeft; 
	
	/**
	 * The right arrow shows unless the last page is current, and the left arrow shows unless the
	 * first page is. With 3 items and page 0 current, right is VISIBLE and left is INVISIBLE;
	 * INVISIBLE keeps the buttons' layout space.
	 */
	private void manageGoLeftAndRight(){
		if (mPager.getCurrentItem() < feeds.size()-1)
			goRight.get().setVisibility(View.VISIBLE);
		else goRight.get().setVisibility(View.INVISIBLE);
		
		if (mPager.getCurrentItem() > 0)
			goLeft.get().setVisibility(View.VISIBLE);
		else goLeft.get().setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// A click moves one page with smooth scrolling. The arrows are hidden at the ends, which
		// keeps clicks from asking for a page past either edge.
		if (v == goLeft.get())
			mPager.setCurrentItem(mPager.getCurrentItem()-1, true);
		else
		if (v == goRight.get())
			mPager.setCurrentItem(mPager.getCurrentItem()+1, true);
	}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, feeds stays null and index stays 0.
        if (getArguments() != null) {
        	// The cast is unchecked: the bundle holds whatever Serializable newInstance stored
        	// under "NODES".
        	feeds = (ArrayList<FeedRSSBean.Channel.Item>) getArguments().getSerializable("NODES");
        	index = getArguments().getInt("INDEX");
        }
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title;
        // An empty or null list, an out-of-range index or a host that is not a ChildListener lands
        // in the catch, so the title stays unset and an error is logged.
        try {
        	title = feeds.get(index).title;
        	((ChildListener)getActivity()).setTitleTopBar(title);
        } catch (Exception e) {
        	Log.e(TAG, "no news in app");
        }
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View view = inflater.inflate(R.layout.general_children_view_pager, container, false);
        mPager = (ViewPager) view.findViewById(R.id.childrenViewPager);
        mPagerAdapter = new FeedsViewPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setPageMargin(15);
        // Children are not clipped, so pages scaled by ZoomOutPageTransformer, with a 15-pixel
        // margin between them, can draw outside their own bounds.
        mPager.setClipChildren(false);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        
        goLeft = new WeakReference<TouchHighlightImageButton>((TouchHighlightImageButton) view.findViewById(R.id.go_left));
		goRight = new WeakReference<TouchHighlightImageButton>((TouchHighlightImageButton) view.findViewById(R.id.go_right));
		goLeft.get().setOnClickListener(this);
		goRight.get().setOnClickListener(this);
		manageGoLeftAndRight();
		
		// The jump happens without animation. When index differs from the current page,
		// onPageSelected runs as well and updates the title and the arrows.
		mPager.setCurrentItem(index, false);
        return view;
    }
    
    /**
     * The list and the start index go into the arguments, so they survive when the system
     * recreates the fragment.
     */
    public static Fragment newInstance(ArrayList<FeedRSSBean.Channel.Item> items, int index) {
        Fragment f = null;
		try {
			f = FeedsViewPager.class.newInstance();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

        Bundle args = new Bundle();
        args.putInt("INDEX", index);
        args.putSerializable("NODES", items);
        f.setArguments(args);

        return f;
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int index) {
		// Here index is the selected page and shadows the field, which keeps the start position.
		String title = feeds.get(index).title;
		((ChildListener)getActivity()).setTitleTopBar(title);
		manageGoLeftAndRight();
	}

	/**
	 * This ChildListener method does nothing, so titles sent to this fragment go nowhere.
	 */
	@Override
	public void setTitleTopBar(String title) {

	}

}
