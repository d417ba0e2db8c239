package com.dalrevan.willemii.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.R;

/**
 * Shows the app's name and version as the package manager reports them.
 */
public class AboutFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_about, container, false);

		TextView nameView = (TextView) v.findViewById(R.id.fragment_about_name);
		TextView versionView = (TextView) v.findViewById(R.id.fragment_about_version);
		nameView.setTypeface(AppConstants.frutigerBoldCn);
		versionView.setTypeface(AppConstants.frutigerLightCn);

		PackageManager pm = getActivity().getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getActivity().getPackageName(), 0);
			nameView.setText(pm.getApplicationLabel(info.applicationInfo));
			versionView.setText("Versie " + info.versionName);
		} catch (NameNotFoundException e) {
			Log.e("WII", "Package info not found: " + e.getMessage());
		}

		return v;
	}
}
