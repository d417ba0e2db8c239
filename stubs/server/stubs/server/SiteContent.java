// Stand-in for the content behind the app's outside servers: the club site's content tree (item
// API and json display lists), the tweets and the video feed, all read from stubs/content.json.
// Every answer is computed from that data and the request.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every answer is built from the json tree alone: missing IDs are name-based UUIDs of the item's
 * path, field keys are UUIDs of template and field name, and each item reports database web,
 * language nl-NL and version 1, where the real item API reports the item's own values.
 */
class SiteContent {

	/** Pages of the site are addressed below this item, e.g. /nl-NL/Teams/1e-elftal/Selectie.aspx. */
	private static final String HOME = "/sitecore/content/willem-ii/Home";
	/** @@templatename or @Field, = or !=, a quoted value. */
	private static final Pattern CONDITION = Pattern.compile("(@@?)([\\w -]+?)\\s*(!?=)\\s*'([^']*)'");
	private static final Pattern IMAGE_SRC = Pattern.compile("src=\"([^\"]*)\"");

	static class Item {
		String name, id, longId, path, template;
		JSONObject fields;
		List<Item> children = new ArrayList<Item>();
	}

	private final JSONObject data;
	private final JSONObject templates;
	private final Item root = new Item();
	private final Map<String, Item> byId = new HashMap<String, Item>();

	SiteContent(String json) throws Exception {
		data = new JSONObject(json);
		templates = data.getJSONObject("templates");
		root.path = "";
		root.longId = "";
		add(root, data.getJSONObject("tree"));
	}

	/** Items without an ID in the file get one made from their path. */
	private void add(Item parent, JSONObject node) throws Exception {
		Item item = new Item();
		item.name = node.getString("DisplayName");
		item.template = node.getString("Template");
		item.path = parent.path + "/" + item.name;
		item.id = node.has("ID") ? node.getString("ID") : guid(item.path);
		item.longId = parent.longId + "/" + item.id;
		item.fields = node.has("Fields") ? node.getJSONObject("Fields") : new JSONObject();
		parent.children.add(item);
		byId.put(bare(item.id), item);
		JSONArray children = node.optJSONArray("Children");
		for (int i = 0; children != null && i < children.length(); i++) {
			add(item, children.getJSONObject(i));
		}
	}

	private static String guid(String seed) {
		return "{" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().toUpperCase() + "}";
	}

	private static String bare(String id) {
		return id.replace("{", "").replace("}", "").toUpperCase();
	}

	private String value(Item item, String field) {
		for (Iterator<String> names = item.fields.keys(); names.hasNext();) {
			String name = names.next();
			if (name.equalsIgnoreCase(field)) {
				return item.fields.optString(name);
			}
		}
		return "";
	}

	/** The item at a path of names (case-insensitive), or null. */
	Item at(String path) {
		Item item = root;
		for (String name : path.split("/")) {
			if (name.length() == 0) {
				continue;
			}
			Item found = null;
			for (Item child : item.children) {
				if (found == null && child.name.equalsIgnoreCase(name)) {
					found = child;
				}
			}
			if (found == null) {
				return null;
			}
			item = found;
		}
		return item;
	}

	/**
	 * Evaluates a (fast:) query: steps separated by / (children) or // (descendants), each a name,
	 * #name# or *, optionally with a predicate of conditions joined by AND / OR.
	 */
	List<Item> query(String query) {
		if (query.startsWith("fast:")) {
			query = query.substring(5);
		}
		List<Item> current = Collections.singletonList(root);
		int i = 0;
		while (i < query.length()) {
			boolean deep = query.startsWith("//", i);
			i += deep ? 2 : 1;
			int end;
			String name;
			if (query.charAt(i) == '#') {
				end = query.indexOf('#', i + 1);
				name = query.substring(i + 1, end);
				i = end + 1;
			} else {
				end = i;
				while (end < query.length() && query.charAt(end) != '/' && query.charAt(end) != '[') {
					end++;
				}
				name = query.substring(i, end);
				i = end;
			}
			String predicate = null;
			if (i < query.length() && query.charAt(i) == '[') {
				end = query.indexOf(']', i);
				predicate = query.substring(i + 1, end);
				i = end + 1;
			}
			Set<Item> next = new LinkedHashSet<Item>();
			for (Item item : current) {
				collect(item, deep, name, predicate, next);
			}
			current = new ArrayList<Item>(next);
		}
		return current;
	}

	private void collect(Item item, boolean deep, String name, String predicate, Set<Item> out) {
		for (Item child : item.children) {
			if ((name.equals("*") || name.equalsIgnoreCase(child.name)) && (predicate == null || matches(child, predicate))) {
				out.add(child);
			}
			if (deep) {
				collect(child, true, name, predicate, out);
			}
		}
	}

