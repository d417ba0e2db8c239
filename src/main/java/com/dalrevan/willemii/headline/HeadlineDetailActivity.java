/*
 * Shows a single news article by reading an SCItem from the launching intent and passing it to the
 * layout's NewsArticleFragment each time the activity resumes. Results from activities it starts
 * are passed back to its own caller, which then finishes this activity, so a choice made deeper in
 * the stack unwinds through it. The action bar menu opens the menu screen, and the home button
 * returns to the main screen.
 */
package com.dalrevan.willemii.headline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.menu.MenuActivity;
import com.dalrevan.willemii.news.NewsArticleFragment;
import com.dalrevan.willemii.sitecore.SCItem;

public class HeadlineDetailActivity extends SherlockFragmentActivity {
	private SCItem item;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_article);
	    getSupportActionBar().setHomeButtonEnabled(true);
		try {
			// The extra key belongs to HeadlineDetailFragment, so both read the same parcelable.
			// If reading fails, a toast is shown and item keeps its earlier value.
			item = getIntent().getParcelableExtra(HeadlineDetailFragment.ARGS_ARTICLE_PARCELABLE_KEY);
		} catch (Exception eGetParcelable) {
			eGetParcelable.printStackTrace();
			Toast.makeText(getBaseContext(), "Het nieuwsartikel kan niet worden ingeladen.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The fragment comes from the layout set in onCreate, so it exists here, and the article
		// is loaded again on every resume.
		NewsArticleFragment nafr = (NewsArticleFragment) getSupportFragmentManager().findFragmentById(R.id.activity_news_article_fragment);
    	nafr.loadNews(this.item,true);		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A menu result is passed up only on RESULT_OK, while a result from another activity is
		// passed up whenever it carries data, whatever its result code.
		if (requestCode == MainActivity.REQUEST_CODE_MENU) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		} else if (requestCode == MainActivity.REQUEST_CODE_ACTIVITY) {
			if (data != null) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.main, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = false;
	    switch (item.getItemId()) {
	        case R.id.action_menu:
	            result = true;
				Intent intent = new Intent(this, MenuActivity.class);
				// The menu screen stays out of the recents list and slides in over this screen,
				// which does not animate.
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivityForResult(intent, MainActivity.REQUEST_CODE_MENU);
				overridePendingTransition(R.anim.menu_slide_in, R.anim.no_anim);
	            break;
        	case android.R.id.home:
	            result = true;
        		Intent intentHome = new Intent(this, MainActivity.class);
        		// CLEAR_TOP brings an existing MainActivity forward and closes the activities
        		// above it.
        		intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intentHome);
        		break;
	        default:    
	            result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}

}
