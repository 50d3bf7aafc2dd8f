/*
 * Gathers the app's static helpers for screens, local storage and map lookups. UI helpers build
 * dialogs, text views and marker bitmaps on the calling activity. The one progress dialog and the
 * font cache are static state shared by every caller. Storage helpers read and write UTF-8 text
 * files through readText, with Gson turning profiles and POI data into JSON and back. Every map
 * lookup goes through getMapsApiResponse, which returns parsed JSON only for an "OK" answer;
 * callers then pick fields from it, and directions are turned into routes whose encoded step
 * polylines pass through decodePolyline.
 */
package com.ixbenix.ta.android.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.GeoPoint;
import com.ixbenix.ta.android.json.GetPoisInfoResponse;
import com.ixbenix.ta.android.json.Poi;
import com.ixbenix.ta.android.json.Point;
import com.ixbenix.ta.android.json.Polylines;
import com.ixbenix.ta.android.json.Profile;
import com.ixbenix.ta.android.json.ResponsePlaceSearch;
import com.ixbenix.ta.android.json.ResponseRouteSelection;
import com.ixbenix.ta.android.json.RouteProfile;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.setup.TAContext;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Helpers shared by the screens: dialogs, fonts, icons, distances, times, files, and the address,
 * place and transit-direction lookups. The lookups ask the web service at the "MapsApiUrl"
 * setting, in the form of Google's Maps web services: geocode/json, place/details/json and
 * directions/json, each answering JSON with a "status" of "OK".
 */
public class Utilities {

	/**
	 * Tag passed to Logger.e for every failure this class logs.
	 */
	private static final String TAG = "Utilities";

	/**
	 * The single dialog shown by showProgressDialog; hideProgressDialog sets it back to null, so
	 * calling hide again does nothing.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Cache of fonts keyed by asset name; a name that failed to load is stored as
	 * Typeface.DEFAULT, so the failure is logged only once per name.
	 */
	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	/** The display colour of a transit leg's polyline, and of a walk between transit legs. */
	private static final String TRANSIT_DISPLAY = "0x1e6fd9|";
	private static final String WALKING_DISPLAY = "0x7f7f7f|";

	public static void keepScreenOn(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * The font of the given asset name under fonts/, or the default font when the name is empty
	 * or no such font ships with the app.
	 */
	public static Typeface getTypeFace(Context context, String fontName) {
		// Null or empty names return before the cache, so they are never stored in it.
		if (fontName == null || fontName.isEmpty()) {
			return Typeface.DEFAULT;
		}
		// The lock makes the check and the put one step, so two threads can't both load the same
		// font.
		synchronized (typefaces) {
			if (!typefaces.containsKey(fontName)) {
				try {
					typefaces.put(fontName, Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName));
				} catch (RuntimeException e) {
					Logger.e(TAG, "font " + fontName + " not found");
					typefaces.put(fontName, Typeface.DEFAULT);
				}
			}
			return typefaces.get(fontName);
		}
	}

