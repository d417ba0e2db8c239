/*
 * Hosts the video list layout and opens a detail activity for result when a list item is picked,
 * passing the item as an extra. Results from that detail activity or from the menu activity are
 * handed back to this activity's own caller before it finishes. The action bar home button returns
 * to MainActivity, and the menu item opens MenuActivity.
 */
package com.dalrevan.willemii.youtube;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.menu.MenuActivity;

/**
 * Youtube Activity, handles the youtube list and detail fragments
 */
public class YoutubeActivity extends SherlockFragmentActivity 
									implements YoutubeFragment.YoutubeListSelectionListener {
	
	/** {@inheritDoc} */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        
        getSupportActionBar().setHomeButtonEnabled(true);
    	MainActivity.updateActionBarTitle("Video's", getSupportActionBar(), this);
      
    }
	
	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == MainActivity.REQUEST_CODE_MENU) {
			
			if(resultCode == Activity.RESULT_OK){ 

				// The menu's OK result and data are forwarded unchanged to whoever started this
				// activity, then finishing delivers them.
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
		else if(requestCode == MainActivity.REQUEST_CODE_ACTIVITY) { 
			
			// Any non-null data is forwarded as RESULT_OK whatever its resultCode, while a null
			// intent leaves this activity open.
			if(data != null) {
				
				setResult(Activity.RESULT_OK, data);
				YoutubeActivity.this.finish();
			}
		}
	}
	
	/** @see YoutubeFragment.YoutubeListSelectionListener
	 * @see YoutubeObject */
    @Override
    public void YoutubeListSelectionChanged(YoutubeObject item) {
    	
    	// Open the detail activity for the selected item
		Intent intent = new Intent(getBaseContext(), YoutubeDetailActivity.class);
	    // The item is sent under the detail fragment's parcelable key.
	    intent.putExtra(YoutubeDetailFragment.ARGS_YOUTUBE_DETAIL_PARCELABLE_KEY, item);
	    // This request code routes the detail's result to the second branch of onActivityResult.
	    startActivityForResult(intent, MainActivity.REQUEST_CODE_ACTIVITY);
	}
    
    /** {@inheritDoc} */
    @Override
 	public boolean onCreateOptionsMenu(Menu menu) {
 		
 		getSupportMenuInflater().inflate(R.menu.main, menu);
 		// Returning true lets the inflated menu be shown.
 		return true;
 	}
    
    /** {@inheritDoc} */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
		    Intent intentHome = new Intent(this, MainActivity.class);
		    // CLEAR_TOP finishes the activities above an existing MainActivity in the task, this
		    // one included, instead of stacking a new copy.
		    intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intentHome);
		    break;
		case R.id.action_menu:
			Intent intent = new Intent(this, MenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivityForResult(intent, MainActivity.REQUEST_CODE_MENU);
			// This must follow the start call so that menu_slide_in runs for the menu and no_anim
			// for this screen.
			overridePendingTransition(R.anim.menu_slide_in, R.anim.no_anim);
			break;
		default:
			// Unhandled items go to the superclass, and its return value is passed on.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
