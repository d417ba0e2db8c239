/*
 * Tests PlayerRequestTask.parseResult, which turns the squad feed into a two-element array holding
 * the staff first and the players second, each list sorted. The ids helper reads a list back as
 * space-separated item IDs, so one string check covers both membership and order.
 */
package com.dalrevan.willemii.teaminformation;

import static org.junit.Assert.assertEquals;

import com.dalrevan.willemii.sitecore.SCItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerRequestTaskTest {

	private static String ids(Object list) {
		StringBuilder sb = new StringBuilder();
		for (SCItem item : (List<SCItem>) list) {
			sb.append(item.getID()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void splitsStaffAndSortsBoth() {
		Object[] result = new PlayerRequestTask().parseResult("{\"result\":{\"items\":["
				+ "{\"ID\":\"p1\",\"Naam\":\"Luuk Bertens\",\"Positie\":\"Verdediger\",\"SorteerTerm\":\"Bertens\",\"RugNummer\":\"7\","
				+ "\"GeboorteDatum\":\"01-02-1990\",\"Image\":\"/media/spelers/luuk bertens.jpg\"},"
				+ "{\"ID\":\"s1\",\"Naam\":\"Harrie Verhagen\",\"Positie\":\"Staf\",\"SorteerTerm\":\"Verhagen\",\"Functie\":\"Hoofdtrainer\"},"
				+ "{\"ID\":\"p2\",\"Naam\":\"Stijn Aarts\",\"Positie\":\"Aanvaller\",\"SorteerTerm\":\"Aarts\",\"Image\":\"\"},"
				+ "{\"ID\":\"s2\",\"Naam\":\"Wim de Kort\",\"Positie\":\"Staf\",\"SorteerTerm\":\"Kort\"}]}}");
		// Items whose Positie is Staf go to result[0] and all others to result[1]; both lists are
		// ordered by SorteerTerm, so Kort comes before Verhagen and Aarts before Bertens.
		assertEquals("s2 s1", ids(result[0]));
		assertEquals("p2 p1", ids(result[1]));
		SCItem bertens = ((List<SCItem>) result[1]).get(1);
		// Feed keys are renamed on the item: RugNummer is read back as Rugnummer, GeboorteDatum as
		// Geboortedatum and Image as Foto.
		assertEquals("7", bertens.stringForKey("Rugnummer"));
		assertEquals("01-02-1990", bertens.stringForKey("Geboortedatum"));
		// Image paths get the site prefix and their spaces become %20; an empty Image stays an
		// empty string.
		assertEquals("http://www.stadionclub.example/media/spelers/luuk%20bertens.jpg", bertens.stringForKey("Foto"));
		assertEquals("", ((List<SCItem>) result[1]).get(0).stringForKey("Foto"));
		// stringForKey gives an empty string for a key the feed lacks.
		assertEquals("", bertens.stringForKey("Been"));
		assertEquals("Hoofdtrainer", ((List<SCItem>) result[0]).get(1).stringForKey("Functie"));
	}

	@Test
	public void badFeedGivesTwoEmptyLists() {
		// Null input, non-JSON text, a missing result, missing items and an items array holding a
		// non-object all give two empty lists; one bad element also drops the valid item before
		// it.
		String[] feeds = { null, "geen json", "{\"items\":[]}", "{\"result\":{}}",
				"{\"result\":{\"items\":[{\"ID\":\"p1\",\"Positie\":\"Staf\"},5]}}" };
		for (String feed : feeds) {
			Object[] result = new PlayerRequestTask().parseResult(feed);
			assertEquals(2, result.length);
			assertEquals(0, ((ArrayList<?>) result[0]).size());
			assertEquals(0, ((ArrayList<?>) result[1]).size());
		}
	}
}
