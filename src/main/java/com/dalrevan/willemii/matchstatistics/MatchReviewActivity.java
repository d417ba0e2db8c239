/*
 * Shows the report for one match. onCreate reads the SCItem passed in the starting Intent under
 * MatchReviewFragment's key, and onResume hands it to the fragment declared in the layout, which
 * renders the title and the HTML text. The home button goes back to MainActivity, and the menu
 * item opens MenuActivity for a result. onActivityResult then passes any qualifying result up with
 * RESULT_OK and finishes, so a choice made deeper in the stack closes each screen on the way back.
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

public class MatchReviewActivity extends SherlockFragmentActivity {
    /**
     * Set once in onCreate from the Intent extra and read in onResume; it stays null if the extra
     * is absent or reading it throws.
     */
    private SCItem matchItem;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_statistics_review);
        getSupportActionBar().setHomeButtonEnabled(true);
        // An exception while reading the extra or setting the title is logged and shown as a long
        // toast, and the activity is not closed.
        try {
            matchItem = getIntent().getParcelableExtra(MatchReviewFragment.ARGS_REVIEW_PARCELABLE_KEY);
            MainActivity.updateActionBarTitle("Wedstrijdverslag", getSupportActionBar(), this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "Het wedstrijdverslag kan niet worden geladen.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is looked up on each resume instead of being kept in a field, so it matches
        // the fragment manager's current state after a recreation; loading here also redraws the
        // report each time the screen comes back to the foreground.
        MatchReviewFragment mrfr = (MatchReviewFragment)getSupportFragmentManager().findFragmentById(R.id.activity_match_statistics_review_fragment);
        mrfr.loadReview(matchItem);
    }

    /**
     * Call back method for finished activity for result.
     *
     * @param requestCode  Request code to execute.
     * @param resultCode   Result code after executing the request code.
     * @param data         Intent which holds the information after execution of the request code.
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the menu forwards the data and closes this screen; a cancelled menu
        // leaves it open.
        if (requestCode == MainActivity.REQUEST_CODE_MENU) {
            if (resultCode == RESULT_OK) {
                /*
                 * Close this activity if the there is a intent when starting a new activity.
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
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and finishes the
                // activities above it, this one included, instead of stacking a new copy.
                intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHome);
                ret = true;
                break;
            case R.id.action_menu:
                Intent intent = new Intent(this, MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // Started for a result so that onActivityResult can act on the menu's choice; the
                // transition override shows the slide-in animation for the menu.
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
}
