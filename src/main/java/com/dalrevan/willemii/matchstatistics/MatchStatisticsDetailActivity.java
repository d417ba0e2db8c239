/*
 * Shows the statistics of one match. onStart reads the SCItem from the Intent extra, stores it in
 * the detail fragment declared in the layout, and asks that fragment to load the details; a toast
 * is shown instead when the item has no display name. The fragment calls back through
 * MatchStatisticsReviewButtonPressed, which starts MatchReviewActivity with the same item under
 * the review key. As on the other screens here, a result from the menu (RESULT_OK) or from a child
 * screen (non-null data) is forwarded with setResult and closes this activity.
 */
package com.dalrevan.willemii.matchstatistics;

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

public class MatchStatisticsDetailActivity extends SherlockFragmentActivity implements
        MatchStatisticsDetailFragment.MatchStatisticsReviewButtonListener {
    /**
     * Assigned in onStart, not onCreate, from the fragment manager; it stays null until the first
     * onStart.
     */
    private MatchStatisticsDetailFragment matchStatisticsDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_match_statistics_detail);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading in onStart instead of onCreate reloads the details each time the activity
        // becomes visible again, for example on return from the report screen.
        if (getIntent().getExtras() != null) {
            // Get the match passed in via the Intent and the detail
            // fragment from the layout.

            SCItem item = getIntent().getParcelableExtra(MatchStatisticsDetailFragment.ARGS_KEY_PARCEL);
            matchStatisticsDetailFragment = (MatchStatisticsDetailFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.activity_fragment);

            // Nothing is loaded if the layout provides no fragment under R.id.activity_fragment.
            if (matchStatisticsDetailFragment != null) {
                // Tell the fragment to display this match.
                //
                if (item.getDisplayName() != null) {
                    matchStatisticsDetailFragment.matchItem = item;
                    matchStatisticsDetailFragment.loadDetailsForDisplayName();
                } else {
                    Toast.makeText(this, "De statistieken konden niet worden ingeladen.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Callback method for finished activity for result.
     *
     * @param requestCode  Request code to execute.
     * @param resultCode   Result code after executing the request code.
     * @param data         Intent which holds the information after execution of the request code.
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the menu forwards its data and closes this screen; a cancelled menu
        // keeps it open.
        if (requestCode == MainActivity.REQUEST_CODE_MENU) {
            if (resultCode == RESULT_OK) {
                /*
                 * Close this activity if the there is a intent when starting a new activity (or when returning).
                 */
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == MainActivity.REQUEST_CODE_ACTIVITY) {
            if (data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Activate the menu.
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intentHome = new Intent(this, MainActivity.class);
                intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHome);
                ret = true;
                break;
            case R.id.action_menu:
                Intent intent = new Intent(this, MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivityForResult(intent, MainActivity.REQUEST_CODE_MENU);
                overridePendingTransition(R.anim.menu_slide_in, R.anim.no_anim);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Called by the detail fragment when its review button is pressed. REQUEST_CODE_ACTIVITY makes
     * a result from the report screen unwind through onActivityResult.
     */
    @Override
    public void MatchStatisticsReviewButtonPressed(SCItem matchItem) {
        Intent detailIntent = new Intent(getBaseContext(),
                MatchReviewActivity.class);

        detailIntent.putExtra(MatchReviewFragment.ARGS_REVIEW_PARCELABLE_KEY, matchItem);
        startActivityForResult(detailIntent, MainActivity.REQUEST_CODE_ACTIVITY);
    }
}
