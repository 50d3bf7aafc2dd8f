/*
 * Builds json requests from the app's state (hashed device id, app version, locale, current
 * location, played alerts), posts them over HttpURLConnection to paths under the configured "_Url"
 * base, and turns each reply into a response object, or into lists taken from named top-level
 * fields of the reply. Several calls also push side lists from the same reply into
 * CurrentServerResponses, so one request can refresh more than one cache. Parking and POI replies
 * are written to private files and read back when the server fails. The blocking calls do network
 * I/O on the caller's thread; route search can go through a lazily built Volley queue instead, and
 * parking and user reports use threads of their own.
 */
package com.ixbenix.ta.android.utilities;

import android.content.Context;
import android.location.Location;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.cache.CurrentAlerts;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.cache.CurrentMapObjects;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.AddRouteProfileRequest;
import com.ixbenix.ta.android.json.AddRouteProfileResponse;
import com.ixbenix.ta.android.json.BroadcastSubscription;
import com.ixbenix.ta.android.json.BusAlertRequest;
import com.ixbenix.ta.android.json.BusRoute;
import com.ixbenix.ta.android.json.BusStop;
import com.ixbenix.ta.android.json.DeleteDestinationProfileRequest;
import com.ixbenix.ta.android.json.DeleteRouteProfileRequest;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.EditDestinationProfileRequest;
import com.ixbenix.ta.android.json.EditDestinationProfileResponse;
import com.ixbenix.ta.android.json.EgxParking;
import com.ixbenix.ta.android.json.FindAltRoutesRequest;
import com.ixbenix.ta.android.json.FindAltRoutesResponse;
import com.ixbenix.ta.android.json.GetAMACamerasResponse;
import com.ixbenix.ta.android.json.GetDestinationProfilesRequest;
import com.ixbenix.ta.android.json.GetDestinationProfilesResponse;
import com.ixbenix.ta.android.json.GetParkingInfoResponse;
import com.ixbenix.ta.android.json.GetPoisInfoResponse;
import com.ixbenix.ta.android.json.GetPoisRequest;
import com.ixbenix.ta.android.json.GetRouteProfilesRequest;
import com.ixbenix.ta.android.json.GetRouteProfilesResponse;
import com.ixbenix.ta.android.json.HighwayTrafficResponse;
import com.ixbenix.ta.android.json.IncidentsRequest;
import com.ixbenix.ta.android.json.IncidentsResponse;
import com.ixbenix.ta.android.json.MessageCenterResponse;
import com.ixbenix.ta.android.json.NextBus;
import com.ixbenix.ta.android.json.NextDayClosure;
import com.ixbenix.ta.android.json.NotificationData;
import com.ixbenix.ta.android.json.PPOI;
import com.ixbenix.ta.android.json.PostUserReportFeedback;
import com.ixbenix.ta.android.json.RealTimeBus;
import com.ixbenix.ta.android.json.RegionSelection;
import com.ixbenix.ta.android.json.RequestReRoute;
import com.ixbenix.ta.android.json.RequestRouteSelection;
import com.ixbenix.ta.android.json.ResponsePlaceSearch;
import com.ixbenix.ta.android.json.ResponseReRoute;
import com.ixbenix.ta.android.json.ResponseRouteSelection;
import com.ixbenix.ta.android.json.RouteProfile;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.json.SchoolZoneAlert;
import com.ixbenix.ta.android.json.SideWalkInfo;
import com.ixbenix.ta.android.json.TrafficRequest;
import com.ixbenix.ta.android.json.TrafficResponse;
import com.ixbenix.ta.android.json.WayPoints;
import com.ixbenix.ta.android.setup.TAContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's client of its server. Each call sends its json request, through Gson, to the server at
 * the "_Url" setting and reads the reply back with Gson. The calls that callers make outside a
 * try/catch return null or false when the server can't be reached.
 */
public class ServerDelegate {

	private static final String TAG = "ServerDelegate";
	/**
	 * Used as both the connect and the read timeout of every post, so one post can run past 15 s
	 * in total. Also the longest time the parking call waits for its worker thread.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Paths relative to the "_Url" base; url() joins them to it, so none of them starts with a
	 * slash.
	 */
	private static final String URL_TRAFFIC = "api/traffic";
	private static final String URL_HIGHWAY_TRAFFIC = "api/traffic/highway";
	private static final String URL_CAMERAS = "api/cameras";
	private static final String URL_PPOIS = "api/ppois";
	private static final String URL_ALT_ROUTES = "api/direction/alternatives";
	private static final String URL_REROUTE = "api/direction/reroute";
	private static final String URL_ROUTE_PROFILES = "api/route_profiles";
	private static final String URL_DESTINATIONS = "api/destinations";
	private static final String URL_POIS = "api/pois";
	private static final String URL_PARKING = "api/parking";
	private static final String URL_BUSES = "api/buses";
	private static final String URL_REGIONS = "api/regions";
	private static final String URL_CHANNELS = "api/channels";
	private static final String URL_NOTIFICATIONS = "api/notifications";
	private static final String URL_MESSAGES = "api/messages";
	private static final String URL_REPORTS = "api/reports";
	private static final String URL_VOICE = "api/voice";
	private static final String URL_PLACES_NEARBY = "api/places/nearby";
	private static final String URL_SCHOOL_ZONES = "api/school_zones";

