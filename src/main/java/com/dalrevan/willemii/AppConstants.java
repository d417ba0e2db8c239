/*
 * Holds the app's shared remote data and builds the request URLs for it. A single lazily created
 * instance starts requests through the SCAsyncTask and PlayerRequestTask types. Each result
 * callback stores its data in a public static field and then fires a property change, usually
 * named after that field. Screens register a listener, call an update method, and read the static
 * field when notified. The static lookup helpers search those same lists by GUID, so they return
 * empty or null until the matching update has delivered. Season and competition names are
 * substituted into URL templates each time a URL is built.
 */
package com.dalrevan.willemii;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;

import com.dalrevan.willemii.sitecore.SCAsyncTask;
import com.dalrevan.willemii.sitecore.SCItem;
import com.dalrevan.willemii.teaminformation.PlayerRequestTask;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppConstants {

	/**
	 * Created on the first getInstance call; it owns the listener registry, so all listeners must
	 * register on this one object.
	 */
	private static AppConstants instance;
	/**
	 * Receives every property change fired by the update callbacks. Each fire passes null as the
	 * old value, and PropertyChangeSupport only suppresses equal non-null values, so an event goes
	 * out for each delivered result even when the data is unchanged.
	 */
	private PropertyChangeSupport sPropertyChangeSupport = new PropertyChangeSupport(this);
	
	public static Typeface frutigerBoldCn = null;
	public static Typeface frutigerLightCn = null;
	
	public static final String webBaseUrl = "http://www.club.example";
	public static final String apiPrefix = "/-/item/v1";
	/**
	 * Not final, and the URL getters read it on every call, so a change affects only URLs built
	 * afterward.
	 */
	public static String currentSeason = "Seizoen-2014-2015";
	public static String currentCompetition = "Eredivisie";
	
	public static final int defaultPageSize = 12;
	public static String url_estate = "http://www.agency.example";
	public static final double stadiumLatitude = 51.541818;
	public static final double stadiumLongitude = 5.064381;
	private static String url_maps_stadium = "http://maps.apple.com/maps?q=Koning+willem+2+stadion+tilburg";
	
	private static String query_news_headlines = "/sitecore/content/willem-ii/Gedeelde-inhoud/App/Headlines?json=1&displaylist=app-headlines";
	private static String query_news_kings = "?language=nl-NL&query=fast%3A%2Fsitecore%2Fcontent%2F%23willem-ii%23%2F%23Gedeelde-inhoud%23%2FNieuws%2F%2F*%5B%40%40templatename%3D%27Nieuws%27%20AND%20%40Rubriek%3D%27%7B97EC8894-0D65-4EFA-8B5C-C0EC20040050%7D%27%5D";
	private static String query_news_business = "?language=nl-NL&query=fast%3A%2Fsitecore%2Fcontent%2F%23willem-ii%23%2F%23Gedeelde-inhoud%23%2FNieuws%2F%2F*%5B%40%40templatename%3D%27Nieuws%27%20AND%20%40Rubriek%3D%27%7B2027DE9A-8830-4D8F-BE84-A7FA33FF971A%7D%27%5D";
	private static String query_news_general = "?language=nl-NL&query=fast%3A%2Fsitecore%2Fcontent%2F%23willem-ii%23%2F%23Gedeelde-inhoud%23%2FNieuws%2FItems%2F%2F*%5B%40Rubriek%3D%27%7B3F450503-F354-44C7-BFEE-07A60826FE50%7D%27%20OR%20%40Rubriek%3D%27%7B0CFB72AA-27C3-41FC-A801-A036FA67F3F6%7D%27%5D";
	public static String url_buy_tickets = "http://www.club.example";
	
	private static String query_ticket_info = "?sc_itemid=83E86620-8EF4-44A1-9486-A63818715862&language=nl-NL&fields=pagina-inhoud";
	private static String query_stadion_info = "?sc_itemid=D376ADD7-E236-4B00-8618-DD47C1531252&language=nl-NL&fields=pagina-inhoud";
	
	/**
	 * {SEASON} and {COMPETITION} are placeholders replaced when the URL is built. The templates
	 * whose getters pass true get each name wrapped in %23. The path-style templates below get the
	 * names bare.
	 */
	private static String query_match_schedule = "?language=nl-NL&query=%2Fsitecore%2Fcontent%2F%23willem-ii%23%2F%23Gedeelde-inhoud%23%2FWedstrijden%2FSeizoenen%2F{SEASON}%2FCompetities%2F*%5B%40Elftal%3D%27%7BCC755943-FD02-4CB3-8E6B-008D44B96DB2%7D%27%5D%2F*%5B%40%40templatename%3D%27Wedstrijd%27%20AND%20%40Uitslag%3D%27%27%5D";
	private static String query_match_statistics = "?language=nl-NL&query=%2Fsitecore%2Fcontent%2F%23willem-ii%23%2F%23Gedeelde-inhoud%23%2FWedstrijden%2FSeizoenen%2F{SEASON}%2FCompetities%2F*%5B%40Elftal%3D%27%7BCC755943-FD02-4CB3-8E6B-008D44B96DB2%7D%27%5D%2F*%5B%40%40templatename%3D%27Wedstrijd%27%20AND%20%40Uitslag%20!%3D%20%27%27%5D";
	private static String query_match_statistics_detail = "?language=nl-NL&query=%2Fsitecore%2Fcontent%2F%23willem-ii%23%2F%23Gedeelde-inhoud%23%2FWedstrijden%2FSeizoenen%2F{SEASON}%2FCompetities%2F{COMPETITION}%2F%23{DISPLAYNAME}%23%2F%2F*%5B%40%40templatename%20!%3D%20%27Folder%27%5D";
	private static String query_score_statistics = "/sitecore/content/willem-ii/Gedeelde-inhoud/Wedstrijden/Seizoenen/{SEASON}/Competities/{COMPETITION}/Stand?scope=c&language=nl-NL";
	private static String query_players_and_staff = "/nl-NL/Teams/1e-elftal/Selectie.aspx?json=1&displaylist=app-players";
	private static String query_season_opponents = "/sitecore/content/willem-ii/Gedeelde-inhoud/Wedstrijden/Seizoenen/{SEASON}/Tegenstanders?scope=c&language=nl-NL";
	private static String query_season_and_competition = "/sitecore/content/willem-ii/Instellingen/App/App-settings";
	private static String query_training_info = "/sitecore/content/willem-ii/Home/Teams/1e-elftal/Trainingen";
	
	/**
	 * Appended straight after webBaseUrl with no apiPrefix.
	 */
	public static final String urlTwitterFeed = "/sitecore/content/willem-ii/Gedeelde-inhoud/App/Headlines?json=1&displaylist=app-tweets";
	
	/**
	 * Filled only by the update callbacks below and null until the first successful result, so
	 * readers must handle null.
	 */
	public static ArrayList<SCItem> scoreStatistics;
	public static ArrayList<SCItem> matchScheduleItems;
	public static ArrayList<SCItem> matchStatisticsItems;
	public static ArrayList<SCItem> players;
	public static ArrayList<SCItem> staff;
	public static ArrayList<SCItem> seasonOpponents;
	public static SCItem ticketInfo;
	public static SCItem stadionInfo;
	public static SCItem trainingsInfo;
	
	/**
	 * Each holds the most recently started task of its kind. Starting a new update overwrites it,
	 * so the matching cancel method reaches only the latest request.
	 */
	private SCAsyncTask mAsyncTaskScoreStatistics = null;
	private SCAsyncTask mAsyncTaskMatchSchedule = null;
	private SCAsyncTask mAsyncTaskMatchStatistics = null;
	private SCAsyncTask mAsyncTaskOpponents = null;
	private PlayerRequestTask mAsyncTaskPlayers = null;
	private SCAsyncTask mAsyncTaskTicketInfo = null;
	private SCAsyncTask mAsyncTaskStadionInfo = null;
	private SCAsyncTask mAsyncTaskTrainingsInfo = null;
	
	public static AppConstants getInstance() {
		// Lazily creates the one instance on first call and returns that same object afterward.
		if (instance == null) {
			instance = new AppConstants();
		}
		return instance;
	}
	
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		sPropertyChangeSupport.addPropertyChangeListener(pcl);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		sPropertyChangeSupport.removePropertyChangeListener(pcl);
	}
	
	/**
	 * Private so the only instance comes from getInstance.
	 */
	private AppConstants() {
	}
	
	// Query-style urls need the names wrapped in URL-encoded '#' characters (%23)
	private static String fillSeasonAndCompetionInfo(String subject, boolean doubleEscaped) {
		// Stays empty if a replacement throws, because the finally block returns it regardless.
		// The caller then builds a URL from just the base and prefix.
		String retString = "";
		try {
			if (doubleEscaped) {
				// In the format string %%23 yields a literal %23. With currentSeason
				// "Seizoen-2014-2015", {SEASON} becomes "%23Seizoen-2014-2015%23".
				subject = subject.replace("{SEASON}", String.format("%%23%s%%23", currentSeason));
				subject = subject.replace("{COMPETITION}", String.format("%%23%s%%23", currentCompetition));
			} else {
				// Path-style templates take the names as they are; for example, {SEASON} becomes
				// "Seizoen-2014-2015".
				subject = subject.replace("{SEASON}", currentSeason);
				subject = subject.replace("{COMPETITION}", currentCompetition);
			}
			retString = subject;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return retString;
		}
	}
	
	/**
	 * The headlines, players and tweet URLs are site paths carrying their own query, so they go
	 * straight after webBaseUrl without apiPrefix.
	 */
	public static String get_url_news_headlines() {
		return String.format("%s%s", webBaseUrl, query_news_headlines);
	}
	
	/**
	 * The news feeds are fixed, already-encoded queries appended after the item API prefix; no
	 * placeholders are filled.
	 */
	public static String get_url_news_kings() {
		return String.format("%s%s%s", webBaseUrl, apiPrefix, query_news_kings);
	}
	
	public static String get_url_news_bussines() {
		return String.format("%s%s%s", webBaseUrl, apiPrefix, query_news_business);
	}
	
	public static String get_url_news_general() {
		return String.format("%s%s%s", webBaseUrl, apiPrefix, query_news_general);
	}
	
	public static String get_url_ticket_info() {
		return String.format("%s%s%s", webBaseUrl, apiPrefix, query_ticket_info);
	}
	
	/**
	 * query_training_info is a content path rather than a '?' query, so it is appended directly
	 * after apiPrefix.
	 */
	public static String get_url_training_info() {
		return String.format("%s%s%s", webBaseUrl, apiPrefix, query_training_info);
	}
	
	public static String get_url_stadion_info() {
		return String.format("%s%s%s", webBaseUrl, apiPrefix, query_stadion_info);
	}
	
	public static String get_url_match_schedule() {
		// Query-style template, so the true flag makes the season and competition arrive wrapped
		// in %23.
		return String.format("%s%s%s", webBaseUrl, apiPrefix, fillSeasonAndCompetionInfo(query_match_schedule, true));
	}
	
	public static String get_url_match_statistics() {
		return String.format("%s%s%s", webBaseUrl, apiPrefix, fillSeasonAndCompetionInfo(query_match_statistics, true));
	}
	
	public static String get_url_score_statistics() {
		// False because this template is a plain path, so the names are inserted bare.
		return String.format("%s%s%s", webBaseUrl, apiPrefix, fillSeasonAndCompetionInfo(query_score_statistics, false));
	}
	
	public static String get_url_match_statistics_details(SCItem forItem) {
		// A null item yields the empty string, not a URL, so callers should check before executing
		// it.
		String ret = "";
		if (forItem != null) {
			String comp = competitionForPath(forItem.getPath());
			// Built inline rather than from the template. The competition comes from the item's
			// own path, not currentCompetition, and the display name is URL-encoded.
			ret = String.format("%s%s%s%s%s%s%s%s%s", 
					webBaseUrl,
					apiPrefix,
					"?language=nl-NL&query=%2Fsitecore%2Fcontent%2F%23willem-ii%23%2F%23Gedeelde-inhoud%23%2FWedstrijden%2FSeizoenen%2F%23",
					currentSeason,
					"%23%2FCompetities%2F%23",
					comp,
					"%23%2F%23",
					Uri.encode(forItem.getDisplayName()),
					"%23%2F%2F*%5B%40%40templatename!%3D%27Folder%27%5D");
		}
		return ret;
	}
	
	public static String get_url_players_and_staff() {
		return String.format("%s%s", webBaseUrl, query_players_and_staff);
	}
	
	public static String get_url_season_opponents() {
		// Path-style template. Only {SEASON} appears in it, so currentCompetition does not affect
		// this URL.
		return String.format("%s%s%s", webBaseUrl, apiPrefix, fillSeasonAndCompetionInfo(query_season_opponents, false));
	}
	
	public static String get_url_season_and_competition() {
		return String.format("%s%s%s", webBaseUrl, apiPrefix, query_season_and_competition);
	}
	
	public static String get_url_twitter() {
		return String.format("%s%s", webBaseUrl, urlTwitterFeed);
	}
	
	/**
	 * Returns the path segment that follows "Competities/". For
	 * ".../Seizoenen/S/Competities/Eredivisie/#W#", start lands just past "Competities/" and the
	 * remainder "Eredivisie/#W#" is cut at its first '/', giving "Eredivisie". If the remainder
	 * has no '/', the result is the empty string.
	 */
	public static String competitionForPath(String pathString) {
		String fString = "Competities/";
		int start = pathString.indexOf(fString);
		start += fString.length();
		if (start > pathString.length()) {
			return "";
		}
		String substring = pathString.substring(start);
		int end = substring.indexOf("/");
		if (end == -1) {
			return "";
		}
		return substring.substring(0, end);
	}
	
	/**
	 * Matches the GUID exactly and case-sensitively, braces included, against four known values;
	 * any other value gives the empty string. GUID must not be null because equals is called on
	 * it.
	 */
	public static String positionForGuid(String GUID) {
		if (GUID.equals("{F37B0B5B-9594-4E80-8BBA-4612176BD6A7}")) {
			return "Aanvaller";
		} else if (GUID.equals("{3B08BC13-BA93-41ED-9795-0C262EAFC7D8}")) {
			return "Doelman";
		} else if (GUID.equals("{C9EEBC11-BB79-4568-8BCD-EA5FF5B14A6F}")) {
			return "Middenvelder";
		} else if (GUID.equals("{0E15AAF8-89D6-4CBF-8653-BE4EBE022B08}")) {
			return "Verdediger";
		} else {
			return "";
		}
	}
	
	/**
	 * Uses the same exact matching as positionForGuid, but an unknown GUID yields "Onbekend"
	 * instead of the empty string.
	 */
	public static String legForGuid(String GUID) {
		if (GUID.equals("{CE0BF243-055F-460C-BEB2-F8A2F056561D}")) {
			return "Rechtsbenig";
		} else if (GUID.equals("{FA53C802-95CB-409E-A4CF-398061210589}")) {
			return "Linksbenig";
		} else if (GUID.equals("{11417EB4-3830-4B36-B6D0-402F510CD36E}")) {
			return "Tweebenig";
		} else {
			return "Onbekend";
		}
	}
	
	public static SCItem seasonOpponentForGuid(String GUID) {
		// The instanceof test doubles as a null check, so this returns null until
		// updateSeasonOpponents has delivered. IDs are compared case-insensitively.
		if (seasonOpponents instanceof ArrayList) {
			for (SCItem opp : seasonOpponents) {
				if (opp.getID().equalsIgnoreCase(GUID)) {
					return opp;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the "Naam" field of the first matching opponent, or the empty string when the list
	 * is missing or nothing matches.
	 */
	public static String seasonOpponentDisplayNameForGuid(String GUID) {
		if (seasonOpponents instanceof ArrayList) {
			for (SCItem opp : seasonOpponents) {
				if (opp.getID().equalsIgnoreCase(GUID)) {
					return opp.stringForKey("Naam");
				}
			}
		}
		return "";
	}
	
	public static SCItem playerForGUID(String GUID) {
		// Searches players only; staff entries are never returned here.
		if (players instanceof ArrayList) {
			for (SCItem player : players) {
				if (player.getID().equalsIgnoreCase(GUID)) {
					return player;
				}
			}
		}
		return null;
	} 
	
	public static String playerDisplayNameForGuid(String GUID) {
		// Needs both lists to be present, which updatePlayersStaff ensures by storing empty lists
		// instead of null. Players are searched before staff, so an ID found in both resolves to
		// the player.
		if (players != null && staff != null) {
			for (SCItem player : players) {
				if (player.getID().equalsIgnoreCase(GUID)) {
					// %s formatting turns a null field into the text "null" rather than an empty
					// string.
					return String.format("%s", player.stringForKey("Naam"));
				}
			}
			for (SCItem s : staff) {
				if (s.getID().equalsIgnoreCase(GUID)) {
					return String.format("%s", s.stringForKey("Naam"));
				}
			}
		}
		return "";
	}
	
	public static String rugNummerForGuid(String GUID) {
		// Only players are searched, so a staff GUID yields the empty string.
		if (players instanceof ArrayList) {
			for (SCItem player : players) {
				if (player.getID().equalsIgnoreCase(GUID)) {
					return String.format("%s", player.stringForKey("Rugnummer"));
				}
			}
		}
		return "";
	}
	
	/**
	 * Wraps an HTML fragment in a complete UTF-8 document whose style block holds the contents of
	 * the HtmlWrapperCSS.css asset.
	 */
	public static String wrapHtmlWithCSS(String htmlString, Context ctx) {
		String CssString = "";
		try {
			InputStream inputStream =  ctx.getAssets().open("HtmlWrapperCSS.css");
			
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder stringBuilder = new StringBuilder();
			String receiveString = "";
			// readLine strips line terminators, so the lines are concatenated with no separator
			// between them.
			while ((receiveString = bufferedReader.readLine()) != null) {
				stringBuilder.append(receiveString);
			}
			inputStream.close();
			
			CssString = stringBuilder.toString();
		} catch (IOException e) {
			// On a read failure the error is logged and the style block stays empty; the fragment
			// is still wrapped.
			Log.e("WII", e.getMessage());
		}
		String header = "<!DOCTYPE html><html lang=\"nl\"><head><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"><title>Voetbalclub</title><style type=\"text/css\">"
						+ CssString
						+ "</style></head><body>";
		String footer = "</body></html>";
		return String.format("%s%s%s", header, htmlString, footer);
	}
	
	public void cancelScoreStatisticsRequest() {
		// A null field means no update of this kind has started yet, so there is nothing to
		// cancel.
		if (mAsyncTaskScoreStatistics != null)
			mAsyncTaskScoreStatistics.cancel(true);
	}
	
	public void updateScoreStatistics() {
		// A new task is built on every call. The callback replaces scoreStatistics only when the
		// result is a list, so any other result leaves the old data in place and fires nothing.
		mAsyncTaskScoreStatistics = new SCAsyncTask() {
			
			@Override
			protected void onAsyncTaskResult(Object result) {
				if (result instanceof ArrayList<?>) {
					scoreStatistics = (ArrayList<SCItem>) result;
					sPropertyChangeSupport.firePropertyChange("scoreStatistics", null, scoreStatistics);
				}
			}
		};
		mAsyncTaskScoreStatistics.execute(get_url_score_statistics());
	}
	
	public void cancelMatchScheduleRequest() {
		if (mAsyncTaskMatchSchedule != null)
			mAsyncTaskMatchSchedule.cancel(true);
	}
	
	public void updateMatchScheduleItems() {
		mAsyncTaskMatchSchedule = new SCAsyncTask() {
			
			@Override
			protected void onAsyncTaskResult(Object result) {
				if (result instanceof ArrayList<?>) {
					ArrayList<SCItem> resultArray = (ArrayList<SCItem>) result;
					if (resultArray != null) {
						for (SCItem item : resultArray) {
							// Each item's competition is parsed from its path and stored under
							// "Competitie" before sorting, so listeners receive items that already
							// carry it.
							String comp = competitionForPath(item.getPath());
							item.putStringForKey("Competitie", comp);
						}
						// Ascending by "Speeldatum", soonest match first; matches without a date
						// come last.
						Collections.sort(resultArray, new Comparator<SCItem>() {
							@Override
							public int compare(SCItem lhs, SCItem rhs) {
								// For null dates: a missing lhs date gives 1 - 0 = 1 (lhs sorts
								// after), a missing rhs date gives 0 - 1 = -1, and both missing
								// gives 0.
								if (lhs.dateForKey("Speeldatum") == null || rhs.dateForKey("Speeldatum") == null) {
									return (lhs.dateForKey("Speeldatum") == null ? 1 : 0)
											- (rhs.dateForKey("Speeldatum") == null ? 1 : 0);
								}
								return lhs.dateForKey("Speeldatum").compareTo(rhs.dateForKey("Speeldatum"));
							}
							
						});
					}
					// Assigned before the event fires, so listeners that read the static field see
					// the new list.
					matchScheduleItems = resultArray;
					sPropertyChangeSupport.firePropertyChange("matchScheduleItems", null, matchScheduleItems);
				}
			}
		};
		mAsyncTaskMatchSchedule.execute(get_url_match_schedule());
	}
	
	public void cancelMatchStatisticsRequest() {
		if (mAsyncTaskMatchStatistics != null)
			mAsyncTaskMatchStatistics.cancel(true);
	}
	
	public void updateMatchStatisticsItems() {
		mAsyncTaskMatchStatistics = new SCAsyncTask() {
			
			@Override
			protected void onAsyncTaskResult(Object result) {
				if (result instanceof ArrayList<?>) {
					ArrayList<SCItem> resultArray = (ArrayList<SCItem>) result;
					if (resultArray != null) {
						for (SCItem item : resultArray) {
							String comp = competitionForPath(item.getPath());
							item.putStringForKey("Competitie", comp);
						}
						// Descending by "Speeldatum", most recent result first; matches without a
						// date come last.
						Collections.sort(resultArray, new Comparator<SCItem>() {
							@Override
							public int compare(SCItem lhs, SCItem rhs) {
								// This null branch is identical to the schedule comparator's, so
								// undated matches still go last even though dated ones are
								// reversed.
								if (lhs.dateForKey("Speeldatum") == null || rhs.dateForKey("Speeldatum") == null) {
									return (lhs.dateForKey("Speeldatum") == null ? 1 : 0)
											- (rhs.dateForKey("Speeldatum") == null ? 1 : 0);
								}
								// The operands are swapped relative to the schedule comparator,
								// which reverses the order.
								return rhs.dateForKey("Speeldatum").compareTo(lhs.dateForKey("Speeldatum"));
							}
							
						});
					}
					matchStatisticsItems = resultArray;
					sPropertyChangeSupport.firePropertyChange("matchStatisticsItems", null, matchStatisticsItems);
				}
			}
		};
		mAsyncTaskMatchStatistics.execute(get_url_match_statistics());
	}
	
	public void cancelOpponentsRequest() {
		if (mAsyncTaskOpponents != null)
			mAsyncTaskOpponents.cancel(true);
	}
	
	public void updateSeasonOpponents() {
		mAsyncTaskOpponents = new SCAsyncTask() {
			
			@Override
			protected void onAsyncTaskResult(Object result) {
				if (result instanceof ArrayList<?>) {
					ArrayList<SCItem> resultArray = (ArrayList<SCItem>) result;
					// Stored unmodified and unsorted; the GUID lookups above search it linearly.
					seasonOpponents = resultArray;
					sPropertyChangeSupport.firePropertyChange("seasonOpponents", null, seasonOpponents);
				}
			}
		};
		mAsyncTaskOpponents.execute(get_url_season_opponents());
	}
	
	public void cancelPlayersStaffRequest() {
		if (mAsyncTaskPlayers != null)
			mAsyncTaskPlayers.cancel(true);
	}
	
	public void updatePlayersStaff() {
		mAsyncTaskPlayers = new PlayerRequestTask() {

			@Override
			public void onPostExecute(String result) {
				// A null result leaves the previous players and staff in place and fires no event.
				if (result != null) {
					// Index 0 of parseResult's array is taken as staff and index 1 as players.
					Object[] resArray = parseResult(result);
					ArrayList<SCItem> newStaff = (ArrayList<SCItem>) resArray[0];
					ArrayList<SCItem> newPlayers = (ArrayList<SCItem>) resArray[1];
					// Missing lists become empty ones, so playerDisplayNameForGuid, which requires
					// both to be non-null, can still search.
					if (newStaff == null) {
						newStaff = new ArrayList<SCItem>();
					}
					if (newPlayers == null) {
						newPlayers = new ArrayList<SCItem>();
					}
					staff = newStaff;
					players = newPlayers;
					// Old and new are both null, yet the event still fires. Listeners read players
					// and staff from the static fields rather than from the event.
					sPropertyChangeSupport.firePropertyChange("playersStaff", null, null);
				}
			}
			
		};
		// Takes no URL argument, unlike the SCAsyncTask requests.
		mAsyncTaskPlayers.execute();
	}
	
	public void cancelTicketInfoRequest() {
		if (mAsyncTaskTicketInfo != null)
			mAsyncTaskTicketInfo.cancel(true);
	}
	
	public void updateTicketInfo() {
		mAsyncTaskTicketInfo = new SCAsyncTask() {
			@Override
			protected void onAsyncTaskResult(Object result) {
				if (result instanceof ArrayList<?>) {
					ArrayList<SCItem> infos = (ArrayList<SCItem>) result;
					// Only the first item is kept. An empty list keeps the previous ticketInfo and
					// fires nothing.
					if (infos.size() > 0) {
						ticketInfo = infos.get(0);
						sPropertyChangeSupport.firePropertyChange("ticketInfo", null, ticketInfo);
					}
				}
			}
		};
		mAsyncTaskTicketInfo.execute(get_url_ticket_info());
	}
	
	public void cancelTrainingsInfoRequest() {
		if (mAsyncTaskTrainingsInfo != null)
			mAsyncTaskTrainingsInfo.cancel(true);
	}
	
	public void updateTrainingsInfo() {
		mAsyncTaskTrainingsInfo = new SCAsyncTask() {
			@Override
			protected void onAsyncTaskResult(Object result) {
				if (result instanceof ArrayList<?>) {
					ArrayList<SCItem> infos = (ArrayList<SCItem>) result;
					// Keeps only the first item; an empty list leaves trainingsInfo unchanged and
					// fires no event.
					if (infos.size() > 0) {
						trainingsInfo = infos.get(0);
						sPropertyChangeSupport.firePropertyChange("trainingsInfo", null, trainingsInfo);
					}
				}
			}
		};
		mAsyncTaskTrainingsInfo.execute(get_url_training_info());
	}
	
	public void cancelStadionInfoRequest() {
		if (mAsyncTaskStadionInfo != null)
			mAsyncTaskStadionInfo.cancel(true);
	}
	
	public void updateStadionInfo() {
		mAsyncTaskStadionInfo = new SCAsyncTask() {
			@Override
			protected void onAsyncTaskResult(Object result) {
				if (result instanceof ArrayList<?>) {
					ArrayList<SCItem> infos = (ArrayList<SCItem>) result;
					// Keeps only the first item; an empty list leaves stadionInfo unchanged and
					// fires no event.
					if (infos.size() > 0) {
						stadionInfo = infos.get(0);
						sPropertyChangeSupport.firePropertyChange("stadionInfo", null, stadionInfo);
					}
					
				}
			}
		};
		mAsyncTaskStadionInfo.execute(get_url_stadion_info());
	}
	
	/**
	 * Cancels each of the eight request kinds. Each call does nothing for a kind that was never
	 * started.
	 */
	public void cancelAllNetworkRequests() {
		cancelStadionInfoRequest();
		cancelTicketInfoRequest();
		cancelOpponentsRequest();
		cancelPlayersStaffRequest();
		cancelScoreStatisticsRequest();
		cancelMatchStatisticsRequest();
		cancelMatchScheduleRequest();
		cancelTrainingsInfoRequest();
	}

}
