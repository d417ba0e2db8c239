/*
 * Hosts the news list for one category and opens a tapped article in NewsArticleActivity. onCreate
 * reads the category from the launch extras, sets the title and finds the list fragment, and
 * onStart then gives the category to that fragment. Articles are started for result. When an
 * article returns data, or the menu opened here returns a choice, it is passed upward as this
 * activity's result and the activity finishes, so a menu selection reaches the screen that began
 * the chain.
 */
package com.dalrevan.willemii.news;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.menu.MenuActivity;
import com.dalrevan.willemii.sitecore.SCItem;

public class NewsArticleListActivity extends SherlockFragmentActivity implements NewsArticleListFragment.NewsArticleListSelectionListener
{
    // Intent extra holding the news category to show
    public static final String EXTRA_NEWS_CATEGORY_ID = "extra_news_cat_id";

    /**
     * All category codes are negative, so the default 0 of currentCategory means that no category
     * was given.
     */
    public static final int NEWS_HEADLINES = -100;
    public static final int NEWS_KINGS = -101;
    public static final int NEWS_BUSINESS = -102;
    public static final int NEWS_GENERAL = -103;

    private NewsArticleListFragment mNewsArticleListFragment;

    /**
     * Read from EXTRA_NEWS_CATEGORY_ID in onCreate; it is also sent to each article so the article
     * can pick its title.
     */
    public int currentCategory = 0;

    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_news_article_list );

        final Bundle launchArguments = getIntent().getExtras();
        if ( launchArguments != null && launchArguments.containsKey( EXTRA_NEWS_CATEGORY_ID ) ) {
            currentCategory = launchArguments.getInt( EXTRA_NEWS_CATEGORY_ID );
        }

        this.getSupportActionBar().setHomeButtonEnabled( true );

        // Headlines, general news and an absent category all use the plain title.
        String title = "Nieuws";
        if ( currentCategory == NEWS_KINGS ) {
            title = "WII Kings Nieuws";
        }
        else if ( currentCategory == NEWS_BUSINESS ) {
            title = "Business Nieuws";
        }

        MainActivity.updateActionBarTitle( title, getSupportActionBar(), NewsArticleListActivity.this );

        // Null if the layout has no fragment with this id; onStart checks for that.
        mNewsArticleListFragment = (NewsArticleListFragment) getSupportFragmentManager().findFragmentById( R.id.activity_news_list_fragment );
    }

    protected void onStart()
    {
        super.onStart();

        if ( mNewsArticleListFragment != null ) {

            // With the default 0, meaning no category extra, the fragment is not set up.
            if ( currentCategory < 0 ) {
                mNewsArticleListFragment.setupNewsCategory( currentCategory );
            }
        }
    }

    /***************************************
     * Implement NewsArticleListSelectionListener
     **************************************/
    @Override
    public void NewsArticleListSelectionChanged( final SCItem item )
    {
        final Intent i = new Intent( getBaseContext(), NewsArticleActivity.class );
        // The item goes into the intent as a parcelable, which NewsArticleActivity reads back
        // under the same key.
        i.putExtra( NewsArticleFragment.ARGS_ARTICLE_PARCELABLE_KEY, item );
        i.putExtra( NewsArticleFragment.ARGS_NEWS_TYPE_PARCELABLE_KEY, currentCategory );

        // REQUEST_CODE_ACTIVITY lets onActivityResult tell a choice forwarded by an article apart
        // from this screen's own menu result.
        startActivityForResult( i, MainActivity.REQUEST_CODE_ACTIVITY );
    }

    /**
     * Goes back a level if a result is received from the menu, otherwise does nothing
     */
    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        // A request has been sent by a child activity (the menu)
        if ( requestCode == MainActivity.REQUEST_CODE_MENU ) {
            // the result code is OK if the user selected something
            if ( resultCode == RESULT_OK ) {
                // The menu's intent carries the selected id; forwarding it and finishing lets the
                // parent switch screens.
                setResult( RESULT_OK, data );
                finish();
            }
        }
        // For when a news article bubbles through from its children
        else if ( requestCode == MainActivity.REQUEST_CODE_ACTIVITY && data != null ) {
            // An article forwarded a menu choice, so it is passed on. Backing out of an article
            // gives no data and keeps the list open.
            setResult( RESULT_OK, data );
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu( final Menu menu )
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate( R.menu.main, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item )
    {
        // Handle item selection
        switch ( item.getItemId() ) {
            case R.id.action_menu:

                final Intent intent = new Intent( this, MenuActivity.class );
                // Keeps the menu out of the recent-apps list.
                intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
                startActivityForResult( intent, MainActivity.REQUEST_CODE_MENU );

                // The menu slides in over the list while the list stays still.
                overridePendingTransition( R.anim.menu_slide_in, R.anim.no_anim );

                return true;

            case android.R.id.home: //App icon ("up" arrow)
                // Open Main activity:
                final Intent intentHome = new Intent( this, MainActivity.class );
                // Finishes the activities above an existing MainActivity in the task, this one
                // included.
                intentHome.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity( intentHome );

                return true;

            default:
                return super.onOptionsItemSelected( item );
        }
    }

}
