/*
 * Tests how the general news list (category −103) keeps its static cache in step with the server.
 * The cases are a first load of 12 items, a next page reaching 14, and a check for newer items
 * that puts missing newest items back at the front in order. The cache fields outlive activities,
 * so they are cleared through reflection before and after every test. Where the order of
 * background tasks matters, they are stepped one at a time with a PausedExecutorService.
 */
package com.dalrevan.willemii.news;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.AsyncTask;

import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.TestSupport;
import com.dalrevan.willemii.sitecore.SCItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NewsCheckForNewerTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		MainActivity.mWidescreen = false;
		// setUp calls the @After method directly, so each test also starts with empty caches.
		clearCaches();
	}

	@After
	public void clearCaches() throws Exception {
		for (String name : new String[] { "mNewsArticlesGeneral", "mNewsArticlesBussines", "mNewsArticlesKings", "mNewsArticlesHeadlines" }) {
			cache(name).set(null, null);
		}
	}

	private static Field cache(String name) throws Exception {
		Field field = NewsArticleListFragment.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static List<SCItem> general() throws Exception {
		return (List<SCItem>) cache("mNewsArticlesGeneral").get(null);
	}

	private static NewsArticleListFragment open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsArticleListActivity.class);
		intent.putExtra(NewsArticleListActivity.EXTRA_NEWS_CATEGORY_ID, -103);
		return (NewsArticleListFragment) Robolectric.buildActivity(NewsArticleListActivity.class, intent).setup().get()
				.getSupportFragmentManager().findFragmentById(R.id.activity_news_list_fragment);
	}

	private static List<String> ids(List<SCItem> items) {
		List<String> ids = new ArrayList<String>();
		for (SCItem item : items) {
			ids.add(item.getID());
		}
		return ids;
	}

	private static void waitSize(final int size) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The null check must come first: the cache stays null until the first load stores
				// a list.
				return general() != null && general().size() == size;
			}
		});
	}

	/** Waits until the fragment's task in the given field has ended or been let go. */
	private static void waitEnded(final NewsArticleListFragment fragment, String name) throws Exception {
		final Field field = NewsArticleListFragment.class.getDeclaredField(name);
		field.setAccessible(true);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(fragment);
				// A null field counts as ended, because the fragment may already have dropped its
				// task.
				return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
	}

	@Test
	public void filledCacheGetsMissingNewestItemsBackInOrder() throws Exception {
		NewsArticleListFragment fragment = open();
		waitSize(12);
		// Called directly to load the next page, which takes the cache from 12 to 14 items.
		fragment.onPreExecuteTask();
		waitSize(14);
		List<String> all = ids(general());
		general().remove(0);
		// Setting up the same category again on this fragment, with a filled cache, leaves the
		// cache as it is; the removed first item does not come back here.
		fragment.setupNewsCategory(-103);
		TestSupport.settle();
		assertEquals(all.subList(1, 14), ids(general()));
		// Removing positions 0 to 11 of the remaining 13 leaves only the oldest item, all[13]. A
		// new activity must restore the 13 newer items before it, in order: 1 + 13 = 14.
		general().subList(0, 12).clear();
		NewsArticleListFragment again = open();
		waitSize(14);
		assertEquals(all, ids(general()));
		// the next page, shifted by the added items, adds none twice
		again.onPreExecuteTask();
		// Here the test waits on the task rather than on the size, because the size is expected to
		// stay at 14.
		waitEnded(again, "mCurrentRequestTask");
		assertEquals(all, ids(general()));
	}

	@Test
	public void pageLoadOutlivesCheckThatFindsNothing() throws Exception {
		open();
		waitSize(12);
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		NewsArticleListFragment fragment = open();
		fragment.onPreExecuteTask();
		// Opening with a filled cache queues the check for newer items first, and onPreExecuteTask
		// then queues the page load. The first runNext runs the check, and settle delivers its
		// empty result. The second runNext then runs the page load, whose items must still reach
		// the cache.
		background.runNext();
		TestSupport.settle();
		background.runNext();
		waitSize(14);
	}

	@Test
	public void checkEndsWhenCachedFirstItemIsInNoPage() throws Exception {
		SCItem gone = new SCItem();
		// This ID matches no item in any page the server returns, so the check must stop without
		// changing the cache.
		gone.setID("{00000000-0000-0000-0000-000000000000}");
		cache("mNewsArticlesGeneral").set(null, new ArrayList<SCItem>(Arrays.asList(gone)));
		waitEnded(open(), "mCheckForNewNewsTask");
		assertEquals(Arrays.asList(gone.getID()), ids(general()));
	}
}
