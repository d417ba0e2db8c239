/*
 * Robolectric tests for the standings screen, run against the server started in setUp. setUp
 * resets the shared AppConstants season, competition and cached score data, and loads both fonts,
 * so each test downloads afresh and the typeface checks have objects to compare by identity. One
 * test reads the standings rows directly. The other drives MainActivity in a large landscape
 * configuration: it opens menu item 8, switches to item 4 while the data are loading, waits for
 * both caches to fill, then presses back and expects the standings in the fragment container.
 */
package com.dalrevan.willemii.scoreboard;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScoreboardTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		AppConstants.currentSeason = "Seizoen-2014-2015";
		AppConstants.currentCompetition = "Eredivisie";
		// Cleared so that no data cached by an earlier test can be reused; the wide-screen test
		// also waits for these two fields to turn non-null.
		AppConstants.scoreStatistics = null;
		AppConstants.seasonOpponents = null;
		// MainActivity loads the fonts before any screen opens.
		AppConstants.frutigerLightCn = Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(),
				"FrutigerLTStd-LightCn.otf");
		AppConstants.frutigerBoldCn = Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(),
				"FrutigerLTStd-BoldCn.otf");
	}

	@Test
	public void showsStandingsWithOwnClubInBold() throws Exception {
		ScoreboardActivity activity = Robolectric.buildActivity(ScoreboardActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The rows are read with getChildAt, so the test must wait until all eight child
				// views exist, not just until data have arrived.
				return list.getChildCount() == 8;
			}
		});
		String texts = TestSupport.texts(list);
		// Each row yields five texts in cell order, so the third row reads 3, Willem-II, 3, 4, 4 -
		// 5.
		assertTrue(texts, texts.startsWith("1\nSC Heidestad\n3\n9\n7 - 1\n2\nGo Ahead Kempen\n3\n7\n6 - 2\n"
				+ "3\nWillem-II\n3\n4\n4 - 5\n4\nRijnmond Rovers\n3\n4\n3 - 3\n"));
		for (int row = 0; row < 8; row++) {
			ViewGroup cells = (ViewGroup) list.getChildAt(row);
			for (int i = 0; i < 5; i++) {
				// assertSame rather than equals: every cell of row index 2 (Willem-II) must hold
				// the exact bold Typeface object created in setUp, and every cell of every other
				// row the light one.
				assertSame(row == 2 ? AppConstants.frutigerBoldCn : AppConstants.frutigerLightCn,
						((TextView) cells.getChildAt(i)).getTypeface());
			}
		}
	}

	@Test
	@Config(qualifiers = "large-land")
	public void widescreenStandingsLeftBeforeTheirDataComeBackWithIt() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		shadowOf(menu).performItemClick(8);
		// The second click replaces the screen of the first before its downloads finish.
		shadowOf(menu).performItemClick(4);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppConstants.scoreStatistics != null && AppConstants.seasonOpponents != null;
			}
		});
		TestSupport.settle();
		main.onBackPressed();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.texts(main.findViewById(R.id.main_fragment_container)).contains("1\nSC Heidestad\n3\n9\n");
			}
		});
	}
}
