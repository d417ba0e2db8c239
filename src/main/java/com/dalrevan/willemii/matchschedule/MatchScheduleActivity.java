/*
 * Shows the match schedule list, opens a detail screen for the chosen match and passes results
 * back up the activity chain. The embedded list fragment calls MatchScheduleListSelectionChanged,
 * which starts the detail activity for a result. onActivityResult then forwards any outcome from
 * the menu or the detail screen with setResult and finishes. A choice made deeper in the chain
 * therefore unwinds through this activity to the one that started it.
 */
package com.dalrevan.willemii.matchschedule;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.menu.MenuActivity;
import com.dalrevan.willemii.sitecore.SCItem;

public class MatchScheduleActivity extends SherlockFragmentActivity implements MatchScheduleFragment.MatchScheduleListSelectionListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_schedule);
		getSupportActionBar().setHomeButtonEnabled(true);
		MainActivity.updateActionBarTitle("Wedstrijdprogramma", getSupportActionBar(), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Menu results pass up only on RESULT_OK. From the detail screen, any non-null data is
		// passed on whatever the result code.
		if (requestCode == MainActivity.REQUEST_CODE_MENU)
		{
			if (resultCode == RESULT_OK)
			{
				setResult(RESULT_OK, data);
				finish();
			}
		}
		else if (requestCode == MainActivity.REQUEST_CODE_ACTIVITY)
		{
			if (data != null)
			{
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		
		switch (item.getItemId())
		{
		case R.id.action_menu:
			Intent intent = new Intent(this, MenuActivity.class);
			// REORDER_TO_FRONT brings a running menu instance forward instead of stacking a second
			// copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, MainActivity.REQUEST_CODE_MENU);
			overridePendingTransition(R.anim.menu_slide_in, R.anim.no_anim);
			break;
		case android.R.id.home:
			Intent intentHome = new Intent(this, MainActivity.class);
			// If the main activity is already in the task, CLEAR_TOP finishes every activity above
			// it, this one included.
			intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	public void MatchScheduleListSelectionChanged(SCItem item)
	{
		// The selected item travels as a parcelable extra under the key the detail fragment
		// defines. The detail activity reads it back with that same key.
		Intent detailIntent = new Intent(getBaseContext(), MatchScheduleDetailActivity.class);
		detailIntent.putExtra(MatchScheduleDetailFragment.ARGS_PREVIEW_PARCELABLE_KEY, item);
		startActivityForResult(detailIntent, MainActivity.REQUEST_CODE_ACTIVITY);
	}
}
