/*
 * Follows the played-matches flow: the statistics list, the detail screen with goals,
 * substitutions, line-ups and cards, and then the match report. cards walks a detail table by
 * fixed child positions and pairs each player name with the resource entry name of its card
 * drawable. A side check confirms that a recycled list row is cleared when its new item has no
 * date.
 */
package com.dalrevan.willemii.matchstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.TestSupport;
import com.dalrevan.willemii.sitecore.SCItem;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchStatisticsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		AppConstants.currentSeason = "Seizoen-2014-2015";
		AppConstants.currentCompetition = "Eredivisie";
		AppConstants.matchStatisticsItems = null;
		AppConstants.seasonOpponents = null;
		AppConstants.players = null;
		AppConstants.staff = null;
	}

	/** "name=card image" for each row of a detail table whose card image is set. */
	private static String cards(View table) {
		StringBuilder sb = new StringBuilder();
		// The loop starts at index 1 because child 0 is the table heading, such as "Wissels". In
		// each row, child 0 is the cell; inside the cell, child 1 holds the card icon and child 2
		// holds the name.
		for (int i = 1; i < ((ViewGroup) table).getChildCount(); i++) {
			ViewGroup cell = (ViewGroup) ((ViewGroup) ((ViewGroup) table).getChildAt(i)).getChildAt(0);
			ImageView icon = (ImageView) ((ViewGroup) cell.getChildAt(1)).getChildAt(0);
			if (icon.getDrawable() != null) {
				// The shadow bitmap remembers the resource it was decoded from, and
				// getResourceEntryName turns that into a name such as card_yellow.
				int id = shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
				sb.append(((TextView) cell.getChildAt(2)).getText().toString().trim()).append('=')
						.append(table.getResources().getResourceEntryName(id)).append('\n');
			}
		}
		return sb.toString();
	}

	@Test
	public void listsPlayedMatchesAndShowsDetailAndReport() throws Exception {
		MatchStatisticsActivity activity = Robolectric.buildActivity(MatchStatisticsActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Four child views here hold four matches, each of which shows text.
				return list.getChildCount() == 4;
			}
		});
		assertEquals("3-2\nHome FC - FC Polderburg\n23 Aug 2014 19:00u.\nEredivisie\n"
				+ "0-3\nVV Maasoever - Home FC\n20 Aug 2014 20:00u.\nBeker\n"
				+ "0-2\nHome FC - SC Heidestad\n16 Aug 2014 18:30u.\nEredivisie\n"
				+ "1-1\nRijnmond Rovers - Home FC\n09 Aug 2014 19:45u.\nEredivisie\n", TestSupport.texts(list));
		// a recycled row keeps nothing of its last match when the next one has no date
		SCItem undated = new SCItem();
		AppConstants.matchStatisticsItems.add(undated);
		// A filled row for position 0 is passed back as convertView for position 4. getView
		// reaches the undated item through the same static list, and the empty result proves every
		// text view was cleared. The item is removed again so the click below sees the original
		// list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("", TestSupport.texts(list.getAdapter().getView(4, row, list)));
		AppConstants.matchStatisticsItems.remove(undated);

		shadowOf(list).performItemClick(0);
		final MatchStatisticsDetailActivity detail = Robolectric.buildActivity(MatchStatisticsDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		final View switches = detail.findViewById(R.id.stats_switches);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The substitutions table is filled after the detail data arrives; once it has
				// five children the screen is complete.
				return ((ViewGroup) switches).getChildCount() == 5;
			}
		});
		assertEquals("Willem II - FC Polderburg", detail.getSupportActionBar().getTitle());
		// The root view is used so the header above the line-ups (date, score, attendance,
		// referee) is included.
		String texts = TestSupport.texts(detail.findViewById(R.id.stats_positions_home).getRootView());
		assertTrue(texts, texts.contains("23\n08\n2014\nWillem II - FC Polderburg\n19:00u.\nEredivisie\n"
				+ "Willem II\n3-2\nFC Polderburg\nToeschouwers\n12650\nScheidsrechter\nB. Scholten\n"));
		// Goal notes such as (ED) and (P) are shown exactly as they come in the feed.
		assertEquals("Doelpunten\n'12\n1-0\nJesse van Loon\n'30\n1-1\nJ. Visser\n'55\n2-1\nP. de Boer (ED)\n"
				+ "'78\n3-1\nRick Pijnenburg (P)\n'88\n3-2\nK. Smit\n", TestSupport.texts(detail.findViewById(R.id.stats_goals)));
		assertTrue(TestSupport.texts(switches).startsWith("Wissels\n'46\n Hendriks\n Peters\n'60\n Roovers\n Mertens\n"));
		assertEquals("Hendriks=card_yellow\nRoovers=card_yellow\n", cards(switches));
		View home = detail.findViewById(R.id.stats_positions_home);
		View away = detail.findViewById(R.id.stats_positions_away);
		assertTrue(TestSupport.texts(home).startsWith(
				"Opstelling thuisploeg\nHarrie Verhagen\nTrainer\n1\nRuud Kerkhof\nDoelman\n"));
		assertTrue(TestSupport.texts(away).startsWith("Opstelling uitploeg\nH. Vos\nTrainer\n1\nE. de Wit\nDoelman\n"));
		// Pairs follow row order, and only rows with a card appear, so players without one are
		// skipped.
		assertEquals("Joris Smulders=card_red\nLuuk Bertens=card_double_yellow\n", cards(home));
		assertEquals("R. Mulder=card_double_yellow\nS. Jansen=card_red\n", cards(away));

		// The click only records the intent; the report activity is built from it by hand.
		detail.findViewById(R.id.match_statistics_detail_reviewButton).performClick();
		MatchReviewActivity review = Robolectric.buildActivity(MatchReviewActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("Zege na spektakelstuk",
				TestSupport.texts(review.findViewById(R.id.fragment_match_statistics_review_page_title)).trim());
		assertTrue(shadowOf((WebView) review.findViewById(R.id.fragment_match_statistics_review_webview))
				.getLastLoadDataWithBaseURL().data.contains("drie rode kaarten hield Willem II de punten thuis."));
	}
}
