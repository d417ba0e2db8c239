/*
 * Turns a JSON response from the content service into a list of SCItem. A list comes back only
 * when statusCode is 200 and result.items exists; any other shape, or a JSONException outside the
 * per-field fallbacks, gives null. Item metadata is read with defaults. Each entry in Fields is
 * converted according to its Type: text types become strings, Image becomes an extracted source
 * URL, Date and Datetime become a Date or null, Checkbox becomes a boolean, and anything else
 * keeps its raw JSON value. The file also offers helpers for image sources and compact timestamps.
 */
package com.dalrevan.willemii.sitecore;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCRequestParser {
	
	/**
	 * For a value like <img src="~/a.jpg" /> group 1 is ~/a.jpg, which
	 * retrieveImageSourceFromValue then prefixes with the site address.
	 */
	private static final Pattern imageSourceRetrievalPattern = Pattern.compile("src.*=.*\"(.+?)\\\\*\""); 
	
	public static ArrayList<SCItem> parseSCJSONResponse(String scResponse) {
		
		try {			
			JSONObject jo = new JSONObject(scResponse);
			
			// Check if there is a statusCode returned and if this is equal to 200 (which indicates a HTTP OK)
			if( jo.has("statusCode") && jo.getInt("statusCode") == 200) {
				
				JSONObject result = null;
				
				// Check if there is a result returned
				if(jo.has("result")) {
					
					// Retrieve the object
					result = jo.getJSONObject("result");
					
					if( result.has("items") ) {
						
						// The list is made only once items exists, so an empty items array yields
						// an empty list rather than null.
						ArrayList<SCItem> parsedSiteCoreItems = new ArrayList<SCItem>();
						
						JSONArray resultItems = result.getJSONArray("items");
						
						for(int i = 0; i < resultItems.length(); i++) {
							
							JSONObject siteCoreItem = resultItems.getJSONObject(i);
							SCItem parsedItem = new SCItem();
														
							// Missing metadata keys default to "", or to false for HasChildren. A
							// HasChildren value that getBoolean cannot read throws JSONException,
							// and the whole response then returns null.
							parsedItem.setDatabase(valueForKeyOrEmptyString(siteCoreItem, "Database"));
							parsedItem.setDisplayName(valueForKeyOrEmptyString(siteCoreItem, "DisplayName"));
							parsedItem.setHasChildren(valueForKeyOrFalseBoolean(siteCoreItem, "HasChildren"));
							parsedItem.setID(valueForKeyOrEmptyString(siteCoreItem, "ID"));
							parsedItem.setLanguage(valueForKeyOrEmptyString(siteCoreItem, "Language"));
							parsedItem.setLongID(valueForKeyOrEmptyString(siteCoreItem, "LongID"));
							parsedItem.setPath(valueForKeyOrEmptyString(siteCoreItem, "Path"));
							parsedItem.setTemplate(valueForKeyOrEmptyString(siteCoreItem, "Template"));
							parsedItem.setVersion(valueForKeyOrEmptyString(siteCoreItem, "Version"));
							
							if(siteCoreItem.has("Fields")){
								
								// The LinkedHashMap keeps fields in the order the JSON keys are
								// iterated.
								HashMap<String,Object> fieldsMap = new LinkedHashMap<String, Object>();
								JSONObject fieldObject = siteCoreItem.getJSONObject("Fields");
								
								Iterator<String> keys = fieldObject.keys();
								
								while(keys.hasNext()) {
									// Loop through the fields by field name and recieve the JSONObject
									JSONObject tempObj = fieldObject.getJSONObject(keys.next());					
																		
									// This is a case-sensitive substring test, so any Type
									// containing "Text" lands here; the other branches compare the
									// whole Type name and ignore case.
									if(tempObj.getString("Type").contains("Text")) {
										fieldsMap.put(tempObj.getString("Name"), valueForKeyOrEmptyString(tempObj, "Value"));
									}									
									else if( tempObj.getString("Type").equalsIgnoreCase("Image") ) {
										// Image values hold markup, so only the extracted source
										// URL is stored.
										fieldsMap.put(tempObj.getString("Name"), retrieveImageSourceFromValue(tempObj.getString("Value")));
									}
									else if( tempObj.getString("Type").equalsIgnoreCase("Date")) {
										try {
											fieldsMap.put(tempObj.getString("Name"), parseSitecoreDateTime(tempObj.getString("Value")));
										}
										catch(ParseException pe) {
											
											// An empty value is the ordinary no-date case and is
											// stored as null without logging; only non-empty
											// values that fail to parse are logged.
											if( !tempObj.getString("Value").equals("") ) {
												Log.e("WII", "Erroneous field in fieldset SCItem : " + pe.getMessage() );
											}
											
											// Put the date as null value so it can be ignored in further code
											fieldsMap.put(tempObj.getString("Name"), null);
										}
									}
									else if( tempObj.getString("Type").equalsIgnoreCase("Datetime")) {
										try {
											fieldsMap.put(tempObj.getString("Name"), parseSitecoreDateTime(tempObj.getString("Value")));
										}
										catch(ParseException pe) {
											
											if( !tempObj.getString("Value").equals("") ) {
												Log.e("WII", "Erroneous field in fieldset SCItem : " + pe.getMessage() );
											}
											
											// Put the date as null value so it can be ignored in further code
											fieldsMap.put(tempObj.getString("Name"), null);
										}
									}
									else if( tempObj.getString("Type").equalsIgnoreCase("Checkbox")) {
										// Only exactly "1" is true; "0", "" or any other text is
										// false.
										fieldsMap.put(tempObj.getString("Name"), tempObj.getString("Value").equals("1"));
									}							
									else {
										try {
											// A failure here is logged and only that field is
											// skipped, so the rest of the item is still parsed.
											fieldsMap.put(tempObj.getString("Name"), tempObj.get("Value") );
										}
										catch(Exception e) {
											Log.e("WII", "Erroneous field in fieldset SCItem : " + e.getMessage());
										}
									}
								}
								
								parsedItem.setFields(fieldsMap);
							}
							
							parsedSiteCoreItems.add(parsedItem);
						}
						
						return parsedSiteCoreItems;
					}
				}
			}			
		}
		catch (JSONException e) {
			Log.e("WII", e.getMessage());
		}
		
		// A non-200 status, a missing result or items key, and a JSON error all give this same
		// null.
		return null;
	}	
	
	// Retrieves the value or returns an empty string if not available
	private static String valueForKeyOrEmptyString(JSONObject jo, String key) throws JSONException {		
		// getString turns non-string values into text, e.g. a numeric Version of 1 is stored as
		// "1".
		return jo.has(key) ? jo.getString(key) : "";		
	}
	
	// Retrieves the value or returns false if not available
	private static boolean valueForKeyOrFalseBoolean(JSONObject jo, String key) throws JSONException {		
			return jo.has(key) ? jo.getBoolean(key) : false;
		}

	public static String retrieveImageSourceFromValue(String faultyImageSource){
		String imageSource;
		
		// A null or empty input is returned unchanged, so null stays null.
		if(faultyImageSource == null || faultyImageSource.equals("")){
			// source path is empty or null
			imageSource = faultyImageSource;
		}
		else{
			Matcher matcher = imageSourceRetrievalPattern.matcher(faultyImageSource);
			if(matcher.find()){
				imageSource = matcher.group(1);
				
				// Only "~"-relative sources get the site prefix; any other matched value is
				// returned as found.
				if(imageSource.startsWith("~")){
					imageSource = SCAsyncTask.fixImageUrlWithoutWebsitePrefix(imageSource);
				}
			}
			else{
				// A non-empty value with no match gives "" rather than null.
				imageSource = "";
			}
		}
		return imageSource;
	}
	
	/**
	 * Accepts yyyyMMddHHmmss with an optional "T" before the time, because every "T" is removed
	 * first: "yyyyMMddTHHmmss" becomes "yyyyMMddHHmmss". The result is read in the device's
	 * default time zone, and a failure throws ParseException to the caller.
	 */
	public static Date parseSitecoreDateTime(String siteCoreDateString) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.ENGLISH);
		// Lenient mode rolls out-of-range values over instead of failing, e.g. a month of 13
		// becomes January of the next year.
		dateFormat.setLenient(true);
		// Remove the T separator from the returned string before parsing
		Date parsedDate = dateFormat.parse(siteCoreDateString.replace("T", ""));
		return parsedDate;
	}

}
