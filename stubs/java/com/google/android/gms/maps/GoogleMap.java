// Stand-in for Google Maps (com.google.android.gms.maps.GoogleMap): a plain map that keeps its
// camera and markers and writes them into the TextView of its SupportMapFragment.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public final class GoogleMap {

	private final ArrayList<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private CameraUpdate mCamera;
	private TextView mView;

	GoogleMap() {
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update;
		show();
	}

	/**
	 * Returns nothing, while the real addMarker returns a Marker; each call rewrites the text
	 * view.
	 */
	public void addMarker(MarkerOptions options) {
		mMarkers.add(options);
		show();
	}

	void setView(TextView view) {
		mView = view;
		show();
	}

	private void show() {
		if (mView == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		if (mCamera != null) {
			text.append("Kaart: ").append(mCamera.target).append(" (zoom ").append(mCamera.zoom).append(")");
		}
		for (MarkerOptions marker : mMarkers) {
			text.append("\nMarkering: ").append(marker.getTitle()).append(" (").append(marker.getPosition()).append(")");
		}
		mView.setText(text);
	}
}
