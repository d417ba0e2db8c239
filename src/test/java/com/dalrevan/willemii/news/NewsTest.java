/*
 * Covers the news lists for categories −101, −102 and −103, paging through the "load more" footer,
 * opening an article, loading again after a pause, and the two-pane widescreen layout of
 * MainActivity. setUp clears the three category caches through reflection so every test fetches
 * anew; the headlines cache is left as it is.
 */
package com.dalrevan.willemii.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.TestSupport;
import com.dalrevan.willemii.sitecore.SCItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Sets phone mode explicitly, so a widescreen flag left by another test does not apply.
		MainActivity.mWidescreen = false;
		for (String name : new String[] { "mNewsArticlesGeneral", "mNewsArticlesBussines", "mNewsArticlesKings" }) {
			Field f = NewsArticleListFragment.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** The titles in the list once it holds count rows (articles and the "load more" footer). */
	private static List<String> titles(final ListView list, final int count) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is set only after the first load, so it is null-checked before its
				// count is read.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
		List<String> titles = new ArrayList<String>();
		// The last row is the footer rather than an SCItem, so only count − 1 titles are read; a
		// count of 13 gives 12 titles.
		for (int i = 0; i < count - 1; i++) {
			titles.add(((SCItem) list.getAdapter().getItem(i)).stringForKey("Paginatitel"));
		}
		return titles;
	}

	private static NewsArticleListActivity open(int category) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsArticleListActivity.class);
		intent.putExtra("extra_news_cat_id", category);
		return Robolectric.buildActivity(NewsArticleListActivity.class, intent).setup().get();
	}

	private static String page(View webView) {
		return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void kingsAndBusinessListTheirOwnArticles() throws Exception {
		NewsArticleListActivity kings = open(-101);
		assertEquals(Arrays.asList("Kings bouwen sfeeractie voor bekerduel", "Kings-dag bij de thuiswedstrijd",
				"Nieuwe sjaal in de fanshop"), titles((ListView) kings.findViewById(android.R.id.list), 4));
		assertEquals("WII Kings Nieuws", kings.getSupportActionBar().getTitle());
		NewsArticleListActivity business = open(-102);
		assertEquals(Arrays.asList("Nieuwe hoofdsponsor van de jeugdopleiding", "Businessclub komt bijeen in het stadion",
				"Skyboxen voor dit seizoen uitverkocht"), titles((ListView) business.findViewById(android.R.id.list), 4));
		assertEquals("Business Nieuws", business.getSupportActionBar().getTitle());
	}

	@Test
	public void generalListLoadsNextPageAndOpensArticle() throws Exception {
		NewsArticleListActivity activity = open(-103);
		assertEquals("Nieuws", activity.getSupportActionBar().getTitle());
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals("Mees Roovers tekent nieuw contract", titles(list, 13).get(0));
		assertTrue(TestSupport.texts(list).startsWith(
				"Mees Roovers tekent nieuw contract\nDe middenvelder ligt nu vast tot medio 2017.\nWillem II ruim langs"));
		// Position 12 is the footer that follows the 12 articles, and clicking it loads the next
		// page. 15 rows means 14 articles plus the footer, with positions 12 and 13 newly added.
		list.getAdapter().getView(12, null, list).performClick();
		assertEquals(Arrays.asList("Thijs Mertens komt over van AFC Duinwijk", "Presentatie van de selectie"),
				titles(list, 15).subList(12, 14));

		shadowOf(list).performItemClick(0);
		// Robolectric only records the intent; the article activity is built from it by hand.
		Intent next = shadowOf(activity).getNextStartedActivity();
		NewsArticleActivity article = Robolectric.buildActivity(NewsArticleActivity.class, next).setup().get();
		assertTrue(TestSupport.texts(article.findViewById(R.id.news_header_textview)).contains(
				"Mees Roovers tekent nieuw contract"));
		assertTrue(page(article.findViewById(R.id.news_content_webview)).contains(
				"<p>De middenvelder ligt nu vast tot medio 2017.</p>"));
	}

	@Test
	public void pageLoadCancelledOnPauseStartsAgainOnResume() throws Exception {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsArticleListActivity.class);
		intent.putExtra("extra_news_cat_id", -103);
		// setup, pause and resume all happen before any background work runs, so the request
		// started on create is still queued when the activity pauses. runAll then runs what is
		// queued, and the first page must still arrive.
		ActivityController<NewsArticleListActivity> controller = Robolectric.buildActivity(NewsArticleListActivity.class, intent)
				.setup().pause().resume();
		background.runAll();
		ListView list = (ListView) controller.get().findViewById(android.R.id.list);
		assertEquals("Mees Roovers tekent nieuw contract", titles(list, 13).get(0));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void widescreenShowsArticleBesideList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = main.getSupportFragmentManager().findFragmentById(R.id.activity_main_menu_fragment).getView();
		// In widescreen mode the menu has Home at position 0, so position 1 is the news list.
		shadowOf((ListView) menu.findViewById(android.R.id.list)).performItemClick(1);
		TestSupport.settle();
		View container = main.findViewById(R.id.main_fragment_container);
		ListView list = (ListView) container.findViewById(android.R.id.list);
		assertEquals("Mees Roovers tekent nieuw contract", titles(list, 13).get(0));
		// Position 1 is the second article. In two-pane mode it opens in the detail container
		// beside the list instead of starting a new activity.
		shadowOf(list).performItemClick(1);
		TestSupport.settle();
		View detail = main.findViewById(R.id.main_fragment_container_detail);
		assertTrue(TestSupport.texts(detail).contains("Willem II ruim langs VV Maasoever"));
		assertTrue(page(detail.findViewById(R.id.news_content_webview)).contains("won Willem II met 0-3"));
	}
}
