package com.dalrevan.willemii.news;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.TestSupport;
import com.dalrevan.willemii.sitecore.SCItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsCheckForNewerTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		MainActivity.mWidescreen = false;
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
				return general() != null && general().size() == size;
			}
		});
	}

	@Test
	public void filledCacheGetsMissingNewestItemsBackInOrder() throws Exception {
		NewsArticleListFragment fragment = open();
		waitSize(12);
		fragment.onPreExecuteTask();
		waitSize(14);
		List<String> all = ids(general());
		general().remove(0);
		fragment.setupNewsCategory(-103);
		TestSupport.settle();
		assertEquals(all.subList(1, 14), ids(general()));
		general().subList(0, 12).clear();
		open();
		waitSize(14);
		assertEquals(all, ids(general()));
	}
}
