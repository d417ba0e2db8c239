/*
 * Robolectric tests for the squad screen against the server started in setUp. The first test
 * checks that the list groups the squad by position with the staff last, and that a click opens a
 * player's detail screen. The second runs MainActivity in large landscape and checks that the
 * squad still appears after its screen was left before its data arrived. setUp clears the cached
 * AppConstants players and staff so that each test downloads them again.
 */
package com.dalrevan.willemii.teaminformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;
import com.dalrevan.willemii.TestSupport;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TeamInformationTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		AppConstants.players = null;
		AppConstants.staff = null;
	}

	@Test
	public void groupsSquadAndShowsPassport() throws Exception {
		TeamInformationActivity activity = Robolectric.buildActivity(TeamInformationActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 17 rows, one per person (14 players and 3 staff); a group title is shown inside
				// the first row of its group, not as a row of its own.
				return list.getAdapter().getCount() == 17;
			}
		});
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 17; i++) {
			// getView is called with no view to recycle, so rows that are off screen are built
			// too.
			rows.append(TestSupport.texts(list.getAdapter().getView(i, null, list))).append("|");
		}
		// Within a group, rows follow surname order, e.g. van Loon, Mertens, Pijnenburg. Staff
		// rows show the name and function instead of a shirt number.
		assertEquals("Aanvallers\n9\nJesse van Loon\n|7\nThijs Mertens\n|11\nRick Pijnenburg\n|"
				+ "Middenvelders\n10\nStijn Aarts\n|6\nLuuk Bertens\n|16\nMees Roovers\n|8\nDaan Wouters\n|"
				+ "Verdedigers\n15\nKoen Dielissen\n|4\nNiels van Gestel\n|5\nBas Hoekstra\n|3\nJoris Smulders\n|"
				+ "2\nTim Vermeulen\n|Doelmannen\n30\nSven Haverkamp\n|1\nRuud Kerkhof\n|"
				+ "Staff\nWim de Kort\nAssistent-trainer\n|Frank Swinkels\nKeeperstrainer\n|Harrie Verhagen\nHoofdtrainer\n|",
				rows.toString());
		// Position 7 is Koen Dielissen, the first defender. The click only records an intent, so
		// the detail activity is built from that intent here.
		shadowOf(list).performItemClick(7);
		TeamInformationDetailActivity detail = Robolectric.buildActivity(TeamInformationDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("Koen Dielissen", detail.getSupportActionBar().getTitle());
		String texts = TestSupport.texts(detail.findViewById(R.id.teaminfo_detail_name_surname).getRootView());
		// The detail screen lists label and value texts in a fixed order.
		assertTrue(texts, texts.startsWith("Koen Dielissen\nPositie\nVerdediger\nGeboorteplaats\nHilvarenbeek\n"
				+ "Nationaliteit\nNederland\nGeboortedatum\n08-08-1995\nDebuut\n2014\nBeen\nRechtsbenig\nLengte\n1,82 m\n"
				+ "Rugnummer\n15\nLoopbaan\nJeugd Willem II, 2014-heden Willem II\n"));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void widescreenSquadLeftBeforeItsDataComesBackWithIt() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		shadowOf(menu).performItemClick(9);
		// Item 4 is clicked at once after item 9, so the first screen is left while its request is
		// still running; the wait on AppConstants.players shows that the data still arrived.
		shadowOf(menu).performItemClick(4);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppConstants.players != null;
			}
		});
		TestSupport.settle();
		main.onBackPressed();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After the back press, the fragment container must show the squad from the data
				// loaded in the meantime.
				return TestSupport.texts(main.findViewById(R.id.main_fragment_container)).contains("Aanvallers\n9\nJesse van Loon\n");
			}
		});
	}
}
