package com.dalrevan.willemii.route;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows the stadium on a map, centred on it with a marker.
 */
public class RouteFragment extends SherlockFragment implements OnMapReadyCallback {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_route, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The map lives in a child fragment; a restored one is reused.
		FragmentManager fm = getChildFragmentManager();
		SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.fragment_route_map);
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.fragment_route_map, mapFragment).commit();
		}
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		LatLng stadium = new LatLng(AppConstants.stadiumLatitude, AppConstants.stadiumLongitude);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(stadium, 15));
		map.addMarker(new MarkerOptions().position(stadium).title("Koning Willem II Stadion"));
	}
}
