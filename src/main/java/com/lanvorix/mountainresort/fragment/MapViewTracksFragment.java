package com.lanvorix.mountainresort.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.EisLocation;
import com.lanvorix.mountainresort.beans.Track;
import com.lanvorix.mountainresort.listeners.MapListener;
import com.lanvorix.mountainresort.tool.Tools;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Draws every recorded track with start and end markers, then scrolls to the track at index.
 */
public class MapViewTracksFragment extends SupportMapFragment {

	private static final String TAG = MapViewTracksFragment.class.getSimpleName();
	
	private GoogleMap map;
	private ArrayList<Track> tracks;
	private int index = -1;
	private WeakReference<Activity> fatherActivity;
	private WeakReference<MapListener> mapListener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.map = super.getMap();
		// no map yet (map services missing or outdated): onMapCreated leaves it empty
		if (this.map != null)
			this.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

		this.onMapCreated();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Held weakly so the fragment does not keep the activity alive; it is used for the screen
		// width in scrolltoOneTrack.
		this.fatherActivity = new WeakReference<Activity>(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			this.index = getArguments().getInt("INDEX");
			// The cast relies on newInstance having stored an ArrayList<Track> under "TRACKS".
			this.tracks = (ArrayList<Track>) getArguments().getSerializable("TRACKS");
		} else {
			this.index = 1;
			this.tracks = null;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedState) {
		View view = super.onCreateView(inflater, root, savedState);
		return view;
	}

	public void onMapCreated() {
		if (map != null) {
			this.map.setMyLocationEnabled(true);
			this.createLinesOnMap();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.map == null) {
			this.map = super.getMap();
		}
	}

	/**
	 * Create a new instance of this fragment
	 * 
	 * @param tracks
	 *            an ArrayList of tracks
	 * @param index
	 *            index of init track
	 * @return new instance of this fragment
	 */
	public static SupportMapFragment newInstance(ArrayList<Track> tracks, int index) {
		SupportMapFragment f = new MapViewTracksFragment();
		Bundle b = new Bundle();
		b.putSerializable("TRACKS", tracks);
		b.putInt("INDEX", index);
		f.setArguments(b);
		return f;
	}

	/**
	 * Create lines for the tracks and scale the zoom to the current track
	 */
	private void createLinesOnMap() {

		for (int i = 0; i < this.tracks.size(); i++) {
			Track currtrack = this.tracks.get(i);
			// Creates an instance of ArrayList to hold our track coordinates
			ArrayList<LatLng> coorTrack = new ArrayList<LatLng>();

			// Iterates through all the coordinates for the currently displayed
			// track
			for (int j = 0; j < currtrack.location.size(); j++) {
				EisLocation l = currtrack.location.get(j);
				// Creates an instance of LatLng to hold our coordinates
				LatLng currLatLon = new LatLng(l.getLatitude(), l.getLongitude());

				// Markers only at the start and the end of the track
				if (j == 0) {
					// A one-point track gets only this start marker.
					MarkerOptions mrk = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.snowcm)).position(currLatLon).title(currtrack.name)
							.snippet("start").anchor(0.5f, 0.5f);
					map.addMarker(mrk);
				} else if (j == currtrack.location.size() - 1) {
					MarkerOptions mrk = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.snowcm)).position(currLatLon).title(currtrack.name)
							.snippet("end " + l.getTime() / 1000 + "s").anchor(0.5f, 0.5f);
					map.addMarker(mrk);
				}

				coorTrack.add(currLatLon);
			}

			// Allocate a variable to be used by the polyline object as the
			// color to the
			// track line.
			int color1 = (this.getResources().getColor(R.color.black));

			// Allocate a polyline object with a width of 10 and the color
			// defined above, and add all the points of the track
			PolylineOptions line = new PolylineOptions().addAll(coorTrack).width(10).color(color1);

			// Raw track is added to the map
			map.addPolyline(line);
		}
		// Runs after every track is drawn; the index comes from the "INDEX" argument.
		this.scrolltoOneTrack(this.index);
	}

	/**
	 * Scroll the map to the passed track
	 * 
	 * @param index
	 *            of the track
	 */
	public void scrolltoOneTrack(int index) {

		Track currTrack = this.tracks.get(index);

		// An empty track leaves the camera where it is.
		if (currTrack.location.size() > 0) {

			// create a builder for the bounds of the currently displayed track
			// and at the start and end locations
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			LatLng startLatLng = new LatLng(currTrack.location.get(0).getLatitude(), currTrack.location.get(0).getLongitude());
			builder.include(startLatLng);
			LatLng endLatLng = new LatLng(currTrack.location.get(currTrack.location.size() - 1).getLatitude(), currTrack.location.get(currTrack.location.size() - 1).getLongitude());
			builder.include(endLatLng);

			// Initialize this object with the bounds we built
			LatLngBounds bounds = builder.build();

			int margin = 6;
			// Execute an animation to zoom the map to the location of the
			// currently
			// displayed track
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (Tools.getScreenWidth(fatherActivity.get())), 200, (Tools.getScreenWidth(fatherActivity.get()) / margin)));
		}
	}

	public void setListener(Object parent) {
		try
		{
			// If parent is not a MapListener, the cast fails, the failure is logged, and the
			// earlier listener stays.
			this.mapListener = new WeakReference<MapListener>((MapListener) parent);
		}
		catch (Exception e) {
			Log.e(TAG, parent.getClass().getSimpleName() + " should implements MapListener");
		}
	}
}
