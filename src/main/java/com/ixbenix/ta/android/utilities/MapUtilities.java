/*
 * Draws and removes map overlays for the app. Marker helpers build MarkerOptions on the calling
 * thread, then post the addMarker call to the UI thread, where each new marker is recorded in the
 * CurrentMapObjects singleton so later hide and clear calls can reach it. Google Map polylines and
 * camera fitting work the same way, queued through the decor view's handler. The Canvas helpers
 * draw highway conditions, routes and a reroute onto a tile bitmap, using TileProjection to turn
 * latitude/longitude into pixels. Much of the behaviour is chosen by TAConfigurations flags and by
 * the data cached in CurrentServerResponses.
 */
package com.ixbenix.ta.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.TileProjection;
import com.ixbenix.ta.android.cache.CurrentMapObjects;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.BusStop;
import com.ixbenix.ta.android.json.Carparks;
import com.ixbenix.ta.android.json.EgxParking;
import com.ixbenix.ta.android.json.GetAMACamerasResponse;
import com.ixbenix.ta.android.json.GetPoisInfoResponse;
import com.ixbenix.ta.android.json.Incidents;
import com.ixbenix.ta.android.json.NextDayClosure;
import com.ixbenix.ta.android.json.Periods;
import com.ixbenix.ta.android.json.Poi;
import com.ixbenix.ta.android.json.PoiType;
import com.ixbenix.ta.android.json.Point;
import com.ixbenix.ta.android.json.Polylines;
import com.ixbenix.ta.android.json.RealTimeBus;
import com.ixbenix.ta.android.json.SideWalkInfo;
import com.ixbenix.ta.android.json.WayPoints;
import com.ixbenix.ta.android.setup.TAContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All members are static, so the class is used without instances, and state held in its static
 * fields is shared by every caller.
 */
public class MapUtilities {


	/**
	 * Marker type ids are passed to MarkerOptions.clusterGroup, so markers of different types are
	 * never clustered together; some are also passed to Utilities.getIconImage and compared in
	 * drawMarker. POI markers use their category code (for example 10001) as the group instead.
	 * The fields are not final, so any code can change them.
	 */
	public static int MARKER_TYPE_START = 2;
	public static int MARKER_TYPE_DESTINATION = 3;
	public static int MARKER_TYPE_INCIDENT = 4;
	public static int MARKER_TYPE_WAY_POINT = 5;
	public static int MARKER_TYPE_ACTUAL_DESTINATION = 6;
	public static int MARKER_TYPE_PARKING = 7;
	public static int MARKER_TYPE_TRANSIT_DETAIL = 8;
	
	public static int MARKER_TYPE_AMA_CAMERA = 10;
	public static int MARKER_TYPE_AL_TOP_PLACE = 20;

	public static int MARKER_TYPE_FOOD = 31;
	public static int MARKER_TYPE_RETAIL = 32;
	public static int MARKER_TYPE_SERVICES = 33;
	public static int MARKER_TYPE_OFFICES = 34;
	
	public static int MARKER_TYPE_NEXT_DAY_CLOSURE = 35;
	public static int MARKER_TYPE_SIDE_WALK_INFO = 36;

    public static  int MARKER_TYPE_BUS_STOPS = 37;
    public static  int MARKER_TYPE_REAL_TIME_BUS = 38;
    public static  int MARKER_TYPE_REAL_TIME_BUS_E = 39;
    public static  int MARKER_TYPE_REAL_TIME_BUS_W = 40;
    public static  int MARKER_TYPE_REAL_TIME_BUS_N = 41;
    public static  int MARKER_TYPE_REAL_TIME_BUS_S = 42;
    public static  int MARKER_TYPE_EGX_PARKING = 43;

	/**
	 * Selects the icon for an active closure only; drawNextDayClosureMarkers still puts such
	 * markers in the MARKER_TYPE_NEXT_DAY_CLOSURE cluster group.
	 */
	public static  int MARKER_TYPE_NEXT_DAY_CLOSURE_ACTIVE = 44;

    private static Location previousLocation=null;

	private static boolean first = true;

	private static Lock highwayTrafficLock = new ReentrantLock();
	/**
	 * Shared by every drawHighwayTrafficBackup call; its style, stroke width and colour are set
	 * again at the start of each call and for each polyline, so no value carries over between
	 * tiles.
	 */
	private static Paint paint = new Paint();


	/**
	 * Updates the location marker when the users location changes
	 * 
	 * @param location
	 *            location of the user
	 * @param marker
	 *            a handle to a marker of the users location on the map
	 */
	public static void updateMyLocationMarker(Location location, Marker marker){
        // Location.getBearing is in degrees clockwise from north and is 0.0 when the fix has no
        // bearing, so such a marker points north.
        Logger.d("location", "bearing = " + location.getBearing());
		marker.setRotation( location.getBearing());
		marker.setPosition(new LatLng(location.getLatitude(), location
				.getLongitude()));
	}

	
	/**
	 * Moves the location marker to the location of the user with a fixed rotation
	 * 
	 * @param location
	 *            location of the user
	 * @param marker
	 *            a handle to a marker of the users location on the map
	 */
	public static void followMyLocationMarker(Location location, Marker marker){
		// 360 degrees is a full turn, so the icon is drawn unrotated whatever the user's heading.
		marker.setRotation(360);
		marker.setPosition(new LatLng(location.getLatitude(), location
				.getLongitude()));
	}

	/**
	 * Draws polylines on the map
	 * 
	 * @param activity
	 *            the activity from which this call came
	 * @param mapView
	 *            the current map view
	 * @param polylinesPack
	 *            the polylines data containing polyline points and colors
	 * @param mapPolylines
	 *            a container to keep track of the drawn polylines
	 */
	public static void drawPolylines(final FragmentActivity activity, final GoogleMap mapView,
			final ArrayList<Polylines> polylinesPack, final ArrayList<Polyline> mapPolylines) {
        // With all three flags false, no green polyline is dropped, every polyline gets zIndex 1,
        // and the camera is not moved.
        drawPolylines(activity, mapView, polylinesPack, mapPolylines, false, false, false);
	}

