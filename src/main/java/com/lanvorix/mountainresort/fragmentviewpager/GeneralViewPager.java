/*
 * Pages through all children of a Node, always opening on the first child, with the same arrows
 * and title updates as the other child pagers. onCreate reads the node from the "NODES" argument,
 * and onCreateView builds the pager and the arrows. Page selections send the child's localized
 * name to the host through ChildListener. Up to three pages on each side of the current one are
 * kept alive off screen.
 */
package com.lanvorix.mountainresort.fragmentviewpager;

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

public class GeneralViewPager extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, ChildListener{
	/**
	 * One page per child: Tools.getFragment chooses its fragment class, and FragmentCaster builds
	 * it with the child's position. Pages are read from the node field, so onCreate must have set
	 * it.
	 */
	public class GeneralViewPagerAdapter extends FragmentStatePagerAdapter {

        public GeneralViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return node.children.size();
        }

        @Override
        public Fragment getItem(int index) {
	        Class<?> classTolaunch = Tools.getFragment(node.children.get(index));
	        Fragment objToLaunch = FragmentCaster.newInstance(index, node.children.get(index), classTolaunch);
			return objToLaunch;
        }
    }
	
	private ViewPager  mPager;
	private PagerAdapter mPagerAdapter;
	private Node node;
	private static final String TAG = GeneralViewPager.class.getSimpleName();
	private WeakReference<TouchHighlightImageButton> goRight; 
	private WeakReference<TouchHighlightImageButton> goLeft; 
	
	/**
	 * With 1 child both arrows are INVISIBLE; with 5 children on page 0, only the right arrow
	 * shows.
	 */
	private void manageGoLeftAndRight(){
		if (mPager.getCurrentItem() < node.children.size()-1)
			goRight.get().setVisibility(View.VISIBLE);
		else goRight.get().setVisibility(View.INVISIBLE);
		
		if (mPager.getCurrentItem() > 0)
			goLeft.get().setVisibility(View.VISIBLE);
		else goLeft.get().setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		if (v == goLeft.get())
			mPager.setCurrentItem(mPager.getCurrentItem()-1, true);
		else
		if (v == goRight.get())
			mPager.setCurrentItem(mPager.getCurrentItem()+1, true);
	}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	// Without arguments, node stays null and the adapter fails when counting pages.
        	node = (Node) getArguments().getSerializable("NODES");
        }
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
        	// The title comes from the first child. An empty node, a null node or a host that is
        	// not a ChildListener is swallowed by the catch, and the title stays unset.
        	String title = (String) node.children.get(0).getLocalizedValue(Node.Property.NAME);
        	((ChildListener)getActivity()).setTitleTopBar(title);
        } catch (Exception e) {}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View view = inflater.inflate(R.layout.general_view_pager, container, false);
        mPager = (ViewPager) view.findViewById(R.id.generalViewPager);
        mPagerAdapter = new GeneralViewPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setPageMargin(15);
        // Three pages on each side of the current one stay created, so nearby children are not
        // rebuilt on every swipe.
        mPager.setOffscreenPageLimit(3);
        mPager.setClipChildren(false);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        
        goLeft = new WeakReference<TouchHighlightImageButton>((TouchHighlightImageButton) view.findViewById(R.id.go_left));
		goRight = new WeakReference<TouchHighlightImageButton>((TouchHighlightImageButton) view.findViewById(R.id.go_right));
		goLeft.get().setOnClickListener(this);
		goRight.get().setOnClickListener(this);
		// No start position is set here, so on first creation the pager is on page 0 and the left
		// arrow starts hidden.
		manageGoLeftAndRight();
        return view;
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int index) {
		// Runs for swipes and arrow clicks alike, and the selected child's name becomes the host's
		// title.
		String title = (String) node.children.get(index).getLocalizedValue(Node.Property.NAME);
		((ChildListener)getActivity()).setTitleTopBar(title);
		manageGoLeftAndRight();
	}

	/**
	 * This ChildListener method is empty, so titles sent to this fragment go nowhere.
	 */
	@Override
	public void setTitleTopBar(String title) {

	}

}
