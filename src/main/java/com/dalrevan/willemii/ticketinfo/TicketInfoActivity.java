/*
 * Hosts the ticket-sale screen with a titled action bar. Home returns to MainActivity. The menu
 * action opens MenuActivity for a result; when it comes back OK under REQUEST_CODE_MENU, this
 * activity passes the result and its data on to its own caller and finishes.
 */
package com.dalrevan.willemii.ticketinfo;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.menu.MenuActivity;

public class TicketInfoActivity extends SherlockFragmentActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketinfo);
        getSupportActionBar().setHomeButtonEnabled(true);
		MainActivity.updateActionBarTitle("Kaartverkoop", getSupportActionBar(), this);
    }
    
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		// Other request codes and cancelled results are ignored, so the screen stays open.
 		if (requestCode == MainActivity.REQUEST_CODE_MENU && resultCode == RESULT_OK) {
 			setResult(RESULT_OK, data);
 			finish();
 		}
 	}
	
	 // Inflate our menu.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getSupportMenuInflater().inflate(R.menu.main, menu);
	    return true;
	}
	
	//Handle clicks 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
            case android.R.id.home:
                Intent intentHome = new Intent(this, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
                // activities above it are finished.
                intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHome);
                return true;
	        case R.id.action_menu:                
	            Intent intent = new Intent(this, MenuActivity.class);
	            // The menu screen is left out of the recents list and slides in while this screen
	            // stays in place.
	            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);                
	            startActivityForResult(intent, MainActivity.REQUEST_CODE_MENU);
	            overridePendingTransition(R.anim.menu_slide_in, R.anim.no_anim);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
