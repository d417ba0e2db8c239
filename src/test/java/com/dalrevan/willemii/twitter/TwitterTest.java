/*
 * Robolectric tests for the tweet list of TwitterActivity against the server started in setUp. The
 * first test checks the four listed tweets, that only a tweet with a link opens a browser, the
 * profile link, and how the fragment's result handler copes with a date it cannot read. The second
 * checks that a screen rebuilt from saved state downloads the tweets again.
 */
package com.dalrevan.willemii.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dalrevan.willemii.R;
import com.dalrevan.willemii.TestSupport;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void listsTweetsAndOpensLinks() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterActivity.class);
		intent.putExtra("EMPTY_STRING_TO_DETERMINE_IF_ACTIVITY_IS_NEWLY_CREATED", "EMPTY");
		TwitterActivity activity = Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may still be null while the download runs, so it is checked before
				// counting to avoid a NullPointerException inside the poll.
				return list.getAdapter() != null && list.getAdapter().getCount() == 4;
			}
		});
		String texts = TestSupport.texts(list);
		// The first tweet's text ends in a link, which the click further down must open.
		assertTrue(texts, texts.startsWith("Mees Roovers tekent bij tot medio 2017! http://www.club.example/nl-NL/Nieuws.aspx")
				&& texts.contains("Wat een wedstrijd! Willem II - FC Polderburg 3-2.\n"));
		ShadowActivity shadow = shadowOf(activity);
		shadowOf(list).performItemClick(1);
		// Tweet 1 has no link, so clicking it starts nothing; tweet 0 starts ACTION_VIEW with the
		// URL found in its text.
		assertNull(shadow.getNextStartedActivity());
		shadowOf(list).performItemClick(0);
		Intent browser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.club.example/nl-NL/Nieuws.aspx", browser.getDataString());
		activity.findViewById(R.id.twitter_simple_link).performClick();
		// The profile link starts its own view intent for the account page.
		assertEquals("https://twitter.com/ExampleClub", shadow.getNextStartedActivity().getDataString());
		// a tweet whose date can't be read ends the answer; the tweet before it is still shown
		Method done = SimpleTwitterFragment.class.getDeclaredMethod("onPostExecuteBackgroundTaskTweetRequest",
				JSONArray.class);
		// The handler is private, so reflection feeds it a JSON array directly.
		done.setAccessible(true);
		done.invoke(activity.getSupportFragmentManager().findFragmentById(R.id.activity_twitter_fragment),
				new JSONArray("[{\"text\":\"Nieuw\",\"created_at\":\"Fri Aug 29 09:00:00 +0000 2014\"},"
						+ "{\"text\":\"Kapot\",\"created_at\":\"gisteren\"}]"));
		// The 4 tweets already listed plus Nieuw make 5: the new tweet is appended to the list,
		// and Kapot is not added.
		assertEquals(5, list.getCount());
	}

	@Test
	public void restoredScreenFetchesTheTweetsAgain() throws Exception {
		ActivityController<TwitterActivity> first = Robolectric.buildActivity(TwitterActivity.class).setup();
		Bundle saved = new Bundle();
		first.saveInstanceState(saved);
		// The state saved from a first activity is handed to a new one, which must still fetch the
		// tweets and reach the same count of 4.
		TwitterActivity restored = Robolectric.buildActivity(TwitterActivity.class).setup(saved).get();
		final ListView list = (ListView) restored.findViewById(android.R.id.list);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 4;
			}
		});
	}
}
