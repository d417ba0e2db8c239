/*
 * Serves as the app's entry screen and routes each menu choice to one of two targets: a separate
 * activity on phones, or fragments in side-by-side main and detail containers on wide layouts.
 * onCreate detects the widescreen layout, shows the headlines first, handles push registration and
 * starts a season and competition fetch. After that, menu results, list-selection callbacks and
 * back presses swap fragments through replaceFragment, which records the active tags and resizes
 * the containers through determineContainerWeights. A connectivity receiver is registered in
 * onResume and unregistered in onDestroy, and onNewIntent switches between the headlines and a
 * no-connection placeholder. Public static fields hold the layout mode, the active fragment tags
 * and the placeholder state.
 */
package com.dalrevan.willemii;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.AQUtility;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalrevan.EstateAppstore;
import com.dalrevan.willemii.about.AboutActivity;
import com.dalrevan.willemii.about.AboutFragment;
import com.dalrevan.willemii.gcmcompat.GCMRegistrarCompat;
import com.dalrevan.willemii.headline.HeadlineDetailActivity;
import com.dalrevan.willemii.headline.HeadlineDetailFragment;
import com.dalrevan.willemii.headline.HeadlinesFragment;
import com.dalrevan.willemii.matchschedule.MatchScheduleActivity;
import com.dalrevan.willemii.matchschedule.MatchScheduleDetailFragment;
import com.dalrevan.willemii.matchschedule.MatchScheduleFragment;
import com.dalrevan.willemii.matchstatistics.MatchReviewFragment;
import com.dalrevan.willemii.matchstatistics.MatchStatisticsActivity;
import com.dalrevan.willemii.matchstatistics.MatchStatisticsDetailFragment;
import com.dalrevan.willemii.matchstatistics.MatchStatisticsFragment;
import com.dalrevan.willemii.menu.MenuActivity;
import com.dalrevan.willemii.menu.MenuFragment;
import com.dalrevan.willemii.news.NewsArticleFragment;
import com.dalrevan.willemii.news.NewsArticleListActivity;
import com.dalrevan.willemii.news.NewsArticleListFragment;
import com.dalrevan.willemii.reachability.ConnectionChangeReceiver;
import com.dalrevan.willemii.reachability.PlaceholderFragment;
import com.dalrevan.willemii.route.RouteActivity;
import com.dalrevan.willemii.route.RouteFragment;
import com.dalrevan.willemii.scoreboard.ScoreBoardFragment;
import com.dalrevan.willemii.scoreboard.ScoreboardActivity;
import com.dalrevan.willemii.sitecore.SCAsyncTask;
import com.dalrevan.willemii.sitecore.SCItem;
import com.dalrevan.willemii.stadion.StadionActivity;
import com.dalrevan.willemii.stadion.StadionFragment;
import com.dalrevan.willemii.teaminformation.TeamInformationActivity;
import com.dalrevan.willemii.teaminformation.TeamInformationDetailFragment;
import com.dalrevan.willemii.teaminformation.TeamInformationFragment;
import com.dalrevan.willemii.ticketinfo.TicketInfoActivity;
import com.dalrevan.willemii.ticketinfo.TicketInfoFragment;
import com.dalrevan.willemii.training.TrainingActivity;
import com.dalrevan.willemii.training.TrainingFragment;
import com.dalrevan.willemii.twitter.SimpleTwitterFragment;
import com.dalrevan.willemii.twitter.TwitterActivity;
import com.dalrevan.willemii.youtube.YoutubeActivity;
import com.dalrevan.willemii.youtube.YoutubeDetailFragment;
import com.dalrevan.willemii.youtube.YoutubeFragment;
import com.dalrevan.willemii.youtube.YoutubeObject;

import java.util.ArrayList;

/**
 * Implements the listener interfaces of the menu and list fragments, so those fragments call back
 * here when an item is chosen. On wide layouts most list callbacks put a detail fragment into the
 * detail container.
 */
