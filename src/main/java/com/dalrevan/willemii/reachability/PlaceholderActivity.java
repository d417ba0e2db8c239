/*
 * Only inflates the activity_placeholder layout and holds no logic of its own.
 */
package com.dalrevan.willemii.reachability;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dalrevan.willemii.R;

public class PlaceholderActivity extends SherlockFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_placeholder);
	}
}
