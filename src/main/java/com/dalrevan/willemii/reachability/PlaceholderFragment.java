package com.dalrevan.willemii.reachability;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrevan.willemii.R;

/**
 * Shown by MainActivity while there is no internet connection.
 */
public class PlaceholderFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_placeholder, container, false);
	}
}
