/*
 * Hosts the score board layout with home and menu actions in the action bar, and passes results
 * from child activities back to its own caller. Home returns to MainActivity, clearing the
 * activities above it. The menu item opens MenuActivity for a result. An OK menu result, or any
 * non-null result under REQUEST_CODE_ACTIVITY, is forwarded with setResult and this activity
 * finishes.
 */
package com.dalrevan.willemii.scoreboard;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.menu.MenuActivity;

public class ScoreboardActivity extends SherlockFragmentActivity {     
	@Override
    public void onCreate(Bundle savedInstanceState) {		
    super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_scoreboard);	
    
	// Enable the home button and set the actionbar title
	getSupportActionBar().setHomeButtonEnabled(true);
	// The title is set through MainActivity's shared helper, which is given the action bar and
	// this activity.
	MainActivity.updateActionBarTitle("Stand", getSupportActionBar(), this);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// Only RESULT_OK from the menu closes this screen; a cancelled menu leaves the user here.
    	if( requestCode == MainActivity.REQUEST_CODE_MENU ) {
    		if( resultCode == RESULT_OK  ) {
    			setResult(RESULT_OK, data);
    			finish();
    		}
    	}
    	else if( requestCode == MainActivity.REQUEST_CODE_ACTIVITY ) {    		
    		// Propagate the returned data to the MainActivity
    		if( data != null ) {
    			// Any resultCode is forwarded as RESULT_OK as long as data is present.
    			setResult(RESULT_OK, data);
    			finish();
    		}
    	}
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	switch (item.getItemId()) {
    	case android.R.id.home:

    		// go home
    		Intent intentHome = new Intent(this, MainActivity.class);
    		// CLEAR_TOP finishes the activities above an existing MainActivity in the task rather
    		// than opening a second one.
    		intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intentHome);
			break;
    	case R.id.action_menu:
    		Intent intent = new Intent(this, MenuActivity.class);
    		// Keeps the menu activity out of the recent-apps list.
    		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    		startActivityForResult(intent, MainActivity.REQUEST_CODE_MENU);
    		// Plays the slide-in animation for the menu while this screen stays in place.
    		overridePendingTransition(R.anim.menu_slide_in, R.anim.no_anim);
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
		// Reached only from the home case, which reports the item as handled.
		return true;
    }
}
