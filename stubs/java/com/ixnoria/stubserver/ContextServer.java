/*
 * A stand-in for the location SDK's server (the context API that com.ixnoria talks to), which
 * can't be had here: a small working replacement on the JDK's HTTP server, on this machine. It
 * keeps in memory what the SDK sends it (users, devices, sessions, the raw location rows) and
 * answers from that: the user stays are the places where the uploaded rows stayed within 240 m for
 * two minutes or more, each stay is matched to a place of the user (a new one where none is within
 * 100 m), and the important places, their statistics and the home and workplace suggestions are
 * counted from those stays.
 *
 * Start it with: mvn -B -q compile exec:java -Dexec.mainClass=com.ixnoria.stubserver.ContextServer -Dexec.args="8090 <app id> <api key>"
 * (the address that the app's "IxnoriaServerUrl" setting names, and the app id and API key of its
 * "IxnoriaAppId" and "IxnoriaApiKey" settings).
 *
 * The calls are those of the SDK: under /v1 (token in the Authorization header) create a user,
 * sign in and out, update the device, user stays and their candidates, important places and their
 * suggestions; under /api (userId and token as parameters) the raw data upload, the top places,
 * the personal places, and correcting a stay's place or creating a personal place for it.
 */
package com.ixnoria.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class ContextServer {

	/** A stay: fixes within this many metres of their centroid for at least STAY_SECONDS. */
	private static final double STAY_METRES = 240, PLACE_METRES = 100, CANDIDATE_METRES = 500;
	private static final long STAY_SECONDS = 120;

	private static class User {
		long id;
		String uid, token;
		final Map<Long, JsonObject> devices = new HashMap<>();
		final List<JsonObject> rows = new ArrayList<>();
		final List<Place> places = new ArrayList<>();
		/** Stays by their start time (seconds), so that a stay keeps its id as rows come in. */
		final Map<Long, Stay> stays = new HashMap<>();
		/** "home:12" or "workplace:12" → "accepted" or "rejected". */
		final Map<String, String> answered = new HashMap<>();
	}

	private static class Place {
		long id;
		String name = "", address = "";
		int latE6, lonE6;
		final JsonArray categories = new JsonArray();
	}

	private static class Stay {
		long id, start, lastUpdate, end = -1;
		int latE6, lonE6;
		Place place;
		boolean deleted;
	}

	private interface Handler {
		Object handle(Matcher path, Map<String, String> params, JsonObject body, String token) throws Reply;
	}

	/** An HTTP error answer. */
	private static class Reply extends Exception {
		final int status;

		Reply(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final HttpServer http;
	private final int appId;
	private final String apiKey;
	private final Map<Long, User> users = new HashMap<>();
	private final Map<Pattern, Handler> routes = new HashMap<>();
	private long ids = 100;

	public ContextServer(int port, int appId, String apiKey) throws IOException {
		this.appId = appId;
		this.apiKey = apiKey;
		route("POST /v1/apps/(\\d+)/users/", (m, p, b, t) -> createUser(m, b));
		route("POST /v1/apps/(\\d+)/sign-in/", (m, p, b, t) -> signIn(m, b));
		route("POST /v1/users/(\\d+)/sign-out/", (m, p, b, t) -> {
			user(m.group(1), t).token = null;
			return new JsonObject();
		});
		route("PUT /v1/users/(\\d+)/devices/(\\d+)/", (m, p, b, t) -> updateDevice(user(m.group(1), t), Long.parseLong(m.group(2)), b));
		route("GET /v1/users/(\\d+)/userstays/", (m, p, b, t) -> userStays(user(m.group(1), t), p));
		route("GET /v1/users/(\\d+)/userstays/(\\d+)/candidates/", (m, p, b, t) -> {
			User user = user(m.group(1), t);
			return wrap("full_candidate_places", candidates(user, stay(user, m.group(2)), Integer.MAX_VALUE));
		});
		route("DELETE /v1/users/(\\d+)/userstays/(\\d+)/", (m, p, b, t) -> {
			User user = user(m.group(1), t);
			stay(user, m.group(2)).deleted = true;
			return new JsonObject();
		});
		route("GET /v1/users/(\\d+)/important-places/", (m, p, b, t) -> wrap("important_places", importantPlaces(user(m.group(1), t))));
		route("GET /v1/users/(\\d+)/important-place-suggestions/", (m, p, b, t) -> wrap("important_place_suggestions", suggestions(user(m.group(1), t), p.get("state"))));
		route("PUT /v1/users/(\\d+)/important-place-suggestions/(home|workplace)/", (m, p, b, t) -> answerSuggestion(user(m.group(1), t), m.group(2), b));
		route("POST /api/raw/save/secure2/(\\d+)/(\\d+)/", (m, p, b, t) -> saveRawData(m, b));
		route("GET /api/user/(\\d+)/places/top/", (m, p, b, t) -> wrap("top_places", topPlaces(user(m.group(1), p.get("token")))));
		route("GET /api/user/(\\d+)/place/personal/get/", (m, p, b, t) -> wrap("places", personalPlaces(user(m.group(1), p.get("token")))));
		route("POST /api/userstay/(\\d+)/groundtruth/correct/(\\d+)/", (m, p, b, t) -> {
			User user = user(p.get("userId"), p.get("token"));
			Stay stay = stay(user, m.group(1));
			stay.place = place(user, Long.parseLong(m.group(2)));
			return wrap("userStay", stayJson(user, stay));
		});
		route("POST /api/userstay/(\\d+)/createPersonalPOI/", (m, p, b, t) -> {
			User user = user(p.get("userId"), p.get("token"));
			Stay stay = stay(user, m.group(1));
			Place place = newPlace(user, (int) Math.round(Double.parseDouble(p.get("lat")) * 1e6), (int) Math.round(Double.parseDouble(p.get("lng")) * 1e6));
			place.name = p.get("name");
			place.address = p.get("address");
			place.categories.add(p.get("category"));
			stay.place = place;
			return wrap("userStay", stayJson(user, stay));
		});

		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** The base address, e.g. http://127.0.0.1:8090, as the SDK's domain names it. */
	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void route(String methodAndPath, Handler handler) {
		routes.put(Pattern.compile(methodAndPath), handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			String target = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
			Map<String, String> params = new HashMap<>();
			readParams(exchange.getRequestURI().getRawQuery(), params);
			byte[] bytes = exchange.getRequestBody().readAllBytes();
			if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
				bytes = new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
			}
			String text = new String(bytes, StandardCharsets.UTF_8);
			JsonObject body = new JsonObject();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				readParams(text, params);
			} else if (!text.isEmpty()) {
				body = JsonParser.parseString(text).getAsJsonObject();
			}
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String token = authorization != null && authorization.startsWith("TOKEN ") ? authorization.substring(6) : null;
			Object result = null;
			synchronized (this) {
				for (Map.Entry<Pattern, Handler> route : routes.entrySet()) {
					Matcher m = route.getKey().matcher(target);
					if (m.matches()) {
						result = route.getValue().handle(m, params, body, token);
						break;
					}
				}
			}
			if (result == null) {
				throw new Reply(404, "no such call: " + target);
			}
			answer = result.toString();
		} catch (Reply e) {
			status = e.status;
			answer = error(e.getMessage());
		} catch (RuntimeException e) {
			status = 400;
			answer = error(String.valueOf(e));
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static String error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("status", "error");
		error.addProperty("message", message);
		return error.toString();
	}

	private static void readParams(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static JsonObject wrap(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	// ------------- users and devices -------------- //

	private void checkSignature(Matcher path, JsonObject body) throws Reply {
		if (Integer.parseInt(path.group(1)) != appId) {
			throw new Reply(404, "no such app: " + path.group(1));
		}
		String salt = body.get("salt").getAsString();
		if (!sha1Hex(appId + apiKey + salt).equals(body.get("sig").getAsString())) {
			throw new Reply(403, "bad signature");
		}
	}

	private static String sha1Hex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private JsonObject createUser(Matcher path, JsonObject body) throws Reply {
		checkSignature(path, body);
		User user = new User();
		user.id = ++ids;
		user.uid = UUID.randomUUID().toString();
		users.put(user.id, user);
		return session(user, body.getAsJsonObject("device"));
	}

	private JsonObject signIn(Matcher path, JsonObject body) throws Reply {
		checkSignature(path, body);
		String uid = body.get("ixnoria_uid").getAsString();
		for (User user : users.values()) {
			if (user.uid.equals(uid)) {
				return session(user, body.getAsJsonObject("device"));
			}
		}
		throw new Reply(404, "no such user: " + uid);
	}

	/** A new token for the user, and the device sent, known by its guid or new. */
	private JsonObject session(User user, JsonObject sent) {
		user.token = UUID.randomUUID().toString().replace("-", "");
		JsonObject device = null;
		for (JsonObject known : user.devices.values()) {
			if (known.get("guid").equals(sent.get("guid"))) {
				device = known;
			}
		}
		long deviceId = device != null ? device.get("id").getAsLong() : ++ids;
		device = sent.deepCopy();
		device.addProperty("id", deviceId);
		user.devices.put(deviceId, device);
		JsonObject session = new JsonObject();
		session.addProperty("id", user.id);
		session.addProperty("ixnoria_uid", user.uid);
		session.addProperty("token", user.token);
		session.add("device", device);
		return wrap("user", session);
	}

	/** The signed-in user of that id whose token is the one given. */
	private User user(String id, String token) throws Reply {
		User user = id == null ? null : users.get(Long.parseLong(id));
		if (user == null) {
			throw new Reply(404, "no such user: " + id);
		}
		if (user.token == null || !user.token.equals(token)) {
			throw new Reply(401, "not signed in");
		}
		return user;
	}

	private JsonObject updateDevice(User user, long deviceId, JsonObject body) throws Reply {
		if (!user.devices.containsKey(deviceId)) {
			throw new Reply(404, "no such device: " + deviceId);
		}
		JsonObject device = body.getAsJsonObject("device").deepCopy();
		device.addProperty("id", deviceId);
		user.devices.put(deviceId, device);
		return wrap("device", device);
	}

	// ------------- raw data and stays -------------- //

	private JsonObject saveRawData(Matcher path, JsonObject body) throws Reply {
		User user = user(body.get("userId").getAsString(), body.get("token").getAsString());
		if (!user.devices.containsKey(Long.parseLong(path.group(1)))) {
			throw new Reply(404, "no such device: " + path.group(1));
		}
		JsonArray data = body.getAsJsonArray("data");
		if (data.size() != Integer.parseInt(path.group(2))) {
			throw new Reply(400, "row count " + path.group(2) + " but " + data.size() + " rows");
		}
		for (JsonElement row : data) {
			user.rows.add(row.getAsJsonObject());
		}
		findStays(user);
		JsonObject ok = new JsonObject();
		ok.addProperty("status", "ok");
		return ok;
	}

	/**
	 * Walks the rows in time order, keeping a running centroid; a row farther than STAY_METRES from
	 * it starts a new group, and a group that lasted STAY_SECONDS is a stay (ended once a row left it).
	 */
	private void findStays(User user) {
		user.rows.sort(Comparator.comparingLong(r -> r.get("log_time").getAsLong()));
		List<JsonObject> group = new ArrayList<>();
		double lat = 0, lon = 0;
		for (JsonObject row : user.rows) {
			double rowLat = row.get("lat_e6").getAsInt() / 1e6, rowLon = row.get("lng_e6").getAsInt() / 1e6;
			if (!group.isEmpty() && metres(lat, lon, rowLat, rowLon) > STAY_METRES) {
				addStay(user, group, lat, lon, row.get("log_time").getAsLong());
				group.clear();
			}
			group.add(row);
			lat += (rowLat - lat) / group.size();
			lon += (rowLon - lon) / group.size();
		}
		if (!group.isEmpty()) {
			addStay(user, group, lat, lon, -1);
		}
	}

	private void addStay(User user, List<JsonObject> group, double lat, double lon, long end) {
		long start = group.get(0).get("log_time").getAsLong();
		long last = group.get(group.size() - 1).get("log_time").getAsLong();
		if (last - start < STAY_SECONDS) {
			return;
		}
		Stay stay = user.stays.get(start);
		if (stay == null) {
			stay = new Stay();
			stay.id = ++ids;
			stay.start = start;
			user.stays.put(start, stay);
		}
		stay.lastUpdate = last;
		stay.end = end;
		stay.latE6 = (int) Math.round(lat * 1e6);
		stay.lonE6 = (int) Math.round(lon * 1e6);
		if (stay.place == null) {
			List<Place> near = nearby(user, stay, PLACE_METRES);
			stay.place = near.isEmpty() ? newPlace(user, stay.latE6, stay.lonE6) : near.get(0);
		}
	}

	private Place newPlace(User user, int latE6, int lonE6) {
		Place place = new Place();
		place.id = ++ids;
		place.latE6 = latE6;
		place.lonE6 = lonE6;
		user.places.add(place);
		return place;
	}

	/** The user's places within that many metres of the stay, nearest first. */
	private static List<Place> nearby(User user, Stay stay, double limit) {
		List<Place> near = new ArrayList<>();
		for (Place place : user.places) {
			if (metres(stay, place) <= limit) {
				near.add(place);
			}
		}
		near.sort(Comparator.comparingDouble(p -> metres(stay, p)));
		return near;
	}

	private static double metres(Stay stay, Place place) {
		return metres(stay.latE6 / 1e6, stay.lonE6 / 1e6, place.latE6 / 1e6, place.lonE6 / 1e6);
	}

	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static Stay stay(User user, String id) throws Reply {
		for (Stay stay : user.stays.values()) {
			if (stay.id == Long.parseLong(id) && !stay.deleted) {
				return stay;
			}
		}
		throw new Reply(404, "no such user stay: " + id);
	}

	private static Place place(User user, long id) throws Reply {
		for (Place place : user.places) {
			if (place.id == id) {
				return place;
			}
		}
		throw new Reply(404, "no such place: " + id);
	}

	/** The stays that overlap [time_min, time_max] (seconds), latest first. */
	private JsonObject userStays(User user, Map<String, String> params) {
		long min = Long.parseLong(params.get("time_min")), max = Long.parseLong(params.get("time_max"));
		JsonArray list = new JsonArray();
		for (Stay stay : stays(user)) {
			if (stay.start <= max && (stay.end < 0 ? stay.lastUpdate : stay.end) >= min) {
				list.add(stayJson(user, stay));
			}
		}
		return wrap("userstays", list);
	}

	private static List<Stay> stays(User user) {
		List<Stay> list = new ArrayList<>();
		for (Stay stay : user.stays.values()) {
			if (!stay.deleted) {
				list.add(stay);
			}
		}
		list.sort(Comparator.comparingLong((Stay s) -> s.start).reversed());
		return list;
	}

	private JsonObject stayJson(User user, Stay stay) {
		JsonObject o = new JsonObject();
		o.addProperty("id", stay.id);
		o.addProperty("start_time", stay.start);
		o.addProperty("last_update_time", stay.lastUpdate);
		if (stay.end >= 0) {
			o.addProperty("end_time", stay.end);
		}
		o.addProperty("centroid_lat_e6", stay.latE6);
		o.addProperty("centroid_lon_e6", stay.lonE6);
		o.add("top_candidate_places", candidates(user, stay, 3));
		o.add("selected_place", placeJson(stay.place));
		o.addProperty("user_id", user.id);
		o.addProperty("duration", (stay.end < 0 ? stay.lastUpdate : stay.end) - stay.start);
		return o;
	}

	private static JsonArray candidates(User user, Stay stay, int limit) {
		JsonArray list = new JsonArray();
		for (Place place : nearby(user, stay, CANDIDATE_METRES)) {
			if (list.size() < limit) {
				list.add(placeJson(place));
			}
		}
		return list;
	}

	private static JsonObject placeJson(Place place) {
		JsonObject o = new JsonObject();
		o.addProperty("id", place.id);
		o.addProperty("name", place.name);
		o.addProperty("address", place.address);
		o.addProperty("lat_e6", place.latE6);
		o.addProperty("lon_e6", place.lonE6);
		o.add("categories", place.categories);
		return o;
	}

	// ------------- places -------------- //

	/** The user's places with their stays, most stays first. */
	private List<Map.Entry<Place, List<Stay>>> visits(User user) {
		Map<Place, List<Stay>> byPlace = new HashMap<>();
		for (Stay stay : stays(user)) {
			byPlace.computeIfAbsent(stay.place, p -> new ArrayList<>()).add(stay);
		}
		List<Map.Entry<Place, List<Stay>>> list = new ArrayList<>(byPlace.entrySet());
		list.sort(Comparator.comparingInt((Map.Entry<Place, List<Stay>> e) -> e.getValue().size()).reversed());
		return list;
	}

	private JsonArray topPlaces(User user) {
		JsonArray list = new JsonArray();
		for (Map.Entry<Place, List<Stay>> visit : visits(user)) {
			JsonObject o = new JsonObject();
			o.add("place", placeJson(visit.getKey()));
			o.add("last_stay", stayJson(user, visit.getValue().get(0)));
			o.addProperty("visitcount", visit.getValue().size());
			list.add(o);
		}
		return list;
	}

	/** The places the user named: personal places and accepted suggestions, in the legacy form. */
	private static JsonArray personalPlaces(User user) {
		JsonArray list = new JsonArray();
		for (Place place : user.places) {
			if (!place.name.isEmpty()) {
				JsonObject o = new JsonObject();
				o.addProperty("id", String.valueOf(place.id));
				o.addProperty("name", place.name);
				o.addProperty("address", place.address);
				o.addProperty("latE6", place.latE6);
				o.addProperty("lngE6", place.lonE6);
				o.addProperty("category", place.categories.size() > 0 ? place.categories.get(0).getAsString() : "");
				list.add(o);
			}
		}
		return list;
	}

	private JsonObject importantPlaces(User user) {
		JsonArray homes = new JsonArray(), workplaces = new JsonArray(), most = new JsonArray();
		for (Map.Entry<Place, List<Stay>> visit : visits(user)) {
			JsonObject o = new JsonObject();
			o.add("place", placeJson(visit.getKey()));
			o.addProperty("userstays_count", visit.getValue().size());
			o.add("last_userstay", stayJson(user, visit.getValue().get(0)));
			most.add(o);
			if ("accepted".equals(user.answered.get("home:" + visit.getKey().id))) {
				homes.add(o);
			}
			if ("accepted".equals(user.answered.get("workplace:" + visit.getKey().id))) {
				workplaces.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.add("homes", homes);
		o.add("workplaces", workplaces);
		o.add("most_stayed_places", most);
		return o;
	}

	/**
	 * The place of the longest time stayed is suggested as the home, the next as the workplace,
	 * until the user answers that suggestion.
	 */
	private JsonArray suggestions(User user, String state) {
		Map<Place, Long> seconds = new HashMap<>();
		for (Stay stay : stays(user)) {
			seconds.merge(stay.place, (stay.end < 0 ? stay.lastUpdate : stay.end) - stay.start, Long::sum);
		}
		List<Place> longest = new ArrayList<>(seconds.keySet());
		longest.sort(Comparator.comparingLong((Place p) -> seconds.get(p)).reversed());
		JsonArray list = new JsonArray();
		String[] types = {"home", "workplace"};
		for (int i = 0; i < types.length && i < longest.size(); i++) {
			String answer = user.answered.get(types[i] + ":" + longest.get(i).id);
			String suggestionState = answer != null ? answer : "pending";
			if (state == null || state.equals(suggestionState)) {
				list.add(suggestionJson(types[i], longest.get(i), suggestionState));
			}
		}
		return list;
	}

	private static JsonObject suggestionJson(String type, Place place, String state) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.add("place", placeJson(place));
		o.addProperty("state", state);
		return o;
	}

	private JsonObject answerSuggestion(User user, String type, JsonObject body) throws Reply {
		JsonObject sent = body.getAsJsonObject("place");
		Place place = place(user, sent.get("id").getAsLong());
		String state = body.get("state").getAsString();
		if (!state.equals("accepted") && !state.equals("rejected")) {
			throw new Reply(400, "state " + state);
		}
		user.answered.put(type + ":" + place.id, state);
		if (state.equals("accepted") && sent.has("name") && !sent.get("name").isJsonNull()) {
			place.name = sent.get("name").getAsString();
		}
		return suggestionJson(type, place, state);
	}

	public static void main(String[] args) throws IOException {
		ContextServer server = new ContextServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);
		System.out.println("location SDK's server stand-in at " + server.getUrl());
	}
}
