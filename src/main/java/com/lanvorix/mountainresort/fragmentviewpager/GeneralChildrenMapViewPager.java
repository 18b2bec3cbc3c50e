/*
 * Pairs a pager over a Node's children with a map of the same node and keeps both on the same
 * child. onCreate reads the node and the start index from the arguments. onCreateView builds the
 * pager, the arrows and the map toggle button, and onViewCreated puts a MapViewFragment into the
 * map container as a child fragment. Selecting a page updates the host's title bar, the arrows and
 * the map, which scrolls to that child's track; clicking a marker selects the matching page. The
 * map button shows or hides the pager.
 */
package com.lanvorix.mountainresort.fragmentviewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.effects.ZoomOutPageTransformer;
import com.lanvorix.mountainresort.fragment.FragmentCaster;
import com.lanvorix.mountainresort.fragment.MapViewFragment;
import com.lanvorix.mountainresort.listeners.ChildListener;
import com.lanvorix.mountainresort.listeners.MapListener;
import com.lanvorix.mountainresort.smartimage.TouchHighlightImageButton;
import com.lanvorix.mountainresort.tool.Tools;
import com.google.android.gms.maps.SupportMapFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GeneralChildrenMapViewPager extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, MapListener{
	/**
	 * Each page's fragment class is chosen per child by Tools.getFragment and built by
	 * FragmentCaster, so the pager can mix page types.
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
        
        @Override
        public CharSequence getPageTitle(int position) {
          // Titles are 1-based, so position 0 is titled "1".
          return String.valueOf(position + 1);
        }
    }
	
	private ViewPager  mPager;
	private int index;
	private PagerAdapter mPagerAdapter;
	private Node node;
	public static ArrayList<String> forbiddenProperties;
	private TouchHighlightImageButton openMap;
	/**
	 * Set in onViewCreated from MapViewFragment.newInstance and cast back to MapViewFragment
	 * whenever it is used.
	 */
	private SupportMapFragment mapFragment;
	
	private static final String TAG = GeneralChildrenMapViewPager.class.getSimpleName();
	private WeakReference<TouchHighlightImageButton> goRight; 
	private WeakReference<TouchHighlightImageButton> goLeft; 
	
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
		else
		if (v == openMap){
			if (mPager.getVisibility() == View.VISIBLE)
				mPager.setVisibility(View.GONE);
			else mPager.setVisibility(View.VISIBLE);
		}
	}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	node = (Node) getArguments().getSerializable("NODES");
        	index = getArguments().getInt("INDEX");
        }
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title;
        // The title is set only when the node has children; the start index must then lie in
        // range, and the host must implement ChildListener.
        if (node.children.size() > 0) {
        	title = (String) node.children.get(index).getLocalizedValue(Node.Property.NAME);
        	((ChildListener)getActivity()).setTitleTopBar(title);
        }
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View view = inflater.inflate(R.layout.general_children_map_view_pager, container, false);
        mPager = (ViewPager) view.findViewById(R.id.childrenViewPager);
        mPagerAdapter = new GeneralViewPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setPageMargin(15);
        mPager.setClipChildren(false);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        
        goLeft = new WeakReference<TouchHighlightImageButton>((TouchHighlightImageButton) view.findViewById(R.id.go_left));
		goRight = new WeakReference<TouchHighlightImageButton>((TouchHighlightImageButton) view.findViewById(R.id.go_right));
		goLeft.get().setOnClickListener(this);
		goRight.get().setOnClickListener(this);
		
		// Arrow visibility is computed after the jump, so it matches the start page.
		mPager.setCurrentItem(index, false);
		manageGoLeftAndRight();
		
		openMap = (TouchHighlightImageButton) view.findViewById(R.id.openMap);
		openMap.setOnClickListener(this);
        return view;
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int index) {
		String title = (String) node.children.get(index).getLocalizedValue(Node.Property.NAME);
		((ChildListener)getActivity()).setTitleTopBar(title);
		manageGoLeftAndRight();
		// mapFragment stays null until onViewCreated runs. The check covers selections that happen
		// earlier, such as the jump made in onCreateView.
		if (mapFragment != null)
			((MapViewFragment) mapFragment).scrolltoOneTrack(index);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The map gets the same node and start index, and it gets this fragment as its marker
		// listener; replace swaps out any fragment already in map_R.
		mapFragment = MapViewFragment.newInstance(node, index);
		((MapViewFragment) mapFragment).setListener(this);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.map_R, mapFragment);
		// commit is asynchronous, so the child fragment manager attaches the map later.
		ft.commit();
	}

	@Override
	public void onMarkerClick(Node node) {
		// indexOf compares with equals and gives -1 for a node that is not among the children.
		int index = this.node.children.indexOf(node);
		mPager.setCurrentItem(index, true);
		
	}


}
