/*
 * Shows the training-times screen under an action bar whose title is set through MainActivity. The
 * menu button opens MenuActivity for a result, and the home icon returns to MainActivity. A
 * successful menu result is passed on to this activity's own caller before it closes.
 */
package com.dalrevan.willemii.training;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.menu.MenuActivity;

public class TrainingActivity extends SherlockFragmentActivity {
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_training);
		getSupportActionBar().setHomeButtonEnabled(true);
		MainActivity.updateActionBarTitle("Trainingstijden",
				getSupportActionBar(), this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the menu screen is forwarded. The same data goes back to whoever
		// started this activity and this screen finishes, so a menu choice travels up the chain;
		// any other result leaves the screen open.
		if (requestCode == MainActivity.REQUEST_CODE_MENU) {
			if (resultCode == RESULT_OK) {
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
		boolean isItemHandled = true;

		// call super if item isn't handled
		switch (item.getItemId()) {
		// user clicks menu button in actionbar -> goto MenuActivity:
		case R.id.action_menu:
			Intent intent = new Intent(this, MenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivityForResult(intent, MainActivity.REQUEST_CODE_MENU);
			overridePendingTransition(R.anim.menu_slide_in, R.anim.no_anim);
			break;
		// user clicks the android button ("home" == icon/title in actionbar) :
		// -> goto MainActivity:
		case android.R.id.home:
			Intent i = new Intent(this, MainActivity.class);
			// CLEAR_TOP removes the activities above an existing MainActivity in the task, this
			// one included, instead of stacking a new screen on top of them.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		default:
			isItemHandled = super.onOptionsItemSelected(item);
		}
		return isItemHandled;
	}
}
