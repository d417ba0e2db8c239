package com.dalrevan.willemii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrevan.willemii.headline.HeadlineDetailActivity;
import com.dalrevan.willemii.headline.HeadlineDetailFragment;
import com.dalrevan.willemii.headline.HeadlinesActivity;
import com.dalrevan.willemii.headline.HeadlinesFragment;
import com.dalrevan.willemii.menu.MenuActivity;
import com.dalrevan.willemii.news.NewsArticleListActivity;
import com.dalrevan.willemii.reachability.ConnectionChangeReceiver;
import com.dalrevan.willemii.reachability.PlaceholderActivity;
import com.dalrevan.willemii.reachability.PlaceholderFragment;
import com.dalrevan.willemii.route.RouteActivity;
import com.dalrevan.willemii.route.RouteFragment;
import com.dalrevan.willemii.scoreboard.ScoreBoardFragment;
import com.dalrevan.willemii.sitecore.SCItem;
import com.dalrevan.willemii.stadion.StadionActivity;
import com.dalrevan.willemii.twitter.TwitterActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String HEADLINE = "Roovers langer bij Willem II";

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		MainActivity.isShowingNoConnectionView = false;
		MainActivity.activeFragmentTag = null;
		MainActivity.activeDetailFragmentTag = null;
		MainActivity.activeMenuId = -1L;
	}

	private static String shown(Activity a) {
		return TestSupport.texts(a.getWindow().getDecorView());
	}

	private static void waitText(final Activity a, final String text) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(a).contains(text);
			}
		});
	}

	private static MainActivity start(ActivityController<MainActivity> controller) throws Exception {
		MainActivity main = controller.setup().get();
		waitText(main, HEADLINE);
		return main;
	}

	private static Fragment fragment(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Picks a row in MenuActivity started from the given screen's action_menu; returns the result. */
	private static Intent choose(Activity from, int row) throws Exception {
		shadowOf(from).clickMenuItem(R.id.action_menu);
		Intent menuIntent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
		shadowOf((ListView) menu.findViewById(android.R.id.list)).performItemClick(row);
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		assertTrue(menu.isFinishing());
		shadowOf(from).receiveResult(menuIntent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		return shadowOf(menu).getResultIntent();
	}

	private static void clickHeadline(MainActivity main) throws Exception {
		View image = fragment(main, "headlines").getView().findViewById(R.id.headlines_page_imageview);
		assertTrue(image.performClick());
		TestSupport.settle();
	}

	@Test
	public void startShowsHeadlinesFetchesSeasonAndRegistersForPush() throws Exception {
		AppConstants.currentSeason = "Seizoen-1999-2000";
		AppConstants.currentCompetition = "Eerste divisie";
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, new Notification());
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
		assertFalse(MainActivity.mWidescreen);
		HeadlinesFragment headlines = (HeadlinesFragment) fragment(main, "headlines");
		assertEquals(R.id.main_layout_phone, headlines.getId());
		assertTrue(headlines.getView().findViewById(R.id.fragment_headlines_page_indicator) instanceof CirclePageIndicator);
		assertEquals(4, ((ViewPager) headlines.getView().findViewById(R.id.headlines_viewpager)).getAdapter().getCount());
		assertEquals(0, shadowOf(nm).size());
		waitReports(1);
		assertEquals("Eredivisie", AppConstants.currentCompetition);
		assertEquals("Seizoen-2014-2015", main.getPreferences(0).getString("currentSeason", ""));
		assertEquals("Eredivisie", main.getPreferences(0).getString("currentCompetition", ""));
		Robolectric.buildActivity(MainActivity.class).setup();
		waitReports(2);
	}

	/** Waits for the season from the server and for the stored push id reported the given number of times. */
	private static void waitReports(final int times) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String regId = RuntimeEnvironment.getApplication().getSharedPreferences("gcmcompat", 0)
						.getString("registration_id", "");
				int n = 0;
				for (String[] report : StubServer.reports()) {
					if (report[0].equals("com.dalrevan.willemii") && report[1].equals(regId)) {
						n++;
					}
				}
				return n == times && "Seizoen-2014-2015".equals(AppConstants.currentSeason);
			}
		});
	}

	@Test
	@Config(qualifiers = "large-land")
	public void startWidescreenShowsHeadlinesBesideMenu() throws Exception {
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
		assertTrue(MainActivity.mWidescreen);
		assertEquals(R.id.main_fragment_container, fragment(main, "headlines").getId());
		assertEquals(15, ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount());
		assertTrue(TestSupport.texts(main.findViewById(R.id.main_menu_fragment_container)).startsWith("\ue009\nHome\n"));
	}

	@Test
	public void headlineTapOpensDetailActivity() throws Exception {
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
		clickHeadline(main);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(HeadlineDetailActivity.class.getName(), intent.getComponent().getClassName());
		SCItem item = intent.getParcelableExtra("ARGS_HL_ARTICLE_ID");
		assertEquals(HEADLINE, item.stringForKey("Paginatitel"));
		HeadlineDetailActivity detail = Robolectric.buildActivity(HeadlineDetailActivity.class, intent).setup().get();
		assertTrue(shown(detail).contains(HEADLINE));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.news_content_webview))
				.getLastLoadDataWithBaseURL().data.contains("contract verlengd"));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void headlineTapWidescreenShowsDetailOverListAndBackRestoresList() throws Exception {
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
		clickHeadline(main);
		Fragment detail = fragment(main, "headlineDetail");
		assertTrue(detail instanceof HeadlineDetailFragment);
		assertEquals(R.id.main_fragment_container, detail.getId());
		assertTrue(fragment(main, "headlines").isHidden());
		assertTrue(TestSupport.texts(detail.getView()).contains(HEADLINE));
		main.onBackPressed();
		TestSupport.settle();
		assertFalse(fragment(main, "headlines").isHidden());
		assertNull(fragment(main, "headlineDetail"));
		assertFalse(main.isFinishing());
		// reached through the menu, so the back stack holds entries: back only closes the detail
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		shadowOf(menu).performItemClick(4);
		TestSupport.settle();
		shadowOf(menu).performItemClick(0);
		TestSupport.settle();
		clickHeadline(main);
		main.onBackPressed();
		TestSupport.settle();
		assertTrue(fragment(main, "headlines").isVisible());
		assertFalse(fragment(main, "twitter").isAdded());
	}

	@Test
	public void menuChoiceOpensScreenAndChildScreensPassChoicesBack() throws Exception {
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
		choose(main, 0);
		Intent news = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(NewsArticleListActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(-103, news.getIntExtra("extra_news_cat_id", 0));
		choose(main, 11);
		assertEquals(RouteActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		choose(main, 12);
		Intent stadionIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(StadionActivity.class.getName(), stadionIntent.getComponent().getClassName());
		StadionActivity stadion = Robolectric.buildActivity(StadionActivity.class, stadionIntent).setup().get();
		Intent choice = choose(stadion, 3);
		assertTrue(stadion.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(stadion).getResultCode());
		shadowOf(main).receiveResult(stadionIntent, Activity.RESULT_OK, shadowOf(stadion).getResultIntent());
		assertEquals(3L, choice.getLongExtra(MenuActivity.EXTRA_MENU_SELECTION_IDENTIFIER, -1));
		Intent twitter = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(TwitterActivity.class.getName(), twitter.getComponent().getClassName());
		TwitterActivity child = Robolectric.buildActivity(TwitterActivity.class, twitter).setup().get();
		shadowOf(child).clickMenuItem(android.R.id.home);
		Intent home = shadowOf(child).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	private static float weight(MainActivity main, int id) {
		return ((LinearLayout.LayoutParams) main.findViewById(id).getLayoutParams()).weight;
	}

	@Test
	@Config(qualifiers = "large-land")
	public void menuChoiceWidescreenReplacesFragments() throws Exception {
		// chosen before the headlines arrive
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		shadowOf(list).performItemClick(8);
		TestSupport.settle();
		background.runAll();
		TestSupport.settle();
		assertTrue(fragment(main, "scoreboard") instanceof ScoreBoardFragment);
		assertEquals(R.id.main_fragment_container, fragment(main, "scoreboard").getId());
		assertEquals(35f, weight(main, R.id.main_fragment_container), 0f);
		assertEquals(45f, weight(main, R.id.main_fragment_container_detail), 0f);
		shadowOf(list).performItemClick(12);
		TestSupport.settle();
		assertTrue(fragment(main, "route") instanceof RouteFragment);
		assertEquals(80f, weight(main, R.id.main_fragment_container), 0f);
		assertEquals(0f, weight(main, R.id.main_fragment_container_detail), 0f);
		// a news list picked again is reused; a new section starts with an empty detail pane
		for (int row : new int[] { 1, 4, 1, 1 }) {
			shadowOf(list).performItemClick(row);
			TestSupport.settle();
			background.runAll();
			if (row == 1)
				waitText(main, "Mees Roovers tekent nieuw contract");
		}
		assertTrue(fragment(main, "news0").isVisible());
		ListView news = (ListView) main.findViewById(R.id.main_fragment_container).findViewById(android.R.id.list);
		shadowOf(news).performItemClick(0);
		TestSupport.settle();
		assertTrue(fragment(main, "newsDetail").isVisible());
		shadowOf(list).performItemClick(5);
		TestSupport.settle();
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.main_fragment_container_detail)).getChildCount());
	}

	private static void connectivity(ActivityController<MainActivity> controller, NetworkInfo network)
			throws Exception {
		MainActivity main = controller.get();
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		new ConnectionChangeReceiver().onReceive(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		controller.newIntent(shadowOf(main).getNextStartedActivity());
		TestSupport.settle();
	}

	@Test
	public void lostConnectionShowsPlaceholderAndRestoredOneHeadlines() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity main = start(controller);
		assertTrue(shown(main).contains("\nMenu\n"));
		connectivity(controller, null);
		assertTrue(fragment(main, "noConnectionPlaceholder") instanceof PlaceholderFragment);
		assertNull(fragment(main, "headlines"));
		assertTrue(shown(main).contains("Er is geen internetverbinding."));
		assertFalse(shown(main).contains("\nMenu\n"));
		connectivity(controller, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertNull(fragment(main, "noConnectionPlaceholder"));
		waitText(main, HEADLINE);
		assertTrue(shown(main).contains("\nMenu\n"));
	}

	@Test
	public void headlinesAndPlaceholderActivitiesOpenWithTheirLayouts() throws Exception {
		HeadlinesActivity headlines = Robolectric.buildActivity(HeadlinesActivity.class).setup().get();
		assertEquals(1, ((ViewGroup) headlines.findViewById(android.R.id.content)).getChildCount());
		PlaceholderActivity placeholder = Robolectric.buildActivity(PlaceholderActivity.class).setup().get();
		assertTrue(TestSupport.texts(placeholder.findViewById(android.R.id.content)).contains("Er is geen internetverbinding."));
	}
}
