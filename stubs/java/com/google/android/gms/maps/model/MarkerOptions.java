// Stand-in for Google Maps (com.google.android.gms.maps.model.MarkerOptions): position and title
// of a marker, as RouteFragment sets them.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng mPosition;
	private String mTitle;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}
}
