/*
 * Tests how SCRequestParser turns an item JSON response into SCItem objects, how it returns null
 * for failed or malformed responses, and two helpers for image tags and date strings. The field
 * helper builds the nested Name, Type and Value objects the parser reads. The asserts show that
 * the Java type of each value follows its Type entry.
 */
package com.dalrevan.willemii.sitecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SCRequestParserTest {

	/**
	 * The value is spliced in raw, so a string must carry its own quotes and a number goes in
	 * unquoted.
	 */
	private static String field(String name, String type, String value) {
		return "\"" + name + "\":{\"Name\":\"" + name + "\",\"Type\":\"" + type + "\",\"Value\":" + value + "}";
	}

	@Test
	public void fieldsAreTypedByTheirType() {
		String json = "{\"statusCode\":200,\"result\":{\"items\":[{\"ID\":\"{A}\",\"Path\":\"/x/A\",\"HasChildren\":true,\"Fields\":{"
				+ field("Titel", "Single-Line Text", "\"Wedstrijd\"") + ","
				+ field("Inhoud", "Rich Text", "\"<p>x</p>\"") + ","
				+ field("Foto", "Image", "\"<image mediaid=\\\"{1}\\\" src=\\\"~/media/a b.jpg\\\" />\"") + ","
				+ field("Datum", "Date", "\"20140830T000000\"") + ","
				+ field("Speeldatum", "Datetime", "\"20140830T194500\"") + ","
				+ field("Verkeerd", "Datetime", "\"morgen\"") + ","
				+ field("Thuis", "Checkbox", "\"1\"") + ","
				+ field("Uit", "Checkbox", "\"true\"") + ","
				+ field("Toeschouwers", "Integer", "12500") + "}},{\"ID\":\"{B}\"}]}}";
		ArrayList<SCItem> items = SCRequestParser.parseSCJSONResponse(json);
		assertEquals(2, items.size());
		SCItem a = items.get(0);
		assertEquals("{A}", a.getID());
		assertEquals("/x/A", a.getPath());
		assertTrue(a.getHasChildren());
		// An item with no DisplayName gives an empty string, not null.
		assertEquals("", a.getDisplayName());
		Map<String, Object> f = a.getFields();
		assertEquals("Wedstrijd", f.get("Titel"));
		assertEquals("<p>x</p>", f.get("Inhoud"));
		// An Image field yields the src of its image tag, not the tag itself; the src gets the
		// site prefix and its space becomes %20.
		assertEquals("http://www.clubsite.example/~/media/a%20b.jpg", f.get("Foto"));
		// GregorianCalendar months count from 0, so 7 stands for the string's 08; Date and
		// Datetime values become java.util.Date in the default time zone.
		assertEquals(new GregorianCalendar(2014, 7, 30).getTime(), f.get("Datum"));
		assertEquals(new GregorianCalendar(2014, 7, 30, 19, 45).getTime(), f.get("Speeldatum"));
		// An unreadable Datetime keeps its key with a null value, and the rest of the item still
		// parses.
		assertTrue(f.containsKey("Verkeerd"));
		assertNull(f.get("Verkeerd"));
		assertEquals(Boolean.TRUE, f.get("Thuis"));
		// A Checkbox is true only for "1"; the string "true" gives false.
		assertEquals(Boolean.FALSE, f.get("Uit"));
		// 12500 is boxed to Integer, so the field must hold an Integer, not a Long or a String.
		assertEquals(12500, f.get("Toeschouwers"));
		// An item without Fields gets null, not an empty map.
		assertNull(items.get(1).getFields());
	}

	@Test
	public void badResponsesGiveNull() {
		// Null comes back for a non-200 statusCode, a missing statusCode, a missing result, a
		// result without items and text that is not JSON; only an empty items array gives an empty
		// list.
		assertNull(SCRequestParser.parseSCJSONResponse("{\"statusCode\":404,\"result\":{\"items\":[]}}"));
		assertNull(SCRequestParser.parseSCJSONResponse("{\"result\":{\"items\":[]}}"));
		assertNull(SCRequestParser.parseSCJSONResponse("{\"statusCode\":200}"));
		assertNull(SCRequestParser.parseSCJSONResponse("{\"statusCode\":200,\"result\":{}}"));
		assertNull(SCRequestParser.parseSCJSONResponse("<html>Not found</html>"));
		assertEquals(0, SCRequestParser.parseSCJSONResponse("{\"statusCode\":200,\"result\":{\"items\":[]}}").size());
	}

	@Test
	public void imageSourceAndDateTime() throws Exception {
		assertEquals("http://www.footballclub.example/a.jpg",
				SCRequestParser.retrieveImageSourceFromValue("<image src=\"http://www.footballclub.example/a.jpg\" />"));
		// An image tag without src gives an empty string, as does empty input; only null input
		// gives null.
		assertEquals("", SCRequestParser.retrieveImageSourceFromValue("<image mediaid=\"{1}\" />"));
		assertEquals("", SCRequestParser.retrieveImageSourceFromValue(""));
		assertNull(SCRequestParser.retrieveImageSourceFromValue(null));
		// The string is read as fixed-width year, month and day, then T, then hour, minute and
		// second.
		assertEquals(new GregorianCalendar(2014, 7, 23, 19, 0, 5).getTime(), SCRequestParser.parseSitecoreDateTime("20140823T190005"));
	}
}
