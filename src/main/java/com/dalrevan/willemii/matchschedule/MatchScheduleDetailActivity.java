/*
 * Shows the preview of one match, taken from the parcelable extra on the starting intent. onCreate
 * reads the item into matchItem. onResume then hands it to the detail fragment declared in the
 * layout, so the fragment's view already exists when loadPreview runs. Menu and home actions and
 * result forwarding mirror the list activity.
 */
package com.dalrevan.willemii.matchschedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.menu.MenuActivity;
import com.dalrevan.willemii.sitecore.SCItem;

public class MatchScheduleDetailActivity extends SherlockFragmentActivity
{
	/**
	 * Set in onCreate; stays null when reading the extra throws.
	 */
	private SCItem matchItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_schedule_detail);
		getSupportActionBar().setHomeButtonEnabled(true);

		// A failure to read the extra is reported with a long toast, and the activity stays open.
		try
		{
			matchItem = getIntent().getParcelableExtra(MatchScheduleDetailFragment.ARGS_PREVIEW_PARCELABLE_KEY);
			MainActivity.updateActionBarTitle("Voorbeschouwing", getSupportActionBar(), this);
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			Toast.makeText(getBaseContext(), "De voorbeschouwing kan niet worden geladen.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Hand the selected match to the detail fragment from the layout
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The fragment is looked up by id, so the layout must declare it. onResume runs again each
		// time the user returns to this screen, so the preview is reloaded every time.
		MatchScheduleDetailFragment msdr = (MatchScheduleDetailFragment)fragmentManager.findFragmentById(R.id.activity_fragment_schedule_detail);
		msdr.loadPreview(matchItem);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Menu results are forwarded on RESULT_OK, and any non-null data from a child activity is
		// forwarded too. The activity then finishes so the result reaches the list activity and
		// beyond.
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
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, MainActivity.REQUEST_CODE_MENU);
				overridePendingTransition(R.anim.menu_slide_in, R.anim.no_anim);
				break;
			case android.R.id.home:
				Intent intentHome = new Intent(this, MainActivity.class);
				intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentHome);
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}	

}
