// Stand-in for Google Maps' GoogleMap (maps v2 with getMap() is not served). A plain map: it draws
// nothing and keeps what the app gives it (markers, lines, camera moves, listeners) where a run can
// read it, and can deliver a marker's info-window tap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private final List<CameraUpdate> cameraMoves = new ArrayList<CameraUpdate>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private int nextId;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker("m" + (nextId++), options);
		markers.add(m);
		return m;
	}

	public PolylineOptions addPolyline(PolylineOptions options) {
		polylines.add(options);
		return options;
	}

	/**
	 * The move is only recorded and the view never changes, unlike the real map, which moves its
	 * camera.
	 */
	public void animateCamera(CameraUpdate update) {
		cameraMoves.add(update);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	/** The last camera move asked for, or null before any. */
	public CameraUpdate getCamera() {
		return cameraMoves.isEmpty() ? null : cameraMoves.get(cameraMoves.size() - 1);
	}

	/** A tap on the marker, then on its info window, as a user would make them. */
	public void tapInfoWindow(Marker marker) {
		if (markerClickListener != null) {
			// The returned boolean is ignored, so the info-window listener still runs when this
			// returns true, where the real map shows no info window after a consumed click.
			markerClickListener.onMarkerClick(marker);
		}
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
