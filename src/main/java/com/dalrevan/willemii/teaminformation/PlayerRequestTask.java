/*
 * Fetches the players-and-staff JSON from a configured URL on a background thread and turns it
 * into two sorted lists of items. doInBackground returns the raw body, or null on any error.
 * parseResult then reads result.items and copies each entry's fields under the app's own key
 * names. It also builds a full photo URL, splits entries on the position "Staf" and sorts both
 * lists by their sort term.
 */
package com.dalrevan.willemii.teaminformation;

import android.os.AsyncTask;
import android.util.Log;

import com.dalrevan.willemii.AppConstants;
import com.dalrevan.willemii.sitecore.SCItem;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerRequestTask extends AsyncTask<String, Integer, String> {

	/**
	 * The string arguments are unused; the URL comes from AppConstants, and connecting times out
	 * after 10000 ms.
	 */
	@Override
	protected String doInBackground(String... strings) {
		//get the statements request (as JSON string)
		try{
			//connect
			URL url = new URL(AppConstants.get_url_players_and_staff());
			HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
			ucon.setConnectTimeout(10000); //timeout in millisconds

			// Define InputStreams to read from the URLConnection.
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			// read bytes into an array
			int current = 0;
			// Reads one byte at a time until end of stream; the buffer starts at 50 bytes and
			// grows as bytes are appended.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			// Convert the Byte Buffer to String.
			byte[] rawData = baf.toByteArray();
			// Decodes the bytes with the platform default charset.
			return new String(rawData);
		} catch (Exception e) {
			// Any failure, such as a bad URL, a timeout or an I/O error, is logged and mapped to a
			// null result.
			Log.e("WII","Exception while getting players " + 
					(e !=null && e.getMessage() != null ? e.getMessage() : ""));
			return null;
		}
	}

	/**
	 * A missing key becomes "" instead of throwing, so every field stored in the map has a string
	 * value.
	 */
	private static String valueForKeyOrEmptyString (JSONObject jo,String key) throws JSONException {
		return jo.has(key) ? jo.getString(key) : "";
	}

	/**
	 * Returns {staff, players}, both sorted. Any exception while parsing, such as a missing
	 * "result" or "items" key, yields two empty lists instead, so a caller never gets a partly
	 * filled result.
	 */
	public Object[] parseResult(String jsonString) {
		//parse result


		ArrayList<SCItem> players = new ArrayList<SCItem>();
		ArrayList<SCItem> newStaff = new ArrayList<SCItem>();
		Object[] os;

		try {
			JSONObject jo = new JSONObject(jsonString);
			if (!jo.has("result"))
				throw new JSONException("Invalid JSON");
			JSONObject jsonResult = jo.getJSONObject("result");

			if (!jsonResult.has("items"))
				throw new JSONException("Invalid JSON");
			
			JSONArray ja = jsonResult.getJSONArray("items");

			for (int i=0;i<ja.length();i++) {
				JSONObject siteCoreItem = ja.getJSONObject(i);

				SCItem parsedItem = new SCItem();
				parsedItem.setID(valueForKeyOrEmptyString(siteCoreItem, "ID"));

				HashMap<String,Object> fieldsMap = new LinkedHashMap<String,Object>();
				fieldsMap.put("Naam", valueForKeyOrEmptyString(siteCoreItem, "Naam"));
				fieldsMap.put("Positie", valueForKeyOrEmptyString(siteCoreItem, "Positie"));
				fieldsMap.put("Been", valueForKeyOrEmptyString(siteCoreItem, "Been"));
				fieldsMap.put("Lengte", valueForKeyOrEmptyString(siteCoreItem, "Lengte"));
				// Several source keys differ in case from the stored keys (RugNummer,
				// GeboorteDatum, GeboortePlaats), and SorteerTerm is stored as "sortby".
				fieldsMap.put("Rugnummer", valueForKeyOrEmptyString(siteCoreItem, "RugNummer"));
				fieldsMap.put("Debuut", valueForKeyOrEmptyString(siteCoreItem, "Debuut"));
				fieldsMap.put("Loopbaan", valueForKeyOrEmptyString(siteCoreItem, "Loopbaan"));
				fieldsMap.put("Geboortedatum", valueForKeyOrEmptyString(siteCoreItem, "GeboorteDatum"));
				fieldsMap.put("Geboorteplaats", valueForKeyOrEmptyString(siteCoreItem, "GeboortePlaats"));
				fieldsMap.put("Nationaliteit", valueForKeyOrEmptyString(siteCoreItem, "Nationaliteit"));
				fieldsMap.put("Functie", valueForKeyOrEmptyString(siteCoreItem, "Functie"));
				fieldsMap.put("sortby", valueForKeyOrEmptyString(siteCoreItem, "SorteerTerm"));

				String img = "";
				if (siteCoreItem.has("Image") && !siteCoreItem.getString("Image").equals("")) {
					// Spaces are escaped and the site host is put in front, e.g. "/img/a b.jpg"
					// becomes host + "/img/a%20b.jpg". A missing or empty Image leaves "Foto" as
					// "".
					img = siteCoreItem.getString("Image").replaceAll(" ", "%20");
					img = String.format("%s%s","http://www.stadionclub.example",img);
				}
				
				fieldsMap.put("Foto", img);
				parsedItem.setFields(fieldsMap);
				
				// Only an exact "Staf" position marks staff; anything else, including an empty
				// position, counts as a player.
				if (fieldsMap.get("Positie") != null && fieldsMap.get("Positie").equals("Staf"))
					newStaff.add(parsedItem);
				else
					players.add(parsedItem);

			}
			Comparator<SCItem> lastNameComparator = new Comparator<SCItem>() {
				@Override
				public int compare(SCItem lhs, SCItem rhs) {
					// Uses plain String.compareTo, so the order is case-sensitive: "Zwart" sorts
					// before "de Boer" because uppercase letters come first.
					return lhs.stringForKey("sortby").compareTo(rhs.stringForKey("sortby"));
				}
			};
			Collections.sort(newStaff, lastNameComparator);
			Collections.sort(players, lastNameComparator);
			os = new Object[] { newStaff, players };

		} catch (Exception e) 
		{
			os = new Object[] {new ArrayList<SCItem>(), new ArrayList<SCItem>() };
		}

		return os;
	}
}
