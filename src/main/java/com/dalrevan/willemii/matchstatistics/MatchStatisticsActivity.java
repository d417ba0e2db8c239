/*
 * Hosts the match list. The list fragment reports a tapped match through
 * MatchStatisticsListSelectionListener, and this activity starts MatchStatisticsDetailActivity
 * with that SCItem for a result. A result coming back from the menu (RESULT_OK) or from the detail
 * screen (any non-null data) is passed on with setResult, and this activity finishes, so
 * navigation chosen deeper in the stack unwinds through it. Home returns to MainActivity with
 * CLEAR_TOP, and the menu item opens MenuActivity for a result.
 */
package com.dalrevan.willemii.matchstatistics;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.menu.MenuActivity;
import com.dalrevan.willemii.sitecore.SCItem;

/**
 * The listener is required: the fragment casts its activity to it in onAttach and throws
 * ClassCastException if it is not implemented.
 */
public class MatchStatisticsActivity extends SherlockFragmentActivity implements MatchStatisticsFragment
.MatchStatisticsListSelectionListener {
    /**
     * Looked up after setContentView, because the fragment is declared in the layout and exists
     * only once that layout is inflated.
     */
    private MatchStatisticsFragment mMatchStatisticsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_statistics);
        getSupportActionBar().setHomeButtonEnabled(true);
        MainActivity.updateActionBarTitle("Wedstrijdstatistieken", getSupportActionBar(),this);
        mMatchStatisticsFragment = (MatchStatisticsFragment) getSupportFragmentManager().findFragmentById(R.id
                .activity_match_statistics_fragment);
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
        // A cancelled menu leaves the list open; only RESULT_OK forwards the data and closes it.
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
                intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHome);
                ret = true;
                break;
            case R.id.action_menu:
                Intent intent = new Intent(this, MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // Started for a result so the menu's choice reaches onActivityResult; the override
                // shows the menu's slide-in animation.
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
     * Called by the list fragment on a row tap with the SCItem at the tapped position.
     * REQUEST_CODE_ACTIVITY makes onActivityResult forward the detail screen's result.
     */
    @Override
    public void MatchStatisticsListSelectionChanged(SCItem item) {
        Intent detailIntent = new Intent(getBaseContext(),
                MatchStatisticsDetailActivity.class);

        detailIntent.putExtra(MatchStatisticsDetailFragment
                .ARGS_KEY_PARCEL, item);
        startActivityForResult(detailIntent, MainActivity.REQUEST_CODE_ACTIVITY);
    }
}
