/*
 * Full-screen menu that hands the user's choice back to whichever activity opened it for a result.
 * A tap in the MenuFragment arrives at MenuSelectionDidChange. That method stores the id in
 * MainActivity's static activeMenuId and in a RESULT_OK intent, then closes the menu. Back returns
 * RESULT_CANCELED, and the home button goes straight to MainActivity.
 */
package com.dalrevan.willemii.menu;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;

/**
 * Implementing the listener is what lets an attached MenuFragment pass the cast in its onAttach.
 */
public class MenuActivity extends SherlockFragmentActivity implements
		MenuFragment.MenuSelectionListener {

	/**
	 * Key for the chosen row id, a long, in the result intent.
	 */
	public static final String EXTRA_MENU_SELECTION_IDENTIFIER = "extra_menu_selection_id";

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);

        this.getSupportActionBar().setHomeButtonEnabled(true);
    }

    public void MenuSelectionDidChange(final long id) {
        
        AppConstants.getInstance().cancelAllNetworkRequests();

        MainActivity.activeMenuId = id;

        final Intent resultData = new Intent();
        resultData.putExtra(EXTRA_MENU_SELECTION_IDENTIFIER, id);

        setResult(RESULT_OK, resultData);

        finish();
        // Must follow finish so this exit animation replaces the default one; 0 gives the screen
        // underneath no enter animation.
        overridePendingTransition(0, R.anim.menu_slide_out);
    }

    public void onBackPressed() {
        // Callers act only on RESULT_OK, so cancelling leaves them where they are.
        setResult(RESULT_CANCELED);
        finish();

        overridePendingTransition(0, R.anim.menu_slide_out);
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            final Intent intentHome = new Intent(this, MainActivity.class);
            intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentHome);

            overridePendingTransition(0, R.anim.menu_slide_out);

            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