	/**
	 * Names of files in the app's private storage, written by keep and read back through
	 * Utilities.readFromFile as the fallback for the parking and POI calls.
	 */
	private static final String POI_CACHE_FILE = "poi.json";
	private static final String PARKING_CACHE_FILE = "parking.json";

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * One Gson, shared by all calls and threads; Gson instances are thread-safe. Only the school
	 * zone call builds another one, for its Location adapter.
	 */
	private static final Gson gson = new Gson();
	/**
	 * Built on first use by getRequestQueue, under that method's lock, and then reused for every
	 * queued route search.
	 */
	private static RequestQueue requestQueue;

	// ---- traffic and map layers -------------------------------------------------------------

	public static TrafficResponse getTraffic(double lat, double lon, boolean routeActive, String activeRouteId, int typeCondition) throws Exception {
		TrafficRequest request = new TrafficRequest();
		TrafficRequest.Inner inner = request.getGet_traffic_request();
		// The device hash and route time joined by "|"; findReRoute and
		// getAltRouteFinderResponseFromServer build the same pair the same way, so a change here
		// should be made there too.
		inner.setRoute_id(TAContext.getHashedDeviceID() + "|" + TAContext.getRouteTime());
		inner.setApp_version(TAContext.getAppVersion());
		inner.setLat(lat);
		// The longitude goes into the "log" field, the spelling the ppoi, school zone and reroute
		// requests use as well.
		inner.setLog(lon);
		inner.setProfile_activated(routeActive);
		inner.setProfile_id(activeRouteId);
		inner.setType(typeCondition);
		inner.setLocale(Locale.getDefault().toString());
		// The alerts played since the last request go with this one (their identifiers and cookies).
		ArrayList<String> played = CurrentAlerts.getInstance().getAndClearPlayedAdIdentifiers();
		// Arrays are sized from the lists, so with nothing played they are empty and serialize as
		// [] rather than being left out.
		TrafficRequest.Alert[] playedAlerts = new TrafficRequest.Alert[played.size()];
		for (int i = 0; i < playedAlerts.length; i++) {
			// Alert and PlayedAlert are inner classes of TrafficRequest, so each needs the
			// enclosing request instance to be created.
			playedAlerts[i] = request.new Alert();
			playedAlerts[i].setAlert_identifier(played.get(i));
		}
		inner.setPlayed_alerts(playedAlerts);
		ArrayList<String> allPlayed = CurrentAlerts.getInstance().getAndClearAllPlayedAlerts();
		TrafficRequest.PlayedAlert[] allPlayedAlerts = new TrafficRequest.PlayedAlert[allPlayed.size()];
		for (int i = 0; i < allPlayedAlerts.length; i++) {
			allPlayedAlerts[i] = request.new PlayedAlert();
			allPlayedAlerts[i].setId(allPlayed.get(i));
		}
		inner.setAll_played_alerts(allPlayedAlerts);
		return gson.fromJson(post(URL_TRAFFIC, request), TrafficResponse.class);
	}

	public static ArrayList<PPOI> getPpoiResponse(LatLng latLng) throws Exception {
		JsonObject request = new JsonObject();
		request.addProperty("lat", latLng.latitude);
		request.addProperty("log", latLng.longitude);
		// list() turns a missing or null "ppois" field into an empty list, so the cache and the
		// caller get an empty list rather than null.
		ArrayList<PPOI> ppois = list(field(post(URL_PPOIS, request), "ppois"), new TypeToken<ArrayList<PPOI>>() {}.getType());
		CurrentServerResponses.getInstance().setPpois(ppois);
		return ppois;
	}

	/** The major highways, coloured by the condition type the user has chosen. */
	public static HighwayTrafficResponse getMajorHwyTraffic() throws Exception {
		JsonObject request = new JsonObject();
		// The user's "TypeCondition" setting, 0 when it was never stored.
		request.addProperty("type", TAConfigurations.getConfigurations().getInt("TypeCondition", 0));
		return gson.fromJson(post(URL_HIGHWAY_TRAFFIC, request), HighwayTrafficResponse.class);
	}

