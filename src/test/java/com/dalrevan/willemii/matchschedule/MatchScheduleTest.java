/*
 * Checks the match schedule list built from the server feed for the season and competition fixed
 * in setUp. Tapping a row must start the detail activity, whose title and WebView show that
 * match's preview.
 */
package com.dalrevan.willemii.matchschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.TestSupport;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchScheduleTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// The season, competition and caches are static, so they are reset here; each run then
		// starts from the same state, whatever an earlier test left.
		AppConstants.currentSeason = "Seizoen-2014-2015";
		AppConstants.currentCompetition = "Eredivisie";
		AppConstants.matchScheduleItems = null;
		AppConstants.seasonOpponents = null;
	}

	@Test
	public void listsUpcomingMatchesAndShowsPreview() throws Exception {
		MatchScheduleActivity activity = Robolectric.buildActivity(MatchScheduleActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list has four child views, while the expected text below names three
				// matches, so the fourth adds no visible text.
				return list.getChildCount() == 4;
			}
		});
		assertEquals("30\nAUG\n2014\nGo Ahead Kempen - Willem II\n19:45u.\nEredivisie\n"
				+ "13\nSEP\n2014\nWillem II - VV Maasoever\n20:30u.\nEredivisie\n"
				+ "29\nOCT\n2014\nWillem II - AFC Duinwijk\n20:30u.\nBeker\n", TestSupport.texts(list));
		// Robolectric only records the intent that the click starts; it is fed to a new detail
		// activity by hand.
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		MatchScheduleDetailActivity detail = Robolectric.buildActivity(MatchScheduleDetailActivity.class, next).setup().get();
		// The trailing newline is there because texts ends every text with one.
		assertEquals("Op bezoek in de Kempen\n",
				TestSupport.texts(detail.findViewById(R.id.fragment_matchschedule_page_title)));
		WebView page = (WebView) detail.findViewById(R.id.fragment_matchschedule_detail_webview);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(
				"<p>Zaterdag speelt Willem II uit tegen Go Ahead Kempen. Luuk Bertens is geschorst.</p>"));
	}
}
