/*
 * Pages through the image children of a Node, one GalleryImageSingle per child, opening at a given
 * position. newInstance stores the node and the index in the arguments, onCreate reads them back,
 * and onCreateView builds the pager with an adapter that reads node.children directly. The
 * page-change callbacks are empty, and this fragment is not registered as the pager's listener.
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
import com.lanvorix.mountainresort.fragment.GalleryImageSingle;

public class GalleryViewPager extends Fragment implements ViewPager.OnPageChangeListener{
	/**
	 * Page count and pages come from the outer fragment's node, so it must be set before the pager
	 * asks for them. Every page title is the empty string.
	 */
	public class GalleryImageViewPagerAdapter extends FragmentStatePagerAdapter {

        public GalleryImageViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return node.children.size();
        }
        
        @Override
        public Fragment getItem(int position) {
        	return GalleryImageSingle.newInstance(node.children.get(position));
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
        	return "";
        }
    }
	
	/**
	 * Storing the node and the start position as arguments lets them survive when the system
	 * recreates the fragment.
	 */
	public static Fragment newInstance(Node object, int index) {
        Fragment f = new GalleryViewPager();

        Bundle args = new Bundle();
        args.putSerializable("NODES", object);
        args.putInt("INDEX", index);
        f.setArguments(args);

        return f;
    }
	
	private ViewPager  mPager;
	private int index;
	private PagerAdapter mPagerAdapter;
	private Node node;
	
	private static final String TAG = GalleryViewPager.class.getSimpleName();
	
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getArguments() != null) {
        	node = (Node) getArguments().getSerializable("NODES");
        	// -1 marks a missing index; without arguments the node is null as well, and the
        	// adapter cannot count pages.
        	index = getArguments().getInt("INDEX", -1);
        } else {
        	node = null;
        	index = -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View view = inflater.inflate(R.layout.gallery_view_pager, container, false);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager owns the image pages, so they are nested under this fragment
        // and go away with it.
        mPagerAdapter = new GalleryImageViewPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(index);
        return view;
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int position) {
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}

}