	/**
	 * Draw Polylines on map
	 * @param activity
	 * @param mapView
	 * @param polylinesPack
	 * @param mapPolylines
	 * @param skipGreenPolylines
	 * @param isSelectedRoute
	 * @param zoomPan
	 */
	public static void drawPolylines(final FragmentActivity activity, final GoogleMap mapView,
			final ArrayList<Polylines> polylinesPack, final ArrayList<Polyline> mapPolylines,
                                     boolean skipGreenPolylines,
                                     boolean isSelectedRoute, boolean zoomPan) {
		// A null or empty pack draws nothing and leaves the camera alone.
		if (polylinesPack != null && polylinesPack.size() > 0) {
			// Posts go to the UI thread's queue through the decor view's handler, so the map calls
			// below run in the order they were posted.
			final Handler handler = activity.getWindow().getDecorView().getHandler();

			LatLngBounds.Builder latLngBoundsBuilder = null;

			// The bounds builder exists only when zoomPan is set; otherwise the include calls and
			// the camera move below are skipped.
			if (zoomPan) {
				latLngBoundsBuilder = new LatLngBounds.Builder();
			}

			int totalcount = 0;
			for (int j = 0; j < polylinesPack.size(); j++) {
				final Polylines polylines = polylinesPack.get(j);

				// if the polyline has less than 1 point, it is invalid
				if (polylines.getPoints().length < 1) {
					// This returns from the whole method. Later polylines are not drawn, no camera
					// move is posted, and polylines already posted still appear.
					return;
				}
				// The point count is only logged.
				totalcount += polylines.getPoints().length;

				if (latLngBoundsBuilder != null) {
					// Only the first and last point of each polyline go into the bounds, so a
					// route that bends far outside the line between its ends can be partly off
					// screen after the camera move.
					latLngBoundsBuilder.include(new LatLng(polylines.getPoints()[0].getLat(), polylines.getPoints()[0].getLog()));
					latLngBoundsBuilder.include(new LatLng(polylines.getPoints()[polylines.getPoints().length - 1].getLat(), polylines.getPoints()[polylines.getPoints().length - 1].getLog()));
				}

                polylines.setDisplay(polylines.getDisplay());
                // The colour is the first '|' field of the display string with "0x" turned into
                // "#", e.g. "0x568b4b|..." gives "#568b4b". Color.parseColor throws
                // IllegalArgumentException on a malformed value, and nothing here catches it.
                int color = Color.parseColor(polylines.getDisplay().split("\\|")[0].replaceFirst("0x", "#")) ;

                // EnableFeatureAMA being true keeps green polylines even when skipGreenPolylines
                // is set.
                boolean skipPolyline = TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false);

                // A polyline is dropped only if its colour is #568b4b (in any case), the AMA flag
                // is off and the caller asked to skip green. Its end points were already added to
                // the bounds above, so the camera still fits them.
                if ((polylines.getDisplay().split("\\|")[0].replaceFirst("0x", "#").equalsIgnoreCase("#568b4b")) && !skipPolyline && skipGreenPolylines) {

                    // This removes the element from the caller's own list, so the pack has fewer
                    // entries after the call.
                    polylinesPack.remove(j);
                    // the next polyline has moved into this index
                    j--;

                    } else {

                    // Fresh options per polyline, so each posted add keeps its own points, colour
                    // and zIndex.
                    final PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.color(color);
                    // Width is in screen pixels.
                    polylineOptions.width(15);

                    if (isSelectedRoute) {
                        // zIndex 10 keeps the selected route above the other routes, which are
                        // drawn at 1.
                        polylineOptions.zIndex(10);
                    } else {
                        polylineOptions.zIndex(1);
                    }

                    for (int i = 0; i < polylines.getPoints().length; i++) {
                        LatLng point = new LatLng(polylines.getPoints()[i].getLat(), polylines.getPoints()[i].getLog());
                        polylineOptions.add(point);
                    }
                    // The options are complete before posting; mapPolylines fills only when these
                    // runnables run, so it can still be short right after this method returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mapPolylines.add(mapView.addPolyline(polylineOptions));
                        }
                    });
                }
		}

            Logger.i("counttag", "totalPointCount = " + totalcount);

			if (latLngBoundsBuilder != null) {
			// Builds on the calling thread. The builder always holds at least two includes here,
			// because the pack is non-empty and every polyline reached this point.
			final LatLngBounds bounds = latLngBoundsBuilder.build();

			// Posted after all polyline adds on the same handler, so the camera moves once the
			// lines are on the map.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// The padding of 50 goes through convertPxToDp before newLatLngBounds gets
						// it.
						mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
								(int) Utilities.convertPxToDp(activity.getResources(), 50)));
					} catch (IllegalStateException e) {
						// map may not be ready yet
					}
				}
			});
		}
    }
	}

	/**
	 * Clears all polylines on the map
	 * 
	 * @param activity
	 *            the activity from which this call came
	 * @param mapPolylines
	 *            a container to keep track of remove when markers
	 */
	public static void clearPolylines(FragmentActivity activity, 
			ArrayList<Polyline> mapPolylines) {
		// Each runnable keeps its own Polyline reference, so the list can be emptied right away
		// while the removals are still waiting on the UI thread.
		if (mapPolylines != null) {
			for (final Polyline polyline : mapPolylines) {
				activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        polyline.remove();
                    }
                });
			}
			// The list is emptied now, even though the map lines go away only when the posted
			// runnables run.
			mapPolylines.clear();
		}
	}
	
	/**
	 * Draws via way points on the map
	 * 
	 * @param activity
	 *            the activity from which this call came
	 * @param mapView
	 *            the current map view
	 * @param wayPoints
	 *            the way points whose markers need to be draw
	 */
	public static void drawWayPointMarkers(FragmentActivity activity, 
			final GoogleMap mapView, ArrayList<WayPoints> wayPoints) {
		// A null list draws nothing.
		if (wayPoints != null) {
			for (int i = 0; i < wayPoints.size(); i++) {
				final MarkerOptions wayPointMarkerOptions = new MarkerOptions();
				
				wayPointMarkerOptions.flat(false);
				wayPointMarkerOptions.anchor(0.5f, 1.0f);
				// All way points share one cluster group, apart from the start, destination and
				// incident markers.
				wayPointMarkerOptions.clusterGroup(MARKER_TYPE_WAY_POINT);

				// Only indexes 0 to 4 get a numbered pin; a sixth or later way point keeps the
				// library's default marker icon.
				if (i == 0) {
					wayPointMarkerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.waypointpin1));
				} else if (i == 1) {
					wayPointMarkerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.waypointpin2));
				} else if (i == 2) {
					wayPointMarkerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.waypointpin3));
				} else if (i == 3) {
					wayPointMarkerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.waypointpin4));
				} else if (i == 4) {
					wayPointMarkerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.waypointpin5));
				}

				// The snippet holds the way point's index as text, e.g. "2" for the third pin,
				// which ties the marker back to its place in the list.
				wayPointMarkerOptions.snippet(String.valueOf(i));
				wayPointMarkerOptions.position(new LatLng(wayPoints.get(i)
						.getLat(), wayPoints.get(i).getLog()));
				
				// runOnUiThread runs at once when already on the UI thread and posts otherwise; in
				// both cases the marker is added to the shared way point list.
				activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("map2", "add waypoint marker");
                        Marker waypointMarker = mapView.addMarker(wayPointMarkerOptions);
                        CurrentMapObjects.getInstance().getWayPointMarkers().add(waypointMarker);
                    }
                });
			}
		}
	}

	/**
	 * Draws incidents on the map
	 * 
	 * @param activity
	 *            the activity from which this call came
	 * @param mapView
	 *            the current map view
	 * @param incidents
	 *            the incidents which need to be drawn
	 */
	public static void drawIncidentMarkers(final FragmentActivity activity, final GoogleMap mapView,
			ArrayList<Incidents> incidents) {
		Gson gson = new Gson();
		
		if (incidents != null) {
			for (Incidents incident : incidents) {
				// An incident with a non-empty privacy value is skipped unless that value starts
				// with the configured BrandTag, ignoring case. Null or empty privacy is always
				// drawn.
				if ( (incident.getPrivacy()!= null)
				&&(!incident.getPrivacy().isEmpty())
				&&(!incident.getPrivacy().toLowerCase().startsWith(TAConfigurations.getConfigurations().getString("BrandTag","").toLowerCase())) ) {
					continue;
				}
				Logger.d("maptag", "drawing major incident markers...");
				// Fresh options per incident, so each queued add keeps its own values.
				final MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(new LatLng(incident.getLocation()
						.getLat(), incident.getLocation().getLog()));
				
				markerOptions.anchor(0.5f, 1.0f);

				Drawable db = Utilities.getIconImage(activity, incident.getIcon(), MARKER_TYPE_INCIDENT);
				// The cast requires getIconImage to return a BitmapDrawable; any other Drawable
				// type throws ClassCastException and stops the loop. The same holds in the other
				// marker helpers below.
				Bitmap b1 = ((BitmapDrawable) db).getBitmap();
				markerOptions.icon(BitmapDescriptorFactory
						.fromBitmap(b1));
				markerOptions.clusterGroup(MARKER_TYPE_INCIDENT);
				// The snippet carries the incident's mp3 field as JSON, so the tap handler can
				// read it back with Gson.
				markerOptions.snippet(gson.toJson(incident.getMp3()));
				activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("map2", "add incident marker");
                        Marker incidentMarker = mapView.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getIncidentMarkers().add(incidentMarker);
                    }
                });
			}
		}
	}

    /**
     * Adds one parking marker per lot and records it in the EGX parking list of CurrentMapObjects;
     * a null list draws nothing.
     */
    public static void drawEgxParkingMarkers(final FragmentActivity activity, final GoogleMap mapView,
                                       ArrayList<EgxParking> egxParking) {
        Gson gson = new Gson();

        if (egxParking != null) {

            for (EgxParking egx : egxParking) {
                // Fresh options per lot, as for the incident markers.
                final MarkerOptions markerOptions = new MarkerOptions();

                markerOptions.position(new LatLng(egx.getLatitude(), egx.getLongitude()));

                markerOptions.anchor(0.5f, 1.0f);

                // Every lot uses the same icon name, with the EGX parking type passed to
                // getIconImage.
                Drawable db = Utilities.getIconImage(activity, "ic_parking.png", MARKER_TYPE_EGX_PARKING);
                Bitmap b1 = ((BitmapDrawable) db).getBitmap();
                markerOptions.icon(BitmapDescriptorFactory
                        .fromBitmap(b1));
                markerOptions.clusterGroup(MARKER_TYPE_EGX_PARKING);
                // The snippet is the lot id as text, which links a tapped marker back to its lot.
                markerOptions.snippet(String.valueOf(egx.getId()));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("map2", "add parking marker");
                        final Marker busStopMarker = mapView.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getEgxParkingMarkers().add(busStopMarker);
                    }
                });
            }
        }
    }

        /**
         * Draws busStops on the map
         *
         * @param activity  the activity from which this call came
         * @param mapView   the current map view
         * @param busStops the new bus stops which need to be drawn
         */
    public static void drawBusStopsMarkers(final FragmentActivity activity, final GoogleMap mapView,
                                            ArrayList<BusStop> busStops) {
        // A null list draws nothing; an empty one only logs the size.
        if (busStops != null) {
            Log.i("realbus", "drawing bus stops, stops size: " + busStops.size());
            for (BusStop busStop : busStops) {
                final MarkerOptions markerOptions = new MarkerOptions();

                markerOptions.position(new LatLng(busStop.getLat(), busStop.getLon()));

                markerOptions.anchor(0.5f, 1.0f);

                // The empty name leaves getIconImage to pick the icon from the bus stop type
                // alone.
                Drawable db = Utilities.getIconImage(activity, "", MARKER_TYPE_BUS_STOPS);
                Bitmap b1 = ((BitmapDrawable) db).getBitmap();
                markerOptions.icon(BitmapDescriptorFactory
                        .fromBitmap(b1));
                markerOptions.clusterGroup(MARKER_TYPE_BUS_STOPS);
                // The snippet holds the stop's tag and the title its display name; both come
                // straight from the BusStop object.
                markerOptions.snippet(busStop.getTag());

                markerOptions.title(busStop.getTitle());


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("map2", "add bus stop marker "+markerOptions.getSnippet());
                        final Marker busStopMarker = mapView.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getBusStopsMarkers().add(busStopMarker);
                    }
                });
            }
        }
    }

    /**
     * Draws SideWalkInfo on the map
     * @param activity  the activity from which this call came
     * @param mapView   the current map view
     * @param sideWalkInfos the new SideWalkInfo which need to be drawn
     */
    public static void drawSideWalkInfoMarkers(final FragmentActivity activity, final GoogleMap mapView,
                                    ArrayList<SideWalkInfo> sideWalkInfos) {
        // A null list draws nothing. Each marker sits at the sidewalk item's latitude and
        // longitude.
        if (sideWalkInfos != null) {
            for (SideWalkInfo sideWalkInfo : sideWalkInfos) {
                final MarkerOptions markerOptions = new MarkerOptions();

                markerOptions.position(new LatLng(sideWalkInfo.getLatitude(), sideWalkInfo.getLongitude()));

                markerOptions.anchor(0.5f, 1.0f);

                Drawable db = Utilities.getIconImage(activity, "", MARKER_TYPE_SIDE_WALK_INFO);
                Bitmap b1 = ((BitmapDrawable) db).getBitmap();
                markerOptions.icon(BitmapDescriptorFactory
                        .fromBitmap(b1));
                markerOptions.clusterGroup(MapUtilities.MARKER_TYPE_SIDE_WALK_INFO);
                // The reason text becomes the snippet that the info window shows.
                markerOptions.snippet(sideWalkInfo.getReasonString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("map2", "add side_walk marker");
                        final Marker busStopMarker = mapView.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getSideWalkInfoMarkers().add(busStopMarker);
                    }
                });
            }
        }
    }

    /**
     * Draws NextDayClosure on the map
     * @param activity  the activity from which this call came
     * @param mapView   the current map view
     * @param nextDayClosures the new NextDayClosure which need to be drawn
     */
    public static void drawNextDayClosureMarkers(final FragmentActivity activity, final GoogleMap mapView,
                                    ArrayList<NextDayClosure> nextDayClosures) {
        // A null list draws nothing. Each closure is placed at its start coordinates only.
        if (nextDayClosures != null) {
            for (NextDayClosure nextDayClosure : nextDayClosures) {
                final MarkerOptions markerOptions = new MarkerOptions();

                markerOptions.position(new LatLng(nextDayClosure.getStartLatitude(), nextDayClosure.getStartLongitude()));

                markerOptions.anchor(0.5f, 1.0f);

				Drawable db;
				// Only the exact, case-sensitive text "Active" picks the active icon; any other
				// value, null included, gets the normal closure icon.
				if ("Active".equals(nextDayClosure.getActivityStep())) {
					db = Utilities.getIconImage(activity, "", MapUtilities.MARKER_TYPE_NEXT_DAY_CLOSURE_ACTIVE);
				} else {
					db = Utilities.getIconImage(activity, "", MapUtilities.MARKER_TYPE_NEXT_DAY_CLOSURE);
				}

				Bitmap b1 = ((BitmapDrawable) db).getBitmap();
                markerOptions.icon(BitmapDescriptorFactory
                        .fromBitmap(b1));
                // Both active and other closures share one cluster group, so they cluster
                // together.
                markerOptions.clusterGroup(MapUtilities.MARKER_TYPE_NEXT_DAY_CLOSURE);
                markerOptions.snippet(nextDayClosure.getReasonString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("map2", "add next_day_closure marker");
                        final Marker busStopMarker = mapView.addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getNextDayClosureMarkers().add(busStopMarker);
                    }
                });
            }
        }
    }

    /**
     * Draws real time bus on the map
     * @param activity  the activity from which this call came
     * @param mapView   the current map view
     * @param realTimeBusses the real time buses which need to be drawn
     */
    public static void drawRealTimeBusMarkers(final FragmentActivity activity, final GoogleMap mapView,
                                                   ArrayList<RealTimeBus> realTimeBusses) {

        Logger.i("realbus", "drawRealTimeBusMarkers being called....");

        // A null list draws nothing. Each bus is built inside its own try, so one bad entry does
        // not stop the others.
        if (realTimeBusses != null) {
            LatLng latlon;
            Context context = TAContext.getAppContext();
            // Positions stored in the private "SP" preferences take priority over the position in
            // the server response.
            SharedPreferences sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
            for (RealTimeBus realTimeBus : realTimeBusses) {
                // Per bus, so a bus with unrecognised direction text falls back to the east icon
                // below instead of taking the previous bus's icon.
                Drawable db=null;
                final MarkerOptions markerOptions = new MarkerOptions();
                try {
                    // Keys are "lat_" or "lon_" plus the route tag, "_" and the bus id, e.g. route
                    // tag 501 and id 42 give "lat_501_42". Only the lat key is checked; if lon is
                    // absent, Double.parseDouble(null) throws NullPointerException and the catch
                    // leaves the position unset.
                    if (sp.getString("lat_" + realTimeBus.getRouteTag() + "_" + realTimeBus.getId(), null)!=null){
                         latlon = new LatLng(Double.parseDouble(sp.getString("lat_"
                                + realTimeBus.getRouteTag() + "_"
                                + realTimeBus.getId(), null)), Double.parseDouble(sp
                                .getString("lon_" + realTimeBus.getRouteTag()
                                        + "_" + realTimeBus.getId(), null)));
                    } else {
                        latlon = new LatLng(realTimeBus.getLat(), realTimeBus.getLon());
                    }

                    markerOptions.anchor(0.5f, 1.0f);

                    // The second "_" field of the dir tag, e.g. "501_0_extra" gives "0". This runs
                    // before the direction check, so a dir tag without "_" throws
                    // ArrayIndexOutOfBoundsException, the position is never set and the bus is not
                    // drawn.
                    String dir = realTimeBus.getDirTag().split("_")[1];

                    Log.i("realbus", "bus direction:"+realTimeBus.getDirection());

                    // Direction text wins when present. The dir field is used only when the text
                    // is null, with "0" meaning the east icon and anything else the west icon.
                    if (realTimeBus.getDirection()!=null) {

                        if ("Eastbound".equals(realTimeBus.getDirection())) {
                            db = Utilities.getIconImage(activity, "", MapUtilities.MARKER_TYPE_REAL_TIME_BUS_E);
                        } else if ("Westbound".equals(realTimeBus.getDirection())) {
                            db = Utilities.getIconImage(activity, "", MapUtilities.MARKER_TYPE_REAL_TIME_BUS_W);
                        } else if ("Southbound".equals(realTimeBus.getDirection())) {
                            db = Utilities.getIconImage(activity, "", MapUtilities.MARKER_TYPE_REAL_TIME_BUS_S);
                        }  else if ("Northbound".equals(realTimeBus.getDirection())) {
                            db = Utilities.getIconImage(activity, "", MapUtilities.MARKER_TYPE_REAL_TIME_BUS_N);
                        }
                    } else {
                        if (dir.trim().equalsIgnoreCase("0")) {
                            db = Utilities.getIconImage(activity, "", MapUtilities.MARKER_TYPE_REAL_TIME_BUS_E);
                        } else {
                            db = Utilities.getIconImage(activity, "", MapUtilities.MARKER_TYPE_REAL_TIME_BUS_W);
                        }
                    }

                    if (db==null) {
                        db = Utilities.getIconImage(activity, "", MapUtilities.MARKER_TYPE_REAL_TIME_BUS_E);
                    }

                    // The title starts with a number and a space, e.g. "12 secs ago", which the
                    // timer below parses and increments.
                    markerOptions.title(realTimeBus.getSecsSinceReport() +" secs ago");

                    // The bus id is stored as a String in the marker data, for the equals check
                    // against the current bus id.
                    markerOptions.data(""+realTimeBus.getId());

                    markerOptions.icon(BitmapDescriptorFactory
                            .fromBitmap(((BitmapDrawable) db).getBitmap()));

                    // Buses of every direction share one cluster group; the direction types only
                    // choose icons.
                    markerOptions.clusterGroup(MapUtilities.MARKER_TYPE_REAL_TIME_BUS);

                    // The position is set last, so if anything above throws, the position stays
                    // null and the UI step skips this bus.
                    markerOptions.position(latlon);
                } catch (Exception e) {
                    // The error is only printed; the bus still reaches the UI step, which drops it
                    // if it has no position.
                    e.printStackTrace();
                }

                Logger.i("realbus", "drawing real time bus "
                + realTimeBus.getRouteTag() + "_" + realTimeBus.getId());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null position marks a bus whose setup failed above.
                        if (markerOptions != null && markerOptions.getPosition()!=null) {
                            final Marker busMarker = mapView.addMarker(markerOptions);
                            CurrentMapObjects.getInstance().getRealTimeBusMarkers().add(busMarker);
                            // Only the marker for the current bus id opens its info window and
                            // gets the per-second title refresh.
                            if (((String)busMarker.getData()).equals(CurrentMapObjects.getInstance().getCurrentBusId())){
                                busMarker.showInfoWindow();
                                // Created inside the UI runnable, so the handler is bound to the
                                // main looper and the refresh runs on the UI thread.
                                final Handler handler = new Handler();
                                long delay = 1000;
                                // refresh the "secs ago" title every second while the info window is shown
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The loop stops once the info window is closed, because
                                        // nothing reposts the runnable after that.
                                        if (busMarker !=null && busMarker.isInfoWindowShown()) {
                                            if (busMarker.getTitle()!=null) {
                                                String title = busMarker.getTitle();
                                                // A title with no space, or one that starts with a
                                                // space, is left as it is, but the timer still
                                                // reposts while the window is shown.
                                                if (title.indexOf(" ")>0) {
                                                    try {
                                                        // "12 secs ago" parses to 12 and becomes "13 secs
                                                        // ago"; showInfoWindow is called again so the window
                                                        // shows the new title.
                                                        int secs = Integer.parseInt(title
                                                                .substring(0, title.indexOf(" ")).trim());
                                                        secs++;
                                                        busMarker.setTitle(secs + " secs ago");
                                                        busMarker.showInfoWindow();
                                                    } catch (Exception ex) {
                                                        Log.i("map2", ex.toString());
                                                    }
                                                }
                                            }
                                            // Each tick schedules the next one second later, so a
                                            // shown window counts up by one each second.
                                            handler.postDelayed(this, 1000);
                                        }
                                    }
                                }, delay);
                            }
                        }
                    }
                });
            }
        }
    }

	/**
	 * Draws cameras on the map
	 * 
	 * @param activity
	 *            the activity from which this call came
	 * @param mapView
	 *            the current map view
	 * @param cameras
	 *            the cameras which need to be drawn
	 */
	public static void drawAmaCameraMarkers(final FragmentActivity activity,
			final GoogleMap mapView,
			ArrayList<GetAMACamerasResponse.Cameras> cameras) {

		// A null list draws nothing. The posts below use the decor view's handler rather than
		// runOnUiThread.
		if (cameras != null) {

			final Handler handler = activity.getWindow().getDecorView()
					.getHandler();
			Logger.d("amatag",
					"amaCameraMarkers size = " + cameras.size());
			for (final GetAMACamerasResponse.Cameras camera : cameras) {
				try {
					// Only cameras whose station zoom level is at or below the current zoom,
					// rounded down, are drawn. At zoom 11.7 the value is 11, so a station at level
					// 12 is skipped until the map reaches zoom 12.
					if (camera.getCameras().getCamera_station()
							.getZoom_level() <= (int) mapView.getCameraPosition().zoom) {
						final MarkerOptions markerOptions = new MarkerOptions();

						markerOptions.position(new LatLng(camera.getCameras()
								.getCamera_station().getLatitude(), camera
								.getCameras().getCamera_station().getLongitude()));
						
						markerOptions.anchor(0.5f, 1.0f);

						// Each camera uses a fixed bundled icon resource, not one from
						// getIconImage.
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.marker_camera));
						
						
						markerOptions.clusterGroup(MARKER_TYPE_AMA_CAMERA);
						
						String tempTimeStamp = camera.getCameras().getUpdated_at();
						
						// Both formats are made per camera with the default locale, so the weekday
						// and month names in the snippet follow the device language.
						SimpleDateFormat sdto = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ssZZZZZ");
						SimpleDateFormat sdff = new SimpleDateFormat(
								"EEEE, MMMM dd, y, 'at' HH:mm");

						Date d1 = null;
						try {
							// On a parse failure d1 stays null, the format call below then fails,
							// and the outer catch skips this camera without logging.
							d1 = sdto.parse(tempTimeStamp);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						String newDateString = sdff.format(d1);
						
						
						String imageStatus = " ";
						
						// Two deadlines are computed from the update time: 4 hours and 1 hour
						// later. For an update at 10:00, now 12:30 gives the one-hour message and
						// now 14:30 gives "not available".
						Calendar c4 = Calendar.getInstance();
						c4.setTime(d1);
						c4.add(Calendar.HOUR , 4);
						
						Calendar c1 = Calendar.getInstance();
						c1.setTime(d1);
						c1.add(Calendar.HOUR , 1);
						
						Date now = new Date();
						// The 4-hour check comes first, so a very old image reports only "not
						// available"; an image under an hour old keeps the single-space status.
						if (now.after(c4.getTime())) {
							imageStatus = "Current image not available.";
						} else if (now.after(c1.getTime())) {
							imageStatus = "Images from this camera station over one hour old.";
						}
						// The snippet has six '|' fields in this order: cached name, station
						// location, "Near <town> on <date>.", camera name, status text and station
						// id. The info window reads them by position, so the order must not
						// change.
						markerOptions.snippet(camera.getCameras().getCached_name()
								+ "|"
								+ camera.getCameras().getCamera_station().getLocation()
								+ "|"
								+ "Near " + camera.getCameras().getCamera_station().getTown() + " on "
										+ newDateString + "." + "|"
								+ camera.getCameras().getName() + "|" + imageStatus + "|"
								+ camera.getCameras().getCamera_station_id());
						
						// The marker is added and recorded on the UI thread, in the order the
						// cameras appear in the list.
						handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("map2", "add ama camera marker");
                                Marker camMarker = mapView
                                        .addMarker(markerOptions);
                                CurrentMapObjects.getInstance()
                                        .getAmaCameraMarkers().add(camMarker);
                            }
                        });
					}

				} catch (Exception ex) {

				}
			}

		}
	}
	
	/**
	 * Clears all markers on the map
	 * 
	 * @param activity
	 *            the activity from which this call came
	 * @param markers
	 *            a container to keep track of remove when markers
	 */
	public static void clearMarkers(FragmentActivity activity, 
			ArrayList<Marker> markers) {
		// Removal is posted per marker; the list itself is not emptied here, unlike
		// clearPolylines.
		if (markers != null) {
			for (final Marker marker : markers) {
				activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (marker != null) {
                            Log.i("map2", "remove marker 2");
                        }
                        // This runs whether or not the null check above passed; that check only
                        // guards the log line.
                        marker.remove();
                    }
                });
			}
		}
	}
	

	/**
	 * Hides all markers on the map
	 * @param activity
	 * 			the activity from which this call came
	 * @param markers
	 * 			a container to keep track of hide when markers
	 */
	public static void hideMarkers(FragmentActivity activity,
			ArrayList<Marker> markers) {
		// Hiding keeps the markers on the map and in the list, so showMarkers can make them
		// visible again.
		if (markers != null) {
			for (final Marker marker : markers) {
				activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("map2", "hiding markersss....");
                        marker.setVisible(false);
                    }
                });
			}
		}
	}

	/**
	 * Clear the marker from the map
	 * @param activity
	 * 			The activity from which this was called
	 * @param marker
	 * 			the marker to be cleared
	 */
	public static void clearMarker(FragmentActivity activity, 
			final Marker marker) {
		// A null marker is ignored; removal happens later on the UI thread.
		if (marker != null) {
				activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        marker.remove();
                    }
                });
			}
		}
	

	/**
	 * Hide the marker on the map.
	 * @param activity
	 * 			The activity from which this was called
	 * @param marker
	 * 			the marker to be hidden
	 */
	public static void hideMarker(FragmentActivity activity, 
			final Marker marker) {
		// A null marker is ignored; the marker stays on the map with visible set to false.
		if (marker != null) {
				activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("map2", "hiding marker....");
                        marker.setVisible(false);
                    }
                });
			}
		}
	
	/**
	 * Draws a marker on the map
	 * 
	 * @param activity
	 *            the activity from which this call came
	 * @param mapView
	 *            the current map view
	 * @param resId
	 *            the id of the resource to be used for the marker's icon
	 * @param latLng
	 *            the coordinates on the map
	 * @param markerType
	 *            the id category of the marker
	 */
	public static void drawMarker(FragmentActivity activity, final GoogleMap mapView,
			int resId, final LatLng latLng, final int markerType) {

		// Used for single markers from a drawable resource; the type sets both the cluster group
		// and where the marker is recorded.
		final MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);

		markerOptions.anchor(0.5f, 1.0f);

		// The resource must load as a BitmapDrawable; a vector or other drawable throws
		// ClassCastException at the cast.
		Drawable db = activity.getResources().getDrawable(resId);
		Bitmap b1 = ((BitmapDrawable) db).getBitmap();
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(b1));

		markerOptions.clusterGroup(markerType);
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Marker marker = mapView
                        .addMarker(markerOptions);

                Log.i("map2", "add marker, type:"+markerType);

                // Only incident, start, destination, way point and actual destination types are
                // recorded. Any other type is still added to the map but is not tracked in
                // CurrentMapObjects. Start and end replace the stored marker rather than adding to
                // a list.
                if (markerType == MARKER_TYPE_INCIDENT) {
                    CurrentMapObjects.getInstance()
                            .getIncidentMarkers().add(marker);
                } else if (markerType == MARKER_TYPE_START) {
                    CurrentMapObjects.getInstance().setStartMarker(
                            marker);
                } else if (markerType == MARKER_TYPE_DESTINATION) {
                    CurrentMapObjects.getInstance().setEndMarker(
                            marker);
                } else if (markerType == MARKER_TYPE_WAY_POINT) {
                    CurrentMapObjects.getInstance().getWayPointMarkers()
                            .add(marker);
                } else if (markerType == MARKER_TYPE_ACTUAL_DESTINATION) {
                    CurrentMapObjects.getInstance().setActualEndMarker(marker);
                }
            }
        });
	}

	/**
	 * Draws the destination pin with the name drawn into its bitmap and stores it as the end
	 * marker, replacing any earlier one in CurrentMapObjects.
	 */
	public static void drawDestinationMarker(FragmentActivity activity, final GoogleMap mapView,
			final LatLng latLng, final String destinationName, final boolean isSaved) {
		final MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);

		markerOptions.anchor(0.5f, 1.0f);

		Bitmap b1 = null;
		// Saved destinations use a different pin image; both are passed through drawTextToBitmap
		// with the destination name.
		if (isSaved) {
			b1 = Utilities.drawTextToBitmap(activity, "destinationpin_saved",
					R.drawable.destinationpin_saved, destinationName, MARKER_TYPE_DESTINATION);
		} else {
			b1 = Utilities.drawTextToBitmap(activity, "destinationpin",
					R.drawable.destinationpin, destinationName, MARKER_TYPE_DESTINATION);
		}

		// The result is scaled to 7/8 with integer maths, e.g. 96x128 becomes 84x112. false turns
		// off filtering during the scale.
		b1 = Bitmap.createScaledBitmap(b1, (b1.getWidth() * 7) / 8,
				(b1.getHeight() * 7) / 8, false);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(b1));
		markerOptions.clusterGroup(MARKER_TYPE_DESTINATION);
		// The saved flag is kept as the marker's data, so handlers can tell saved destinations
		// apart.
		markerOptions.data(isSaved);
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("map2", "add destination marker");
                Marker endMarker = mapView
                        .addMarker(markerOptions);
                CurrentMapObjects.getInstance().setEndMarker(endMarker);
            }
        });
	}

	/**
	 * Draws highway traffic conditions/road conditions on the map
	 * 
	 * @param canvas
	 *            the bitmap to be drawn on
	 * @param projection
	 *            the projection used to convert between lat/lng to screen (and
	 *            vice-versa)
	 */
	public static void drawHighwayTraffic(Canvas canvas,
										  TileProjection projection) {

		// Drawing happens when the traffic layer toggle is on (it defaults to true) or the AMA
		// feature is enabled; otherwise only a log line is written.
		if(TAConfigurations.getConfigurations().getBoolean(
				"LayerTrafficConditionsToggle", true) || TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false)){

			ArrayList<Polylines> highwayPolylines = null;
			// TypeCondition 0 picks traffic conditions and 1 picks road conditions; any other
			// value leaves the list null and nothing is drawn.
			if (TAConfigurations.getConfigurations().getInt("TypeCondition", 0) == 0){
				highwayPolylines = CurrentServerResponses.getInstance().getHighwayTrafficConditionPolylines();
			}else if (TAConfigurations.getConfigurations().getInt("TypeCondition", 0) == 1){
				highwayPolylines = CurrentServerResponses.getInstance().getHighwayRoadConditionPolylines();
			}


			if (highwayPolylines != null && highwayPolylines.size() > 0) {
				try {
					// Two paints are used on the same path: a white 8-pixel stroke first, then the
					// condition colour at 5 pixels on top, so each line gets a white edge.
					Paint paintStroke = new Paint();
					paintStroke.setStyle(Paint.Style.FILL);
					paintStroke.setColor(Color.TRANSPARENT);
					canvas.drawPaint(paintStroke);

					paintStroke.setStyle(Paint.Style.STROKE);
					paintStroke.setStrokeWidth(8);
					paintStroke.setAntiAlias(true);
					paintStroke.setColor(Color.WHITE);

					// This local paint hides the static field of the same name; the static one is
					// used only by the backup method.
					Paint paint = new Paint();
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.TRANSPARENT);
					canvas.drawPaint(paint);

					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(5);
					paint.setAntiAlias(true);
					// A single point object is reused for every projection; it is reset before
					// each use.
					TileProjection.DoublePoint screenPoint = new TileProjection.DoublePoint(
							0, 0);

					final Path path = new Path();
					// Offsets shift each line sideways so that lines for two directions of a road
					// sit apart instead of on top of each other.
					final double CONST_PIXEL_DISTANCE = 5.0;

					// offsets carry over between points and polylines
					double offSetX = 0;
					// The offsets are not reset per polyline or per point. A branch that sets only
					// one of them leaves the other at its last value, and a polyline's last point
					// keeps the offsets of its previous segment.
					double offSetY = 0;

					// The offset scales with the tile's diagonal from getDistance, so it stays
					// about the same size on screen at every zoom.
					double latLngDistance = Utilities.getDistance(projection.getTileBounds().northeast,
                                                                  projection.getTileBounds().southwest);

					// For example, a distance of 1000 gives 1.0E-8 * 1000 * 5 = 5.0E-5. That value
					// is added to latitude or longitude in degrees, not in pixels. The float cast
					// drops some precision.
					double pixelDistance = (float) (1.0E-8f * latLngDistance * CONST_PIXEL_DISTANCE);
					double deltaX=0, deltaY=0;

					// A failure on any polyline jumps to the catch outside this loop, so the
					// polylines after it are not drawn on this tile.
					for (int j = 0; j < highwayPolylines.size(); j++) {
						screenPoint.x = 0.0;
						screenPoint.y = 0.0;

						// The colour comes from the first '|' field of the display string with
						// "0x" turned into "#", as in drawPolylines.
						paint.setColor(Color.parseColor(highwayPolylines.get(j).getDisplay().split("\\|")[0].replaceFirst("0x", "#")));

						// rewind empties the path so each polyline starts a new shape while the
						// path object is reused.
						path.rewind();

						// The first segment sets the offset for the first point; a polyline with
						// one point keeps the offsets left from the previous polyline.
						if (1 < highwayPolylines.get(j).getPoints().length) {
							deltaX = highwayPolylines.get(j).getPoints()[1].getLog() -
									 highwayPolylines.get(j).getPoints()[0].getLog();
							deltaY = highwayPolylines.get(j).getPoints()[1].getLat() -
									 highwayPolylines.get(j).getPoints()[0].getLat();

							double slope = 0;
							// A segment with zero longitude change keeps slope 0 and so takes the
							// flat branch below.
							if (deltaX != 0)
								slope = deltaY / deltaX;
							// Steep segments (|slope| > 1) shift longitude: + for north-going, -
							// for south-going. For example, a step of +2 latitude and +1 longitude
							// has slope 2 and gives offSetX = +pixelDistance.
							if (slope < -1.0 || slope > 1.0) {
								if (deltaY > 0) {
									offSetX = pixelDistance;
								} else if (deltaY < 0) {
									offSetX = -pixelDistance;
								}

							} else {
								// Flat segments shift latitude: - for east-going and + otherwise.
								// For example, a step of +1 longitude and +0.5 latitude gives
								// offSetY = -pixelDistance.
								if (deltaX > 0) {
									offSetY = -pixelDistance;
								} else {
									offSetY = pixelDistance;
								}
							}

						}
						// Latitude gets offSetY and longitude gets offSetX; the result is written
						// into screenPoint in tile pixels.
						projection.latLngToPoint(
								highwayPolylines.get(j).getPoints()[0].getLat() + offSetY,
								highwayPolylines.get(j).getPoints()[0].getLog() + offSetX,
								screenPoint);
							path.moveTo((float) screenPoint.x, (float) screenPoint.y);


						// Each later point is offset by the segment that starts at it, which keeps
						// the shifted line on one side of the road as its direction changes.
						for (int i = 1; i < highwayPolylines.get(j).getPoints().length; i++) {
							screenPoint.x = 0;
							screenPoint.y = 0;

							// The last point has no next segment, so it keeps the offsets from the
							// segment before it.
							if (i + 1 < highwayPolylines.get(j).getPoints().length) {
								deltaX = highwayPolylines.get(j).getPoints()[i + 1].getLog() -
										 highwayPolylines.get(j).getPoints()[i].getLog();
								deltaY = highwayPolylines.get(j).getPoints()[i + 1].getLat() -
										 highwayPolylines.get(j).getPoints()[i].getLat();

								double slope = 0;
								if (deltaX != 0)
									slope = deltaY / deltaX;
								if (slope < -1.0 || slope > 1.0) {
									if (deltaY > 0) {
										offSetX = pixelDistance;
									} else if (deltaY < 0) {
										offSetX = -pixelDistance;
									}

								} else {
									if (deltaX > 0) {
										offSetY = -pixelDistance;
									} else {
										offSetY = pixelDistance;
									}
								}

							}

							projection.latLngToPoint(
									highwayPolylines.get(j).getPoints()[i].getLat() + offSetY,
									highwayPolylines.get(j).getPoints()[i].getLog() + offSetX,
									screenPoint);
								path.lineTo((float) screenPoint.x,
										(float) screenPoint.y);

						}
						// The outline is drawn first so that the coloured stroke lands on top of
						// it.
						canvas.drawPath(path, paintStroke);
						canvas.drawPath(path, paint);
					}

				} catch (Exception e) {

					// Only the message is logged; the tile keeps whatever was drawn before the
					// failure.
					Logger.e("log", e.toString());
				}
			}
		} else {
			// With both flags off, the tile is left untouched.
			Logger.i("draw", "skip drawing");
		}
	}

    /**
     * Calculates the X offset for drawing a polyline point
     *
     * @param polylines the list of polylines
     * @param routeIndex index of the current route
     * @param pointIndex index of the current point
     * @param pixelDistance distance in pixels for offset
     * @return calculated X offset
     */
    private static double calculateOffsetX(ArrayList<Polylines> polylines,
                                           int routeIndex, int pointIndex,
                                           float pixelDistance) {
        // Returns an offset only for steep segments that have a next point: -pixelDistance when
        // going north and +pixelDistance when going south. These signs are the opposite of the
        // inline code in drawHighwayTraffic.
        if (pointIndex + 1 < polylines.get(routeIndex).getPoints().length) {
            double deltaX = polylines.get(routeIndex).getPoints()[pointIndex + 1].getLog() -
                            polylines.get(routeIndex).getPoints()[pointIndex].getLog();
            double deltaY = polylines.get(routeIndex).getPoints()[pointIndex + 1].getLat() -
                            polylines.get(routeIndex).getPoints()[pointIndex].getLat();
            // Zero longitude change counts as slope 0, so such a segment gets no X offset here.
            double slope = (deltaX != 0) ? deltaY / deltaX : 0;

            if (slope < -1.0 || slope > 1.0) {
                if (deltaY > 0) {
                    return -pixelDistance;
                } else if (deltaY < 0) {
                    return pixelDistance;
                }
            }
        }
        // Flat segments, zero latitude change and the last point all give 0.
        return 0.0;
    }

    /**
     * Calculates the Y offset for drawing a polyline point
     *
     * @param polylines the list of polylines
     * @param routeIndex index of the current route
     * @param pointIndex index of the current point
     * @param pixelDistance distance in pixels for offset
     * @return calculated Y offset
     */
    private static double calculateOffsetY(ArrayList<Polylines> polylines,
                                           int routeIndex, int pointIndex,
                                           float pixelDistance) {
        // Returns an offset only for flat segments (|slope| <= 1) that have a next point:
        // +pixelDistance when going east and -pixelDistance otherwise. These are the opposite
        // signs of the inline Y offset in drawHighwayTraffic.
        if (pointIndex + 1 < polylines.get(routeIndex).getPoints().length) {
            double deltaX = polylines.get(routeIndex).getPoints()[pointIndex + 1].getLog() -
                            polylines.get(routeIndex).getPoints()[pointIndex].getLog();
            double deltaY = polylines.get(routeIndex).getPoints()[pointIndex + 1].getLat() -
                            polylines.get(routeIndex).getPoints()[pointIndex].getLat();
            double slope = (deltaX != 0) ? deltaY / deltaX : 0;

            if (slope >= -1.0 && slope <= 1.0) {
                // For example, a step of +1 longitude and +0.5 latitude has slope 0.5, which is
                // flat and east-going, so the result is +pixelDistance.
                return deltaX > 0 ? pixelDistance : -pixelDistance;
            }
        }
        return 0.0;
    }


	/**
	 * Draws the same cached condition polylines as drawHighwayTraffic, but with no config gate, no
	 * sideways offset and no outline, using the static shared paint.
	 */
	public static void drawHighwayTrafficBackup(Canvas canvas,
										  TileProjection projection) {


		// The empty list is replaced for TypeCondition 0 or 1; any other value keeps it empty, so
		// nothing is drawn.
		ArrayList<Polylines> highwayPolylines = new ArrayList<Polylines>();
		if (TAConfigurations.getConfigurations().getInt("TypeCondition", 0) == 0){
			highwayPolylines = CurrentServerResponses.getInstance().getHighwayTrafficConditionPolylines();
		}else if (TAConfigurations.getConfigurations().getInt("TypeCondition", 0) == 1){
			highwayPolylines = CurrentServerResponses.getInstance().getHighwayRoadConditionPolylines();
		}
		long start = System.currentTimeMillis();

		if (highwayPolylines != null && highwayPolylines.size() > 0) {

			// The transparent fill runs before the style is switched to stroke for the lines.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.TRANSPARENT);
			canvas.drawPaint(paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setAntiAlias(true);
			// There is no try here, so a bad colour string or projection error propagates to the
			// caller.
			for (int j = 0; j < highwayPolylines.size(); j++) {

				Polylines polylines = highwayPolylines.get(j);
				polylines.setDisplay(polylines.getDisplay());


				paint.setColor(Color.parseColor(polylines.getDisplay().split("\\|")[0].replaceFirst("0x", "#")));

				final Path path = new Path();
				boolean firstValidPoint = true;
				for (int i = 0; i < polylines.getPoints().length; i++) {

					final LatLng currentLatLng = new LatLng(polylines
							.getPoints()[i].getLat(), polylines
							.getPoints()[i].getLog());

					// The first point gets moveTo plus a zero-length lineTo; later points each add
					// a line.
					if (firstValidPoint) {
						final LatLng currentLatLng2 = new LatLng(
								currentLatLng.latitude,
								currentLatLng.longitude);
						TileProjection.DoublePoint screenPoint = new TileProjection.DoublePoint(
								0, 0);

						projection.latLngToPoint(currentLatLng2,
								screenPoint);

						path.moveTo((float) screenPoint.x,
								(float) screenPoint.y);
						path.lineTo((float) screenPoint.x,
								(float) screenPoint.y);
						firstValidPoint = false;
					} else {
						final LatLng currentLatLng2 = new LatLng(
								currentLatLng.latitude,
								currentLatLng.longitude);
						TileProjection.DoublePoint screenPoint = new TileProjection.DoublePoint(
								0, 0);

						projection.latLngToPoint(currentLatLng2,
								screenPoint);
						path.lineTo((float) screenPoint.x,
								(float) screenPoint.y);
					}
				}
				// Each polyline gets a new Path, so nothing from one polyline carries into the
				// next.
				canvas.drawPath(path, paint);
			}
		}
	}


	/**
	 * Returns true when no vertex lies inside the tile bounds, and also when the polyline has no
	 * points. Only vertices are tested, so a segment that crosses the tile with both ends outside
	 * it counts as out of bounds.
	 */
	private static boolean isPolylineOutOfBounds(Polylines polylines, TileProjection projection) {
		boolean isOutOfBounds = true;
		for (int i = 0; i < polylines.getPoints().length; i++) {
			final LatLng currentLatLng = new LatLng(polylines.getPoints()[i]
					.getLat(), polylines.getPoints()[i].getLog());
			// The loop stops at the first vertex inside the bounds.
			if (projection.getTileBounds().contains(currentLatLng)) {
				isOutOfBounds = false;
				break;
			}
		}

		return isOutOfBounds;
	}

	/**
	 * Draw route on the map
	 * 
	 * @param canvas
	 *            the bitmap to be drawn on
	 * @param projection
	 *            the projection used to convert between lat/lng to screen (and
	 *            vice-versa)
	 * @param polylinesPack
	 *            the route polylines to be drawn
	 */
	public static void drawRoutes(Canvas canvas, TileProjection projection, ArrayList<Polylines> polylinesPack) {

		// A null or empty pack leaves the canvas alone. Any failure is caught below and skips the
		// remaining routes.
		if (polylinesPack != null && polylinesPack.size() > 0) {
			try {
				final Paint paintStroke = new Paint();
				paintStroke.setStyle(Paint.Style.FILL);
				paintStroke.setColor(Color.TRANSPARENT);
				canvas.drawPaint(paintStroke);

				paintStroke.setStyle(Paint.Style.STROKE);
				// One package name gets a 12-pixel stroke; every other build gets 8.
				if (TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
					paintStroke.setStrokeWidth(12);
				} else {
					paintStroke.setStrokeWidth(8);
				}
				paintStroke.setAntiAlias(true);
				TileProjection.DoublePoint screenPoint = new TileProjection.DoublePoint(0, 0);

				final Path path = new Path();
				for (int j = 0; j < polylinesPack.size(); j++) {
					screenPoint.x = 0.0;
					screenPoint.y = 0.0;

					// That package, and any route with an empty display string, is drawn in
					// half-transparent blue.
					if (TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android") ||
							polylinesPack.get(j).getDisplay().isEmpty()) {
						// setColor resets alpha to opaque, so setAlpha must come after it to give
						// 128.
						paintStroke.setColor(Color.BLUE);
						paintStroke.setAlpha(128);
					} else {
						// setColor sets the full ARGB value, so a "#rrggbb" colour draws opaque
						// and the 128 alpha of an earlier blue route does not carry over.
						paintStroke.setColor(Color.parseColor(polylinesPack.get(j).getDisplay().split("\\|")[0].replaceFirst("0x", "#")));
					}
					// rewind clears the shared path so each route is stroked on its own.
					path.rewind();

					// A route with no points throws here; the catch logs it, and later routes are
					// not drawn.
					projection.latLngToPoint(polylinesPack.get(j).getPoints()[0].getLat(),
							polylinesPack.get(j).getPoints()[0].getLog(), screenPoint);

					path.moveTo((float) screenPoint.x, (float) screenPoint.y);

					for (int i = 1; i < polylinesPack.get(j).getPoints().length; i++) {
						screenPoint.x = 0.0;
						screenPoint.y = 0.0;

						projection.latLngToPoint(polylinesPack.get(j).getPoints()[i].getLat(),
								polylinesPack.get(j).getPoints()[i].getLog(), screenPoint);

						path.lineTo((float) screenPoint.x, (float) screenPoint.y);
					}
					canvas.drawPath(path, paintStroke);
				}
			} catch (Exception e) {
                Logger.e("log", e.toString());
			}
		}
	}

	/**
	 * Zooms into the map to fit to an area of interest
	 * 
	 * @param activity
	 *            the activity from which this call came
	 * @param mapView
	 *            the current map view
	 * @param pack
	 *            the polylines whose end points the map should fit
	 */
	public static void zoomPanIntoMap(final FragmentActivity activity, final GoogleMap mapView, 
			final ArrayList<Polylines> pack) {
			// Fits the camera to the first and last point of each polyline, as the zoomPan path of
			// drawPolylines does.
			final LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

			// A null or empty pack does nothing.
			if (pack != null && pack.size() > 0) {
				final Handler handler = activity.getWindow().getDecorView()
						.getHandler();
				for (int j = 0; j < pack.size(); j++) {

					final Polylines polylines = pack.get(j);

					// One polyline with no points ends the call before any camera move is posted.
					if (polylines.getPoints().length < 1) {
						return;
					}

					if (latLngBoundsBuilder != null) {
						// Only end points are included. For a loop route that starts and ends at
						// the same place the bounds shrink to one point, and the camera zooms in
						// on it.
						latLngBoundsBuilder.include(new LatLng(polylines
								.getPoints()[0].getLat(), polylines.getPoints()[0]
								.getLog()));
						latLngBoundsBuilder.include(new LatLng(polylines
								.getPoints()[polylines.getPoints().length - 1].getLat(),
								polylines.getPoints()[polylines.getPoints().length - 1]
										.getLog()));
					}
				}

				if (latLngBoundsBuilder != null) {
					// The bounds are built inside the posted runnable, on the UI thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Padding is 50 by default and 86 when the transit feature is on; both
							// go through convertPxToDp first.
							int padding = 50;
							if (TAConfigurations.getConfigurations().getBoolean(
									"EnableFeatureTransit",
									false)) {
								padding = 86;
							}
							try {
								mapView.animateCamera(
										CameraUpdateFactory.newLatLngBounds(
												latLngBoundsBuilder.build(),
												(int) Utilities
														.convertPxToDp(activity
																.getResources(),
																padding)));
							} catch (IllegalStateException e) {
								// map may not be ready yet
							}

						}
					});
				}
			}
	}
	
	/**
	 * Draws all points of interest
	 * 
	 * @param activity
	 *            the activity from which this call came
	 * @param mapView
	 *            the current map view
	 */
	public static void drawPoiMarkers(final FragmentActivity activity,
			final GoogleMap mapView) {
		// -1 means no single category: every category in the allowed set is drawn.
		drawPoiMarkers(activity, mapView, -1);
	}

	/**
	 * Draws POI on the map. If a category id is given, only points of interest
	 * from that category will be drawn.
	 * 
	 * @param activity
	 *            the activity from which this call came
	 * @param mapView
	 *            the current map view
	 * @param poiCategoryId
	 *            the id of the POI category, or -1 for all categories
	 */
	public static void drawPoiMarkers(final FragmentActivity activity,
			final GoogleMap mapView, int poiCategoryId) {

		// The POI data comes from the response that Utilities caches under "poi"; if there is
		// none, nothing is drawn.
		GetPoisInfoResponse getPoiInfoResponseData = Utilities
				.getPoisInfoResponse("poi");
		if (getPoiInfoResponseData != null) {
			for (final PoiType poiCategory : getPoiInfoResponseData
					.getPOITypes()) {
				// Only codes 10001, 10002, 50001 and 60001 get past this filter. With a category
				// id, that code must also match; an id outside the set draws nothing.
				if (poiCategoryId != -1) {
					if (poiCategory.getCode() == poiCategoryId) {
						if ((poiCategory.getCode() != 10001) && (poiCategory.getCode() != 10002) && (poiCategory.getCode() != 50001) && (poiCategory.getCode() != 60001)) {
							continue;
						}
					} else {
						continue;
					}
				} else {
					if ((poiCategory.getCode() != 10001) && (poiCategory.getCode() != 10002) && (poiCategory.getCode() != 50001) && (poiCategory.getCode() != 60001)) {
						continue;
					}
				}

				// Feature flags are checked for each POI, so turning one off skips every POI of
				// its category.
				for (Poi poi : poiCategory.getPois()) {
					// Fresh options and icon per POI, so each queued add keeps its own values.
					final MarkerOptions markerOptions = new MarkerOptions();
					Bitmap b1 = null;

					// The category code picks the anchor and icon; a POI whose icon stays null
					// keeps the library's default marker.
					if (poiCategory.getCode() == 10001) {
						if (!TAConfigurations.getConfigurations().getBoolean(
								"EnableFeatureVenues", false)) {
							continue;
						}
						// This anchor puts the icon's reference point left of centre and below the
						// middle, unlike the bottom-centre anchor of most markers.
						markerOptions.anchor(0.3f, 0.7F);

						// With no extra attributes the venue gets no custom bitmap. With them, the
						// value under key "1000101" is drawn in upper case onto the venue pin; if
						// that key is missing, toUpperCase throws NullPointerException.
						if (!poi.getExtraPOIAttrsHashMap().isEmpty()) {
							
							b1 = Utilities
									.drawTextToBitmap(
											activity,
											poi.getIconPng(),
											R.drawable.venue,
											poi.getExtraPOIAttrsHashMap()
													.get("1000101").toUpperCase(),
											10001);

						}
						
					} else if (poiCategory.getCode() == 50001) {
						if (!TAConfigurations.getConfigurations().getBoolean(
								"EnableFeatureCarPool", false)) {
							continue;
						}

						markerOptions.anchor(0.3f, 0.7F);
							
						// getDownloadedImageIfNeeded receives the POI's icon name plus a bundled
						// fallback resource.
						b1 = InternetUtilities.getDownloadedImageIfNeeded(activity,
								poi.getIconPng(), R.drawable.ic_carpool);
					} else if (poiCategory.getCode() == 10002) {
						if (!TAConfigurations.getConfigurations().getBoolean(
								"EnableFeatureTransit", false)) {
							continue;
						}

						markerOptions.anchor(0.44f, 0.7F);

						// Transit icons are chosen by which substring the icon name contains,
						// checked in this order, with the hub icon as the fallback.
						if(poi.getIconPng().contains("go")) {
							b1 = InternetUtilities
									.getDownloadedImageIfNeeded(activity,
											poi.getIconPng(), R.drawable.ic_go);
						} else if(poi.getIconPng().contains("ttc")) {
							b1 = InternetUtilities
									.getDownloadedImageIfNeeded(activity,
											poi.getIconPng(), R.drawable.ic_ttc);
						} else if(poi.getIconPng().contains("viva")) {
							b1 = InternetUtilities
									.getDownloadedImageIfNeeded(activity,
											poi.getIconPng(), R.drawable.ic_viva);
						} else {
							b1 = InternetUtilities
									.getDownloadedImageIfNeeded(activity,
											poi.getIconPng(), R.drawable.ic_hub);
						}
					} else if (poiCategory.getCode() == 20001) {
						markerOptions.anchor(0.5f, 1.0f);

					} else if (poiCategory.getCode() == 60001) {
						if (!TAConfigurations.getConfigurations().getBoolean(
								"EnableFeatureCAAStore", false)) {
							continue;
						}

						markerOptions.anchor(0.3f, 0.7F);

						b1 = InternetUtilities.getDownloadedImageIfNeeded(activity,
								poi.getIconPng(), R.drawable.ic_store_pin);
					}

					// Position and cluster group are set for every POI that reaches here; the
					// group is the category code.
					markerOptions.position(new LatLng(poi.getLat(), poi
							.getLng()));
					markerOptions.clusterGroup(poiCategory.getCode());

					if (b1 != null) {
						markerOptions.icon(BitmapDescriptorFactory
								.fromBitmap(b1));
					}

					// Title, snippet and data are set after the marker is added, on the UI thread.
					// The title is the category code as text, the snippet the POI as JSON, and the
					// data the Poi object.
					activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("map2", "add poi marker");
                            final Marker marker = mapView
                                    .addMarker(markerOptions);
                            marker.setTitle("" + poiCategory.getCode());
                            Gson gson = new Gson();
                            marker.setSnippet(gson.toJson(poi));
                            marker.setData(poi);
                            // Each of the four allowed codes has its own marker list in
                            // CurrentMapObjects, used to hide or clear one category.
                            if (poiCategory.getCode() == 10001) {
                                CurrentMapObjects.getInstance().getVenueMarkers()
                                        .add(marker);
                            } else if (poiCategory.getCode() == 10002) {
                                CurrentMapObjects.getInstance()
                                        .getTransitHubMarkers().add(marker);
                            } else if (poiCategory.getCode() == 50001) {
                                CurrentMapObjects.getInstance()
                                        .getCarPoolMarkers().add(marker);
                            }
                            else if (poiCategory.getCode() == 60001) {
                                CurrentMapObjects.getInstance()
                                        .getCAAStoreMarkers().add(marker);
                            }
                        }
                    });
				}
			}
		}
	}

	/**
	 * Draws carpark markers on the map
	 * 
	 * @param activity
	 *            the activity from which this call came
	 * @param mapView
	 *            the current map view
	 * @param carparks
	 *            the carparks which need to be drawn
	 */
	public static void drawParkingMarkers(final FragmentActivity activity, final GoogleMap mapView,
			ArrayList<Carparks> carparks) {
		// A null list draws nothing. Latitude and longitude arrive as strings, and a bad one
		// throws NumberFormatException out of this method.
		if (carparks != null) {
			for (Carparks carpark : carparks) {
				final MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(new LatLng(Double.parseDouble(carpark
						.getLat()), Double.parseDouble(carpark.getLng())));

				markerOptions.anchor(0.5f, 1.0f);

				// Every carpark uses the same bundled parking icon.
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_parking));
				markerOptions.clusterGroup(MARKER_TYPE_PARKING);

				// Carpark object stored as marker data
				markerOptions.data(carpark);

				String paymentType = "";

				// Payment methods are joined with ", " and the trailing separator is cut off, e.g.
				// ["Cash", "Card"] becomes "Cash, Card, " and then "Cash, Card".
				for (String paymentMethod : carpark.getPayment_methods()) {
					paymentType += paymentMethod + ", ";
				}
				// This guard keeps an empty list as "" instead of calling substring with a
				// negative end.
				if (paymentType.length() >= 2) {
					paymentType = paymentType.substring(0, paymentType.length() - 2);
				}

				String rateDetails = "";
				// Each rate period goes on its own line using its toString form.
				for (Periods detail : carpark.getRate_details().getPeriods()) {
					rateDetails += detail.toString() + "\n";
				}

				markerOptions.title(carpark.getAddress());
				// The snippet has several lines: rate, capacity, a blank line, the rate details
				// and the payment methods, with labels from localized strings.
				markerOptions.snippet(activity.getString(R.string.Rate) + ": " + carpark.getRate()
						+ "\n" + activity.getString(R.string.Max_Capacity) + ": " + carpark.getCapacity()
						+ "\n\n" + activity.getString(R.string.Rate_Details) + ": \n" + rateDetails
						+ activity.getString(R.string.Payment_Details) + ": \n" + paymentType);
				activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("map2", "add parking 2 marker");
                        final Marker carparkMarker = mapView
                                .addMarker(markerOptions);
                        CurrentMapObjects.getInstance().getParkingMarkers()
                                .add(carparkMarker);
                    }
                });
			}
		}
	}

	/**
	 * Draws transit detail markers on the map for the legs of a route
	 * 
	 * @param activity
	 *            the activity from which this call came
	 * @param mapView
	 *            the current map view
	 * @param legsInstructions
	 *            the leg information in the selected route
	 */
	public static void drawTransitDetailMarkers(final FragmentActivity activity, 
			final GoogleMap mapView, ArrayList<String> legsInstructions) {

		// Earlier transit markers are removed first; the removals are queued ahead of the new
		// adds. The list is not emptied, so new markers are added after the old references.
		clearMarkers(activity, CurrentMapObjects.getInstance()
				.getTransitDetailMarkers());

		if (legsInstructions != null) {
			for (String instruction : legsInstructions) {
				// Only instructions in the form "text##lat,lng" get a marker. For example, "Bus 12
				// to X##43.65,-79.38" is placed at 43.65, -79.38; instructions without "##" are
				// skipped.
				if (instruction.split("##").length > 1) {
					final MarkerOptions markerOptions = new MarkerOptions();

					// The part after "##" must be two numbers split by a comma; otherwise
					// Double.parseDouble or the index throws and the remaining legs are not drawn.
					final double lat = Double.parseDouble(instruction
							.split("##")[1].split(",")[0]);
					final double lng = Double.parseDouble(instruction
							.split("##")[1].split(",")[1]);

					markerOptions.position(new LatLng(lat, lng));

					markerOptions.anchor(0.44f, 0.7f);

					// The mode is found by the localized word followed by a space in the
					// instruction. Subway, train and rail share one icon, and everything else, bus
					// included, gets the bus icon.
					if (instruction.contains(TAContext.getAppContext().getString(R.string.Bus) + " ")) {
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_bus));
					} else if (instruction.contains(TAContext.getAppContext().getString(R.string.Subway) + " ")
							|| instruction.contains(TAContext.getAppContext().getString(R.string.Train) + " ")
							|| instruction.contains(TAContext.getAppContext().getString(R.string.Rail) + " ")) {
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_subway));
					} else {

						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_bus));
					}

					markerOptions.clusterGroup(MARKER_TYPE_TRANSIT_DETAIL);
					// The whole instruction is kept as the marker data, so a tapped marker can
					// show its leg.
					markerOptions.data(instruction);

					activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("map", "add transit detail marker");
                            final Marker transitDetailMarker = mapView
                                    .addMarker(markerOptions);
                            CurrentMapObjects.getInstance()
                                    .getTransitDetailMarkers()
                                    .add(transitDetailMarker);
                        }
                    });
				}
			}
		}
	}

	/**
	 * Unlike the overload that takes an activity, this changes the markers on the calling thread,
	 * so it must be called on the UI thread. A null list throws NullPointerException.
	 */
	public static void hideMarkers(ArrayList<Marker> mapMarkers) {

		for (final Marker marker : mapMarkers) {

			Log.i("map2", "hiding markersss 3....");
			marker.setVisible(false);

		}

	}

	/**
	 * Runs on the calling thread like the overload above, so it must be called on the UI thread; a
	 * null list throws NullPointerException.
	 */
	public static void showMarkers(ArrayList<Marker> mapMarkers) {

		for (final Marker marker : mapMarkers) {

			marker.setVisible(true);

		}

	}

	/**
	 * Draws one reroute polyline onto a tile canvas in a fixed colour with an 8-pixel stroke,
	 * without the offsets used for highway conditions.
	 */
	public static void drawReRoute(Canvas canvas, TileProjection projection, com.ixbenix.ta.android.json.Polyline polyline) {

		Logger.i("activateroute", "draw reroute...");

		// A null polyline or an empty point list leaves the canvas alone.
		if (polyline != null && polyline.getPoints().size() > 0) {
			try {
				final Paint paintStroke = new Paint();
				paintStroke.setStyle(Paint.Style.FILL);
				paintStroke.setColor(Color.TRANSPARENT);
				canvas.drawPaint(paintStroke);

				paintStroke.setStyle(Paint.Style.STROKE);
				paintStroke.setStrokeWidth(8);
				paintStroke.setAntiAlias(true);
				TileProjection.DoublePoint screenPoint = new TileProjection.DoublePoint(0, 0);

				final Path path = new Path();

				screenPoint.x = 0.0;
				screenPoint.y = 0.0;
				paintStroke.setColor(Color.parseColor("#fc00ff"));

					path.rewind();
				// The first point starts the path and each later point adds a straight segment, in
				// list order.
				projection.latLngToPoint(polyline.getPoints().get(0).getLat(),
						polyline.getPoints().get(0).getLog(), screenPoint);
					path.moveTo((float) screenPoint.x, (float) screenPoint.y);
					for (int i = 1; i < polyline.getPoints().size(); i++) {
						screenPoint.x = 0.0;
						screenPoint.y = 0.0;
					projection.latLngToPoint(polyline.getPoints().get(i).getLat(),
							polyline.getPoints().get(i).getLog(), screenPoint);
					path.lineTo((float) screenPoint.x, (float) screenPoint.y);
					}
					// A single stroke is drawn, so the reroute has no outline, unlike the highway
					// lines.
					canvas.drawPath(path, paintStroke);

			} catch (Exception e) {
				Logger.e("activateroute", e.toString());
			}
		}
	}
}
