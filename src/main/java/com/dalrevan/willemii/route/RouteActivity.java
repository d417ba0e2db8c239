package com.dalrevan.willemii.route;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.menu.MenuActivity;

/**
 * Shows the stadium on a map; the layout hosts RouteFragment.
 */
public class RouteActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);

		getSupportActionBar().setHomeButtonEnabled(true);
		MainActivity.updateActionBarTitle("Locatie", getSupportActionBar(), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A menu choice confirmed with RESULT_OK is passed up and this screen closes.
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
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intentHome = new Intent(this, MainActivity.class);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
			break;
		case R.id.action_menu:
			Intent intent = new Intent(this, MenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivityForResult(intent, MainActivity.REQUEST_CODE_MENU);
			overridePendingTransition(R.anim.menu_slide_in, R.anim.no_anim);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
