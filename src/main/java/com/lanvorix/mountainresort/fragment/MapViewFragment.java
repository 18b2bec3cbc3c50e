/*
 * Shows a node's children on a hybrid Google map. Slope and lift children become polylines with
 * start and end markers, and other children become single markers. Each marker is remembered with
 * its child's index so that an info-window tap can hand that child on. onCreate reads the
 * arguments written by newInstance, and onActivityCreated then fetches the map and calls
 * onMapCreated, which draws everything through createLinesOnMap. A parent of the map template fits
 * the camera to all drawn points; any other parent zooms to the starting child through
 * scrolltoOneTrack, which can also be called later.
 */
package com.lanvorix.mountainresort.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.listeners.MapListener;
import com.lanvorix.mountainresort.tool.Tools;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapViewFragment extends SupportMapFragment {

	private static final String TAG = MapViewFragment.class.getSimpleName();

	/**
	 * This is null when getMap() cannot provide a map, and onResume retries the lookup.
	 */
	private GoogleMap map;
	private Node node;
	/**
	 * Index of the child to zoom to on the first draw; it stays -1 until onCreate sets it.
	 */
	private int index = -1;
	/**
	 * Set through setListener and read only by the info-window handler used for parents that are
	 * not of the map template; it is held weakly.
	 */
	private WeakReference<MapListener> mapListener;
	/**
	 * Maps each added marker to its child's index in node.children. A place child adds one entry,
	 * a slope two (start and end), and a lift three (start, end and middle).
	 */
	private Map<Marker, Integer> markerMap = new HashMap<Marker, Integer>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.map = super.getMap();
		// no map yet (map services missing or outdated): onMapCreated leaves it empty
		if (this.map != null)
			this.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

		// Must run after map is assigned, because onMapCreated draws only when map is non-null.
		this.onMapCreated();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, index falls back to 1 and node to null.
		if (getArguments() != null) {
			this.index = getArguments().getInt("INDEX");
			this.node = (Node) getArguments().getSerializable("NODES");
		} else {
			this.index = 1;
			this.node = null;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedState) {
		View view = super.onCreateView(inflater, root, savedState);
		return view;
	}

	public void onMapCreated() {
		if (map != null) {
			map.setMyLocationEnabled(true);
			createLinesOnMap();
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
	 * @param node
	 *            the node whose children are shown on the map
	 * @param index
	 *            index of init child
	 * @return new instance of this fragment
	 */
	public static SupportMapFragment newInstance(Node node, int index) {
		SupportMapFragment f = new MapViewFragment();
		Bundle b = new Bundle();
		// These keys must match the ones onCreate reads back.
		b.putSerializable("NODES", node);
		b.putInt("INDEX", index);
		f.setArguments(b);
		return f;
	}

	/**
	 * Create lines and markers for the child nodes and zoom the map to them
	 */
	private void createLinesOnMap() {
		// The screen width is divided by margin to get the camera padding; on a 1080 px wide
		// screen that is 1080 / 6 = 180 px.
		final int margin = 6;

		int textSizeIcon = 10;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		// Removes earlier markers and lines so a repeated call does not draw everything twice.
		map.clear();
		for (int i = 0; i < node.children.size(); i++) {
			Node currNode = node.children.get(i);
			// The child's lower-cased template name decides how it is drawn: slope and lift cards
			// become lines, and anything else becomes one place marker.
			String templateName = DefApp.getInstance().getTemplateFromIdTemplate(currNode.id_template).name.toLowerCase();
			if (templateName.equals(Node.NodeType.SLOPES_CARD) || templateName.equals(Node.NodeType.LIFTS_CARD) || templateName.equals(Node.NodeType.LIFTS_CARD_2)) {
				// Creates an instance of ArrayList to hold our track 
				// coordinates
				ArrayList<LatLng> coorTrack = new ArrayList<LatLng>();

				// Iterates through all the coordinates for the currently
				// displayed track
				for (int j = 0; j < currNode.getLatLong().size(); j++) {
					double ltn;
					double lng;
					try {
						// Each entry is a "lat,lng" string, so "46.5,11.3" gives 46.5 and 11.3. A
						// malformed entry or one missing its comma throws; both values then fall
						// back to the default_ltn and default_lng resources, and the point is
						// still drawn.
						ltn = Double.parseDouble(currNode.getLatLong().get(j).split(",")[0]);
						lng = Double.parseDouble(currNode.getLatLong().get(j).split(",")[1]);
					} catch (Exception e) {
						Log.e(TAG, "unable to parse coor");
						ltn = Double.parseDouble(getResources().getString(R.string.default_ltn));
						lng = Double.parseDouble(getResources().getString(R.string.default_lng));
					}

					// Creates an instance of LatLng to hold our coordinates
					LatLng currLatLon = new LatLng(ltn, lng);

					coorTrack.add(currLatLon);

					// Every point widens the bounds that a map-template parent later uses to fit
					// the camera.
					builder.include(currLatLon);

					// Markers only at the start and the end of the track
					if (j == 0) {
						MarkerOptions mrkStartOPT = new MarkerOptions().position(currLatLon).title((String) currNode.getLocalizedValue(Node.Property.NAME)).snippet(
								"start " + currNode.getLocalizedValue(Node.Property.ALTITUDE_START)).anchor(0.5f, 0.5f);

						// open
						if (currNode.getLocalizedValue(Node.Property.STATUS).equals(Node.Define.OPEN)) {
							mrkStartOPT.icon(BitmapDescriptorFactory.fromBitmap(Tools.createMarker(getActivity(), R.drawable.open, currNode.getLabelForIcon(getActivity()),
									textSizeIcon)));
						} else
						// closed
						{
							mrkStartOPT.icon(BitmapDescriptorFactory.fromBitmap(Tools.createMarker(getActivity(), R.drawable.closed, currNode.getLabelForIcon(getActivity()),
									textSizeIcon)));
						}
						Marker mrkStart = map.addMarker(mrkStartOPT);
						// Records the child's index so that a tap on this marker's info window
						// finds the child.
						markerMap.put(mrkStart, i);
					} else if (j == currNode.getLatLong().size() - 1) {
						MarkerOptions mrkEndOPT = new MarkerOptions().position(currLatLon).title((String) currNode.getLocalizedValue(Node.Property.NAME)).snippet("end " + currNode.getLocalizedValue(Node.Property.ALTITUDE_END))
								.anchor(0.5f, 0.5f);

						// open
						if (currNode.getLocalizedValue(Node.Property.STATUS).equals(Node.Define.OPEN)) {
							mrkEndOPT.icon(BitmapDescriptorFactory.fromBitmap(Tools.createMarker(getActivity(), R.drawable.open, currNode.getLabelForIcon(getActivity()),
									textSizeIcon)));
						} else
						// closed
						{
							mrkEndOPT.icon(BitmapDescriptorFactory.fromBitmap(Tools.createMarker(getActivity(), R.drawable.closed, currNode.getLabelForIcon(getActivity()),
									textSizeIcon)));
						}
						Marker mrkEnd = map.addMarker(mrkEndOPT);
						markerMap.put(mrkEnd, i);
					}
				}

				// Allocate a variable to be used by the polyline object as the
				// color to the
				// track line and get color according to the track type
				int color1 = getResources().getColor(R.color.black);
				// Slopes are drawn 4 px wide and lifts 3 px.
				int width = 4;
				if (templateName.equals(Node.NodeType.SLOPES_CARD)) {
					String difficulty = (String) currNode.getLocalizedValue(Node.Property.DIFFICULTY);
					if (difficulty.equals("hard")) {
						color1 = getResources().getColor(R.color.black);
					} else if (difficulty.equals("medium")) {
						color1 = getResources().getColor(R.color.red);
					} else if (difficulty.equals("easy")) {
						color1 = getResources().getColor(R.color.blue);
					}
				} else if (templateName.equals(Node.NodeType.LIFTS_CARD) || templateName.equals(Node.NodeType.LIFTS_CARD_2)) {
					color1 = getResources().getColor(R.color.black);
					width = 3;
					double ltnStart;
					double lngStart;
					double ltnEnd;
					double lngEnd;
					try {
						// If either end fails to parse, both ends fall back to the default
						// position and the middle icon lands there.
						ltnStart = Double.parseDouble(currNode.getLatLong().get(0).split(",")[0]);
						lngStart = Double.parseDouble(currNode.getLatLong().get(0).split(",")[1]);
						ltnEnd = Double.parseDouble(currNode.getLatLong().get(currNode.getLatLong().size() - 1).split(",")[0]);
						lngEnd = Double.parseDouble(currNode.getLatLong().get(currNode.getLatLong().size() - 1).split(",")[1]);
					} catch (Exception e) {
						Log.e(TAG, "unable to parse coor");
						ltnStart = Double.parseDouble(getResources().getString(R.string.default_ltn));
						lngStart = Double.parseDouble(getResources().getString(R.string.default_lng));
						ltnEnd = Double.parseDouble(getResources().getString(R.string.default_ltn));
						lngEnd = Double.parseDouble(getResources().getString(R.string.default_lng));
					}

					// Midpoint of the first and last coordinates; for example, a start of
					// 46.0,11.0 and an end of 46.2,11.4 give 46.1,11.2.
					LatLng middlePoint = new LatLng((ltnStart + ltnEnd) / 2, (lngStart + lngEnd) / 2);
					MarkerOptions mrkTypeLift = new MarkerOptions().position(middlePoint).anchor(0.5f, 0.5f);
					mrkTypeLift.icon(BitmapDescriptorFactory.fromBitmap(Tools.createMarker(getActivity(), currNode.getImageIcon(getActivity()), "", textSizeIcon)));
					Marker m = map.addMarker(mrkTypeLift);
					markerMap.put(m, i);
				}
				PolylineOptions line = new PolylineOptions().addAll(coorTrack).width(width).color(color1);

				// Raw track is added to the map
				map.addPolyline(line);
			} else {
				// map comes here
				ArrayList<LatLng> coorTrack = new ArrayList<LatLng>();

				// Iterates through all the coordinates for the currently
				// displayed track
				for (int j = 0; j < currNode.getLatLong().size(); j++) {
					double ltn;
					double lng;
					try {
						ltn = Double.parseDouble(currNode.getLatLong().get(j).split(",")[0]);
						lng = Double.parseDouble(currNode.getLatLong().get(j).split(",")[1]);
					} catch (Exception e) {
						Log.e(TAG, "unable to parse coor");
						ltn = Double.parseDouble(getResources().getString(R.string.default_ltn));
						lng = Double.parseDouble(getResources().getString(R.string.default_lng));
					}

					// Creates an instance of LatLng to hold our coordinates
					LatLng currLatLon = new LatLng(ltn, lng);

					coorTrack.add(currLatLon);

					builder.include(currLatLon);

					// A single marker at the first coordinate
					if (j == 0) {
						// A marker that fails to build is logged and skipped, so the remaining
						// children are still drawn.
						try {
							MarkerOptions mrkPlace = new MarkerOptions().position(currLatLon).title((String) currNode.getLocalizedValue(Node.Property.NAME))
									.snippet((String) currNode.getLocalizedValue(Node.Property.SERVICE_ADDRESS)).anchor(0.5f, 0.5f);
							mrkPlace.icon(BitmapDescriptorFactory.fromBitmap(Tools.createMarker(getActivity(), currNode.getImageIcon(getActivity()), currNode
									.getLabelForIcon(getActivity()), textSizeIcon)));
							Marker m = map.addMarker(mrkPlace);
							markerMap.put(m, i);
						} catch (Exception e) {
							Log.e(TAG, "unabel to add marker");
						}
					}
				}
			}
		}

		// The parent's template decides camera and tap handling: a map parent fits all children,
		// and any other parent is shown as a single-track view.
		String templateName = DefApp.getInstance().getTemplateFromIdTemplate(node.id_template).name.toLowerCase();
		if (templateName.equals(Node.NodeType.MAP)) {
			try {
				// build() throws when no point was included, for example when no child has
				// coordinates; the catch logs it, leaves the camera as it is and sets no click
				// listeners.
				LatLngBounds bounds = builder.build();

				// Execute an animation to zoom the map to all the
				// displayed points
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (Tools.getScreenWidth(getActivity())), (Tools.getScreenHeight(getActivity())),
						(Tools.getScreenWidth(getActivity()) / margin)));

				// Returning false keeps the default marker behaviour of centring and opening the
				// info window, so the info window is what the user taps.
				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						return false;
					}

				});

				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {

						marker.getId();

						// Uses the index recorded when the marker was added, and passes that child
						// to the hosting activity cast to MapListener.
						int id = markerMap.get(marker);

						((MapListener) getActivity()).onMarkerClick(node.children.get(id));
					}

				});
			} catch (Exception e) {
				Log.e(TAG, "no point to show");
			}
		}
		// if this is a track
		else {

			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					return false;
				}

			});

			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {

					marker.getId();

					int id = markerMap.get(marker);

					// Here the child goes to the listener given through setListener, not to the
					// activity.
					mapListener.get().onMarkerClick(node.children.get(id));

				}

			});
			// Zooms to the child chosen by the index taken from the arguments.
			this.scrolltoOneTrack(this.index);
		}

	}

	/**
	 * Scroll the map to the passed track
	 * 
	 * @param index
	 *            of the track
	 */
	public void scrolltoOneTrack(int index) {
		final int margin = 6;

		// Nothing happens when the parent has no children.
		if (node.children.size() > 0) {

			// A child without coordinates first gets a zoom-16 view of the default position; the
			// parse below then fails, and the defaults are used again.
			if (this.node.children.get(index).getLatLong().size() < 1) {
				LatLng startLatLng = new LatLng(Double.parseDouble(this.getResources().getString(R.string.default_ltn)), Double.parseDouble(this.getResources().getString(
						R.string.default_lng)));
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 16.0f));
			}

			try {
				Node currNode = node.children.get(index);
				// create a builder for the bounds of the currently displayed
				// track and at the start and end locations
				double ltnStart = Double.parseDouble(getResources().getString(R.string.default_ltn));
				double lngStart = Double.parseDouble(getResources().getString(R.string.default_lng));
				double ltnEnd = Double.parseDouble(getResources().getString(R.string.default_ltn));
				double lngEnd = Double.parseDouble(getResources().getString(R.string.default_lng));
				try {
					ltnStart = Double.parseDouble(currNode.getLatLong().get(0).split(",")[0]);
					lngStart = Double.parseDouble(currNode.getLatLong().get(0).split(",")[1]);

					ltnEnd = Double.parseDouble(currNode.getLatLong().get(currNode.getLatLong().size() - 1).split(",")[0]);
					lngEnd = Double.parseDouble(currNode.getLatLong().get(currNode.getLatLong().size() - 1).split(",")[1]);
				} catch (Exception e) {
					Log.e(TAG, "unable parse LatLong " + e);
				}

				// The bounds cover only the first and last points, not the whole track.
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				LatLng startLatLng = new LatLng(ltnStart, lngStart);
				builder.include(startLatLng);
				LatLng endLatLng = new LatLng(ltnEnd, lngEnd);
				builder.include(endLatLng);

				// Initialize this object with the bounds we built
				LatLngBounds bounds = builder.build();

				if (map != null)
				{
					// scroll to the bounds only if more than 1 point
					if (currNode.getLatLong().size() > 1) {
						// The real view height is used only when it exceeds twice the padding; on
						// a 1080 px wide screen the padding is 180 px, so the view must be taller
						// than 360 px.
						if (this.getView() != null && this.getView().getHeight() > ((Tools.getScreenWidth(getActivity()) / margin) * 2)) {
							map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (Tools.getScreenWidth(getActivity())), this.getView().getHeight(),
									(Tools.getScreenWidth(getActivity()) / margin)));

						}
						// view not created yet
						else {
							Log.e(TAG, "mapvie not initialized yet");
							// Otherwise the fit uses a 200 px tall area with no padding.
							map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (Tools.getScreenWidth(getActivity())), 200, 0));
						}
					} else {
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 16.0f));
					}
				}
			} catch (Exception e) {
				// Parse and camera errors raised inside this block are logged, not thrown.
				Log.e(TAG, "unable scrolltoOneTrack for index " + e);
			}

		}
	}

	/**
	 * Stores the listener weakly. An object that does not implement MapListener fails the cast,
	 * which is logged and leaves mapListener unchanged.
	 */
	public void setListener(Object parent) {
		try
		{
			this.mapListener = new WeakReference<MapListener>((MapListener) parent);
		}
		catch (Exception e) {
			Log.e(TAG, parent.getClass().getSimpleName() + " should implements MapListener");
		}
	}
}
