/*
 * Stand-in for the Google Maps GoogleMap (a renderer that cannot be had here): it draws nothing and
 * keeps what it is given, so that what a screen drew can be read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	/** Each marker as it was when added: the caller may reuse its options. */
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	/** Each polyline's points as they were when added. */
	public final List<List<LatLng>> polylines = new ArrayList<List<LatLng>>();
	public CameraUpdate camera;

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	/**
	 * Returns nothing, unlike the library, which returns the added Marker.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(new MarkerOptions().position(options.position).title(options.title)
				.snippet(options.snippet).icon(options.icon));
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(new ArrayList<LatLng>(options.points));
	}

	/**
	 * Only stores the update; the library moves the camera.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
	}
}