public class MainActivity extends SherlockFragmentActivity implements
		MenuFragment.MenuSelectionListener,
		NewsArticleListFragment.NewsArticleListSelectionListener,
		FragmentManager.OnBackStackChangedListener,
		TeamInformationFragment.TeamInformationSelectionListener,
		MatchStatisticsFragment.MatchStatisticsListSelectionListener,
		YoutubeFragment.YoutubeListSelectionListener,
		HeadlinesFragment.HeadlineOnClickListener,
		MatchScheduleFragment.MatchScheduleListSelectionListener,
		MatchStatisticsDetailFragment.MatchStatisticsReviewButtonListener {

	/**
	 * True when the inflated layout contains the widescreen root; set in onCreate and read by
	 * every routing decision. Because it is static, all code sees the value from the most recently
	 * created instance.
	 */
	public static boolean mWidescreen;

	// Google Project Number
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Codes 1 and 2 mark activities whose result may carry a menu selection (see
	 * onActivityResult). Codes 4 and 5 arrive as the requestCode extra in onNewIntent and report a
	 * regained or a lost connection.
	 */
	public static int REQUEST_CODE_MENU = 1, REQUEST_CODE_ACTIVITY = 2,
			REQUEST_CODE_CONNECTION_TRUE = 4, REQUEST_CODE_CONNECTION_FALSE = 5;

	// Tags of the fragments last placed in the main and detail containers
	public static String activeFragmentTag = null;
	/**
	 * Cleared by removeFragmentFromDetailContainer; null means no detail fragment is recorded as
	 * showing.
	 */
	public static String activeDetailFragmentTag = null;

	public static long activeMenuId = -1L;

	/**
	 * Set while the placeholder replaces the main content because the connection is lost. It turns
	 * repeated loss or gain notices in onNewIntent into no-ops and hides every options-menu item.
	 */
	public static Boolean isShowingNoConnectionView = false;

	/**
	 * Looked up only on widescreen layouts and stays null on phones, which is why onCreate checks
	 * it before selecting the first row.
	 */
	MenuFragment menuFragment;

	/**
	 * The receiver and filter are created lazily. mConnIntentFilterIsRegistered tracks whether
	 * registerReceiver has run, so onResume registers at most once and onDestroy unregisters only
	 * what was registered.
	 */
	private ConnectionChangeReceiver mConnectionChangeReceiver = null;
	private IntentFilter mConnIntentFilter = null;
	private Boolean mConnIntentFilterIsRegistered = false;

	/**
	 * Root layout, either the widescreen or the phone variant; it is only used to request a
	 * transparent region.
	 */
	private LinearLayout mainLayout;

	/**
	 * Widescreen containers whose weights determineContainerWeights sets. They stay null on
	 * phones, and that method relies on this to do nothing there.
	 */
	private FrameLayout fragmentContainer;
	private FrameLayout fragmentDetailContainer;

	/**
	 * Becomes true in onPostCreate, so a connection-regained notice that arrives during launch
	 * does not replace the headlines onCreate is adding.
	 */
	private Boolean hasFinishedLaunching = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Both typefaces go into shared AppConstants fields. updateActionBarTitle reads the bold
		// one later in this method, so they must be set first.
		AppConstants.frutigerLightCn = Typeface.createFromAsset(getAssets(),
				"FrutigerLTStd-LightCn.otf");
		AppConstants.frutigerBoldCn = Typeface.createFromAsset(getAssets(),
				"FrutigerLTStd-BoldCn.otf");

		// Widescreen mode is inferred only from whether the inflated layout has the widescreen
		// root view, not from measured screen size.
		mWidescreen = findViewById(R.id.main_layout_widescreen) != null;

		if (mWidescreen) {

			// On wide layouts the menu is a fragment declared inside activity_main, so it is found
			// by id rather than created here.
			menuFragment = (MenuFragment) getSupportFragmentManager()
					.findFragmentById(R.id.activity_main_menu_fragment);

			mainLayout = (LinearLayout) findViewById(R.id.main_layout_widescreen);
			fragmentContainer = (FrameLayout) findViewById(R.id.main_fragment_container);
			fragmentDetailContainer = (FrameLayout) findViewById(R.id.main_fragment_container_detail);

			// Asks the parent to treat this view's transparent areas as see-through.
			mainLayout.requestTransparentRegion(mainLayout);
		} else {
			mainLayout = (LinearLayout) findViewById(R.id.main_layout_phone);
			// The phone root may be absent from the inflated layout, so the null check keeps
			// onCreate from failing.
			if (mainLayout != null) {
				mainLayout.requestTransparentRegion(mainLayout);
			}
		}

		// After a widescreen rotation or restore, the menu selection is rebuilt from the fragment
		// in the main container and the container weights from the top back stack entry. With an
		// empty stack they fall back to the headlines. On a phone the fragment manager restores the
		// fragments and nothing more is needed.
		if (savedInstanceState != null && mWidescreen) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				FragmentManager fm = getSupportFragmentManager();
				// replaceFragment names each back stack entry after its fragment tag, so the top
				// entry's name finds the fragment whose weights apply. The menu selection instead
				// uses the fragment in the main container, because the top entry may be a detail
				// fragment.
				Fragment frag = fm.findFragmentByTag(fm.getBackStackEntryAt(
						fm.getBackStackEntryCount() - 1).getName());

				determineCurrentFragmentIndex(fm.findFragmentById(R.id.main_fragment_container));
				determineContainerWeights(frag);

			} else {
				determineCurrentFragmentIndex(HeadlinesFragment.class);
				determineContainerWeights(HeadlinesFragment.class);
			}
		} else if (savedInstanceState == null) {

			// On a fresh start both fields are still null here. Creating them now means onResume
			// only has to register them.
			if (mConnectionChangeReceiver == null) {
				mConnIntentFilter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
				mConnectionChangeReceiver = new ConnectionChangeReceiver();
			}

			// Go for the headlines first
			HeadlinesFragment headlinesFragment = new HeadlinesFragment();
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();

			// Uses add rather than replace because the container is empty on a fresh start. No
			// back stack entry is recorded, so an empty stack later means the headlines are
			// showing. The "headlines" tag is how menu, click and back handling find this
			// fragment.
			transaction.add(
					mWidescreen ? R.id.main_fragment_container
							: R.id.main_layout_phone, headlinesFragment,
					"headlines");

			transaction.commit();

			// Add default selected item
			if (menuFragment != null) {
				// Row 0 of the menu is the headlines, matching case 0 of
				// replaceFragmentByMenuSelection.
				menuFragment.setSelectedListPosition(0L);
			}

			// Listen for backstack changes.
			getSupportFragmentManager().addOnBackStackChangedListener(this);

			// Runs in the background, so AppConstants and the preferences receive the season and
			// competition after this method returns.
			updateSeasonAndLeague();

			// Clear pending notifications
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes every notification this app has posted, so opening the app clears pending
			// alerts.
			notificationManager.cancelAll();

			// Make sure the device has the proper dependencies.
			GCMRegistrarCompat.checkDevice(this);

			// If the device is registered, use the stored registration id. If
			// it isn't, register the device.
			String regId = GCMRegistrarCompat.getRegistrationId(this);
			// An empty id means nothing is stored. RegisterTask then registers with SENDER_ID and
			// logs the id when it completes; otherwise the stored id is logged at once.
			if (regId.length() == 0) {
				new RegisterTask(MainActivity.this).execute(SENDER_ID);
			} else {
				// The device is already registered on GCM; report it to the
				// app store log.
				ExecuteAppStoreLog(regId);
			}
			// Sets the title after the bold typeface has been loaded above.
			updateActionBarTitle("Willem II", getSupportActionBar(),
					MainActivity.this);
		}

	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Marks the end of launch for onNewIntent; onPostCreate runs after onCreate and onStart.
		hasFinishedLaunching = true;
	}

	/**
	 * Leaves the registration work to the base task and passes the resulting id to the same app
	 * store log that the already-registered branch uses.
	 */
	private class RegisterTask extends GCMRegistrarCompat.BaseRegisterTask {

		public RegisterTask(Context context) {
			super(context);
		}

		@Override
		public void onPostExecute(String regId) {
			ExecuteAppStoreLog(regId);

		}

	}

	/**
	 * Creates a new EstateAppstore for each call and reports this context together with the
	 * registration id.
	 */
	private void ExecuteAppStoreLog(String registrationId) {

		EstateAppstore easLog = new EstateAppstore();
		easLog.appstoreLog(this, registrationId);

	}

	@Override
	public void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// Intents without the extra get -1 and are ignored entirely, including the options-menu
		// refresh.
		int rc = intent.getIntExtra("requestCode", -1);

		if (rc != -1) {

			if (rc == REQUEST_CODE_CONNECTION_TRUE) {
				// A regained connection matters only after launch and only while the placeholder
				// is up; otherwise the current content is already live.
				if (!hasFinishedLaunching || !isShowingNoConnectionView) {
					return;
				}

				HeadlinesFragment headlinesFragment = new HeadlinesFragment();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				// Swaps the placeholder for new headlines under the "headlines" tag, without a
				// back stack entry. Example: a loss followed by a gain shows the placeholder and
				// then the headlines, with isShowingNoConnectionView going true and then false.
				transaction.replace(
						mWidescreen ? R.id.main_fragment_container
								: R.id.main_layout_phone, headlinesFragment,
						"headlines");
				transaction.commit();
				isShowingNoConnectionView = false;

			} else if (rc == REQUEST_CODE_CONNECTION_FALSE) {

				// Loss notices are ignored while the placeholder is already shown, so it is not
				// replaced by another one.
				if (isShowingNoConnectionView) {
					return;
				}

				// Go for the placeholder view
				PlaceholderFragment placeholderFragment = new PlaceholderFragment();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				// The placeholder takes over whichever container holds the main content and gets
				// no back stack entry.
				transaction.replace(
						mWidescreen ? R.id.main_fragment_container
								: R.id.main_layout_phone, placeholderFragment,
						"noConnectionPlaceholder");
				transaction.commit();
				isShowingNoConnectionView = true;

			}

			// Rebuilds the options menu so onCreateOptionsMenu applies the new visibility from
			// isShowingNoConnectionView.
			supportInvalidateOptionsMenu();

		}

	}

	@Override
	public void onResume() {
		// Registers on the first resume after creation. Nothing here unregisters on pause, so the
		// receiver stays registered while the activity is in the background, until onDestroy. The
		// null checks create the objects when onCreate skipped them, as after a restore.
		if (!mConnIntentFilterIsRegistered) {
			if (mConnIntentFilter == null)
				mConnIntentFilter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
			if (mConnectionChangeReceiver == null)
				mConnectionChangeReceiver = new ConnectionChangeReceiver();

			registerReceiver(mConnectionChangeReceiver, mConnIntentFilter);
			mConnIntentFilterIsRegistered = true;
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Starts an asynchronous trim of the AQuery file cache before teardown.
		AQUtility.cleanCacheAsync(this);
		// Unregisters only when registered, because unregisterReceiver throws for a receiver that
		// is not registered.
		if (mConnIntentFilterIsRegistered) {

			if (mConnectionChangeReceiver != null)
				unregisterReceiver(mConnectionChangeReceiver);
			mConnIntentFilterIsRegistered = false;

		}

		// Dropping both references lets a later onResume of a new instance build fresh objects.
		mConnectionChangeReceiver = null;
		mConnIntentFilter = null;

		super.onDestroy();
	}

	/**
	 * Sets the action bar title and, when the platform's own title view can be found by its system
	 * id, gives it the bold typeface. It is static and takes the activity, so any activity can
	 * call it with its own action bar. A null title changes nothing.
	 */
	@SuppressLint("NewApi")
	public static void updateActionBarTitle(String title, ActionBar actionBar,
			Activity a) {

		if (title != null) {

			// Looks up the framework id android:id/action_bar_title by name. If the platform has
			// no such view, the lookup finds nothing and the null check skips the typeface.
			int titleId = a.getResources().getIdentifier("action_bar_title",
					"id", "android");
			TextView tv = (TextView) a.findViewById(titleId);

			if (tv != null)
				tv.setTypeface(AppConstants.frutigerBoldCn);
			actionBar.setTitle(title);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);

		// Hide all menu items while there is no network connection
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(!isShowingNoConnectionView);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Phones and wide layouts both open MenuActivity. The chosen id comes back through
		// onActivityResult with REQUEST_CODE_MENU.
		case R.id.action_menu:
			// Handle opening menu here
			Intent menuIntent = new Intent(getBaseContext(), MenuActivity.class);
			this.startActivityForResult(menuIntent, REQUEST_CODE_MENU);
			// menu_slide_in animates the menu in while no_anim keeps this activity still.
			overridePendingTransition(R.anim.menu_slide_in, R.anim.no_anim);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the menu and from any child activity are handled alike: an OK result with
		// an id extra becomes a menu selection, so a child activity's result can also switch the
		// section. A missing extra yields -1, which matches no case in either switch.
		long id = -1;
		if (requestCode == REQUEST_CODE_MENU
				|| requestCode == REQUEST_CODE_ACTIVITY) {
			if (resultCode == RESULT_OK && data != null) {
				id = data.getLongExtra(MenuActivity.EXTRA_MENU_SELECTION_IDENTIFIER, -1L);
				MenuSelectionDidChange(id);
			}
		}
	}

	/**
	 * Called by the menu fragment and by onActivityResult. Wide layouts swap fragments in place;
	 * phones start one activity per id.
	 */
	@Override
	public void MenuSelectionDidChange(long selectionId) {

		if (mWidescreen) {
			replaceFragmentByMenuSelection(selectionId);
		} else {

			// The phone ids are one lower than the widescreen ids. On phones 0 opens the general
			// news list, while replaceFragmentByMenuSelection uses 0 for the headlines and 1 for
			// general news, so About is 13 here and 14 there.
			switch ((int) selectionId) {

			case 0:
				// Overzicht
				Intent newsIntent = new Intent(getBaseContext(),
						NewsArticleListActivity.class);
				newsIntent.putExtra(NewsArticleListActivity.EXTRA_NEWS_CATEGORY_ID,
						NewsArticleListActivity.NEWS_GENERAL);
				// Every section starts for a result with REQUEST_CODE_ACTIVITY, so its result can
				// carry a new selection back through onActivityResult.
				this.startActivityForResult(newsIntent, REQUEST_CODE_ACTIVITY);
				break;
			case 1:
				// Kings
				Intent kingsNewsIntent = new Intent(getBaseContext(),
						NewsArticleListActivity.class);
				kingsNewsIntent.putExtra(NewsArticleListActivity.EXTRA_NEWS_CATEGORY_ID,
						NewsArticleListActivity.NEWS_KINGS);
				this.startActivityForResult(kingsNewsIntent, REQUEST_CODE_ACTIVITY);
				break;
			case 2:
				// Business
				Intent businessNewsIntent = new Intent(getBaseContext(),
						NewsArticleListActivity.class);
				businessNewsIntent.putExtra(NewsArticleListActivity.EXTRA_NEWS_CATEGORY_ID,
						NewsArticleListActivity.NEWS_BUSINESS);
				this.startActivityForResult(businessNewsIntent,
						REQUEST_CODE_ACTIVITY);
				break;
			case 3:
				// Twitter
				Intent twitterIntent = new Intent(getBaseContext(),
						TwitterActivity.class);
				twitterIntent.putExtra("EMPTY_STRING_TO_DETERMINE_IF_ACTIVITY_IS_NEWLY_CREATED",
						"EMPTY");
				this.startActivityForResult(twitterIntent, REQUEST_CODE_ACTIVITY);
				break;
			case 4:
				// Youtube
				Intent youtubeIntent = new Intent(getBaseContext(),
						YoutubeActivity.class);
				this.startActivityForResult(youtubeIntent, REQUEST_CODE_ACTIVITY);
				break;
			case 5:
				// Match schedule
				Intent scheduleIntent = new Intent(getBaseContext(),
						MatchScheduleActivity.class);
				this.startActivityForResult(scheduleIntent, REQUEST_CODE_ACTIVITY);
				break;
			case 6:
				// Match statistics
				Intent statisticsIntent = new Intent(getBaseContext(),
						MatchStatisticsActivity.class);
				this.startActivityForResult(statisticsIntent,
						REQUEST_CODE_ACTIVITY);
				break;
			case 7:
				// Scoreboard
				Intent scoreboardIntent = new Intent(getBaseContext(),
						ScoreboardActivity.class);
				this.startActivityForResult(scoreboardIntent,
						REQUEST_CODE_ACTIVITY);
				break;
			case 8:
				// Team information
				Intent teaminfoIntent = new Intent(getBaseContext(),
						TeamInformationActivity.class);
				this.startActivityForResult(teaminfoIntent, REQUEST_CODE_ACTIVITY);
				break;
			case 9:
				// Training information
				Intent trainingInfoIntent = new Intent(getBaseContext(),
						TrainingActivity.class);
				this.startActivityForResult(trainingInfoIntent,
						REQUEST_CODE_ACTIVITY);
				break;
			case 10:
				// Ticket information
				Intent ticketInfoIntent = new Intent(getBaseContext(),
						TicketInfoActivity.class);
				this.startActivityForResult(ticketInfoIntent,
						REQUEST_CODE_ACTIVITY);
				break;
			case 11:
				// Route information
				Intent routeIntent = new Intent(getBaseContext(),
						RouteActivity.class);
				this.startActivityForResult(routeIntent, REQUEST_CODE_ACTIVITY);
				break;
			case 12:
				// Stadion information
				Intent stadionIntent = new Intent(getBaseContext(),
						StadionActivity.class);
				this.startActivityForResult(stadionIntent, REQUEST_CODE_ACTIVITY);
				break;

			case 13:
				Intent aboutIntent = new Intent(getBaseContext(),
						AboutActivity.class);
				this.startActivityForResult(aboutIntent, REQUEST_CODE_ACTIVITY);
				break;
			}

		}

	}

	/**
	 * Clears any detail fragment first. It then reuses the fragment the manager holds under the
	 * section's tag, or creates one, and places it in the main container with a back stack entry
	 * named after the tag. Route and stadion are always built new.
	 */
	private void replaceFragmentByMenuSelection(long selectionId) {

		// One Bundle serves all cases, but only the news cases fill it, and only when they create
		// a new fragment; reused fragments keep the arguments they already had.
		Bundle args = new Bundle();
		// Removing the detail first keeps a detail from one section from staying beside the next
		// section's list.
		removeFragmentFromDetailContainer();

		switch ((int) selectionId) {

		case 0:
			HeadlinesFragment headlinesFragment = (HeadlinesFragment) getSupportFragmentManager()
					.findFragmentByTag("headlines");
			HeadlineDetailFragment headlineDetailFragment = (HeadlineDetailFragment) getSupportFragmentManager()
					.findFragmentByTag("headlineDetail");

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			// The headlines may be hidden behind a headline detail. This separate transaction
			// shows the list and removes the visible detail, undoing HeadlineClicked before the
			// replace below.
			if (headlinesFragment == null) {
				headlinesFragment = new HeadlinesFragment();
			}

			if (headlinesFragment.isHidden()) {
				ft.show(headlinesFragment);
			}

			if (headlineDetailFragment != null
					&& !headlineDetailFragment.isHidden()) {
				ft.remove(headlineDetailFragment);
			}

			// Committed before replaceFragment's transaction, so it is applied first.
			ft.commit();

			replaceFragment(headlinesFragment, R.id.main_fragment_container,
					"headlines", true);
			break;

		case 1:
			// Overzicht
			NewsArticleListFragment newsArticleListFragment = (NewsArticleListFragment) getSupportFragmentManager()
					.findFragmentByTag("news0");
			// The tags news0, news1 and news2 keep the three categories apart, and
			// determineCurrentFragmentIndex reads them back to select menu rows 1 to 3.
			if (newsArticleListFragment == null) {
				newsArticleListFragment = new NewsArticleListFragment();
				args.putInt(NewsArticleListActivity.EXTRA_NEWS_CATEGORY_ID,
						NewsArticleListActivity.NEWS_GENERAL);
				newsArticleListFragment.setArguments(args);
			}

			replaceFragment(newsArticleListFragment, R.id.main_fragment_container,
					"news0", true);

			break;
		case 2:
			// Kings
			NewsArticleListFragment kingsNewsArticleListFragment = (NewsArticleListFragment) getSupportFragmentManager()
					.findFragmentByTag("news1");
			if (kingsNewsArticleListFragment == null) {
				kingsNewsArticleListFragment = new NewsArticleListFragment();
				args.putInt(NewsArticleListActivity.EXTRA_NEWS_CATEGORY_ID,
						NewsArticleListActivity.NEWS_KINGS);
				kingsNewsArticleListFragment.setArguments(args);
			}

			replaceFragment(kingsNewsArticleListFragment,
					R.id.main_fragment_container, "news1", true);
			break;
		case 3:
			// Business
			NewsArticleListFragment businessNewsArticleListFragment = (NewsArticleListFragment) getSupportFragmentManager()
					.findFragmentByTag("news2");
			if (businessNewsArticleListFragment == null) {
				businessNewsArticleListFragment = new NewsArticleListFragment();
				args.putInt(NewsArticleListActivity.EXTRA_NEWS_CATEGORY_ID,
						NewsArticleListActivity.NEWS_BUSINESS);
				businessNewsArticleListFragment.setArguments(args);
			}

			replaceFragment(businessNewsArticleListFragment,
					R.id.main_fragment_container, "news2", true);

			break;
		case 4:
			// Twitter
			SimpleTwitterFragment frag = (SimpleTwitterFragment) getSupportFragmentManager()
					.findFragmentByTag("twitter");
			if (frag == null) {
				frag = new SimpleTwitterFragment();
			}
			replaceFragment(frag, R.id.main_fragment_container, "twitter", true);
			break;
		case 5:
			// Youtube
			YoutubeFragment youtubeFragment = (YoutubeFragment) getSupportFragmentManager()
					.findFragmentByTag("youtube");
			if (youtubeFragment == null)
				youtubeFragment = new YoutubeFragment();

			replaceFragment(youtubeFragment, R.id.main_fragment_container,
					"youtube", true);
			break;
		case 6:
			// Match schedule
			MatchScheduleFragment matchScheduleFragment = (MatchScheduleFragment) getSupportFragmentManager()
					.findFragmentByTag("schedule");
			if (matchScheduleFragment == null)
				matchScheduleFragment = new MatchScheduleFragment();

			replaceFragment(matchScheduleFragment, R.id.main_fragment_container,
					"schedule", true);

			break;
		case 7:
			// Match statistics
			MatchStatisticsFragment matchStatisticsFragment = (MatchStatisticsFragment) getSupportFragmentManager()
					.findFragmentByTag("statistics");

			if (matchStatisticsFragment == null)
				matchStatisticsFragment = new MatchStatisticsFragment();

			replaceFragment(matchStatisticsFragment,
					R.id.main_fragment_container, "statistics", true);

			break;
		case 8:
			// Scoreboard
			ScoreBoardFragment scoreBoardFragment = (ScoreBoardFragment) getSupportFragmentManager()
					.findFragmentByTag("scoreboard");

			if (scoreBoardFragment == null)
				scoreBoardFragment = new ScoreBoardFragment();

			replaceFragment(scoreBoardFragment, R.id.main_fragment_container,
					"scoreboard", true);

			break;
		case 9:
			// Team information
			TeamInformationFragment teamInformationFragment = (TeamInformationFragment) getSupportFragmentManager()
					.findFragmentByTag("teaminfo");

			if (teamInformationFragment == null)
				teamInformationFragment = new TeamInformationFragment();

			replaceFragment(teamInformationFragment,
					R.id.main_fragment_container, "teaminfo", true);

			break;
		case 10:
			// Training information
			TrainingFragment trainingFragment = (TrainingFragment) getSupportFragmentManager()
					.findFragmentByTag("training");

			if (trainingFragment == null)
				trainingFragment = new TrainingFragment();

			replaceFragment(trainingFragment, R.id.main_fragment_container,
					"training", true);

			break;
		case 11:
			// Ticket information
			TicketInfoFragment ticketInfoFragment = (TicketInfoFragment) getSupportFragmentManager()
					.findFragmentByTag("ticket");

			if (ticketInfoFragment == null)
				ticketInfoFragment = new TicketInfoFragment();

			replaceFragment(ticketInfoFragment, R.id.main_fragment_container,
					"ticket", true);

			break;
		case 12:
			// Route information
			RouteFragment routeFragment = new RouteFragment();

			replaceFragment(routeFragment, R.id.main_fragment_container,
					"route", true);
			break;

		case 13:
			// Stadion information
			StadionFragment stadionFragment = new StadionFragment();

			replaceFragment(stadionFragment, R.id.main_fragment_container,
					"stadion", true);
			break;

		case 14:
			// About
			AboutFragment aboutFragment = (AboutFragment) getSupportFragmentManager()
					.findFragmentByTag("about");
			if (aboutFragment == null)
				aboutFragment = new AboutFragment();
			replaceFragment(aboutFragment, R.id.main_fragment_container,
					"about", true);
			break;
		}

	}

	/**
	 * Maps a fragment instance, or the HeadlinesFragment class itself, to its menu row in the
	 * widescreen numbering and selects that row. Unknown fragments and null fall through to row 0.
	 * Accepting the class lets callers with an empty back stack select the headlines without an
	 * instance.
	 */
	private void determineCurrentFragmentIndex(Object frag) {
		int index = 0;
		if ((frag instanceof HeadlinesFragment || frag == HeadlinesFragment.class)) {
			index = 0;
		} else if (frag instanceof NewsArticleListFragment) {
			// News
			if (((NewsArticleListFragment) frag).getTag().equals("news0"))
				menuFragment.setSelectedListPosition(1L);
			else if (((NewsArticleListFragment) frag).getTag().equals("news1"))
				menuFragment.setSelectedListPosition(2L);
			else if (((NewsArticleListFragment) frag).getTag().equals("news2"))
				menuFragment.setSelectedListPosition(3L);
			return;
		} else if (frag instanceof SimpleTwitterFragment) {
			// Twitter
			index = 4;
		} else if (frag instanceof YoutubeFragment) {
			// Youtube
			index = 5;
		} else if (frag instanceof MatchScheduleFragment) {
			// Match schedule
			index = 6;
		} else if (frag instanceof MatchStatisticsFragment) {
			// Match statistics
			index = 7;
		} else if (frag instanceof ScoreBoardFragment) {
			// Score board
			index = 8;
		} else if (frag instanceof TeamInformationFragment) {
			// Team information
			index = 9;
		} else if (frag instanceof TrainingFragment) {
			// Training information
			index = 10;
		} else if (frag instanceof TicketInfoFragment) {
			// Ticket info
			index = 11;
		} else if (frag instanceof RouteFragment) {
			// Route
			index = 12;
		} else if (frag instanceof StadionFragment) {
			// Stadion
			index = 13;
		} else if (frag instanceof AboutFragment) {
			// About
			index = 14;
		}

		// Selects only when the adapter reports at least index rows. Example: a count of 15 lets
		// About's 14 through, while a count of 10 would skip Route's 12.
		if (menuFragment.getListAdapter().getCount() >= index) {
			menuFragment.setSelectedListPosition(index);
		}
	}

	/**
	 * Splits the widescreen row between the main and detail containers by layout weight; on phones
	 * both containers are null and nothing changes. Route, the headlines (instance or class) and
	 * the headline detail take weights 80 and 0, so the zero-width detail takes no space. Every
	 * other fragment gets 35 and 45. In landscape onConfigurationChanged sets a weight sum of 100
	 * with the menu at 20, leaving 80 units for either split; in portrait the sum is 85 with the
	 * menu at 5, again leaving 80.
	 */
	private void determineContainerWeights(Object frag) {

		if (fragmentContainer != null && fragmentDetailContainer != null) {
			if ((frag instanceof RouteFragment)
					|| (frag instanceof HeadlinesFragment || frag == HeadlinesFragment.class)
					|| (frag instanceof HeadlineDetailFragment)) {

				LinearLayout.LayoutParams paramsForContainer = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 80);

				LinearLayout.LayoutParams paramsForDetailContainer = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 0);

				fragmentContainer.setLayoutParams(paramsForContainer);
				fragmentDetailContainer
						.setLayoutParams(paramsForDetailContainer);
			} else {

				LinearLayout.LayoutParams paramsForContainer = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 35);

				LinearLayout.LayoutParams paramsForDetailContainer = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 45);

				fragmentContainer.setLayoutParams(paramsForContainer);
				fragmentDetailContainer
						.setLayoutParams(paramsForDetailContainer);

			}
		}

	}

	/**
	 * Replaces the content of the given container, records a back stack entry named after the tag
	 * when asked, stores the tag as the active main or detail tag and resizes the containers.
	 * Every caller here passes true, so each section switch and each detail selection adds one
	 * entry. onCreate and onBackPressed rely on the entry name being the tag.
	 */
	private void replaceFragment(Fragment frag, int containerid, String tag,
			boolean addToBackStack) {
		if (frag instanceof Fragment) {

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();

			if (addToBackStack) {
				transaction.addToBackStack(tag);
			}
			transaction.replace(containerid, frag, tag);
			transaction.commit();

			// Any container other than the main one is recorded as the detail.
			if (containerid == R.id.main_fragment_container) {
				MainActivity.activeFragmentTag = tag;
			} else {
				MainActivity.activeDetailFragmentTag = tag;
			}

			// Weights follow the newly placed fragment. A detail keeps the 35 and 45 split, and
			// choosing route or the headlines collapses the detail.
			determineContainerWeights(frag);
		} else {
			Log.e("WII", "Fragment" + frag.toString()
					+ " is not of type Fragment");
		}
	}

	/**
	 * Removes the fragment recorded as the active detail, if the manager still has it, and forgets
	 * the tag. The removal adds no back stack entry, so the entry that placed the detail stays on
	 * the stack.
	 */
	private void removeFragmentFromDetailContainer() {
		if (activeDetailFragmentTag != null
				&& getSupportFragmentManager().findFragmentByTag(
						activeDetailFragmentTag) != null) {

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			Fragment detailFragment = getSupportFragmentManager()
					.findFragmentByTag(activeDetailFragmentTag);
			transaction.remove(detailFragment);
			transaction.commit();

			activeDetailFragmentTag = null;
		}
	}

	@SuppressWarnings("unused")
	private void clearBackStackAfterMenuSelection() {
		try {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack(
						getSupportFragmentManager().getBackStackEntryAt(0)
								.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			Log.e("WII",
					"Nullpoint @ backStack from the supportFragmentManager; "
							+ "What's causing this?");
		}
	}

	/**
	 * Called only when the manifest declares that the activity handles orientation changes itself,
	 * so the widescreen row is re-weighted instead of recreated. Landscape gives the menu 20 of
	 * 100 with text labels, and portrait gives it 5 of 85 without them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mWidescreen) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.main_layout_widescreen);
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				layout.setWeightSum(100f);
				menuFragment.setShowText(true);

				View v = this
						.findViewById(R.id.main_menu_fragment_container);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 20);
				v.setLayoutParams(param);

			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				layout.setWeightSum(85f);
				menuFragment.setShowText(false);

				View v = findViewById(R.id.main_menu_fragment_container);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 5);
				v.setLayoutParams(param);
			}
		}

	}

	/**
	 * On wide layouts the detail is added into the main container and the list is hidden, in one
	 * transaction with no back stack entry. That is why onBackPressed and menu case 0 undo it by
	 * hand, finding it by the tag headlineDetail. On phones a detail activity is started with the
	 * item as a parcelable extra.
	 */
	@Override
	public void HeadlineClicked(SCItem item) {

		if (mWidescreen) {
			HeadlinesFragment headlinesFragment = (HeadlinesFragment) getSupportFragmentManager()
					.findFragmentByTag("headlines");

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Bundle args = new Bundle();
			HeadlineDetailFragment headlineDetailFragment = new HeadlineDetailFragment();

			ft.add(R.id.main_fragment_container, headlineDetailFragment,
					"headlineDetail");
			args.putParcelable(HeadlineDetailFragment.ARGS_ARTICLE_PARCELABLE_KEY, item);
			headlineDetailFragment.setArguments(args);

			// Hiding rather than removing keeps the headlines fragment for back to show again.
			// Weights are left alone because the headline detail uses the same 80 and 0 split.
			ft.hide(headlinesFragment);

			ft.commit();

		} else {

			Intent i = new Intent(this, HeadlineDetailActivity.class);
			i.putExtra(HeadlineDetailFragment.ARGS_ARTICLE_PARCELABLE_KEY, item);
			this.startActivityForResult(i, REQUEST_CODE_ACTIVITY);

		}

	}

	/**
	 * Removes any existing news detail in its own transaction, then puts a new one for the item in
	 * the detail container with a back stack entry. The team, YouTube, schedule and review
	 * callbacks follow the same remove-then-replace pattern.
	 */
	@Override
	public void NewsArticleListSelectionChanged(SCItem item) {
		Bundle args = new Bundle();

		NewsArticleFragment oldFrag = (NewsArticleFragment) getSupportFragmentManager()
				.findFragmentByTag("newsDetail");
		if (oldFrag != null) {
			getSupportFragmentManager().beginTransaction().remove(oldFrag)
					.commit();
		}
		NewsArticleFragment newsArticleFragment = new NewsArticleFragment();
		args.putParcelable(NewsArticleFragment.ARGS_ARTICLE_PARCELABLE_KEY, item);
		newsArticleFragment.setArguments(args);

		replaceFragment(newsArticleFragment, R.id.main_fragment_container_detail,
				"newsDetail", true);

	}

	@Override
	public void TeamInformationSelectionChanged(SCItem item) {
		Bundle args = new Bundle();
		TeamInformationDetailFragment oldFrag = (TeamInformationDetailFragment) getSupportFragmentManager()
				.findFragmentByTag("teaminfoDetail");
		if (oldFrag != null) {
			getSupportFragmentManager().beginTransaction().remove(oldFrag)
					.commit();
		}
		TeamInformationDetailFragment teamInformationDetailFragment = new TeamInformationDetailFragment();
		args.putParcelable(TeamInformationFragment.ARGS_TEAMINFO_PARCELABLE_KEY, item);
		teamInformationDetailFragment.setArguments(args);

		replaceFragment(teamInformationDetailFragment,
				R.id.main_fragment_container_detail, "teaminfoDetail", true);

	}

	/**
	 * Unlike the other detail callbacks, this one has no separate removal and relies on the
	 * replace alone to clear the previous detail.
	 */
	@Override
	public void MatchStatisticsListSelectionChanged(SCItem item) {

		MatchStatisticsDetailFragment matchStatisticsDetailFragment = new MatchStatisticsDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable(MatchStatisticsDetailFragment.ARGS_KEY_PARCEL, item);

		matchStatisticsDetailFragment.setArguments(args);

		replaceFragment(matchStatisticsDetailFragment,
				R.id.main_fragment_container_detail, "matchStatisticsDetail",
				true);

	}

	@Override
	public void YoutubeListSelectionChanged(YoutubeObject item) {
		YoutubeDetailFragment oldFrag = (YoutubeDetailFragment) getSupportFragmentManager()
				.findFragmentByTag("youtubeDetail");
		if (oldFrag != null) {
			getSupportFragmentManager().beginTransaction().remove(oldFrag)
					.commit();
		}
		YoutubeDetailFragment youtubeDetailFragment = new YoutubeDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable(YoutubeDetailFragment.ARGS_YOUTUBE_DETAIL_PARCELABLE_KEY, item);
		youtubeDetailFragment.setArguments(args);

		replaceFragment(youtubeDetailFragment,
				R.id.main_fragment_container_detail, "youtubeDetail", true);

	}

	@Override
	public void MatchScheduleListSelectionChanged(SCItem item) {

		MatchScheduleDetailFragment oldFrag = (MatchScheduleDetailFragment) getSupportFragmentManager()
				.findFragmentByTag("matchScheduleDetail");
		if (oldFrag != null) {
			getSupportFragmentManager().beginTransaction().remove(oldFrag)
					.commit();
		}
		MatchScheduleDetailFragment msDetailFragment = new MatchScheduleDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable(MatchScheduleDetailFragment.ARGS_PREVIEW_PARCELABLE_KEY, item);

		msDetailFragment.setArguments(args);

		replaceFragment(msDetailFragment, R.id.main_fragment_container_detail,
				"matchScheduleDetail", true);

	}

	/**
	 * The review replaces the statistics detail in the detail container with its own back stack
	 * entry, so back restores the statistics detail.
	 */
	@Override
	public void MatchStatisticsReviewButtonPressed(SCItem matchItem) {
		MatchReviewFragment oldFrag = (MatchReviewFragment) getSupportFragmentManager()
				.findFragmentByTag("matchReview");
		if (oldFrag != null) {
			getSupportFragmentManager().beginTransaction().remove(oldFrag)
					.commit();
		}
		MatchReviewFragment frag = new MatchReviewFragment();
		Bundle args = new Bundle();
		args.putParcelable(MatchReviewFragment.ARGS_REVIEW_PARCELABLE_KEY, matchItem);
		frag.setArguments(args);
		replaceFragment(frag, R.id.main_fragment_container_detail,
				"matchReview", true);
	}

	/**
	 * The headline detail is added over a hidden headlines list without a back stack entry, so
	 * back must first show the list and remove the detail itself. Returning then stops
	 * super.onBackPressed from also popping an entry or finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		HeadlinesFragment headlinesFragment = (HeadlinesFragment) getSupportFragmentManager()
				.findFragmentByTag("headlines");

		Fragment headlineDetailFragment = getSupportFragmentManager()
				.findFragmentByTag("headlineDetail");

		// A hidden headlines fragment on a wide layout means a headline detail is open.
		if (headlinesFragment != null && mWidescreen
				&& headlinesFragment.isHidden()) {

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			ft.show(headlinesFragment);
			ft.remove(headlineDetailFragment);

			ft.commit();
			return;

		}

		super.onBackPressed();
		// After the pop, the menu selection follows the main container and the weights the new
		// top entry. An empty stack means the headlines are showing again.
		if (mWidescreen) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

				FragmentManager fm = getSupportFragmentManager();
				// The top entry's name is the tag given to replaceFragment, which finds the
				// fragment whose weights now apply.
				Fragment frag = fm.findFragmentByTag(fm.getBackStackEntryAt(
						fm.getBackStackEntryCount() - 1).getName());

				determineCurrentFragmentIndex(fm.findFragmentById(R.id.main_fragment_container));
				determineContainerWeights(frag);
			} else {
				menuFragment.setSelectedListPosition(0L);
				determineContainerWeights(HeadlinesFragment.class);
			}
		}

	}

	@Override
	public void onBackStackChanged() {
		// Only logs the entry count, at error level under the WII tag.
		Log.e("WII",
				"backstackcount : "
						+ getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * Fetches the season and competition item from the URL in AppConstants. When the first item
	 * has both fields as non-empty strings, it stores them in AppConstants and saves them in this
	 * activity's private preferences if either differs from the saved pair. Failed fetches, empty
	 * lists and missing or empty fields leave everything unchanged.
	 */
	public void updateSeasonAndLeague() {

		new SCAsyncTask() {
			@Override
			protected void onAsyncTaskResult(Object result) {
				// The task delivers either the item list or an Exception as its result, so null
				// and exception results are dropped here.
				if (result != null && !(result instanceof Exception)) {
					ArrayList<SCItem> items = (ArrayList<SCItem>) result;

					if (items != null && items.size() > 0
							&& items.get(0) != null) {
						SCItem item = items.get(0);

						if (item.getFields().containsKey("Huidig seizoen")
								&& item.getFields().containsKey(
										"Huidige competitie")) {

							String season = (String) item.getFields().get(
									"Huidig seizoen");
							String compet = (String) item.getFields().get(
									"Huidige competitie");

							// getPreferences uses a file private to this activity class, so the
							// saved pair lives there and not in the default shared preferences.
							SharedPreferences prefs = MainActivity.this
									.getPreferences(MODE_PRIVATE);
							// Example: with nothing saved yet, the defaults differ from any
							// non-empty fetched values, so the pair is written.
							String oldSeason = prefs.getString(
									"currentSeason", "");
							String oldCompet = prefs.getString(
									"currentCompetition", "");

							if (season != null && !season.equals("")
									&& compet != null && !compet.equals("")) {
								if (!season.equals(oldSeason)
										|| !compet.equals(oldCompet)) {

									SharedPreferences.Editor editor = prefs
											.edit();
									editor.putString("currentSeason", season);
									editor.putString("currentCompetition",
											compet);
									// commit writes synchronously and returns whether the save
									// succeeded.
									editor.commit();
									Log.e("WII",
											"New Season + Competition saved"
													+ " to SharedPreferences");
								}

								// AppConstants is updated on every valid fetch, changed or not, so
								// the in-memory values are set even when the preferences were
								// already current.
								AppConstants.currentCompetition = compet;
								AppConstants.currentSeason = season;
							}
						}
					}
				}
			}

		}.execute(AppConstants.get_url_season_and_competition());

	}

}
