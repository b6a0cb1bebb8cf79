/*
 * Stand-in for the Google Maps MapFragment, a map renderer that cannot be had here. It shows an
 * empty view where the map would be and hands out one GoogleMap that keeps what is drawn on it.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An empty view; the library's fragment shows the map.
		return new View(inflater.getContext());
	}

	public GoogleMap getMap() {
		return map;
	}
}
