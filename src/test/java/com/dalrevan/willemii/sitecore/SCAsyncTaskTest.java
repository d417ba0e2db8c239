/*
 * Checks the static URL helpers of SCAsyncTask on fixed strings, and checks that a failed download
 * delivers null to onAsyncTaskResult.
 */
package com.dalrevan.willemii.sitecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrevan.willemii.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SCAsyncTaskTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void urlHelpers() {
		// pagifyUrl appends page and pageSize=12, joined with & when the URL already has a query
		// and with ? when it has none; page 0 passes through unchanged.
		assertEquals("http://h/a?x=1&page=2&pageSize=12", SCAsyncTask.pagifyUrl("http://h/a?x=1", 2));
		assertEquals("http://h/a?page=0&pageSize=12", SCAsyncTask.pagifyUrl("http://h/a", 0));
		// A ~/ media path gets the site prefix, and its space becomes %20.
		assertEquals("http://www.clubsite.example/~/media/a%20b.jpg", SCAsyncTask.fixImageUrlWithoutWebsitePrefix("~/media/a b.jpg"));
		// Only img src values that start with ~/ are rewritten; an absolute src and an href
		// starting with ~/ stay as they are.
		assertEquals("<img src=\"http://www.clubsite.example/~/media/a.jpg\" /><img src=\"http://x/~/b.jpg\" /><a href=\"~/c\">",
				SCAsyncTask.fixImageTagsWithoutWebsitePrefix("<img src=\"~/media/a.jpg\" /><img src=\"http://x/~/b.jpg\" /><a href=\"~/c\">"));
	}

	@Test
	public void failedDownloadDeliversNull() throws Exception {
		final List<Object> results = new ArrayList<Object>();
		// One URL has a path the server lacks and the other an unknown host; both must yield null,
		// and waitFor polls until both callbacks have arrived.
		for (String url : new String[] { "http://www.club.example/missing", "http://unknown.example/-/item/v1" }) {
			new SCAsyncTask() {
				@Override
				protected void onAsyncTaskResult(Object result) {
					results.add(result);
				}
			}.execute(url);
		}
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results.size() == 2;
			}
		});
		assertNull(results.get(0));
		assertNull(results.get(1));
	}
}
