/*
 * Shows the headlines screen by inflating its layout, and holds no state of its own.
 */
package com.dalrevan.willemii.headline;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dalrevan.willemii.R;

public class HeadlinesActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headlines);
	}

}