	/** AND binds before OR; values compare case-insensitively, a missing field is ''. */
	private boolean matches(Item item, String predicate) {
		for (String alternative : predicate.split("(?i)\\s+or\\s+")) {
			boolean all = true;
			for (String condition : alternative.split("(?i)\\s+and\\s+")) {
				Matcher m = CONDITION.matcher(condition.trim());
				// Only @Field or @@template compared with = or != against a quoted value is
				// understood, and anything else throws, where the real query language also offers
				// other operators and functions.
				if (!m.matches()) {
					throw new IllegalArgumentException("Unsupported condition: " + condition);
				}
				String actual = m.group(1).equals("@@") ? item.template : value(item, m.group(2));
				all &= actual.equalsIgnoreCase(m.group(4)) == m.group(3).equals("=");
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The item API (/-/item/v1): a query, an sc_itemid or the item path after the prefix (scope s:
	 * the item, c: its children), paged by the 0-based page and pageSize.
	 */
	String itemApi(String itemPath, Map<String, String> params) throws Exception {
		List<Item> items = new ArrayList<Item>();
		if (params.containsKey("query")) {
			items = query(params.get("query"));
		} else if (params.containsKey("sc_itemid")) {
			Item item = byId.get(bare(params.get("sc_itemid")));
			if (item != null) {
				items.add(item);
			}
		} else {
			Item item = at(itemPath);
			String scope = params.containsKey("scope") ? params.get("scope") : "s";
			if (item != null && scope.contains("s")) {
				items.add(item);
			}
			if (item != null && scope.contains("c")) {
				items.addAll(item.children);
			}
		}
		int total = items.size();
		if (params.containsKey("pageSize")) {
			int size = Integer.parseInt(params.get("pageSize"));
			int from = Math.min(total, size * Integer.parseInt(params.containsKey("page") ? params.get("page") : "0"));
			items = items.subList(from, Math.min(total, from + size));
		}
		Set<String> only = null;
		if (params.containsKey("fields")) {
			only = new HashSet<String>();
			for (String name : params.get("fields").toLowerCase().split("[|,]")) {
				only.add(name.trim());
			}
		}
		JSONArray array = new JSONArray();
		for (Item item : items) {
			array.put(itemJson(item, only));
		}
		JSONObject result = new JSONObject().put("totalCount", total).put("resultCount", items.size()).put("items", array);
		return new JSONObject().put("statusCode", 200).put("result", result).toString();
	}

	/** All fields of the item's template, in the template's order; empty when the item has none. */
	private JSONObject itemJson(Item item, Set<String> only) throws Exception {
		JSONObject fields = new JSONObject();
		JSONObject types = templates.getJSONObject(item.template);
		for (Iterator<String> names = types.keys(); names.hasNext();) {
			String name = names.next();
			if (only == null || only.contains(name.toLowerCase())) {
				JSONObject field = new JSONObject().put("Name", name).put("Type", types.getString(name)).put("Value", value(item, name));
				fields.put(guid(item.template + "/" + name), field);
			}
		}
		return new JSONObject().put("Database", "web").put("DisplayName", item.name).put("HasChildren", !item.children.isEmpty())
				.put("ID", item.id).put("Language", "nl-NL").put("LongID", item.longId).put("Path", item.path)
				.put("Template", item.template).put("Version", 1).put("Fields", fields);
	}

	/**
	 * A page's json display list (?json=1&displaylist=...): app-headlines and app-players give the
	 * page's child items of template Headline or Speler with their fields rendered; app-tweets gives
	 * the tweets. Null when the page or list is unknown.
	 */
	String displayList(String urlPath, String list) throws Exception {
		Item page = at(urlPath.startsWith("/sitecore/") ? urlPath
				: HOME + urlPath.replaceFirst("^/[a-z]{2}-[A-Z]{2}/", "/").replaceFirst("\\.aspx$", ""));
		if (page == null) {
			return null;
		}
		if ("app-tweets".equals(list)) {
			return data.getJSONArray("tweets").toString();
		}
		String template = "app-headlines".equals(list) ? "Headline" : "app-players".equals(list) ? "Speler" : null;
		if (template == null) {
			return null;
		}
		JSONArray items = new JSONArray();
		for (Item child : page.children) {
			if (child.template.equals(template)) {
				JSONObject rendered = new JSONObject().put("ID", child.id);
				JSONObject types = templates.getJSONObject(template);
				for (Iterator<String> names = types.keys(); names.hasNext();) {
					String name = names.next();
					rendered.put(name, render(types.getString(name), value(child, name)));
				}
				items.put(rendered);
			}
		}
		return new JSONObject().put("result", new JSONObject().put("items", items)).toString();
	}

	/** A link shows its target's name, an image its media path, a date as dd-MM-yyyy. */
	private String render(String type, String value) {
		if (type.equals("Droplink")) {
			Item target = byId.get(bare(value));
			return target == null ? "" : target.name;
		} else if (type.equals("Image")) {
			Matcher m = IMAGE_SRC.matcher(value);
			return m.find() ? "/" + m.group(1) : "";
		} else if (type.startsWith("Date") && value.length() >= 8) {
			return value.substring(6, 8) + "-" + value.substring(4, 6) + "-" + value.substring(0, 4);
		}
		return value;
	}

	/** The jsonc uploads feed, from the 1-based start-index, at most max-results items. */
	String videoFeed(Map<String, String> params) throws Exception {
		JSONArray videos = data.getJSONArray("videos");
		int start = Integer.parseInt(params.containsKey("start-index") ? params.get("start-index") : "1");
		int max = Integer.parseInt(params.containsKey("max-results") ? params.get("max-results") : "25");
		JSONArray items = new JSONArray();
		// Neither parameter is checked or capped here, where the real feed allowed max-results of
		// at most 50; a start-index below 1 reads index -1 and throws.
		for (int i = start - 1; i < videos.length() && i < start - 1 + max; i++) {
			JSONObject item = new JSONObject(videos.getJSONObject(i).toString());
			String id = item.getString("id");
			item.put("thumbnail", new JSONObject().put("hqDefault", "http://i.ytimg.com/vi/" + id + "/hqdefault.jpg"));
			item.put("player", new JSONObject().put("default", "https://www.youtube.com/watch?v=" + id + "&feature=youtube_gdata_player"));
			items.put(item);
		}
		JSONObject feed = new JSONObject().put("totalItems", videos.length()).put("startIndex", start)
				.put("itemsPerPage", max).put("items", items);
		return new JSONObject().put("apiVersion", "2.1").put("data", feed).toString();
	}
}