	public static void showInternetConnectionDialog(final Activity activity) {
		// A null activity makes the call a silent no-op.
		if (activity == null) {
			return;
		}
		// Posted to the UI thread, so it may be called from a background thread, such as after a
		// failed network call.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(R.string.Sorry)
						.setMessage(R.string.No_internet_connection)
						.setPositiveButton(R.string.OK, null)
						.show();
			}
		});
	}

	public static void showProgressDialog(Activity activity, boolean cancelable) {
		showProgressDialog(activity, cancelable, activity.getString(R.string.Loading));
	}

	public static void showProgressDialog(Activity activity, boolean cancelable, String message) {
		// Hides any earlier dialog first, so only one dialog shows at a time and the field never
		// loses track of a visible dialog.
		hideProgressDialog();
		progressDialog = ProgressDialog.show(activity, "", message, true, cancelable);
	}

	public static void hideProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * Whether a location provider is on; when none is, asks the user to turn one on in the
	 * system's location settings.
	 */
	public static boolean checkIfLocationServiceIsOn(final Activity activity) {
		// Either the GPS or the network provider is enough to count as on.
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return true;
		}
		new AlertDialog.Builder(activity)
				.setMessage(R.string.Current_location_cannot_be_found__Turn_On_your_GPS_Location_Services)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the location settings, but the method has already returned false,
						// so callers must check again when the user comes back.
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.Cancel, null)
				.show();
		return false;
	}

	/**
	 * The text of a file of the app's storage, or null when there is no such file.
	 */
	public static String readFromFile(Context context, String fileName) {
		// A missing file gives null quietly; other read errors are logged and also give null, so
		// callers can't tell the two apart.
		try {
			return readText(context.openFileInput(fileName));
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			Logger.e(TAG, "cannot read " + fileName + ": " + e);
			return null;
		}
	}

	/**
	 * The text of an asset file; its caller handles the IOException when it can't be read.
	 */
	public static String getJsonStringFromAsset(Context context, String assetPath) throws IOException {
		return readText(context.getAssets().open(assetPath));
	}

	/**
	 * Writes a destination or route profile as JSON to "<its id>.json" in the app's storage,
	 * where CurrentFavouriteLists reads it back.
	 */
	public static void setJsonObjectToFile(Context context, Profile profile) {
		// The id is picked by runtime type; a Profile that is not a RouteProfile is cast to
		// DestinationProfile, so any other subtype throws ClassCastException.
		String id = profile instanceof RouteProfile ? ((RouteProfile) profile).getProfile_id()
				: ((DestinationProfile) profile).getDestination_id();
		try {
			// MODE_PRIVATE replaces any earlier file of the same id; UTF-8 matches what readText
			// decodes.
			OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput(id + ".json", Context.MODE_PRIVATE), "UTF-8");
			try {
				writer.write(new Gson().toJson(profile));
			} finally {
				// Closing in finally runs even when the write fails; an error from either is
				// logged below.
				writer.close();
			}
		} catch (IOException e) {
			Logger.e(TAG, "cannot write " + id + ".json: " + e);
		}
	}

	/**
	 * The POI information last stored under the given name ("<name>.json" in the app's
	 * storage), or null when none is stored.
	 */
	public static GetPoisInfoResponse getPoisInfoResponse(String name) {
		// Reads through the application context, so it needs no activity.
		String json = readFromFile(TAContext.getAppContext(), name + ".json");
		// Malformed JSON throws Gson's JsonSyntaxException, which is not caught here.
		return json == null ? null : new Gson().fromJson(json, GetPoisInfoResponse.class);
	}

	/**
	 * The distance between two points in metres, along the earth's surface.
	 */
	public static double getDistance(LatLng from, LatLng to) {
		// distanceBetween writes the distance into results[0]; a one-element array receives only
		// the distance.
		float[] results = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
		return results[0];
	}

	/**
	 * The icon of a marker: the downloaded image of the given name, or the marker type's own
	 * drawable when the name is empty or the image can't be had.
	 */
	public static Drawable getIconImage(Activity activity, String iconName, int markerType) {
		// Worked out first because it is the fallback for both branches.
		int defaultIcon = getDefaultIcon(markerType);
		Bitmap bitmap = iconName == null || iconName.isEmpty() ? getBitmap(activity, defaultIcon)
				: InternetUtilities.getDownloadedImageIfNeeded(activity, iconName, defaultIcon);
		return new BitmapDrawable(activity.getResources(), bitmap);
	}

	/**
	 * The drawable of a marker type (the numbers are MapUtilities' MARKER_TYPE_ constants).
	 */
	private static int getDefaultIcon(int markerType) {
		// For example 43 gives ic_parking, 40 falls in 37 to 42 and gives ic_bus, 35 gives red_n,
		// and any other number gives red.
		if (markerType == 7 || markerType == 43) {
			return R.drawable.ic_parking;
		} else if (markerType >= 37 && markerType <= 42) {
			return R.drawable.ic_bus;
		} else if (markerType == 35) {
			return R.drawable.red_n;
		}
		return R.drawable.red;
	}

	/**
	 * The drawable as a bitmap of its own size, on which more can be drawn.
	 */
	static Bitmap getBitmap(Context context, int drawableRes) {
		Drawable drawable = context.getResources().getDrawable(drawableRes);
		// Intrinsic size is -1 for drawables without one, so Math.max keeps createBitmap from
		// getting a size below 1; ARGB_8888 bitmaps are mutable, so text can be drawn on them
		// later.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds cover the whole bitmap, so the drawable fills it.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * The pin drawable with the text written across its upper part, shortened to fit.
	 */
	public static Bitmap drawTextToBitmap(Activity activity, String name, int drawableRes, String text, int markerType) {
		Bitmap bitmap = getBitmap(activity, drawableRes);
		// With no text, the plain pin bitmap is returned.
		if (text == null || text.isEmpty()) {
			return bitmap;
		}
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Text height is a fifth of the pin's height: a 100 px pin gets 20 px text.
		paint.setTextSize(bitmap.getHeight() / 5f);
		paint.setTextAlign(Paint.Align.CENTER);
		// breakText counts how many leading characters fit in 90% of the width (45 px of a 50 px
		// pin); the rest is cut off without an ellipsis.
		int shown = paint.breakText(text, true, bitmap.getWidth() * 0.9f, null);
		// With CENTER alignment the x is the text's middle; the baseline sits at a third of the
		// height, 33.3 px on a 100 px pin.
		canvas.drawText(text.substring(0, shown), bitmap.getWidth() / 2f, bitmap.getHeight() / 3f, paint);
		return bitmap;
	}

	public static float convertPxToDp(Resources resources, int px) {
		// The float cast keeps the ratio from integer division: at 240 dpi the ratio is 1.5, so 90
		// px gives 60 dp.
		return px / ((float) resources.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	public static boolean isInteger(String text) {
		try {
			// A leading sign is accepted ("-5" is true); values beyond int range, spaces and null
			// throw NumberFormatException, so they give false.
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The SHA-256 hash of the text, in hexadecimal.
	 */
	public static String hashString(String text) throws Exception {
		// The digest is 32 bytes, so the result is 64 hex characters.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns a signed byte into 0 to 255, so -1 prints "ff"; %02x pads 10
			// to "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * The travel time as text, e.g. "45 min" or "1 hr 5 min".
	 */
	public static String getRemainingTime(int travelTimeMins) {
		if (travelTimeMins < 60) {
			return travelTimeMins + " min";
		}
		// 125 gives "2 hr 5 min" and 60 gives "1 hr 0 min"; negative values take the branch above,
		// as in "-5 min".
		return (travelTimeMins / 60) + " hr " + (travelTimeMins % 60) + " min";
	}

	/**
	 * The time of arrival after the given minutes from now, e.g. "5:45 PM".
	 */
	public static String getArrivalTime(int travelTimeMins) {
		// Starts from the device's current local time.
		Calendar arrival = Calendar.getInstance();
		arrival.add(Calendar.MINUTE, travelTimeMins);
		// Locale.US keeps "AM" and "PM" in English on any device; each call makes its own
		// formatter.
		return new SimpleDateFormat("h:mm a", Locale.US).format(arrival.getTime());
	}

	/**
	 * A 24-hour time "HH:mm" in 12-hour form, e.g. "17:05" gives "5:05 PM"; other text is
	 * returned as it is.
	 */
	public static String convertArmyTime(String armyTime) {
		try {
			// parse reads only a leading match and is lenient by default, so "17:05:30" gives
			// "5:05 PM" and "25:00" rolls over to "1:00 AM"; null throws and is returned as it is.
			Date time = new SimpleDateFormat("HH:mm", Locale.US).parse(armyTime);
			return new SimpleDateFormat("h:mm a", Locale.US).format(time);
		} catch (Exception e) {
			return armyTime;
		}
	}

	/**
	 * Lists the route's directions, each with its length, in the layout, and scrolls to the top.
	 */
	public static void updateDetailsOfTrip(Activity activity, ScrollView scrollView, LinearLayout layout,
			ArrayList<String> directions, ArrayList<Double> distances, String unit) {
		// Old views are removed, so a repeat call replaces the list instead of adding to it.
		layout.removeAllViews();
		if (directions != null) {
			for (int i = 0; i < directions.size(); i++) {
				TextView textView = new TextView(activity);
				String text = directions.get(i);
				// The distance list may be shorter than the directions list; missing, zero or
				// negative lengths add no suffix, so 1.25 with a null unit gives " (1.3 km)".
				if (distances != null && i < distances.size() && distances.get(i) > 0) {
					text += " (" + String.format(Locale.US, "%.1f", distances.get(i)) + " " + (unit == null ? "km" : unit) + ")";
				}
				textView.setText(text);
				layout.addView(textView);
			}
		}
		// Scrolls to the top, so a new trip shows its first direction.
		scrollView.scrollTo(0, 0);
	}

	/**
	 * Lists the places found, each with its name and address, in the layout.
	 */
	public static void updateNearbyPlaces(Activity activity, LinearLayout layout, ResponsePlaceSearch responsePlaceSearch) {
		layout.removeAllViews();
		if (responsePlaceSearch != null && responsePlaceSearch.getPlaces() != null) {
			for (Poi place : responsePlaceSearch.getPlaces()) {
				TextView textView = new TextView(activity);
				// Only a null address leaves out the second line; an empty address still adds the
				// line break.
				textView.setText(place.getAddress() == null ? place.getName() : place.getName() + "\n" + place.getAddress());
				layout.addView(textView);
			}
		}
	}

	/**
	 * Opens the app's page in the store app, or on the web when no store app is there.
	 */
	public static void openMarket(Activity activity) {
		try {
			// The market scheme is handled only by a store app; without one, startActivity throws
			// ActivityNotFoundException.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (ActivityNotFoundException e) {
			// If no app can open the web link either, this exception reaches the caller.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
		}
	}

	/**
	 * Opens an e-mail about the app, with its version and device details, for the user to write.
	 */
	public static void sendFeedback(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// This type makes the chooser offer mail apps.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, TAContext.getAppName() + " feedback");
		// Two blank lines leave room for the user's text above the version.
		intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + TAContext.getAppVersion());
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.FEEDBACK)));
	}

	/**
	 * The position of an address that the app knows itself (CurrentServerResponses' mapped
	 * addresses), or null.
	 */
	public static LatLng getCustomPlace(String address) {
		// Matches only the exact address string as stored in the mapped addresses.
		GeoPoint geoPoint = CurrentServerResponses.getInstance().getMappedAddresses().get(address);
		return geoPoint == null ? null : new LatLng(geoPoint.getLat(), geoPoint.getLon());
	}

	/**
	 * The position of an address, from the geocoding service, or null when none is found.
	 */
	public static LatLng getLatLongFromGeocode(String address) {
		// The address is URL-encoded, so spaces and '&' can't break the query; only the first
		// result is used.
		JsonObject response = getMapsApiResponse("geocode/json?address=" + encode(address));
		return response == null ? null : getLocation(response.getAsJsonArray("results").get(0).getAsJsonObject());
	}

	/**
	 * The position of a place of the place search, by its id, or null when none is found.
	 */
	public static LatLng getLatLongFromPlaceId(String placeId) {
		JsonObject response = getMapsApiResponse("place/details/json?placeid=" + encode(placeId));
		return response == null ? null : getLocation(response.getAsJsonObject("result"));
	}

	/**
	 * The address at a position, from the geocoding service, or null when none is found.
	 */
	public static String getAddressFromLatLong(LatLng latLng) {
		// The coordinates are doubles, whose text is only digits, '.', '-' and 'E', so it needs no
		// encoding, e.g. "51.5,-0.12".
		JsonObject response = getMapsApiResponse("geocode/json?latlng=" + latLng.latitude + "," + latLng.longitude);
		return response == null ? null
				: response.getAsJsonArray("results").get(0).getAsJsonObject().get("formatted_address").getAsString();
	}

	/**
	 * The transit routes between two points from the directions service, as a route selection:
	 * each route's steps become its polylines (their encoded points decoded), its directions and
	 * their lengths, and its travel time and length are the sums of its legs. The error code is
	 * empty when routes were found, else the service's status.
	 */
	public static ResponseRouteSelection getTransitDirectionsDecoded(LatLng from, LatLng to) {
		JsonObject response = getMapsApiResponse("directions/json?mode=transit&origin=" + from.latitude + "," + from.longitude
				+ "&destination=" + to.latitude + "," + to.longitude);
		ResponseRouteSelection responseRouteSelection = new ResponseRouteSelection();
		ArrayList<Routes> routes = new ArrayList<Routes>();
		// Routes are set before any check, so callers always get a non-null, possibly empty list.
		responseRouteSelection.setRoutes(routes);
		if (response == null) {
			// Both an unreachable service and a non-"OK" status arrive here as null, so both give
			// "NO_RESULTS".
			responseRouteSelection.setErrorCode("NO_RESULTS");
			return responseRouteSelection;
		}
		responseRouteSelection.setErrorCode("");
		JsonArray jsonRoutes = response.getAsJsonArray("routes");
		for (int r = 0; r < jsonRoutes.size(); r++) {
			Routes route = new Routes();
			// Route ids are the routes' positions in the answer: "0", "1" and so on.
			route.setId(String.valueOf(r));
			route.setRouteType(1);
			ArrayList<Polylines> polylines = new ArrayList<Polylines>();
			ArrayList<String> instructions = new ArrayList<String>();
			ArrayList<Double> lengths = new ArrayList<Double>();
			int seconds = 0;
			double metres = 0;
			for (JsonElement leg : jsonRoutes.get(r).getAsJsonObject().getAsJsonArray("legs")) {
				// Durations are in seconds and distances in metres; all legs are summed into the
				// route's totals.
				seconds += leg.getAsJsonObject().getAsJsonObject("duration").get("value").getAsInt();
				metres += leg.getAsJsonObject().getAsJsonObject("distance").get("value").getAsDouble();
				for (JsonElement stepElement : leg.getAsJsonObject().getAsJsonArray("steps")) {
					JsonObject step = stepElement.getAsJsonObject();
					Polylines polyline = new Polylines();
					polyline.setPoints(decodePolyline(step.getAsJsonObject("polyline").get("points").getAsString()));
					// Walking steps get the grey walking display; every other travel mode gets the
					// transit display.
					polyline.setDisplay("WALKING".equals(step.get("travel_mode").getAsString()) ? WALKING_DISPLAY : TRANSIT_DISPLAY);
					polylines.add(polyline);
					// The regex strips HTML tags, so "Walk to <b>Main St</b>" becomes "Walk to
					// Main St"; entities such as "&amp;" are kept.
					instructions.add(step.get("html_instructions").getAsString().replaceAll("<[^>]*>", ""));
					// Metres to kilometres: a 450 m step gives 0.45.
					lengths.add(step.getAsJsonObject("distance").get("value").getAsDouble() / 1000);
				}
			}
			route.setPolylines(polylines);
			route.setLegsInstructions(instructions);
			route.setLegsLengthsKM(lengths);
			// Dividing by 60.0 keeps the fraction before rounding: 2730 s is 45.5, which rounds to
			// 46 min.
			route.setTravelTimeMins((int) Math.round(seconds / 60.0));
			route.setLengthKM(metres / 1000);
			routes.add(route);
		}
		return responseRouteSelection;
	}

	/**
	 * Decodes a polyline in the encoded-polyline form (5 decimals, zig-zag, 5-bit chunks).
	 */
	static Point[] decodePolyline(String encoded) {
		ArrayList<Point> points = new ArrayList<Point>();
		int index = 0, lat = 0, lng = 0;
		// Each point is two variable-length numbers, latitude then longitude; both must be
		// present, or charAt throws.
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int i = 0; i < 2; i++) {
				int b, shift = 0, result = 0;
				do {
					// Subtracting 63 gives a 6-bit value: the low five bits are data and the 0x20
					// bit says another chunk follows.
					b = encoded.charAt(index++) - 63;
					// Chunks come least significant first, so each one is shifted five bits
					// further left.
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// The lowest bit holds the sign: 4 gives 2, while 3 gives ~1, that is -2.
				delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			// Values are deltas from the last point, and the first point's deltas start from zero.
			lat += delta[0];
			lng += delta[1];
			// Dividing by 1E5 gives degrees: 3850000 becomes 38.5.
			points.add(new Point(lat / 1E5, lng / 1E5));
		}
		return points.toArray(new Point[points.size()]);
	}

	/**
	 * The answer of the maps web service at the "MapsApiUrl" setting, or null when it finds
	 * nothing or can't be reached.
	 */
	private static JsonObject getMapsApiResponse(String request) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					TAConfigurations.getConfigurations().getString("MapsApiUrl", "") + request).openConnection();
			try {
				// getInputStream throws an IOException for HTTP error codes, which ends up as null
				// below.
				JsonObject response = JsonParser.parseString(readText(connection.getInputStream())).getAsJsonObject();
				// Any status other than "OK" gives null, as does a missing status field, which
				// throws.
				return "OK".equals(response.get("status").getAsString()) ? response : null;
			} finally {
				// Disconnects after the body has been read, whether parsing works or not.
				connection.disconnect();
			}
		} catch (Exception e) {
			Logger.e(TAG, "maps lookup " + request + " failed: " + e);
			return null;
		}
	}

	private static LatLng getLocation(JsonObject place) {
		// Both geocode results and place details keep the position under geometry.location.
		JsonObject location = place.getAsJsonObject("geometry").getAsJsonObject("location");
		return new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble());
	}

	private static String encode(String text) {
		try {
			// URLEncoder turns spaces into '+'; UTF-8 is always supported, so the exception below
			// can't occur in practice.
			return URLEncoder.encode(text, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Takes ownership of the stream and always closes it, so callers don't close it.
	 */
	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// Bytes are decoded only once they are all collected, so a multi-byte character split
			// across two reads stays whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
