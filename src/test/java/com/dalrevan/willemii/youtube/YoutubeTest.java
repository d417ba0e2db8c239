/*
 * Robolectric tests for the video feed screen against the server started in setUp. The first test
 * checks that each thumbnail gets a play overlay, that selecting the last row loads a second page,
 * that the result handler stops at an item without a player, and that a click opens
 * YoutubeDetailActivity, which shows the chosen video. The second checks that a screen restored
 * from saved state lists the feed again and still pages on. setUp clears the static mWidescreen
 * flag, which an earlier test may have left set.
 */
package com.dalrevan.willemii.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalrevan.willemii.MainActivity;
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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		MainActivity.mWidescreen = false;
	}

	/**
	 * Polls until the adapter holds exactly count items: 10 for the first page and 12 once the
	 * next page is in.
	 */
	private static void waitForCount(final ListView list, final int count) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void listsFeedWithOverlayAndCuesChosenVideo() throws Exception {
		YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitForCount(list, 10);
		final ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.row_news_article_image);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The thumbnail loads asynchronously; until it does, the view holds no
				// BitmapDrawable.
				return image.getDrawable() instanceof BitmapDrawable;
			}
		});
		String picture = shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription();
		// Robolectric's bitmap description records how the bitmap was made, so it shows that the
		// image came from a file and that the overlay was scaled to 50 x 50 and drawn at 55,35.
		assertTrue(picture, picture.contains("Bitmap for fd:")
				&& picture.contains("drawable/video_play_overlay scaled to 50 x 50 with filter true at (55,35)"));
		// Selecting the last of the 10 rows loads the next page, which brings the count to 12.
		list.setSelection(9);
		waitForCount(list, 12);
		assertEquals("Stadiontour", ((YoutubeObject) list.getAdapter().getItem(11)).getTitle());
		// an item without a player ends the page; the one before it is shown
		Method done = YoutubeFragment.class.getDeclaredMethod("onPostExecuteBackgroundTask", JSONArray.class);
		// The handler is private, so reflection hands it a JSON array directly.
		done.setAccessible(true);
		done.invoke(activity.getSupportFragmentManager().findFragmentById(R.id.activity_fragment),
				new JSONArray("[{\"id\":\"a\",\"title\":\"Nieuw\",\"description\":\"\","
						+ "\"uploaded\":\"2014-08-29T09:00:00.000Z\",\"player\":{\"default\":\"http://www.youtube.com/watch?v=a\"},"
						+ "\"thumbnail\":{\"hqDefault\":\"http://i.ytimg.com/vi/a/hqdefault.jpg\"}},{\"id\":\"b\"}]"));
		// The 12 listed items plus the complete item Nieuw make 13; item b is not added.
		assertEquals(13, list.getCount());

		// Row 1 is the interview; with mWidescreen false, the click starts YoutubeDetailActivity,
		// which is then built from the recorded intent.
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(YoutubeDetailActivity.class.getName(), next.getComponent().getClassName());
		final View detail = Robolectric.buildActivity(YoutubeDetailActivity.class, next).setup().get().getWindow()
				.getDecorView();
		// Polled because the detail texts are filled in only after the activity has been built.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.texts(detail).contains("Video -6ilI8ihN5K (klaar)\nInterview Mees Roovers\n26 Aug 2014\n"
						+ "Interview Mees Roovers, gemaakt door de clubredactie.\n");
			}
		});
	}

	@Test
	public void restoredScreenListsTheFeedAgain() throws Exception {
		ActivityController<YoutubeActivity> first = Robolectric.buildActivity(YoutubeActivity.class).setup();
		// The first page must be listed before saving, so the saved state belongs to a loaded
		// feed.
		waitForCount((ListView) first.get().findViewById(android.R.id.list), 10);
		Bundle saved = new Bundle();
		first.saveInstanceState(saved);
		YoutubeActivity restored = Robolectric.buildActivity(YoutubeActivity.class).setup(saved).get();
		ListView list = (ListView) restored.findViewById(android.R.id.list);
		// The restored screen has an adapter at once; it must again reach 10 rows and page on to
		// 12.
		assertTrue(list.getAdapter() != null);
		waitForCount(list, 10);
		list.setSelection(9);
		waitForCount(list, 12);
	}
}
