/*
 * Shows one news article passed in the launch intent, with a title chosen by the article's news
 * category. onCreate reads the article item and category, and onResume hands the item to the
 * NewsArticleFragment in the layout. The action bar opens the menu or returns home. A menu choice
 * made here becomes this activity's own result, so the selection climbs back through the
 * activities that were started for result.
 */
package com.dalrevan.willemii.news;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.menu.MenuActivity;
import com.dalrevan.willemii.sitecore.SCItem;

public class NewsArticleActivity extends SherlockFragmentActivity {

	private SCItem newsItem;
	/**
	 * One of NewsArticleListActivity's category constants, or 0 when the extra is absent.
	 */
	private int currentNewsCategory;

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_article);

        this.getSupportActionBar().setHomeButtonEnabled(true);

        try {
            newsItem = getIntent().getParcelableExtra(
                    NewsArticleFragment.ARGS_ARTICLE_PARCELABLE_KEY);
            
            currentNewsCategory = getIntent()
                    .getIntExtra(
                            NewsArticleFragment.ARGS_NEWS_TYPE_PARCELABLE_KEY,
                            0);

            // Any category other than business or Kings, including 0, keeps the plain title.
            String title = "Nieuws";
            if (currentNewsCategory == NewsArticleListActivity.NEWS_BUSINESS) {
                title = "Business Nieuws";
            } else if (currentNewsCategory == NewsArticleListActivity.NEWS_KINGS) {
                title = "WII Kings Nieuws";
            }

            MainActivity.updateActionBarTitle(title, getSupportActionBar(),
                    NewsArticleActivity.this);
                        
		} catch (final Exception e) {
			// On failure the toast informs the user, and the title is not updated.
			e.printStackTrace();
            Toast.makeText(getBaseContext(),
                    "Het nieuwsartikel kan niet worden ingeladen.",
					Toast.LENGTH_LONG).show();
		}

    }

    protected void onResume() {
        super.onResume();

        final NewsArticleFragment nafr = (NewsArticleFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_news_article_fragment);
        // Runs after the fragment's view exists. False makes the fragment read the date as a date
        // value instead of parsing a string.
        nafr.loadNews(newsItem, false);                            
    }

    /**
     * Goes back a level if a result is received from the menu, otherwise does
     * nothing
     */
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
		// A request has been sent by a child activity (the menu)
        if (requestCode == MainActivity.REQUEST_CODE_MENU) {
			// the result code is OK if the user selected something
			if (resultCode == RESULT_OK) {
				// Passes the menu's intent, which holds the selected id, upward and closes, so the
				// parent can act on it.
				setResult(RESULT_OK, data);
				finish();
			}
		}
		// For when a result bubbles through from its children
        else if (requestCode == MainActivity.REQUEST_CODE_ACTIVITY
                && data != null) {
			// Data from a child started with REQUEST_CODE_ACTIVITY is forwarded the same way;
			// without data nothing happens.
			setResult(RESULT_OK, data);
			finish();
		}

	}

    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.action_menu:
            final Intent intent = new Intent(this, MenuActivity.class);
            // Keeps the menu out of the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, MainActivity.REQUEST_CODE_MENU);

            // The menu slides in while this screen stays still.
            overridePendingTransition(R.anim.menu_slide_in, R.anim.no_anim);

            return true;

        case android.R.id.home: // App icon ("up" arrow)
            // Open Main activity:
            final Intent intentHome = new Intent(this, MainActivity.class);
            // Finishes the activities above an existing MainActivity in the task, this one
            // included, so going home drops this screen.
            intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentHome);

            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