	/** The incidents; the same reply carries the sidewalk and next-day closures. */
	public static IncidentsResponse getIncidentsResponse() throws Exception {
		IncidentsRequest request = new IncidentsRequest();
		request.getGet_incidents_request().setApp_version(TAContext.getAppVersion());
		request.getGet_incidents_request().setLanguageCode(Locale.getDefault().getLanguage());
		// The one reply is parsed three times: twice by field() for the side lists, once into the
		// response. Both caches are filled before the response is returned, and a reply that is
		// not a json object throws from the first field() call before either cache changes.
		String reply = post(APIResource.URL_INCIDENT_LIST, request);
		CurrentServerResponses.getInstance().setSideWalkInfos(
				ServerDelegate.<SideWalkInfo>list(field(reply, "side_walk_infos"), new TypeToken<ArrayList<SideWalkInfo>>() {}.getType()));
		CurrentServerResponses.getInstance().setNextDayClosures(
				ServerDelegate.<NextDayClosure>list(field(reply, "next_day_closures"), new TypeToken<ArrayList<NextDayClosure>>() {}.getType()));
		return gson.fromJson(reply, IncidentsResponse.class);
	}

	public static GetAMACamerasResponse getAMACamerasResponse() throws Exception {
		return gson.fromJson(post(URL_CAMERAS, new JsonObject()), GetAMACamerasResponse.class);
	}

