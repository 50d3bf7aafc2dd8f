/*
 * Stand-in for Android Maps Extensions (com.androidmapsextensions), the wrapper around Google's map,
 * which draws only inside Google Play services, and no machine here has them. The map's fragment:
 * its view is a plain view that fills the map's area.
 */
package com.androidmapsextensions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xffe8e4da);
		if (map == null) {
			map = new GoogleMap(this);
		}
		return view;
	}

	/** As Google's: null until the fragment's view has been made. */
	public GoogleMap getExtendedMap() {
		return getView() == null ? null : map;
	}
}
