/*
 * Shows a list of tracks as swipeable cards over a map of the same tracks, and both start at the
 * index passed in. Cards are PerformanceCardFragment pages from a child-fragment adapter. The map
 * is a MapViewTracksFragment placed into the map_R container once the view exists. Each page
 * change updates the left and right arrows and scrolls the map to the selected track, and the map
 * button hides or shows the card pager. Tracks and index are read from the arguments in onCreate,
 * so they must be set before the view is built.
 */
package com.lanvorix.mountainresort.fragmentviewpager;

import android.app.Activity;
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
import com.lanvorix.mountainresort.beans.Track;
import com.lanvorix.mountainresort.effects.ZoomOutPageTransformer;
import com.lanvorix.mountainresort.fragment.MapViewTracksFragment;
import com.lanvorix.mountainresort.fragment.PerformanceCardFragment;
import com.lanvorix.mountainresort.listeners.MapListener;
import com.lanvorix.mountainresort.smartimage.TouchHighlightImageButton;
import com.google.android.gms.maps.SupportMapFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TracksViewPager extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, MapListener
{

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private WeakReference<Activity> fatherActivity;
    private int index;
    /**
     * Set from the arguments and shared by the card adapter and the map fragment, so both show the
     * same list.
     */
    private ArrayList<Track> tracks;
    /**
     * Null until onViewCreated, which is why onPageSelected checks it.
     */
    private SupportMapFragment mapFragment;



    private static final String TAG = TracksViewPager.class.getSimpleName();

    private WeakReference<TouchHighlightImageButton> goLeft;
    private WeakReference<TouchHighlightImageButton> goRight;
    private TouchHighlightImageButton openMap;


    //=============================HELPER METHOD=========================================


    private void manageGoLeftAndRight() {
        // With 3 tracks, page 0 shows only the right arrow, page 1 shows both, and page 2 shows
        // only the left. INVISIBLE keeps each arrow's space in the layout.
        if (mPager.getCurrentItem() < tracks.size() - 1) {
            goRight.get().setVisibility(View.VISIBLE);


        } else {
            goRight.get().setVisibility(View.INVISIBLE);

        }

        if (mPager.getCurrentItem() > 0) {
            goLeft.get().setVisibility(View.VISIBLE);
        } else {
            goLeft.get().setVisibility(View.INVISIBLE);

        }


    }


    //==========================LIFECYCLE===============================================


    public static Fragment newInstance(ArrayList<Track> tracks, int index) {
        Fragment f = null;
        try {
            // Class.newInstance calls the public no-argument constructor.
            f = TracksViewPager.class.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Supply the index and the tracks as arguments.
        Bundle args = new Bundle();
        args.putInt("INDEX", index);

        // The tracks list must be Serializable to be stored; onCreate reads both keys back.
        args.putSerializable("TRACKS", tracks);


        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        fatherActivity = new WeakReference<Activity>(activity);

        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // The arrows step one page with animation; the resulting page change runs onPageSelected,
        // which updates the arrows and the map.
        if (v == goLeft.get()) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
        } else if (v == goRight.get()) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
        } else if (v == openMap) {
            // The map button toggles the card pager between GONE and VISIBLE; the map fragment
            // itself is left as it is.
            if (mPager.getVisibility() == View.VISIBLE) {
                mPager.setVisibility(View.GONE);
            } else {
                mPager.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            tracks = (ArrayList<Track>) getArguments().getSerializable("TRACKS");
            index = getArguments().getInt("INDEX");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.general_children_map_view_pager, container, false);

        mPager = (ViewPager) view.findViewById(R.id.childrenViewPager);
        // The child fragment manager makes the card fragments belong to this fragment rather than
        // to the activity.
        mPagerAdapter = new GeneralViewPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setPageMargin(15);
        // Pages may draw past their bounds, so cards scaled by the zoom-out transformer beside the
        // current one are not cut off.
        mPager.setClipChildren(false);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        goLeft = new WeakReference<TouchHighlightImageButton>((TouchHighlightImageButton) view.findViewById(R.id.go_left));
        goRight = new WeakReference<TouchHighlightImageButton>((TouchHighlightImageButton) view.findViewById(R.id.go_right));
        goLeft.get().setOnClickListener(this);
        goRight.get().setOnClickListener(this);

        // Jumps to the starting track without animation, then sets the arrows for that page
        // directly.
        mPager.setCurrentItem(index, false);
        manageGoLeftAndRight();


        openMap = (TouchHighlightImageButton) view.findViewById(R.id.openMap);
        openMap.setOnClickListener(this);
        return view;
    }

    @Override
    public void onMarkerClick(Node node) {


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {


    }

    @Override
    public void onPageSelected(int index) {

        manageGoLeftAndRight();


        if (mapFragment != null) {
            ((MapViewTracksFragment) mapFragment).scrolltoOneTrack(index);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built with the same tracks and start index as the pager, and given this fragment as its
        // MapListener. replace swaps out any fragment already in map_R, and commit schedules the
        // change rather than applying it at once.
        mapFragment = MapViewTracksFragment.newInstance(tracks, index);
        ((MapViewTracksFragment) mapFragment).setListener(this);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        ft.replace(R.id.map_R, mapFragment);
        ft.commit();

    }

    //====================ADAPTER===========================================

    public class GeneralViewPagerAdapter extends FragmentStatePagerAdapter {

        public GeneralViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            // One card per track; getItem passes each card its page index and its track.
            return tracks.size();
        }

        @Override
        public Fragment getItem(int index) {

            Fragment objToLaunch = PerformanceCardFragment.newInstance(index, tracks.get(index));

            return objToLaunch;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles are one-based: the first card is labelled "1".
            return String.valueOf(position + 1);
        }


    }


}
