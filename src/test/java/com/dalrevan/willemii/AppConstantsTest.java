package com.dalrevan.willemii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrevan.willemii.sitecore.SCItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConstantsTest {

	private static final String MATCHES = "/sitecore/content/willem-ii/Gedeelde-inhoud/Wedstrijden/Seizoenen/Seizoen-2014-2015/Competities/";
	private final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
	private final PropertyChangeListener listener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			events.add(event);
		}
	};

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		reset();
		AppConstants.getInstance().addPropertyChangeListener(listener);
	}

	@After
	public void tearDown() {
		AppConstants.getInstance().removePropertyChangeListener(listener);
		reset();
	}

	private static void reset() {
		AppConstants.currentSeason = "Seizoen-2014-2015";
		AppConstants.currentCompetition = "Eredivisie";
		AppConstants.players = null;
		AppConstants.staff = null;
		AppConstants.seasonOpponents = null;
		AppConstants.matchScheduleItems = null;
		AppConstants.matchStatisticsItems = null;
	}

	private static SCItem item(String id, String name, String path) {
		SCItem item = new SCItem();
		item.setID(id);
		item.setDisplayName(name);
		item.setPath(path);
		item.putStringForKey("Naam", name);
		item.putStringForKey("Rugnummer", "9");
		return item;
	}

	private static ArrayList<SCItem> list(SCItem... items) {
		return new ArrayList<SCItem>(Arrays.asList(items));
	}

	private static List<String> names(List<SCItem> items, String field) {
		List<String> names = new ArrayList<String>();
		for (SCItem item : items) {
			names.add(field == null ? item.getDisplayName() : item.stringForKey(field));
		}
		return names;
	}

	@Test
	public void urlsTakeSeasonAndCompetitionAtCallTime() {
		String api = "http://www.club.example/-/item/v1";
		assertTrue(AppConstants.get_url_match_schedule().startsWith(api + "?language=nl-NL&query=%2Fsitecore%2F"));
		assertTrue(AppConstants.get_url_match_schedule().contains("%2FSeizoenen%2F%23Seizoen-2014-2015%23%2FCompetities%2F"));
		assertEquals(api + MATCHES + "Eredivisie/Stand?scope=c&language=nl-NL", AppConstants.get_url_score_statistics());
		AppConstants.currentSeason = "Seizoen-2013-2014";
		AppConstants.currentCompetition = "Beker";
		assertTrue(AppConstants.get_url_match_statistics().contains("%2FSeizoenen%2F%23Seizoen-2013-2014%23%2FCompetities%2F"));
		assertEquals(api + MATCHES.replace("2014-2015", "2013-2014") + "Beker/Stand?scope=c&language=nl-NL",
				AppConstants.get_url_score_statistics());
		assertEquals("", AppConstants.get_url_match_statistics_details(null));
		AppConstants.currentCompetition = "Eredivisie";
		String details = AppConstants.get_url_match_statistics_details(item("{R}", "Ronde-2", MATCHES + "Beker/Ronde-2"));
		assertTrue(details.startsWith(api + "?language=nl-NL&query="));
		assertTrue(details.contains("%23Seizoen-2013-2014%23%2FCompetities%2F%23Beker%23%2F%23Ronde-2%23%2F%2F*"));
		assertTrue(AppConstants.get_url_match_statistics_details(item("{R}", "Ronde 2/B", MATCHES + "Beker/Ronde 2"))
				.contains("%23Beker%23%2F%23Ronde%202%2FB%23%2F%2F*"));
	}

	@Test
	public void competitionForPath() {
		assertEquals("Eredivisie", AppConstants.competitionForPath(MATCHES + "Eredivisie/Speelronde-04"));
		assertEquals("", AppConstants.competitionForPath(MATCHES + "Eredivisie"));
		assertEquals("", AppConstants.competitionForPath("/Stand"));
	}

	@Test
	public void guidLookups() {
		assertEquals("Doelman", AppConstants.positionForGuid("{3B08BC13-BA93-41ED-9795-0C262EAFC7D8}"));
		assertEquals("", AppConstants.positionForGuid("{3b08bc13-ba93-41ed-9795-0c262eafc7d8}"));
		assertEquals("Linksbenig", AppConstants.legForGuid("{FA53C802-95CB-409E-A4CF-398061210589}"));
		assertEquals("Onbekend", AppConstants.legForGuid(""));
		assertNull(AppConstants.seasonOpponentForGuid("{AB-CD}"));
		SCItem opponent = item("{AB-CD}", "FC Polderburg", "");
		AppConstants.seasonOpponents = list(opponent);
		assertSame(opponent, AppConstants.seasonOpponentForGuid("{ab-cd}"));
		assertNull(AppConstants.seasonOpponentForGuid("{AB-CE}"));
		AppConstants.players = list(item("{P}", "Speler", ""), item("{X}", "Speler X", ""));
		assertEquals("", AppConstants.playerDisplayNameForGuid("{P}"));
		AppConstants.staff = list(item("{S}", "Trainer", ""), item("{X}", "Trainer X", ""));
		assertEquals("Speler", AppConstants.playerDisplayNameForGuid("{p}"));
		assertEquals("Trainer", AppConstants.playerDisplayNameForGuid("{S}"));
		assertEquals("Speler X", AppConstants.playerDisplayNameForGuid("{X}"));
		assertEquals("9", AppConstants.rugNummerForGuid("{P}"));
		assertEquals("", AppConstants.rugNummerForGuid("{S}"));
	}

	private Object waitForEvent(final String name) throws Exception {
		final Object[] value = new Object[1];
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (PropertyChangeEvent event : events) {
					if (event.getPropertyName().equals(name)) {
						value[0] = event.getNewValue();
						return true;
					}
				}
				return false;
			}
		});
		return value[0];
	}

	@Test
	public void matchScheduleSoonestFirstWithCompetition() throws Exception {
		AppConstants.getInstance().updateMatchScheduleItems();
		Object published = waitForEvent("matchScheduleItems");
		assertSame(AppConstants.matchScheduleItems, published);
		// a match without a date yet comes last
		assertEquals(Arrays.asList("Speelronde-04", "Speelronde-05", "Ronde-3", "Ronde-4"), names(AppConstants.matchScheduleItems, null));
		assertEquals(Arrays.asList("Eredivisie", "Eredivisie", "Beker", "Beker"), names(AppConstants.matchScheduleItems, "Competitie"));
	}

	@Test
	public void matchStatisticsLatestFirstForCurrentSeason() throws Exception {
		AppConstants.getInstance().updateMatchStatisticsItems();
		Object published = waitForEvent("matchStatisticsItems");
		assertSame(AppConstants.matchStatisticsItems, published);
		assertEquals(Arrays.asList("Speelronde-03", "Ronde-2", "Speelronde-02", "Speelronde-01"), names(AppConstants.matchStatisticsItems, null));
		assertEquals(Arrays.asList("Eredivisie", "Beker", "Eredivisie", "Eredivisie"), names(AppConstants.matchStatisticsItems, "Competitie"));
		events.clear();
		AppConstants.currentSeason = "Seizoen-2013-2014";
		AppConstants.getInstance().updateMatchStatisticsItems();
		waitForEvent("matchStatisticsItems");
		assertEquals(Arrays.asList("Speelronde-34"), names(AppConstants.matchStatisticsItems, null));
	}
}
