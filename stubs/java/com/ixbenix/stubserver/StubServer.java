/*
 * A stand-in for the app's traffic server, which can't be had here: a small working replacement on
 * the JDK's HTTP server. It keeps what the app stores (route and destination profiles,
 * notifications, devices and channel subscriptions, reports) in memory, finds routes on the road
 * network of its data file (stubs/server-data.json), and answers the map layers, place and
 * transit lookups from that file, filtered by what each request gives.
 *
 * Start it with: mvn -B -q compile exec:java -Dexec.mainClass=com.ixbenix.stubserver.StubServer -Dexec.args="8089"
 * (the port the app's "_Url" setting names: http://127.0.0.1:8089/; its "MapsApiUrl" setting is
 * http://127.0.0.1:8089/maps/api/ for the place, address and transit lookups).
 *
 * Every call is a POST (or GET) of JSON; the query string's parameters are added to the request
 * object. The paths are listed in the constructor.
 */
package com.ixbenix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {

	private static final String GREEN = "0x568b4b", YELLOW = "0xf2c500", RED = "0xd0021b", BLUE = "0x1565c0", GREY = "0x8e8e8e";
	/** Speeds of the parts off the road network: to and from the nearest node, walking, riding a bus. */
	private static final double ACCESS_KMH = 30, WALK_KMH = 5, BUS_KMH = 25;
	/** How far from the roads (and the route) a position is taken as off them. */
	private static final double OFF_ROAD_KM = 1;

	private interface Handler {
		JsonElement handle(JsonObject request, byte[] body) throws Exception;
	}

	private record Step(JsonObject road, String from, String to) {}

	/** A route found: its reply, the roads it takes, its destination and the hours each of its parts takes now. */
	private record Found(JsonObject json, List<Step> steps, double[] destination, List<Double> hours) {}

	private final HttpServer http;
	private final JsonObject data;
	private final Map<String, double[]> nodes = new HashMap<>();
	private final List<JsonObject> roads = new ArrayList<>();
	private final Map<String, Handler> handlers = new HashMap<>();
	private final long started = System.currentTimeMillis();
	private final AtomicLong ids = new AtomicLong(1000);

	private final Map<String, Found> foundRoutes = new ConcurrentHashMap<>();
	/** phone id → profile id → route profile (with the id of the route found). */
	private final Map<String, Map<String, JsonObject>> routeProfiles = new ConcurrentHashMap<>();
	private final Map<String, Map<String, JsonObject>> destinations = new ConcurrentHashMap<>();
	/** device id → notification name → notification. */
	private final Map<String, Map<String, JsonObject>> notifications = new ConcurrentHashMap<>();
	/** device id → {device_token, subscribe_id}. */
	private final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
	/** subscribe id → subscription record id → record. */
	private final Map<String, Map<String, JsonObject>> subscriptions = new ConcurrentHashMap<>();
	/** user reports, voice recordings and bus arrival alerts received, in order. */
	private final List<JsonObject> received = Collections.synchronizedList(new ArrayList<>());

	public StubServer(int port, Path dataFile) throws IOException {
		data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("nodes").entrySet()) {
			JsonArray a = e.getValue().getAsJsonArray();
			nodes.put(e.getKey(), new double[] {a.get(0).getAsDouble(), a.get(1).getAsDouble()});
		}
		for (JsonElement r : data.getAsJsonArray("roads"))
			roads.add(r.getAsJsonObject());

		on("api/traffic", this::traffic);
		on("api/traffic/highway", this::highwayTraffic);
		on("api/incidents/get_list", this::incidents);
		on("api/cameras", this::cameras);
		on("api/ppois", this::ppois);
		on("api/direction/ta", this::findRoutes);
		on("api/direction/alternatives", this::alternativeRoutes);
		on("api/direction/reroute", this::reroute);
		on("api/route_profiles", this::routeProfiles);
		on("api/route_profiles/add", this::addRouteProfile);
		on("api/route_profiles/delete", this::deleteRouteProfile);
		on("api/destinations", this::destinations);
		on("api/destinations/delete", this::deleteDestination);
		on("api/destinations/edit", this::editDestination);
		on("api/pois", this::pois);
		on("api/parking", this::parking);
		on("api/buses", this::buses);
		on("api/buses/stops", this::busStops);
		on("api/buses/next", this::nextBus);
		on("api/buses/alert", (q, b) -> keep("bus_alert", q));
		on("api/regions", this::regions);
		on("api/push/device_register", this::registerDevice);
		on("api/channels", this::channels);
		on("api/channels/subscribe", this::subscribe);
		on("api/channels/unsubscribe", this::unsubscribe);
		on("api/notifications", this::readNotifications);
		on("api/notifications/create", (q, b) -> changeNotification(q, true, false));
		on("api/notifications/update", (q, b) -> changeNotification(q, false, true));
		on("api/notifications/delete", this::deleteNotification);
		on("api/messages", this::messages);
		on("api/reports", (q, b) -> keep("report", q));
		on("api/voice", this::voice);
		on("api/places/nearby", this::nearbyPlaces);
		on("api/school_zones", this::schoolZones);
		// The place, address and transit lookups, in the form of the maps web services ("MapsApiUrl").
		on("maps/api/place/autocomplete/json", this::autocomplete);
		on("maps/api/place/details/json", this::placeDetails);
		on("maps/api/geocode/json", this::geocode);
		on("maps/api/directions/json", this::transit);

		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::exchange);
		http.createContext("/cameras/", this::cameraImage);
		http.createContext("/mp3/", this::clip);
		http.createContext("/png/", this::icon);
		http.createContext("/pages/", this::page);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server-data.json");
		StubServer server = new StubServer(port, file);
		System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + "/ with " + file);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** What the app has sent in so far: user reports, voice recordings and bus arrival alerts. */
	public List<JsonObject> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	private void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		byte[] body = ex.getRequestBody().readAllBytes();
		Handler handler = handlers.get(path);
		int code = 200;
		String out;
		try {
			if (handler == null) {
				code = 404;
				out = error("no such path: " + path).toString();
			} else {
				out = handler.handle(request(ex, body), body).toString();
			}
		} catch (Exception e) {
			code = 400;
			out = error(e.toString()).toString();
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** The JSON body (when it is JSON), with the query string's parameters added. */
	private static JsonObject request(HttpExchange ex, byte[] body) {
		JsonObject req = new JsonObject();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && (type == null || type.contains("json")))
			req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					req.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return req;
	}

	// ---- traffic, incidents, cameras, PPOIs -------------------------------------------------

	private JsonElement traffic(JsonObject req, byte[] body) {
		JsonObject in = inner(req, "get_traffic_request");
		double[] at = {num(in, "lat"), num(in, "log")};
		Found active = bool(in, "profile_activated") ? profileRoute(str(in, "profile_id")) : null;
		double radius = data.get("traffic_radius_km").getAsDouble();
		JsonArray polylines = new JsonArray();
		for (JsonObject road : roads) {
			if (active != null ? uses(active, road) : roadKm(at, road) <= radius)
				polylines.add(polyline(num(in, "type") == 1 ? conditionDisplay(road) : trafficDisplay(road), node(road, "from"), node(road, "to")));
		}
		// -1: the time can't be told from a position off the roads and off the route (the app then asks for alternatives).
		int minutes = active == null ? -3 : offRoads(at, active) ? -1 : (int) Math.ceil(hoursLeft(at, active) * 60);
		// The alerts the device says it has just played are left out of this reply.
		Set<String> played = new HashSet<>();
		if (in.has("played_alerts") && in.get("played_alerts").isJsonArray()) {
			for (JsonElement e : in.getAsJsonArray("played_alerts"))
				played.add(str(e.getAsJsonObject(), "alert_identifier"));
		}
		double alertKm = data.get("alert_radius_km").getAsDouble();
		JsonArray alerts = new JsonArray(), near = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("incidents")) {
			JsonObject incident = e.getAsJsonObject();
			double[] p = {num(incident, "lat"), num(incident, "log")};
			if (km(at, p) <= alertKm || active != null && routeKm(p, active) <= 0.3) {
				if (!played.contains(str(incident, "id")))
					alerts.add(alert(incident));
				near.add(incident(incident));
			}
		}
		JsonObject alertLists = new JsonObject();
		alertLists.add("header_mp3", new JsonArray());
		alertLists.add("alert_list", alerts);
		alertLists.add("footer_mp3", new JsonArray());
		JsonObject out = new JsonObject();
		out.add("polylines", polylines);
		out.addProperty("travelTimeMins", minutes);
		out.add("alerts", alertLists);
		out.add("incidents", near);
		out.addProperty("headerMessage", alerts.size() + " alert(s) near you");
		return out;
	}

	private JsonElement highwayTraffic(JsonObject req, byte[] body) {
		JsonArray polylines = new JsonArray();
		for (JsonObject road : roads) {
			if (bool(road, "hwy"))
				polylines.add(polyline(num(req, "type") == 1 ? conditionDisplay(road) : trafficDisplay(road), node(road, "from"), node(road, "to")));
		}
		JsonObject out = new JsonObject();
		out.add("polylines", polylines);
		return out;
	}

	private JsonElement incidents(JsonObject req, byte[] body) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("incidents"))
			list.add(incident(e.getAsJsonObject()));
		JsonObject out = new JsonObject();
		out.add("incidents", list);
		out.add("side_walk_infos", data.get("side_walk_infos"));
		out.add("next_day_closures", data.get("next_day_closures"));
		return out;
	}

	private JsonElement cameras(JsonObject req, byte[] body) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("cameras")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject station = new JsonObject();
			station.add("id", c.get("station"));
			station.add("latitude", c.get("lat"));
			station.add("longitude", c.get("lon"));
			station.add("location", c.get("name"));
			station.add("highway_number", c.get("highway"));
			station.add("town", c.get("town"));
			JsonObject camera = new JsonObject();
			camera.add("id", c.get("id"));
			camera.add("name", c.get("name"));
			camera.addProperty("cached_name", str(c, "id") + ".jpg");
			camera.add("camera_station_id", c.get("station"));
			camera.add("camera_station", station);
			camera.addProperty("taken_at", stamp(System.currentTimeMillis()));
			camera.addProperty("updated_at", stamp(System.currentTimeMillis()));
			JsonObject wrapper = new JsonObject();
			wrapper.add("cameras", camera);
			list.add(wrapper);
		}
		JsonObject out = new JsonObject();
		out.add("cameras", list);
		return out;
	}

	/**
	 * The icon of an incident or alert, for each icon name the data file gives: a warning triangle
	 * (the artwork isn't rebuilt), its colour told by the name, as PNG.
	 */
	private void icon(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/png/".length());
		if (!data.toString().contains("\"" + name + "\"")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int[] colours = {0xffe65100, 0xffc62828, 0xfff9a825, 0xff6a1b9a};
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		java.awt.Polygon triangle = new java.awt.Polygon(new int[] {24, 46, 2}, new int[] {3, 44, 44}, 3);
		g.setColor(new java.awt.Color(colours[Math.floorMod(name.hashCode(), colours.length)], true));
		g.fill(triangle);
		g.setColor(java.awt.Color.BLACK);
		g.setStroke(new java.awt.BasicStroke(2));
		g.draw(triangle);
		g.fillRect(22, 17, 4, 15);
		g.fillRect(22, 36, 4, 4);
		g.dispose();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", png);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.size());
		try (OutputStream os = ex.getResponseBody()) {
			png.writeTo(os);
		}
	}

	/**
	 * The spoken clip of an alert or prompt, for each clip name the data file gives: a half-second
	 * tone (the speech itself isn't rebuilt), as 16-bit mono WAV, which the app's media player plays
	 * whatever the name's extension.
	 */
	private void clip(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/mp3/".length());
		if (!data.toString().contains("\"" + name + "\"")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int rate = 8000, samples = rate / 2;
		java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + 2 * samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(2 * samples);
		for (int i = 0; i < samples; i++)
			wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
		ex.getResponseHeaders().set("Content-Type", "audio/wav");
		ex.sendResponseHeaders(200, wav.capacity());
		try (OutputStream os = ex.getResponseBody()) {
			os.write(wav.array());
		}
	}

	/** The address of the page served for a "url" of the data file (a POI's or a car park's). */
	private String pageUrl(String url) {
		return "http://127.0.0.1:" + getPort() + "/pages/" + url;
	}

	/**
	 * The web page of a POI or a car park, "/pages/<its url in the data file>": a plain HTML page
	 * with its name, address and description (or rate).
	 */
	private void page(HttpExchange ex) throws IOException {
		String url = ex.getRequestURI().getPath().substring("/pages/".length());
		List<JsonElement> places = new ArrayList<>();
		for (JsonElement t : data.getAsJsonArray("poi_types"))
			t.getAsJsonObject().getAsJsonArray("pois").forEach(places::add);
		data.getAsJsonArray("parking").forEach(places::add);
		JsonObject place = null;
		for (JsonElement p : places) {
			if (url.equals(str(p.getAsJsonObject(), "url")))
				place = p.getAsJsonObject();
		}
		if (place == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String title = place.has("name") ? str(place, "name") : "Parking at " + str(place, "address");
		String text = place.has("description") ? str(place, "description") : str(place, "type") + ", " + str(place, "rate");
		byte[] html = ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + str(place, "address")
				+ "</p><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, html.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(html);
		}
	}

	/**
	 * A camera's image, "/cameras/<cached name>" (the cameras' image store, which the app reads at
	 * its "AMACameraImageURL" setting): a JPEG of road and sky, lit by the hour of the server's
	 * clock, the road's lane marks set by the camera's id.
	 */
	private void cameraImage(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/cameras/".length()).replace(".jpg", "");
		JsonObject camera = null;
		for (JsonElement e : data.getAsJsonArray("cameras")) {
			if (str(e.getAsJsonObject(), "id").equals(name))
				camera = e.getAsJsonObject();
		}
		if (camera == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int hour = java.time.LocalTime.now().getHour();
		int light = 40 + 200 * (12 - Math.abs(12 - hour)) / 12;
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
		int lane = 20 + (int) (num(camera, "id") * 7) % 120;
		for (int x = 0; x < 160; x++) {
			for (int y = 0; y < 120; y++) {
				int rgb = y < 50 ? (light / 2 << 16) | (light / 2 << 8) | light : (light / 3 << 16) | (light / 3 << 8) | light / 3;
				if (y >= 50 && Math.abs(x - lane) < 2 && y % 10 < 5)
					rgb = 0xffffff;
				image.setRGB(x, y, rgb);
			}
		}
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "jpg", jpeg);
		ex.getResponseHeaders().set("Content-Type", "image/jpeg");
		ex.sendResponseHeaders(200, jpeg.size());
		try (OutputStream os = ex.getResponseBody()) {
			jpeg.writeTo(os);
		}
	}

	private JsonElement ppois(JsonObject req, byte[] body) {
		double[] at = {num(req, "lat"), num(req, "log")};
		JsonObject out = new JsonObject();
		out.add("ppois", near("ppois", "log", at, data.get("traffic_radius_km").getAsDouble()));
		return out;
	}

	/** The entries of a list of the data file within the radius (km) of a point, nearest first, with their distance. */
	private JsonArray near(String list, String lngKey, double[] at, double radius) {
		List<JsonObject> near = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(list)) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			double d = km(at, new double[] {num(p, "lat"), num(p, lngKey)});
			if (d <= radius) {
				p.addProperty("distance_km", round(d));
				near.add(p);
			}
		}
		near.sort(Comparator.comparingDouble(p -> num(p, "distance_km")));
		return array(near);
	}

	// ---- routes ---------------------------------------------------------------------------

	private JsonElement findRoutes(JsonObject req, byte[] body) {
		JsonObject in = inner(req, "find_routes_request");
		List<double[]> stops = new ArrayList<>();
		stops.add(new double[] {num(in, "o_lat"), num(in, "o_log")});
		if (in.has("way_points") && in.get("way_points").isJsonArray()) {
			for (JsonElement w : in.getAsJsonArray("way_points"))
				stops.add(new double[] {num(w.getAsJsonObject(), "lat"), num(w.getAsJsonObject(), "log")});
		}
		double[] destination = {num(in, "d_lat"), num(in, "d_log")};
		stops.add(destination);
		String dAdd = str(in, "d_add") == null || str(in, "d_add").isEmpty() ? address(destination) : str(in, "d_add");
		String oAdd = str(in, "o_add") == null || str(in, "o_add").isEmpty() ? address(stops.get(0)) : str(in, "o_add");
		JsonObject out = new JsonObject();
		out.addProperty("matchedOriginAddress", oAdd);
		out.addProperty("matchedDestinationAddress", dAdd);
		out.addProperty("trafficLoaded", true);
		JsonArray routes = new JsonArray();
		for (double[] stop : stops) {
			if (km(stop, nodes.get(nearestNode(stop))) > 50) {
				out.addProperty("errorCode", "OUT_OF_AREA");
				out.addProperty("errorMessage", "No roads known near " + stop[0] + "," + stop[1]);
				out.add("routes", routes);
				return out;
			}
		}
		Set<String> seen = new HashSet<>();
		for (boolean fastest : new boolean[] {true, false}) {
			Found found = route(stops, fastest, bool(in, "no_hwys"), bool(in, "no_tolls"), Set.of(), dAdd);
			if (found != null && seen.add(found.json().get("sortedPoints").toString()))
				routes.add(keepRoute(str(in, "route_id") + "#" + routes.size(), found));
		}
		out.addProperty("errorCode", routes.size() > 0 ? "" : "NO_ROUTE");
		out.addProperty("errorMessage", routes.size() > 0 ? "" : "No route found with these options");
		out.add("routes", routes);
		return out;
	}

	private JsonElement alternativeRoutes(JsonObject req, byte[] body) {
		JsonObject in = inner(req, "find_alt_routes_request");
		Found current = profileRoute(str(in, "profile_id"));
		JsonObject out = new JsonObject();
		out.add("statusMP3s", new JsonArray());
		out.addProperty("errorCode", "");
		out.addProperty("errorMessage", "");
		JsonArray routes = new JsonArray();
		out.add("routes", routes);
		if (current == null) {
			out.addProperty("statusCode", 0);
			out.addProperty("statusMessage", "Unknown route profile");
			return out;
		}
		double[] at = {num(in, "cl_lat"), num(in, "cl_log")};
		// The app sends -1,-1 when it has no adjusted position.
		if ((num(in, "adj_lat") != 0 || num(in, "adj_log") != 0) && (num(in, "adj_lat") != -1 || num(in, "adj_log") != -1))
			at = new double[] {num(in, "adj_lat"), num(in, "adj_log")};
		double[] snapped = nodes.get(nearestNode(at));
		out.addProperty("adjustedLatitude", snapped[0]);
		out.addProperty("adjustedLongitude", snapped[1]);
		Found best = route(List.of(at, current.destination()), true, false, false, Set.of(), "your destination");
		Set<JsonObject> avoid = new HashSet<>();
		for (Step s : best.steps())
			avoid.add(s.road());
		Found other = route(List.of(at, current.destination()), true, false, false, avoid, "your destination");
		routes.add(keepRoute("alt" + ids.incrementAndGet(), best));
		if (other != null)
			routes.add(keepRoute("alt" + ids.incrementAndGet(), other));
		out.addProperty("statusCode", other != null ? 1 : 0);
		out.addProperty("statusMessage", other != null ? "An alternative route was found" : "No alternative route");
		return out;
	}

	private JsonElement reroute(JsonObject req, byte[] body) {
		JsonObject in = inner(req, "reroute_request");
		JsonObject profile = profile(str(in, "profile_id"));
		JsonObject out = new JsonObject();
		out.add("statusMP3s", new JsonArray());
		if (profile == null) {
			out.addProperty("errorMessage", "Unknown route profile " + str(in, "profile_id"));
			return out;
		}
		Found current = foundRoutes.get(str(profile, "route_id"));
		double[] from = {num(in, "cl_lat"), num(in, "cl_log")};
		if (from[0] == 0 && from[1] == 0)
			from = new double[] {num(in, "off_route_lat"), num(in, "off_route_log")};
		double[] to = num(in, "d_lat") != 0 || num(in, "d_log") != 0 ? new double[] {num(in, "d_lat"), num(in, "d_log")} : current.destination();
		Found found = route(List.of(from, to), true, false, false, Set.of(), str(profile, "name"));
		if (found == null) {
			out.addProperty("errorMessage", "No route found");
			return out;
		}
		String id = "reroute" + ids.incrementAndGet();
		keepRoute(id, found);
		profile.addProperty("route_id", id);
		JsonObject line = new JsonObject();
		line.addProperty("display", BLUE + "|reroute");
		line.add("points", found.json().get("sortedPoints"));
		JsonObject route = new JsonObject();
		route.addProperty("id", id);
		route.add("polyline", line);
		route.add("lengthKM", found.json().get("lengthKM"));
		route.add("travelTimeMinsNoTraffic", found.json().get("travelTimeMinsNoTraffic"));
		route.add("description_mp3s", new JsonArray());
		out.add("route", route);
		out.addProperty("errorMessage", "");
		return out;
	}

	/**
	 * Transit directions in the maps web service's form: walk to a stop, ride one bus line, walk
	 * on; the line and stops that take the least time, waiting for the next bus included.
	 */
	private JsonElement transit(JsonObject req, byte[] body) {
		// The mode and any key are not read, so every request gets a bus trip; the directions
		// service drives unless mode=transit is asked for, and it refuses a request without a key.
		double[] o = point(req, "", "", "origin"), d = point(req, "", "", "destination");
		JsonObject best = null;
		double bestMinutes = Double.MAX_VALUE;
		for (JsonElement e : data.getAsJsonArray("bus_routes")) {
			JsonObject line = e.getAsJsonObject();
			JsonArray stops = line.getAsJsonArray("stops");
			int on = nearestStop(stops, o), off = nearestStop(stops, d);
			if (on >= off)
				continue;
			double walk1 = km(o, stopPoint(stops, on)), walk2 = km(stopPoint(stops, off), d);
			double ride = stopKm(stops, off) - stopKm(stops, on);
			double wait = waitMinutes(line, stops, on);
			double minutes = (walk1 + walk2) / WALK_KMH * 60 + ride / BUS_KMH * 60 + wait;
			if (minutes < bestMinutes) {
				bestMinutes = minutes;
				List<double[]> ridePoints = new ArrayList<>();
				for (int i = on; i <= off; i++)
					ridePoints.add(stopPoint(stops, i));
				JsonArray steps = new JsonArray();
				steps.add(step("WALKING", "Walk to <b>" + str(stops.get(on).getAsJsonObject(), "title") + "</b>", walk1, walk1 / WALK_KMH, List.of(o, stopPoint(stops, on))));
				steps.add(step("TRANSIT", "Bus towards <b>" + str(line, "title") + "</b> to " + str(stops.get(off).getAsJsonObject(), "title"), ride, ride / BUS_KMH + wait / 60, ridePoints));
				steps.add(step("WALKING", "Walk to your destination", walk2, walk2 / WALK_KMH, List.of(stopPoint(stops, off), d)));
				JsonObject leg = new JsonObject();
				leg.add("duration", value(Math.round(minutes * 60)));
				leg.add("distance", value(Math.round((walk1 + ride + walk2) * 1000)));
				leg.add("steps", steps);
				JsonArray legs = new JsonArray();
				legs.add(leg);
				best = new JsonObject();
				best.add("legs", legs);
			}
		}
		JsonObject out = new JsonObject();
		JsonArray routes = new JsonArray();
		if (best != null)
			routes.add(best);
		out.add("routes", routes);
		out.addProperty("status", best != null ? "OK" : "ZERO_RESULTS");
		return out;
	}

	/**
	 * A step here has no transit_details (line, stops, departure and arrival times) as the
	 * directions service gives for a transit step; the line and stop names are only in
	 * html_instructions.
	 */
	private static JsonObject step(String mode, String instructions, double km, double hours, List<double[]> points) {
		JsonObject line = new JsonObject();
		line.addProperty("points", encode(points));
		JsonObject step = new JsonObject();
		step.addProperty("travel_mode", mode);
		step.addProperty("html_instructions", instructions);
		step.add("distance", value(Math.round(km * 1000)));
		step.add("duration", value(Math.round(hours * 3600)));
		step.add("polyline", line);
		return step;
	}

	/**
	 * Each duration and distance carries only "value" (seconds or metres); the maps web services
	 * also give a "text" beside it.
	 */
	private static JsonObject value(long v) {
		JsonObject out = new JsonObject();
		out.addProperty("value", v);
		return out;
	}

	/** Points in the encoded-polyline form (5 decimals, zig-zag, 5-bit chunks). */
	private static String encode(List<double[]> points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
				long v = delta < 0 ? ~(delta << 1) : delta << 1;
				while (v >= 0x20) {
					out.append((char) ((0x20 | (v & 0x1f)) + 63));
					v >>= 5;
				}
				out.append((char) (v + 63));
			}
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	// ---- profiles -------------------------------------------------------------------------

	private JsonElement routeProfiles(JsonObject req, byte[] body) {
		JsonObject in = inner(req, "get_route_profiles_request");
		JsonArray list = new JsonArray();
		for (JsonObject p : userMap(routeProfiles, str(in, "phone_id")).values()) {
			if (!"true".equals(str(in, "only_favorites")) || bool(p, "is_favorite"))
				list.add(p);
		}
		JsonObject out = new JsonObject();
		out.add("profiles", list);
		return out;
	}

	private JsonElement addRouteProfile(JsonObject req, byte[] body) {
		JsonObject in = inner(req, "add_route_profile_request");
		Found found = foundRoutes.get(String.valueOf(str(in, "route_id")));
		JsonObject out = new JsonObject();
		if (found == null) {
			out.addProperty("error_msg", "Unknown route " + str(in, "route_id"));
			return out;
		}
		String id = String.valueOf(ids.incrementAndGet());
		JsonObject profile = new JsonObject();
		profile.addProperty("profile_id", id);
		profile.add("name", in.get("name"));
		profile.addProperty("is_favorite", false);
		profile.add("hidden", in.get("hidden"));
		profile.add("routeType", found.json().get("routeType"));
		// The profile keeps the route as it is saved: every search of a session sends the same
		// route id, so the next search replaces the routes kept under it.
		profile.addProperty("route_id", "profile" + id);
		foundRoutes.put("profile" + id, found);
		userMap(routeProfiles, str(in, "phone_id")).put(id, profile);
		// The route's destination is kept as one of the user's destinations, once per name.
		Map<String, JsonObject> saved = userMap(destinations, str(in, "phone_id"));
		if (saved.values().stream().noneMatch(p -> String.valueOf(str(p, "name")).equals(str(in, "name")))) {
			JsonObject destination = new JsonObject();
			String destinationId = String.valueOf(ids.incrementAndGet());
			destination.addProperty("destination_id", destinationId);
			destination.add("name", in.get("name"));
			destination.add("address", in.get("name"));
			destination.addProperty("lat", found.destination()[0]);
			destination.addProperty("log", found.destination()[1]);
			saved.put(destinationId, destination);
		}
		out.addProperty("error_msg", "");
		out.addProperty("profile_Id", id);
		out.add("profile_name", in.get("name"));
		out.add("sortedPoints", found.json().get("sortedPoints"));
		return out;
	}

	private JsonElement deleteRouteProfile(JsonObject req, byte[] body) {
		JsonObject in = inner(req, "delete_route_profiles_request");
		return success(userMap(routeProfiles, str(in, "phone_id")).remove(str(in, "profile_id")) != null);
	}

	private JsonElement destinations(JsonObject req, byte[] body) {
		JsonObject in = inner(req, "get_destinations_request");
		String phone = String.valueOf(str(in, "phone_id"));
		JsonArray mine = new JsonArray(), community = new JsonArray();
		if (!"true".equals(str(in, "only_community_destinations")))
			mine = array(userMap(destinations, phone).values());
		// Community destinations: those that other users saved, once per name.
		Set<String> names = new HashSet<>();
		for (Map.Entry<String, Map<String, JsonObject>> user : destinations.entrySet()) {
			if (user.getKey().equals(phone))
				continue;
			for (JsonObject p : user.getValue().values()) {
				if (names.add(str(p, "name")))
					community.add(p);
			}
		}
		JsonObject out = new JsonObject();
		out.add("user_destinations", mine);
		out.add("community_destinations", community);
		return out;
	}

	/** Names (and places) one of the user's destinations; a new one when no id is given. */
	private JsonElement editDestination(JsonObject req, byte[] body) {
		JsonObject in = inner(req, "edit_destination_request");
		Map<String, JsonObject> saved = userMap(destinations, str(in, "phone_id"));
		String id = str(in, "destination_id");
		JsonObject out = new JsonObject();
		if (id != null && !saved.containsKey(id)) {
			out.addProperty("error_msg", "Unknown destination " + id);
			return out;
		}
		if (id == null)
			id = String.valueOf(ids.incrementAndGet());
		JsonObject destination = new JsonObject();
		destination.addProperty("destination_id", id);
		destination.add("name", in.get("new_name"));
		destination.add("address", in.get("new_address"));
		destination.add("lat", in.get("new_lat"));
		destination.add("log", in.get("new_log"));
		saved.put(id, destination);
		out.addProperty("error_msg", "");
		out.addProperty("destination_id", id);
		return out;
	}

	private JsonElement deleteDestination(JsonObject req, byte[] body) {
		JsonObject in = inner(req, "delete_destination_request");
		return success(userMap(destinations, str(in, "phone_id")).remove(str(in, "destination_id")) != null);
	}

	// ---- POIs, parking, buses, regions ------------------------------------------------------

	private JsonElement pois(JsonObject req, byte[] body) {
		String group = str(req, "group");
		long version = data.get("poi_version").getAsLong();
		JsonObject out = new JsonObject();
		out.addProperty("responseVersion", version);
		out.addProperty("upToDate", (long) num(req, "responseVersion") == version);
		JsonArray types = new JsonArray();
		if (!bool(out, "upToDate")) {
			for (JsonElement e : data.getAsJsonArray("poi_types")) {
				if (group == null || group.isEmpty() || group.equalsIgnoreCase(str(e.getAsJsonObject(), "group"))) {
					JsonObject type = e.getAsJsonObject().deepCopy();
					for (JsonElement p : type.getAsJsonArray("pois"))
						p.getAsJsonObject().addProperty("url", pageUrl(str(p.getAsJsonObject(), "url")));
					types.add(type);
				}
			}
		}
		out.add("POITypes", types);
		return out;
	}

	private JsonElement parking(JsonObject req, byte[] body) {
		JsonArray carparks = new JsonArray(), egx = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("parking")) {
			JsonObject p = e.getAsJsonObject();
			JsonObject c = new JsonObject();
			c.add("id", p.get("id"));
			c.add("address", p.get("address"));
			c.addProperty("lat", str(p, "lat"));
			c.addProperty("lng", str(p, "lng"));
			c.add("rate", p.get("rate"));
			c.add("capacity", p.get("capacity"));
			c.add("payment_methods", p.get("payment_methods"));
			JsonObject details = new JsonObject();
			details.add("periods", p.get("periods"));
			c.add("rate_details", details);
			carparks.add(c);
			JsonObject g = new JsonObject();
			for (String k : new String[] {"id", "address", "rate", "type", "capacity", "height"})
				g.add(k, p.get(k));
			g.addProperty("url", pageUrl(str(p, "url")));
			g.add("paymentMethods", p.get("payment_methods"));
			g.add("paymentOptions", p.get("payment_methods"));
			g.add("latitude", p.get("lat"));
			g.add("longitude", p.get("lng"));
			egx.add(g);
		}
		JsonObject out = new JsonObject();
		out.add("carparks", carparks);
		out.add("egx_parkings", egx);
		return out;
	}

	/**
	 * Each bus drives its line's stops at BUS_KMH from where the data file puts it at start. The
	 * buses are those of the route asked for ("routeTag"; every route's without one).
	 */
	private JsonElement buses(JsonObject req, byte[] body) {
		double[] at = {num(req, "lat"), num(req, "lon")};
		JsonArray vehicles = new JsonArray(), lines = new JsonArray();
		long seconds = (System.currentTimeMillis() - started) / 1000;
		for (JsonElement e : data.getAsJsonArray("buses")) {
			JsonObject bus = e.getAsJsonObject();
			if (str(req, "routeTag") != null && !str(req, "routeTag").equals(str(bus, "route")))
				continue;
			JsonObject line = busLine(str(bus, "route"));
			JsonArray stops = line.getAsJsonArray("stops");
			double[] p = alongStops(stops, busKm(bus, stops));
			if (at[0] != 0 && km(at, p) > data.get("traffic_radius_km").getAsDouble())
				continue;
			JsonObject v = new JsonObject();
			v.add("id", bus.get("id"));
			v.add("routeTag", line.get("tag"));
			v.addProperty("dirTag", str(line, "tag") + "_" + ("Eastbound".equals(str(line, "direction")) ? 0 : 1) + "_" + str(line, "tag"));
			v.add("direction", line.get("direction"));
			v.addProperty("lat", p[0]);
			v.addProperty("lon", p[1]);
			v.addProperty("secsSinceReport", seconds % 20);
			vehicles.add(v);
		}
		for (JsonElement e : data.getAsJsonArray("bus_routes")) {
			JsonObject l = new JsonObject();
			l.add("tag", e.getAsJsonObject().get("tag"));
			l.add("title", e.getAsJsonObject().get("title"));
			lines.add(l);
		}
		JsonObject out = new JsonObject();
		out.add("vehicles", vehicles);
		out.add("routes", lines);
		return out;
	}

	private JsonElement busStops(JsonObject req, byte[] body) {
		JsonObject line = busLine(str(req, "routeTag"));
		JsonObject out = new JsonObject();
		out.add("stops", line == null ? new JsonArray() : line.get("stops"));
		out.add("direction", line == null ? null : line.get("direction"));
		return out;
	}

	/** Minutes until each bus serving the stop reaches it, soonest first. */
	private JsonElement nextBus(JsonObject req, byte[] body) {
		List<JsonObject> predictions = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("bus_routes")) {
			JsonObject line = e.getAsJsonObject();
			JsonArray stops = line.getAsJsonArray("stops");
			for (int i = 0; i < stops.size(); i++) {
				if (!stops.get(i).getAsJsonObject().get("tag").getAsString().equals(str(req, "stopTag")))
					continue;
				for (JsonElement b : data.getAsJsonArray("buses")) {
					JsonObject bus = b.getAsJsonObject();
					if (!str(bus, "route").equals(str(line, "tag")))
						continue;
					JsonObject p = new JsonObject();
					p.add("vehicle", bus.get("id"));
					p.add("routeTag", line.get("tag"));
					p.add("branch", line.get("tag"));
					p.addProperty("stopTag", str(req, "stopTag"));
					p.addProperty("minutes", (int) Math.round(kmToStop(bus, stops, i) / BUS_KMH * 60));
					predictions.add(p);
				}
			}
		}
		predictions.sort(Comparator.comparingDouble(p -> num(p, "minutes")));
		JsonObject out = new JsonObject();
		out.add("predictions", array(predictions));
		return out;
	}

	/** The school zones, each with its alert (as a traffic alert is), place, radius, days and hours. */
	private JsonElement schoolZones(JsonObject req, byte[] body) {
		JsonArray zones = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("school_zones")) {
			JsonObject zone = e.getAsJsonObject();
			JsonObject z = alert(zone);
			z.addProperty("cookie", "school-zone-" + str(zone, "id"));
			z.add("location", point(new double[] {num(zone, "lat"), num(zone, "log")}));
			for (String k : new String[] {"radius", "days", "startTime", "endTime"})
				z.add(k, zone.get(k));
			zones.add(z);
		}
		JsonObject out = new JsonObject();
		out.add("school_zones", zones);
		return out;
	}

	private JsonElement regions(JsonObject req, byte[] body) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("regions")) {
			// "" is every region (the NY511 home's "All Regions").
			if ("".equals(str(req, "region_code")) || String.valueOf(str(req, "region_code")).equalsIgnoreCase(str(e.getAsJsonObject(), "code")))
				list.add(e);
		}
		JsonObject out = new JsonObject();
		out.add("regions", list);
		return out;
	}

	// ---- devices, channels, notifications, messages, uploads ---------------------------------

	private JsonElement registerDevice(JsonObject req, byte[] body) {
		JsonObject in = inner(req, "device_push_notification_info_request");
		String device = String.valueOf(str(in, "device_id")), token = str(in, "RegistrationInfo1");
		JsonObject out = new JsonObject();
		if (token == null || token.equals("n/a")) {
			JsonObject gone = devices.remove(device);
			if (gone != null)
				subscriptions.remove(str(gone, "subscribe_id"));
			out.addProperty("device_token", "");
			out.addProperty("subscribe_id", "");
			return out;
		}
		JsonObject known = devices.get(device);
		String subscribeId = known != null ? str(known, "subscribe_id") : String.valueOf(ids.incrementAndGet());
		out.addProperty("device_token", token);
		out.addProperty("subscribe_id", subscribeId);
		// The regions chosen (e.g. "1:4") and where the device was, kept with the registration.
		for (String k : new String[] {"region_id", "lat", "log"})
			out.add(k, in.get(k));
		devices.put(device, out);
		return out;
	}

	/** The push registration kept for a device (its token, subscribe id, regions and position), or null. */
	public JsonObject registration(String deviceId) {
		JsonObject d = devices.get(deviceId);
		return d == null ? null : d.deepCopy();
	}

	/** The device whose subscribe id and token these are, or null. */
	private JsonObject device(JsonObject req) {
		for (JsonObject d : devices.values()) {
			if (str(d, "subscribe_id").equals(str(req, "subscribe_id")) && str(d, "device_token").equals(str(req, "device_token")))
				return d;
		}
		return null;
	}

	private JsonElement channels(JsonObject req, byte[] body) {
		JsonObject out = new JsonObject();
		out.add("channels", data.get("channels"));
		out.add("subscriptions", device(req) == null ? new JsonArray() : array(userMap(subscriptions, str(req, "subscribe_id")).values()));
		return out;
	}

	private JsonElement subscribe(JsonObject req, byte[] body) {
		if (device(req) == null)
			return success(false);
		for (JsonElement e : data.getAsJsonArray("channels")) {
			JsonObject channel = e.getAsJsonObject();
			if (str(channel, "channelId").equals(str(req, "channel_id"))) {
				JsonObject record = channel.deepCopy();
				record.addProperty("id", ids.incrementAndGet());
				userMap(subscriptions, str(req, "subscribe_id")).put(str(record, "id"), record);
				return success(true);
			}
		}
		return success(false);
	}

	private JsonElement unsubscribe(JsonObject req, byte[] body) {
		if (device(req) == null)
			return success(false);
		Map<String, JsonObject> records = userMap(subscriptions, str(req, "subscribe_id"));
		JsonObject record = records.get(str(req, "id"));
		return success(record != null && str(record, "channelId").equals(str(req, "channel_id")) && records.remove(str(req, "id")) != null);
	}

	private JsonElement readNotifications(JsonObject req, byte[] body) {
		JsonObject out = new JsonObject();
		out.add("notifications", array(userMap(notifications, str(req, "phone_id")).values()));
		return out;
	}

	/** Creates a notification under a new name, or updates the one of that name. */
	private JsonElement changeNotification(JsonObject req, boolean create, boolean update) {
		JsonObject n = req.getAsJsonObject("notification");
		Map<String, JsonObject> mine = userMap(notifications, str(req, "phone_id"));
		String name = str(n, "name");
		if (name == null || (mine.containsKey(name) ? !update : !create))
			return success(false);
		mine.put(name, n);
		return success(true);
	}

	private JsonElement deleteNotification(JsonObject req, byte[] body) {
		return success(userMap(notifications, str(req, "phone_id")).remove(str(req.getAsJsonObject("notification"), "name")) != null);
	}

	private JsonElement messages(JsonObject req, byte[] body) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			m.addProperty("type", "global_notification");
			list.add(m);
		}
		for (JsonObject n : userMap(notifications, str(req, "phone_id")).values()) {
			if (bool(n, "active")) {
				JsonObject m = new JsonObject();
				m.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				m.addProperty("msg", "Monitoring " + str(n, "routeName") + " at " + str(n, "startTime"));
				m.addProperty("type", "advanced_monitoring");
				list.add(m);
			}
		}
		JsonObject out = new JsonObject();
		out.add("messages", list);
		return out;
	}

	private JsonElement keep(String kind, JsonObject req) {
		JsonObject copy = req.deepCopy();
		copy.addProperty("kind", kind);
		copy.addProperty("received_id", ids.incrementAndGet());
		received.add(copy);
		JsonObject out = success(true);
		out.add("id", copy.get("received_id"));
		return out;
	}

	private JsonElement voice(JsonObject req, byte[] body) {
		if (body.length == 0)
			return success(false);
		req.addProperty("bytes", body.length);
		return keep("voice", req);
	}

	// ---- places ---------------------------------------------------------------------------

	private JsonElement nearbyPlaces(JsonObject req, byte[] body) {
		double[] at = point(req, "lat", "lng", "location");
		JsonArray places = near("places", "lng", at, req.has("radius") ? num(req, "radius") / 1000 : 2);
		JsonObject out = new JsonObject();
		out.add("places", places);
		out.addProperty("status", places.size() == 0 ? "ZERO_RESULTS" : "OK");
		return out;
	}

	/**
	 * Predictions carry only description and place_id, and no key is asked for; the autocomplete
	 * service refuses a request without a key and gives more fields for each prediction.
	 */
	private JsonElement autocomplete(JsonObject req, byte[] body) {
		JsonArray predictions = new JsonArray();
		for (JsonObject p : matching(str(req, "input"))) {
			JsonObject prediction = new JsonObject();
			prediction.addProperty("description", str(p, "name") + ", " + str(p, "address"));
			prediction.addProperty("place_id", str(p, "id"));
			predictions.add(prediction);
		}
		JsonObject out = new JsonObject();
		out.add("predictions", predictions);
		out.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
		return out;
	}

	private JsonElement placeDetails(JsonObject req, byte[] body) {
		JsonObject out = new JsonObject();
		out.addProperty("status", "NOT_FOUND");
		for (JsonElement e : data.getAsJsonArray("places")) {
			if (str(e.getAsJsonObject(), "id").equals(str(req, "placeid"))) {
				out.add("result", place(e.getAsJsonObject()));
				out.addProperty("status", "OK");
			}
		}
		return out;
	}

	/** Geocoding of an address (the known places that match it) or, given "latlng", of a position. */
	private JsonElement geocode(JsonObject req, byte[] body) {
		JsonArray results = new JsonArray();
		// A position gets exactly one result, with only formatted_address and geometry; Google's
		// reverse geocoding gives several, each with address_components, types and place_id.
		if (str(req, "latlng") != null) {
			double[] at = point(req, "", "", "latlng");
			JsonObject result = new JsonObject();
			result.addProperty("formatted_address", address(at));
			result.add("geometry", geometry(at));
			results.add(result);
		} else {
			for (JsonObject p : matching(str(req, "address")))
				results.add(place(p));
		}
		JsonObject out = new JsonObject();
		out.add("results", results);
		out.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
		return out;
	}

	/** The address of a known place within 300 m, else the nearest road's name. */
	private String address(double[] at) {
		JsonObject best = null;
		for (JsonElement e : data.getAsJsonArray("places")) {
			if (km(at, placePoint(e.getAsJsonObject())) <= 0.3 && (best == null || km(at, placePoint(e.getAsJsonObject())) < km(at, placePoint(best))))
				best = e.getAsJsonObject();
		}
		if (best != null)
			return str(best, "address");
		// Away from the known places, the address is the nearest road's name with a fixed town,
		// where Google's geocoder gives the position's own street address.
		JsonObject road = Collections.min(roads, Comparator.comparingDouble(r -> roadKm(at, r)));
		return str(road, "name") + ", Edmonton";
	}

	private List<JsonObject> matching(String text) {
		List<JsonObject> list = new ArrayList<>();
		String t = String.valueOf(text).toLowerCase();
		for (JsonElement e : data.getAsJsonArray("places")) {
			JsonObject p = e.getAsJsonObject();
			// Matching is a lower-cased substring test, either way round, with no ranking, so
			// results keep the data file's order; the maps services rank theirs.
			if (!t.isEmpty() && (str(p, "name").toLowerCase().contains(t) || str(p, "address").toLowerCase().contains(t)
					|| t.contains(str(p, "address").toLowerCase())))
				list.add(p);
		}
		return list;
	}

	private JsonObject place(JsonObject p) {
		JsonObject out = new JsonObject();
		out.addProperty("place_id", str(p, "id"));
		out.add("name", p.get("name"));
		out.add("vicinity", p.get("address"));
		out.add("formatted_address", p.get("address"));
		out.add("geometry", geometry(placePoint(p)));
		return out;
	}

	private static JsonObject geometry(double[] p) {
		JsonObject location = new JsonObject();
		location.addProperty("lat", p[0]);
		location.addProperty("lng", p[1]);
		JsonObject geometry = new JsonObject();
		geometry.add("location", location);
		return geometry;
	}

	// ---- route finding on the road network ----------------------------------------------------

	/** The route through the given stops, leg by leg, by travel time now (fastest) or by length. */
	private Found route(List<double[]> stops, boolean fastest, boolean noHwys, boolean noTolls, Set<JsonObject> avoid, String arriveAt) {
		List<Step> steps = new ArrayList<>();
		for (int i = 0; i + 1 < stops.size(); i++) {
			List<Step> leg = shortest(nearestNode(stops.get(i)), nearestNode(stops.get(i + 1)), fastest, noHwys, noTolls, avoid);
			if (leg == null)
				return null;
			steps.addAll(leg);
		}
		double[] origin = stops.get(0), destination = stops.get(stops.size() - 1);
		// Segments: to the first node, the roads, from the last node (a null road is off the network).
		List<Object[]> segments = new ArrayList<>();
		String first = steps.isEmpty() ? nearestNode(origin) : steps.get(0).from();
		String last = steps.isEmpty() ? first : steps.get(steps.size() - 1).to();
		segments.add(new Object[] {origin, nodes.get(first), null});
		for (Step s : steps)
			segments.add(new Object[] {nodes.get(s.from()), nodes.get(s.to()), s.road()});
		segments.add(new Object[] {nodes.get(last), destination, null});

		JsonArray polylines = new JsonArray(), sorted = new JsonArray(), instructions = new JsonArray(), incidents = new JsonArray();
		List<Double> lengths = new ArrayList<>(), hours = new ArrayList<>();
		double totalKm = 0, hoursNow = 0, hoursFree = 0;
		String current = null, firstName = steps.isEmpty() ? arriveAt : str(steps.get(0).road(), "name");
		sorted.add(point(origin));
		for (Object[] seg : segments) {
			double[] a = (double[]) seg[0], b = (double[]) seg[1];
			JsonObject road = (JsonObject) seg[2];
			double k = km(a, b);
			if (road == null && k < 0.001)
				continue;
			totalKm += k;
			hours.add(k / (road == null ? ACCESS_KMH : num(road, "now")));
			hoursNow += hours.get(hours.size() - 1);
			hoursFree += k / (road == null ? ACCESS_KMH : num(road, "speed"));
			polylines.add(polyline(road == null ? GREEN + "|" + (int) ACCESS_KMH + " km/h" : trafficDisplay(road), a, b));
			sorted.add(point(b));
			String name = road != null ? str(road, "name") : current != null ? current : firstName;
			if (!name.equals(current)) {
				instructions.add((current == null ? "Head along " : "Turn onto ") + name);
				lengths.add(k);
			} else {
				lengths.set(lengths.size() - 1, lengths.get(lengths.size() - 1) + k);
			}
			current = name;
		}
		instructions.add("Arrive at " + (arriveAt == null || arriveAt.isEmpty() ? "your destination" : arriveAt));
		lengths.add(0.0);
		JsonArray legLengths = new JsonArray();
		for (double l : lengths)
			legLengths.add(round(l));
		Found found = new Found(new JsonObject(), steps, destination, hours);
		JsonObject json = found.json();
		json.add("sortedPoints", sorted);
		for (JsonElement e : data.getAsJsonArray("incidents")) {
			JsonObject incident = e.getAsJsonObject();
			if (routeKm(new double[] {num(incident, "lat"), num(incident, "log")}, found) <= 0.3)
				incidents.add(incident(incident));
		}
		json.addProperty("travelTimeMins", (int) Math.ceil(hoursNow * 60));
		json.addProperty("travelTimeMinsNoTraffic", (int) Math.ceil(hoursFree * 60));
		json.addProperty("lengthKM", round(totalKm));
		json.addProperty("routeType", 0);
		json.addProperty("avoidReason", noHwys ? "highways" : noTolls ? "tolls" : "");
		json.add("polylines", polylines);
		json.add("legsInstructions", instructions);
		json.add("legsLengthsKM", legLengths);
		json.add("incidents", incidents);
		json.add("description_mp3s", new JsonArray());
		json.add("time_saving_mp3s", new JsonArray());
		return found;
	}

	private JsonObject keepRoute(String id, Found found) {
		found.json().addProperty("id", id);
		foundRoutes.put(id, found);
		return found.json();
	}

	private List<Step> shortest(String from, String to, boolean fastest, boolean noHwys, boolean noTolls, Set<JsonObject> avoid) {
		Map<String, Double> cost = new HashMap<>();
		Map<String, Step> previous = new HashMap<>();
		PriorityQueue<Map.Entry<String, Double>> queue = new PriorityQueue<>(Map.Entry.comparingByValue());
		cost.put(from, 0.0);
		queue.add(Map.entry(from, 0.0));
		while (!queue.isEmpty()) {
			Map.Entry<String, Double> top = queue.poll();
			String n = top.getKey();
			if (top.getValue() > cost.get(n))
				continue;
			if (n.equals(to))
				break;
			for (JsonObject road : roads) {
				String next = n.equals(str(road, "from")) ? str(road, "to") : n.equals(str(road, "to")) ? str(road, "from") : null;
				if (next == null || avoid.contains(road) || noHwys && bool(road, "hwy") || noTolls && bool(road, "toll"))
					continue;
				double k = km(nodes.get(n), nodes.get(next));
				double c = top.getValue() + (fastest ? k / num(road, "now") : k);
				if (c < cost.getOrDefault(next, Double.MAX_VALUE)) {
					cost.put(next, c);
					previous.put(next, new Step(road, n, next));
					queue.add(Map.entry(next, c));
				}
			}
		}
		if (!cost.containsKey(to))
			return null;
		LinkedList<Step> path = new LinkedList<>();
		for (String n = to; !n.equals(from); n = previous.get(n).from())
			path.addFirst(previous.get(n));
		return path;
	}

	private String nearestNode(double[] p) {
		return Collections.min(nodes.keySet(), Comparator.comparingDouble(n -> km(p, nodes.get(n))));
	}

	private JsonObject profile(String profileId) {
		for (Map<String, JsonObject> user : routeProfiles.values()) {
			if (user.containsKey(profileId))
				return user.get(profileId);
		}
		return null;
	}

	private Found profileRoute(String profileId) {
		JsonObject profile = profile(profileId);
		return profile == null ? null : foundRoutes.get(str(profile, "route_id"));
	}

	private static boolean uses(Found found, JsonObject road) {
		return found.steps().stream().anyMatch(s -> s.road() == road);
	}

	/** The time still to drive on a route found, from the point of it nearest to the given one. */
	private static double hoursLeft(double[] p, Found found) {
		JsonArray points = found.json().getAsJsonArray("sortedPoints");
		int nearest = 0;
		for (int i = 1; i + 1 < points.size(); i++) {
			if (segmentKm(p, point(points.get(i)), point(points.get(i + 1))) < segmentKm(p, point(points.get(nearest)), point(points.get(nearest + 1))))
				nearest = i;
		}
		double[] a = point(points.get(nearest)), b = point(points.get(nearest + 1));
		double part = km(a, b) == 0 ? 0 : Math.min(1, km(p, b) / km(a, b));
		double hours = found.hours().get(nearest) * part;
		for (int i = nearest + 1; i < found.hours().size(); i++)
			hours += found.hours().get(i);
		return hours;
	}

	/** Distance from a point to the nearest part of a route found. */
	private static double routeKm(double[] p, Found found) {
		JsonArray points = found.json().getAsJsonArray("sortedPoints");
		double best = Double.MAX_VALUE;
		for (int i = 0; i + 1 < points.size(); i++)
			best = Math.min(best, segmentKm(p, point(points.get(i)), point(points.get(i + 1))));
		return best;
	}

	/** Whether a point is more than OFF_ROAD_KM from every road and from the route found. */
	private boolean offRoads(double[] p, Found found) {
		return routeKm(p, found) > OFF_ROAD_KM && roads.stream().allMatch(r -> roadKm(p, r) > OFF_ROAD_KM);
	}

	private double roadKm(double[] p, JsonObject road) {
		return segmentKm(p, node(road, "from"), node(road, "to"));
	}

	private double[] node(JsonObject road, String end) {
		return nodes.get(str(road, end));
	}

	// ---- bus lines ------------------------------------------------------------------------

	private JsonObject busLine(String tag) {
		for (JsonElement e : data.getAsJsonArray("bus_routes")) {
			if (str(e.getAsJsonObject(), "tag").equals(tag))
				return e.getAsJsonObject();
		}
		return null;
	}

	private static double[] stopPoint(JsonArray stops, int i) {
		JsonObject s = stops.get(i).getAsJsonObject();
		return new double[] {num(s, "lat"), num(s, "lon")};
	}

	private static double stopKm(JsonArray stops, int i) {
		double k = 0;
		for (int j = 0; j < i; j++)
			k += km(stopPoint(stops, j), stopPoint(stops, j + 1));
		return k;
	}

	private static int nearestStop(JsonArray stops, double[] p) {
		int best = 0;
		for (int i = 1; i < stops.size(); i++) {
			if (km(p, stopPoint(stops, i)) < km(p, stopPoint(stops, best)))
				best = i;
		}
		return best;
	}

	/** How far along its line a bus is now; it starts over at the first stop after the last. */
	private double busKm(JsonObject bus, JsonArray stops) {
		double hours = (System.currentTimeMillis() - started) / 3600000.0;
		return (num(bus, "start_km") + hours * BUS_KMH) % stopKm(stops, stops.size() - 1);
	}

	private double kmToStop(JsonObject bus, JsonArray stops, int stop) {
		double length = stopKm(stops, stops.size() - 1);
		return ((stopKm(stops, stop) - busKm(bus, stops)) % length + length) % length;
	}

	private double waitMinutes(JsonObject line, JsonArray stops, int stop) {
		double best = Double.MAX_VALUE;
		for (JsonElement b : data.getAsJsonArray("buses")) {
			if (str(b.getAsJsonObject(), "route").equals(str(line, "tag")))
				best = Math.min(best, kmToStop(b.getAsJsonObject(), stops, stop) / BUS_KMH * 60);
		}
		return best == Double.MAX_VALUE ? 0 : best;
	}

	private static double[] alongStops(JsonArray stops, double k) {
		for (int i = 0; i + 1 < stops.size(); i++) {
			double[] a = stopPoint(stops, i), b = stopPoint(stops, i + 1);
			double leg = km(a, b);
			if (k <= leg) {
				double t = leg == 0 ? 0 : k / leg;
				return new double[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
			}
			k -= leg;
		}
		return stopPoint(stops, stops.size() - 1);
	}

	// ---- JSON pieces ----------------------------------------------------------------------

	private static JsonObject incident(JsonObject i) {
		JsonObject out = new JsonObject();
		for (String k : new String[] {"id", "title", "description", "road", "icon", "privacy"})
			out.add(k, i.get(k));
		out.add("location", point(new double[] {num(i, "lat"), num(i, "log")}));
		out.add("mp3", mp3s(i));
		return out;
	}

	private static JsonObject alert(JsonObject i) {
		JsonObject out = new JsonObject();
		out.add("id", i.get("id"));
		out.add("identifier", i.get("id"));
		out.add("currentStreet", i.get("road"));
		out.add("alert_title", i.get("title"));
		out.add("alert_desc", i.get("description"));
		out.add("alertText", i.get("description"));
		out.add("alert_icon", i.get("icon"));
		out.add("privacy", i.get("privacy"));
		out.addProperty("cookie", "incident-" + str(i, "id"));
		// The pop-up's colour (red, in the "0x" form that the app turns into "#"), the other
		// layout's background name, and no sponsor.
		out.addProperty("bgcolor", RED);
		out.addProperty("bgimage", "alert_red");
		out.addProperty("sponsor_text", "");
		out.addProperty("sponsor_icon", "");
		out.addProperty("alert_dissmissal_time", 15);
		JsonArray text = new JsonArray();
		for (String line : new String[] {str(i, "title") + " on " + str(i, "road"), str(i, "description")}) {
			JsonObject t = new JsonObject();
			t.addProperty("line", line);
			text.add(t);
		}
		out.add("text", text);
		out.add("body_mp3", mp3s(i));
		return out;
	}

	private static JsonArray mp3s(JsonObject i) {
		JsonArray list = new JsonArray();
		for (JsonElement name : i.getAsJsonArray("mp3")) {
			JsonObject m = new JsonObject();
			m.add("mp3", name);
			list.add(m);
		}
		return list;
	}

	private static JsonObject polyline(String display, double[]... points) {
		JsonObject out = new JsonObject();
		out.addProperty("display", display);
		JsonArray list = new JsonArray();
		for (double[] p : points)
			list.add(point(p));
		out.add("points", list);
		return out;
	}

	private static String trafficDisplay(JsonObject road) {
		double ratio = num(road, "now") / num(road, "speed");
		return (ratio >= 0.75 ? GREEN : ratio >= 0.45 ? YELLOW : RED) + "|" + (int) num(road, "now") + " km/h";
	}

	private static String conditionDisplay(JsonObject road) {
		String condition = str(road, "condition");
		return ("bare".equals(condition) ? GREEN : "partly covered".equals(condition) ? YELLOW : RED) + "|" + condition;
	}

	private static JsonObject point(double[] p) {
		JsonObject out = new JsonObject();
		out.addProperty("lat", p[0]);
		out.addProperty("log", p[1]);
		return out;
	}

	private static double[] point(JsonElement e) {
		return new double[] {num(e.getAsJsonObject(), "lat"), num(e.getAsJsonObject(), "log")};
	}

	/** A position given as two fields, or as one "lat,lng" field. */
	private static double[] point(JsonObject req, String lat, String lng, String both) {
		if (str(req, both) != null) {
			// Only the "lat,lng" form is read; an address or a place_id: reference, which the maps
			// services also take, fails to parse here, and exchange answers it with the 400 error
			// reply.
			String[] parts = str(req, both).split(",");
			return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
		}
		return new double[] {num(req, lat), num(req, lng)};
	}

	private static double[] placePoint(JsonObject p) {
		return new double[] {num(p, "lat"), num(p, "lng")};
	}

	private static JsonObject success(boolean ok) {
		JsonObject out = new JsonObject();
		out.addProperty("success", ok);
		return out;
	}

	private static JsonObject error(String message) {
		JsonObject out = new JsonObject();
		out.addProperty("errorCode", "ERROR");
		out.addProperty("errorMessage", message);
		return out;
	}

	private static JsonArray array(Iterable<JsonObject> items) {
		JsonArray out = new JsonArray();
		for (JsonObject o : items)
			out.add(o);
		return out;
	}

	private static <V> Map<String, V> userMap(Map<String, Map<String, V>> byUser, String user) {
		return byUser.computeIfAbsent(String.valueOf(user), u -> Collections.synchronizedMap(new java.util.LinkedHashMap<>()));
	}

	private static JsonObject inner(JsonObject req, String key) {
		return req.has(key) && req.get(key).isJsonObject() ? req.getAsJsonObject(key) : req;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static double num(JsonObject o, String key) {
		String s = str(o, key);
		return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	private static boolean bool(JsonObject o, String key) {
		return Boolean.parseBoolean(str(o, key));
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** A time as the app parses it, with its zone (e.g. 2026-12-14T10:00:00-0700). */
	private static String stamp(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(millis));
	}

	/** Great-circle distance in km. */
	private static double km(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** Distance in km from p to the segment a-b, on a plane around p. */
	private static double segmentKm(double[] p, double[] a, double[] b) {
		double kx = Math.cos(Math.toRadians(p[0])) * 111.32, ky = 110.574;
		double ax = (a[1] - p[1]) * kx, ay = (a[0] - p[0]) * ky, dx = (b[1] - a[1]) * kx, dy = (b[0] - a[0]) * ky;
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
		return Math.hypot(ax + t * dx, ay + t * dy);
	}
}
