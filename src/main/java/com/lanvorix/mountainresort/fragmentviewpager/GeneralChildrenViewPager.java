/*
 * Pages through the children of a Node, one fragment per child chosen by the child's type,
 * starting at a given child and keeping the host's title bar in step. onCreate reads the node and
 * the start index from the arguments, and onCreateView builds the pager and the left and right
 * arrows, then jumps to the start child. Each page selection sends the child's localized name to
 * the host through ChildListener and refreshes the arrows. The adapter reads the node field
 * directly, so the arguments must be read before the pager asks for pages. No factory in this
 * class sets them, so the creator must supply them under "NODES" and "INDEX".
 */
package com.lanvorix.mountainresort.fragmentviewpager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.effects.ZoomOutPageTransformer;
import com.lanvorix.mountainresort.fragment.FragmentCaster;
import com.lanvorix.mountainresort.listeners.ChildListener;
import com.lanvorix.mountainresort.smartimage.TouchHighlightImageButton;
import com.lanvorix.mountainresort.tool.Tools;

import java.lang.ref.WeakReference;

/**
 * Generic fragment for children view pager.
 */
public class GeneralChildrenViewPager extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	/**
	 * Adapter providing one fragment per child node.
	 */
	public class GeneralViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Instantiates a new adapter.
         *
         * @param fm the fm
         */
        public GeneralViewPagerAdapter(FragmentManager fm) {
            // The fragment manager passed in owns the page fragments; onCreateView passes the
            // child manager, so the pages are nested under this fragment.
            super(fm);
        }

        /* (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            // Zero children give an empty pager, and a null node throws here.
            return node.children.size();
        }

        /* (non-Javadoc)
         * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
         */
        @Override
        public Fragment getItem(int index) {
	        // Tools.getFragment picks the class for the child, and FragmentCaster builds it with
	        // the position and the child. For example, getItem(1) builds the class chosen for
	        // node.children.get(1) and tells it that it is page 1.
	        Class<?> classTolaunch = Tools.getFragment(node.children.get(index));
	        Fragment objToLaunch = FragmentCaster.newInstance(index, node.children.get(index), classTolaunch);
			return objToLaunch;
        }
        
        /* (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
         */
        @Override
        public CharSequence getPageTitle(int position) {
          // Titles are 1-based: position 0 is titled "1" and position 4 is titled "5".
          return String.valueOf(position + 1);
        }
    }
	
	/** The m pager. */
	private ViewPager  mPager;
	
	/** The index. */
	private int index;
	
	/** The m pager adapter. */
	private PagerAdapter mPagerAdapter;
	
	/** The node. */
	private Node node;
	
	/** The Constant TAG. */
	private static final String TAG = GeneralChildrenViewPager.class.getSimpleName();
	
	/** The go right. */
	private WeakReference<TouchHighlightImageButton> goRight; 
	
	/** The go left. */
	private WeakReference<TouchHighlightImageButton> goLeft; 
	
	/**
	 * Manage go left and right.
	 */
	private void manageGoLeftAndRight(){
		// The right arrow shows unless the last page is current, and the left arrow shows unless
		// the first page is. With 4 children on page 3, right becomes INVISIBLE and left stays
		// VISIBLE; INVISIBLE keeps the buttons' space, so the layout does not shift.
		if (mPager.getCurrentItem() < node.children.size()-1)
			goRight.get().setVisibility(View.VISIBLE);
		else goRight.get().setVisibility(View.INVISIBLE);
		
		if (mPager.getCurrentItem() > 0)
			goLeft.get().setVisibility(View.VISIBLE);
		else goLeft.get().setVisibility(View.INVISIBLE);
	}
	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		// Only forwards to the superclass.
		super.onAttach(activity);
	}


	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The clicked view is compared with the referents of the weak references, and a click
		// moves one page with smooth scrolling. The arrows are hidden at the ends.
		if (v == goLeft.get())
			mPager.setCurrentItem(mPager.getCurrentItem()-1, true);
		else
		if (v == goRight.get())
			mPager.setCurrentItem(mPager.getCurrentItem()+1, true);
	}

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, node stays null and index stays 0, and the adapter then fails when
        // counting pages.
        if (getArguments() != null) {
        	node = (Node) getArguments().getSerializable("NODES");
        	// getInt returns 0 when the key is absent, so the pager opens on the first child.
        	index = getArguments().getInt("INDEX");
        }
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title comes from the child the pager opens at. This requires index to point inside
        // the children and a host that implements ChildListener.
        String title = (String) node.children.get(index).getLocalizedValue(Node.Property.NAME);
        ((ChildListener)getActivity()).setTitleTopBar(title);
	}

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View view = inflater.inflate(R.layout.general_children_view_pager, container, false);
        mPager = (ViewPager) view.findViewById(R.id.childrenViewPager);
        mPagerAdapter = new GeneralViewPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Registering for page selections makes the title and the arrows follow both swipes and
        // arrow clicks.
        mPager.setOnPageChangeListener(this);
        mPager.setPageMargin(15);
        // Children are not clipped, so pages scaled by ZoomOutPageTransformer, with a 15-pixel
        // margin between them, can draw outside their own bounds. The true flag draws the pages in
        // reverse order.
        mPager.setClipChildren(false);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        
        // The arrows are held weakly, and get() has no null check, so they are only used while the
        // inflated view exists.
        goLeft = new WeakReference<TouchHighlightImageButton>((TouchHighlightImageButton) view.findViewById(R.id.go_left));
		goRight = new WeakReference<TouchHighlightImageButton>((TouchHighlightImageButton) view.findViewById(R.id.go_right));
		goLeft.get().setOnClickListener(this);
		goRight.get().setOnClickListener(this);
		
		// The jump happens without animation. When index differs from the current page,
		// onPageSelected runs as well and updates the title and the arrows.
		mPager.setCurrentItem(index, false);
		// The arrows are recomputed after the jump. This covers index 0, where no selection event
		// fires.
		manageGoLeftAndRight();
		
        return view;
    }

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int index) {
		// Here index is the selected page and shadows the field, which keeps the start position.
		String title = (String) node.children.get(index).getLocalizedValue(Node.Property.NAME);
		((ChildListener)getActivity()).setTitleTopBar(title);
		manageGoLeftAndRight();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Only calls the superclass.
		super.onViewCreated(view, savedInstanceState);
		
	}

}
