/*
 * Hosts the team list fragment declared in its layout under the title "Spelerspaspoorten". When
 * the fragment reports a selected item, it opens a detail screen. The detail screen and the
 * slide-in menu are both started for a result. When either returns a choice, this activity
 * forwards it to its own caller and finishes, so a menu pick made deeper in the stack unwinds back
 * toward the main screen. Home returns to the main screen and clears the activities above it.
 */
package com.dalrevan.willemii.teaminformation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.menu.MenuActivity;
import com.dalrevan.willemii.sitecore.SCItem;

public class TeamInformationActivity extends SherlockFragmentActivity implements 
	TeamInformationFragment.TeamInformationSelectionListener {

	private TeamInformationFragment mTeamInformationFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teaminformation);
				
		// The layout declares the fragment, so it is looked up by id here rather than added in
		// code.
		mTeamInformationFragment = (TeamInformationFragment) getSupportFragmentManager().findFragmentById(R.id.activity_teaminformation_fragment);

		getSupportActionBar().setHomeButtonEnabled(true);
		
		MainActivity.updateActionBarTitle("Spelerspaspoorten", getSupportActionBar(), this);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MainActivity.REQUEST_CODE_MENU) {
		if (resultCode == Activity.RESULT_OK) {			
			setResult(Activity.RESULT_OK, data);
			finish();
		}}
		else if (requestCode == MainActivity.REQUEST_CODE_ACTIVITY) {
			if (data != null) { //then we have to exit the activity
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.home:
			Intent intentHome = new Intent(this, MainActivity.class);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
			break;
		case R.id.action_menu:
			Intent intent = new Intent(this, MenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivityForResult(intent,MainActivity.REQUEST_CODE_MENU);
			overridePendingTransition(R.anim.menu_slide_in, R.anim.no_anim);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}    
	
	@Override
	public void TeamInformationSelectionChanged(SCItem item) {
		// Started for a result so the detail screen's exit chain returns here.
		Intent i = new Intent(this.getBaseContext(),TeamInformationDetailActivity.class);
		// The item travels as a Parcelable extra under the key that the detail activity reads
		// back.
		i.putExtra(TeamInformationFragment.ARGS_TEAMINFO_PARCELABLE_KEY, item);
		startActivityForResult(i,MainActivity.REQUEST_CODE_ACTIVITY);
	}

}