	/** Reads the car parks from the server, or from the copy kept of the last reply; never null. */
	public static GetParkingInfoResponse getParkingInfoResponse(final Context context) {
		// A one-element array, because the anonymous Runnable can only capture effectively final
		// locals but still has to hand its result back.
		final String[] reply = new String[1];
		// The request runs on its own thread, which this one waits for up to the timeout.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					reply[0] = post(URL_PARKING, new JsonObject());
					// keep runs only after post returned, so only a reply that arrived with HTTP
					// 200 replaces the stored copy.
					keep(context, PARKING_CACHE_FILE, reply[0]);
				} catch (Exception e) {
					Logger.e(TAG, "parking: " + e);
				}
			}
		});
		thread.start();
		try {
			// Waits at most TIMEOUT_MS; if the post is still running then, this call goes on
			// without its reply, while the thread can still write the file later.
			thread.join(TIMEOUT_MS);
		} catch (InterruptedException e) {
			Logger.e(TAG, "parking: " + e);
		}
		if (reply[0] == null)
			reply[0] = Utilities.readFromFile(context, PARKING_CACHE_FILE);
		GetParkingInfoResponse response = reply[0] == null ? null : gson.fromJson(reply[0], GetParkingInfoResponse.class);
		if (response == null)
			return new GetParkingInfoResponse();
		// The parking list in the cache is only replaced when some reply was parsed; when the
		// empty response is returned above, the cache keeps its previous list.
		CurrentServerResponses.getInstance().setEgxParkings(
				ServerDelegate.<EgxParking>list(field(reply[0], "egx_parkings"), new TypeToken<ArrayList<EgxParking>>() {}.getType()));
		return response;
	}

	/** The POI types of a group; the last reply is kept in the "poi" file and sent back as up to date. */
	public static GetPoisInfoResponse getPoisInfoResponse(Context context, String poiGroup) {
		// The kept copy is read first so that its responseVersion can go with the request; -1 is
		// sent when there is none.
		String cachedReply = Utilities.readFromFile(context, POI_CACHE_FILE);
		GetPoisInfoResponse cached = cachedReply == null ? null : gson.fromJson(cachedReply, GetPoisInfoResponse.class);
		try {
			GetPoisRequest request = new GetPoisRequest();
			request.getGet_route_profiles_request().setApp_version(TAContext.getAppVersion());
			request.getGet_route_profiles_request().setPhone_id(TAContext.getHashedDeviceID());
			// The group is URL-encoded, so for example "food & drink" is sent as "food+%26+drink".
			String reply = post(URL_POIS + "?group=" + URLEncoder.encode(poiGroup, "UTF-8")
					+ "&responseVersion=" + (cached != null ? cached.getResponseVersion() : -1), request);
			GetPoisInfoResponse response = gson.fromJson(reply, GetPoisInfoResponse.class);
			// When the server marks its reply up to date and a kept copy exists, that copy is
			// returned and the file is left as it is; with no kept copy the reply itself is stored
			// and returned.
			if (response.isUpToDate() && cached != null)
				return cached;
			keep(context, POI_CACHE_FILE, reply);
			return response;
		} catch (Exception e) {
			Logger.e(TAG, "pois: " + e);
			// On any failure the kept copy is returned, which is null when no copy was ever
			// stored.
			return cached;
		}
	}

	/**
	 * This endpoint takes the longitude as "lng", not "log"; any failure gives null.
	 */
	public static ResponsePlaceSearch getPlaceSearchResponse(LatLng latLng) {
		try {
			JsonObject request = new JsonObject();
			request.addProperty("lat", latLng.latitude);
			request.addProperty("lng", latLng.longitude);
			return gson.fromJson(post(URL_PLACES_NEARBY, request), ResponsePlaceSearch.class);
		} catch (Exception e) {
			Logger.e(TAG, "places: " + e);
			return null;
		}
	}

	public static ArrayList<RegionSelection> getRegions(String regionCode) {
		try {
			JsonObject request = new JsonObject();
			request.addProperty("region_code", regionCode);
			// null means the request failed, while an empty list means the reply had no "regions";
			// callers can tell the two apart.
			return list(field(post(URL_REGIONS, request), "regions"), new TypeToken<ArrayList<RegionSelection>>() {}.getType());
		} catch (Exception e) {
			Logger.e(TAG, "regions: " + e);
			return null;
		}
	}

	public static ArrayList<RegionSelection> getFdotAlerts() {
		// The same regions request, with the region code fixed to "FDOT".
		return getRegions("FDOT");
	}

	/** The school zones, each with its alert; a zone's place is read from its "lat" and "log". */
	public static ArrayList<SchoolZoneAlert> getSchoolZoneAlerts() {
		try {
			// A Gson of its own, so that each Location in the reply is built from an object's
			// "lat" and "log". If either key is missing, get returns null and getAsDouble throws,
			// which lands in the catch below and yields an empty list.
			Gson zones = new GsonBuilder().registerTypeAdapter(Location.class, new JsonDeserializer<Location>() {
				@Override
				public Location deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
					Location location = new Location("");
					location.setLatitude(json.getAsJsonObject().get("lat").getAsDouble());
					location.setLongitude(json.getAsJsonObject().get("log").getAsDouble());
					return location;
				}
			}).create();
			ArrayList<SchoolZoneAlert> list = zones.fromJson(field(post(URL_SCHOOL_ZONES, new JsonObject()), "school_zones"),
					new TypeToken<ArrayList<SchoolZoneAlert>>() {}.getType());
			// Never null: an absent field, a null field and any failure all give an empty list.
			return list != null ? list : new ArrayList<SchoolZoneAlert>();
		} catch (Exception e) {
			Logger.e(TAG, "school zones: " + e);
			return new ArrayList<SchoolZoneAlert>();
		}
	}

	// ---- buses ----------------------------------------------------------------------------

	/** The buses of the picked route near the user; the same reply fills the cached list of bus routes. */
	public static ArrayList<RealTimeBus> getRealTimeBusesInfo() throws Exception {
		JsonObject request = new JsonObject();
		// The route tag comes from the map's chosen bus route; the position keys, named "lat" and
		// "lon" here, are only sent when a location is known.
		request.addProperty("routeTag", CurrentMapObjects.getInstance().getCurrentBusRoute());
		Location location = CurrentLocation.getInstance().getCurrentLocation();
		if (location != null) {
			request.addProperty("lat", location.getLatitude());
			request.addProperty("lon", location.getLongitude());
		}
		String reply = post(URL_BUSES, request);
		// The routes cache is filled before the vehicles are parsed, so it is updated even when
		// the vehicle list turns out empty.
		CurrentServerResponses.getInstance().setBusRoutes(
				ServerDelegate.<BusRoute>list(field(reply, "routes"), new TypeToken<ArrayList<BusRoute>>() {}.getType()));
		return list(field(reply, "vehicles"), new TypeToken<ArrayList<RealTimeBus>>() {}.getType());
	}

	/** Caches the stops of a bus route, and the route's direction for each stop. */
	public static void getBusStopsInfo(String routeTag) {
		try {
			JsonObject request = new JsonObject();
			request.addProperty("routeTag", routeTag);
			String reply = post(URL_BUSES + "/stops", request);
			ArrayList<BusStop> stops = list(field(reply, "stops"), new TypeToken<ArrayList<BusStop>>() {}.getType());
			// Stops are cached under their route tag. The reply has a single "direction", which is
			// then stored for every stop: with three stops and a direction of "North", all three
			// stop tags map to "North".
			CurrentServerResponses.getInstance().setBusStops(routeTag, stops);
			JsonElement direction = field(reply, "direction");
			// get returns JsonNull for an explicit null, and getAsString on JsonNull throws, so
			// both absent and null skip the loop.
			if (direction != null && !direction.isJsonNull()) {
				for (BusStop stop : stops)
					CurrentServerResponses.getInstance().setBusStopDirection(stop.getTag(), direction.getAsString());
			}
		} catch (Exception e) {
			Logger.e(TAG, "bus stops: " + e);
		}
	}

	public static ArrayList<NextBus> getNextBus(String stopTag) {
		try {
			JsonObject request = new JsonObject();
			request.addProperty("stopTag", stopTag);
			return list(field(post(URL_BUSES + "/next", request), "predictions"), new TypeToken<ArrayList<NextBus>>() {}.getType());
		} catch (Exception e) {
			Logger.e(TAG, "next bus: " + e);
			return null;
		}
	}

	public static void subscribeBusArrivalAlert(String appVersion, String deviceName, String stopTag, int vehicleId, int minutes,
			String busRouteId, String deviceToken, int subscribeId) throws Exception {
		BusAlertRequest request = new BusAlertRequest();
		request.setApp_version(appVersion);
		request.setPhone_id(TAContext.getHashedDeviceID());
		request.setAgency_id(busRouteId);
		request.setTransit_mode("bus");
		request.setTransit_stop_tag(stopTag);
		request.setVehicle(String.valueOf(vehicleId));
		// String.valueOf turns a null name or token into the text "null" before encoding, so
		// URLEncoder is never handed null.
		post(URL_BUSES + "/alert?minutes=" + minutes + "&device_name=" + URLEncoder.encode(String.valueOf(deviceName), "UTF-8")
				+ "&device_token=" + URLEncoder.encode(String.valueOf(deviceToken), "UTF-8") + "&subscribe_id=" + subscribeId, request);
	}

	// ---- routes ---------------------------------------------------------------------------

	/**
	 * Finds routes. Without listeners the reply is returned; with them the request goes through
	 * the Volley queue, the listeners get the reply, and null is returned.
	 */
	public static ResponseRouteSelection getRouteSelection(String routeId, Location currentLocation, String oAdd, String dAdd,
			double oLat, double oLog, double dLat, double dLog, boolean avoidTolls, boolean avoidHighways,
			ArrayList<WayPoints> wayPoints, boolean suppCands, Response.Listener<String> listener,
			Response.ErrorListener errorListener) throws Exception {
		RequestRouteSelection request = new RequestRouteSelection();
		RequestRouteSelection.GetFindRoutesRequest inner = request.getFind_routes_request();
		inner.setRoute_id(routeId);
		inner.setApp_version(TAContext.getAppVersion());
		inner.setO_add(oAdd);
		inner.setD_add(dAdd);
		// Origin and destination go as strings, for example 25.76 as "25.76", while the current
		// location goes as numbers.
		inner.setO_lat(String.valueOf(oLat));
		inner.setO_log(String.valueOf(oLog));
		inner.setD_lat(String.valueOf(dLat));
		inner.setD_log(String.valueOf(dLog));
		if (currentLocation != null) {
			inner.setCl_lat(currentLocation.getLatitude());
			inner.setCl_log(currentLocation.getLongitude());
		}
		inner.setSupp_cands(suppCands);
		inner.setNo_tolls(avoidTolls);
		inner.setNo_hwys(avoidHighways);
		inner.setWay_points(wayPoints);
		inner.setLanguageCode(Locale.getDefault().getLanguage());
		// Serialized once, so the blocking and the queued path send the same bytes; the anonymous
		// request below captures it.
		final String body = gson.toJson(request);
		// Blocking path: posts on the caller's thread and throws on failure like the other calls.
		if (listener == null)
			return gson.fromJson(post(APIResource.URL_DIRECTION, body.getBytes(UTF_8), "application/json"), ResponseRouteSelection.class);
		// Volley delivers to the listeners on the main thread. getBody and getBodyContentType are
		// overridden because StringRequest otherwise builds a form-encoded body from its params,
		// which this request has none of.
		getRequestQueue().add(new StringRequest(Request.Method.POST, url(APIResource.URL_DIRECTION), listener, errorListener) {
			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

			@Override
			public byte[] getBody() {
				return body.getBytes(UTF_8);
			}
		});
		// null here means the request was queued, not that it failed; the result arrives through
		// the listeners.
		return null;
	}

	public static FindAltRoutesResponse getAltRouteFinderResponseFromServer(Location location, double adjLat, double adjLog, String routeProfileId) throws Exception {
		// location is dereferenced below, so it must not be null.
		FindAltRoutesRequest request = new FindAltRoutesRequest();
		FindAltRoutesRequest.GetFindAltRoutesRequest inner = request.getFind_alt_routes_request();
		inner.setRoute_id(TAContext.getHashedDeviceID() + "|" + TAContext.getRouteTime());
		inner.setProfile_id(routeProfileId);
		inner.setApp_version(TAContext.getAppVersion());
		inner.setCl_lat(location.getLatitude());
		inner.setCl_log(location.getLongitude());
		inner.setAdj_lat(adjLat);
		inner.setAdj_log(adjLog);
		return gson.fromJson(post(URL_ALT_ROUTES, request), FindAltRoutesResponse.class);
	}

	/** A new route from where the user is now to the destination of the active route profile. */
	public static ResponseReRoute findReRoute(long profileId, LatLng destination) {
		try {
			RequestReRoute request = new RequestReRoute();
			RequestReRoute.GetReRouteRequest inner = request.getReroute_request();
			inner.setRoute_id(TAContext.getHashedDeviceID() + "|" + TAContext.getRouteTime());
			inner.setApp_version(TAContext.getAppVersion());
			inner.setProfile_id(profileId);
			// The off-route point and the current point are both the latest location; when none is
			// known neither is sent.
			Location location = CurrentLocation.getInstance().getCurrentLocation();
			if (location != null) {
				inner.setOff_route_lat(location.getLatitude());
				inner.setOff_route_log(location.getLongitude());
				inner.setCl_lat(location.getLatitude());
				inner.setCl_log(location.getLongitude());
			}
			// The destination is optional; without it no destination coordinates are sent.
			if (destination != null) {
				inner.setD_lat(destination.latitude);
				inner.setD_log(destination.longitude);
			}
			inner.setLanguageCode(Locale.getDefault().getLanguage());
			return gson.fromJson(post(URL_REROUTE, request), ResponseReRoute.class);
		} catch (Exception e) {
			Logger.e(TAG, "reroute: " + e);
			return null;
		}
	}

	// ---- route and destination profiles ---------------------------------------------------

	/**
	 * Saves the found route as a route profile; the server sends back its id and points. The one
	 * caller passes true for both flags; the request has only "hidden", which the second fills.
	 */
	public static AddRouteProfileResponse addProfile(String name, Routes route, boolean activated, boolean hidden) throws Exception {
		AddRouteProfileRequest request = new AddRouteProfileRequest();
		AddRouteProfileRequest.Inner inner = request.getAdd_route_profile_request();
		inner.setApp_version(TAContext.getAppVersion());
		inner.setPhone_id(TAContext.getHashedDeviceID());
		inner.setName(name);
		inner.setRoute_id(route.getId());
		inner.setHidden(hidden);
		AddRouteProfileResponse response = gson.fromJson(post(URL_ROUTE_PROFILES + "/add", request), AddRouteProfileResponse.class);
		// A reply with HTTP 200 can still carry a failure in error_msg; turning a non-empty
		// message into an IOException lets callers treat it like a network error.
		if (response.getError_msg() != null && !response.getError_msg().isEmpty())
			throw new IOException(response.getError_msg());
		return response;
	}

	public static ArrayList<RouteProfile> getRouteProfiles(int tries) throws Exception {
		GetRouteProfilesRequest request = new GetRouteProfilesRequest();
		request.getGet_route_profiles_request().setApp_version(TAContext.getAppVersion());
		request.getGet_route_profiles_request().setPhone_id(TAContext.getHashedDeviceID());
		// Sent as the string "false", not as a json boolean.
		request.getGet_route_profiles_request().setOnly_favorites("false");
		// Goes through the retrying post: with tries set to 3 up to three posts are made, and only
		// IOExceptions are retried.
		return gson.fromJson(post(URL_ROUTE_PROFILES, request, tries), GetRouteProfilesResponse.class).getProfiles();
	}

	public static void deleteRoute(String profileId) throws Exception {
		DeleteRouteProfileRequest request = new DeleteRouteProfileRequest();
		request.getDelete_route_profiles_request().setApp_version(TAContext.getAppVersion());
		request.getDelete_route_profiles_request().setPhone_id(TAContext.getHashedDeviceID());
		request.getDelete_route_profiles_request().setProfile_id(profileId);
		post(URL_ROUTE_PROFILES + "/delete", request);
	}

	public static GetDestinationProfilesResponse getDestinationProfiles(int tries) throws Exception {
		GetDestinationProfilesRequest request = new GetDestinationProfilesRequest();
		request.getGet_destinations_request().setApp_version(TAContext.getAppVersion());
		request.getGet_destinations_request().setPhone_id(TAContext.getHashedDeviceID());
		// Sent as the string "false", like only_favorites in getRouteProfiles.
		request.getGet_destinations_request().setOnly_community_destinations("false");
		return gson.fromJson(post(URL_DESTINATIONS, request, tries), GetDestinationProfilesResponse.class);
	}

	/**
	 * Saves a destination under a name: the one of the given id, or a new one when the id is null.
	 * Its id, or an IOException with the server's message.
	 */
	public static String editDestination(String destinationId, String name, DestinationProfile destination) throws Exception {
		EditDestinationProfileRequest request = new EditDestinationProfileRequest();
		EditDestinationProfileRequest.Inner inner = request.getEdit_destination_request();
		inner.setApp_version(TAContext.getAppVersion());
		inner.setPhone_id(TAContext.getHashedDeviceID());
		inner.setDestination_id(destinationId);
		inner.setNew_name(name);
		inner.setNew_address(destination.getAddress());
		inner.setNew_lat(destination.getLat());
		inner.setNew_log(destination.getLog());
		EditDestinationProfileResponse response = gson.fromJson(post(URL_DESTINATIONS + "/edit", request), EditDestinationProfileResponse.class);
		// Same error_msg check as addProfile.
		if (response.getError_msg() != null && !response.getError_msg().isEmpty())
			throw new IOException(response.getError_msg());
		return response.getDestination_id();
	}

	public static void deleteDestination(String destinationId) throws Exception {
		DeleteDestinationProfileRequest request = new DeleteDestinationProfileRequest();
		request.getDelete_destination_request().setApp_version(TAContext.getAppVersion());
		request.getDelete_destination_request().setPhone_id(TAContext.getHashedDeviceID());
		request.getDelete_destination_request().setDestination_id(destinationId);
		post(URL_DESTINATIONS + "/delete", request);
	}

	// ---- push registration and broadcast channels -------------------------------------------

	/** Registers the device for push messages and keeps the "device_token" and "subscribe_id" the server gives. */
	public static void postRegistration(String json) throws Exception {
		// The caller's json is sent as it is, without going through Gson.
		String reply = post(APIResource.URL_REGISTER_DEVICE, json.getBytes(UTF_8), "application/json");
		JsonObject registration = JsonParser.parseString(reply).getAsJsonObject();
		// A missing key makes get return null and the call throw; since the token is stored first,
		// a reply without "subscribe_id" still leaves a new "device_token" saved.
		TAConfigurations.setString("device_token", registration.get("device_token").getAsString());
		TAConfigurations.setString("subscribe_id", registration.get("subscribe_id").getAsString());
	}

	/** The channels this device subscribes to; the same reply fills the cached list of all channels. */
	public static ArrayList<BroadcastSubscription> getSubscribedChannels(String deviceToken, String subscribeId) throws Exception {
		// The reply carries both the full channel list, cached here, and this device's
		// subscriptions, returned.
		String reply = post(URL_CHANNELS, channelRequest(deviceToken, subscribeId));
		CurrentServerResponses.getInstance().setBroadcastSubscriptions(
				ServerDelegate.<BroadcastSubscription>list(field(reply, "channels"), new TypeToken<ArrayList<BroadcastSubscription>>() {}.getType()));
		return list(field(reply, "subscriptions"), new TypeToken<ArrayList<BroadcastSubscription>>() {}.getType());
	}

	public static void subscribeChannel(int channelId, String deviceToken, String subscribeId) throws Exception {
		JsonObject request = channelRequest(deviceToken, subscribeId);
		request.addProperty("channel_id", channelId);
		// The reply is not checked; only an HTTP or network failure shows up, as an exception.
		post(URL_CHANNELS + "/subscribe", request);
	}

	public static boolean unsubscribeChannel(int channelId, String deviceToken, String subscribeId, String subscriptionRecordId) throws Exception {
		JsonObject request = channelRequest(deviceToken, subscribeId);
		request.addProperty("channel_id", channelId);
		request.addProperty("id", subscriptionRecordId);
		// true only when the reply's "success" field is true.
		return success(post(URL_CHANNELS + "/unsubscribe", request));
	}

	private static JsonObject channelRequest(String deviceToken, String subscribeId) {
		JsonObject request = new JsonObject();
		request.addProperty("device_token", deviceToken);
		request.addProperty("subscribe_id", subscribeId);
		return request;
	}

	// ---- notifications and messages ---------------------------------------------------------

	public static boolean createNotificationsRequest(NotificationData notificationData) {
		return notificationRequest("/create", notificationData);
	}

	public static boolean updateNotificationRequest(NotificationData notificationData) {
		return notificationRequest("/update", notificationData);
	}

	public static boolean deleteNotificationRequest(NotificationData notificationData) {
		return notificationRequest("/delete", notificationData);
	}

	/**
	 * The action is appended to the notifications path, for example "/update". The result is false
	 * both for any exception and for a reply whose "success" is missing or false.
	 */
	private static boolean notificationRequest(String action, NotificationData notificationData) {
		try {
			JsonObject request = phoneRequest();
			// The whole NotificationData is nested under "notification", next to the phone fields.
			request.add("notification", gson.toJsonTree(notificationData));
			return success(post(URL_NOTIFICATIONS + action, request));
		} catch (Exception e) {
			Logger.e(TAG, "notification" + action + ": " + e);
			return false;
		}
	}

	public static ArrayList<NotificationData> readNotificationsResponse() {
		try {
			// null when the request fails, an empty list when the reply has no notifications.
			return list(field(post(URL_NOTIFICATIONS, phoneRequest()), "notifications"), new TypeToken<ArrayList<NotificationData>>() {}.getType());
		} catch (Exception e) {
			Logger.e(TAG, "notifications: " + e);
			return null;
		}
	}

	public static ArrayList<MessageCenterResponse> getMessageCenterResponse() {
		try {
			// null when the request fails, an empty list when the reply has no messages.
			return list(field(post(URL_MESSAGES, phoneRequest()), "messages"), new TypeToken<ArrayList<MessageCenterResponse>>() {}.getType());
		} catch (Exception e) {
			Logger.e(TAG, "messages: " + e);
			return null;
		}
	}

	private static JsonObject phoneRequest() {
		JsonObject request = new JsonObject();
		request.addProperty("app_version", TAContext.getAppVersion());
		request.addProperty("phone_id", TAContext.getHashedDeviceID());
		return request;
	}

	// ---- user reports -----------------------------------------------------------------------

	/** Sends the user's report of the given type at the given place, on a thread of its own. */
	public static void postUserCallRequest(int reportId, final LatLng latLng) throws Exception {
		// Built on the caller's thread and final so the worker thread can read it; only the post
		// runs on the worker thread.
		final PostUserReportFeedback request = new PostUserReportFeedback();
		request.getUser_report_feedback().setApp_version(TAContext.getAppVersion());
		request.getUser_report_feedback().setDevice_id(TAContext.getHashedDeviceID());
		// Device id and caller id are both the hashed device id.
		request.getUser_report_feedback().setCaller_id(TAContext.getHashedDeviceID());
		request.getUser_report_feedback().setReport_type(String.valueOf(reportId));
		// Returns before the post is made; failures, including a null latLng, happen inside the
		// thread and are only logged, so the declared exception can only come from building the
		// request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The doubles are concatenated with Double.toString, so 25.5 is sent as "25.5"
					// but 0.0001 as "1.0E-4".
					post(URL_REPORTS + "?lat=" + latLng.latitude + "&log=" + latLng.longitude, request);
				} catch (Exception e) {
					Logger.e(TAG, "report: " + e);
				}
			}
		}).start();
	}

	/** Uploads the recorded file; true once it is sent, false if it could not be (the caller keeps it then). */
	public static boolean postVoiceRecording(String filePath) {
		try {
			File file = new File(filePath);
			InputStream in = new FileInputStream(file);
			// The whole file is read into memory before the upload starts.
			byte[] recording = readAll(in);
			in.close();
			// Always sent as "audio/mp4", whatever the file contains.
			post(URL_VOICE + "?phone_id=" + URLEncoder.encode(TAContext.getHashedDeviceID(), "UTF-8") + "&name=" + URLEncoder.encode(file.getName(), "UTF-8"),
					recording, "audio/mp4");
			return true;
		} catch (Exception e) {
			Logger.e(TAG, "voice recording: " + e);
			return false;
		}
	}

	// ---- transport ----------------------------------------------------------------------------

	private static synchronized RequestQueue getRequestQueue() {
		// Built as Volley.newRequestQueue builds it, without that method's fallback to Apache's
		// HTTP client, which Android no longer has.
		if (requestQueue == null) {
			// Needs TAContext's application context to be set before the first queued route
			// search; the disk cache lives in "volley" under the app's cache directory.
			requestQueue = new RequestQueue(new DiskBasedCache(new File(TAContext.getAppContext().getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			// Started once, here; later calls reuse the running queue.
			requestQueue.start();
		}
		return requestQueue;
	}

	private static String url(String path) {
		String base = TAConfigurations.getConfigurations().getString("_Url", "");
		// A base ending in "/" gets the path appended directly, otherwise one "/" is inserted, so
		// "api/traffic" is joined with exactly one slash either way.
		return base.endsWith("/") ? base + path : base + "/" + path;
	}

	private static String post(String path, Object request) throws IOException {
		// Serializes any request object, a json class or a JsonObject alike, with the shared Gson
		// as a UTF-8 json body.
		return post(path, gson.toJson(request).getBytes(UTF_8), "application/json");
	}

	/** Posts up to the given number of times, until one succeeds. */
	private static String post(String path, Object request, int tries) throws IOException {
		// i counts attempts from 1, so tries of 1 or less means the first failure is thrown at
		// once. Attempts follow each other with no pause, and exceptions other than IOException
		// are not retried.
		for (int i = 1; ; i++) {
			try {
				return post(path, request);
			} catch (IOException e) {
				if (i >= tries)
					throw e;
				Logger.e(TAG, path + " failed, trying again: " + e);
			}
		}
	}

	private static String post(String path, byte[] body, String contentType) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			// Needed before getOutputStream so that a request body can be written.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, including other 2xx codes such as 204, is treated as a
			// failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + path);
			InputStream in = connection.getInputStream();
			String reply = new String(readAll(in), UTF_8);
			in.close();
			return reply;
		} finally {
			// Runs on every path, including the error thrown for a bad status.
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads in 8 KB chunks; read blocks until it has at least one byte or returns -1 at the
		// end of the stream, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** Keeps a reply in the app's storage, where the next call falls back to it. */
	private static void keep(Context context, String fileName, String reply) throws IOException {
		// MODE_PRIVATE replaces any earlier content of the file.
		OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		out.write(reply.getBytes(UTF_8));
		out.close();
	}

	private static JsonElement field(String reply, String name) {
		// Parses the whole reply on each call. Throws if the reply is not a json object, returns
		// null for an absent key and JsonNull for an explicit null.
		return JsonParser.parseString(reply).getAsJsonObject().get(name);
	}

	private static <T> ArrayList<T> list(JsonElement array, Type type) {
		// The type is passed in because generic element types are erased at runtime; without it
		// Gson could not know what to build for each element.
		ArrayList<T> list = array == null || array.isJsonNull() ? null : gson.<ArrayList<T>>fromJson(array, type);
		return list != null ? list : new ArrayList<T>();
	}

	private static boolean success(String reply) {
		JsonElement success = field(reply, "success");
		// An absent field gives false. getAsBoolean on a string parses it, so "true" gives true
		// and "yes" gives false.
		return success != null && success.getAsBoolean();
	}
}
