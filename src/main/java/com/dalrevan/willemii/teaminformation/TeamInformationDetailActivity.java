/*
 * Shows one team member's details in a fragment declared in its layout. The selected item arrives
 * as a Parcelable extra and is handed to that fragment on every start. The fragment also sets the
 * action bar title to the member's name. Results from the menu and from further activities are
 * forwarded to the caller the same way as on the list screen, so a menu choice closes this screen
 * and is passed back.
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

public class TeamInformationDetailActivity extends SherlockFragmentActivity {
	private TeamInformationDetailFragment mTeamInformationDetailFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teaminformation_detail);
		
		getSupportActionBar().setHomeButtonEnabled(true);

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs after super.onStart(), when the layout's fragment already has its view, so
		// loadTeaminfo can fill it. Any extras bundle must hold the item under the list screen's
		// key, because the item is passed on without a check.
		if (this.getIntent().getExtras() != null) {
			mTeamInformationDetailFragment = (TeamInformationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.activity_teaminformationdetail_fragment);
			SCItem scItem = this.getIntent().getParcelableExtra(TeamInformationFragment.ARGS_TEAMINFO_PARCELABLE_KEY);
			mTeamInformationDetailFragment.loadTeaminfo(scItem);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK menu pick closes this screen and hands the pick back to the list screen, which
		// forwards it again.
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


}
