// Stand-in for Google Maps (com.google.android.gms.maps.SupportMapFragment): a support-v4
// fragment whose view is a TextView showing the camera position and markers of its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/** The callback gets the map later on the main thread. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(mMap);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is a plain TextView listing the camera and markers, where the real fragment
		// shows a map.
		TextView view = new TextView(inflater.getContext());
		mMap.setView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		mMap.setView(null);
		super.onDestroyView();
	}
}
