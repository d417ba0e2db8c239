/*
 * Shows the stadium screen from its layout, with the action bar titled "Stadion" and the home
 * button on. The home item returns to the main screen and clears the activities above it. The menu
 * item opens the slide-in menu for a result. An OK result from that menu is passed on to this
 * activity's own caller before it closes, so the choice travels back down the stack.
 */
package com.dalrevan.willemii.stadion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.menu.MenuActivity;

public class StadionActivity extends SherlockFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stadion);
		
		getSupportActionBar().setHomeButtonEnabled(true);

		MainActivity.updateActionBarTitle("Stadion", getSupportActionBar(), this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the menu is forwarded; a cancelled menu leaves this screen open.
		if (requestCode == MainActivity.REQUEST_CODE_MENU) {
			if (resultCode == Activity.RESULT_OK) {			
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
