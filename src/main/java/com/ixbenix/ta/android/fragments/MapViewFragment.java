/*
 * Runs the main map screen: it finds its views, uses feature flags from TAConfigurations to show
 * or hide controls, and builds an androidmapsextensions map with marker clustering, two canvas
 * tile overlays and a marker-click handler that branches on each marker's cluster group. Layer
 * buttons store their on/off state under configuration keys. They show, hide, clear or redraw
 * marker lists held in the CurrentMapObjects and CurrentServerResponses singletons. Manager
 * listeners redraw overlays when traffic, incidents, cameras or buses change. The location
 * listener moves the position marker, follows the user, checks for off-route and school-zone
 * alerts, and switches to the drive-mode page after sustained speed. onActivityCreated runs its
 * setup in a fixed order, and while a route is active onResume starts a timer that refreshes the
 * ETA banner every 6 seconds.
 */
package com.ixbenix.ta.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.androidmapsextensions.TileOverlay;
import com.androidmapsextensions.TileOverlayOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.ixbenix.ta.android.ActivateRouteTask;
import com.ixbenix.ta.android.BroadcastAlertActivity;
import com.ixbenix.ta.android.CAAStoreDetailsActivity;
import com.ixbenix.ta.android.CanvasTileProvider;
import com.ixbenix.ta.android.CarPoolLotDetailsActivity;
import com.ixbenix.ta.android.Communicator;
import com.ixbenix.ta.android.MainActivity;
import com.ixbenix.ta.android.ParkingProfile;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.RecentSearchesActivity;
import com.ixbenix.ta.android.ReroutingAlertActivity;
import com.ixbenix.ta.android.RouteFinderActivity;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.TAToolTip;
import com.ixbenix.ta.android.TileProjection;
import com.ixbenix.ta.android.TrafficCameraActivity;
import com.ixbenix.ta.android.VenueDetailsActivity;
import com.ixbenix.ta.android.VoiceRecorderActivity;
import com.ixbenix.ta.android.WebViewActivity;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.cache.CurrentMapObjects;
import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.cache.CurrentTravelTimeMins;
import com.ixbenix.ta.android.customviews.TACountDownView;
import com.ixbenix.ta.android.customviews.VerticalTextView;
import com.ixbenix.ta.android.json.BusRoute;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.EgxParking;
import com.ixbenix.ta.android.json.FindAltRoutesResponse;
import com.ixbenix.ta.android.json.GeoPoint;
import com.ixbenix.ta.android.json.GetParkingInfoResponse;
import com.ixbenix.ta.android.json.Mp3;
import com.ixbenix.ta.android.json.NextBus;
import com.ixbenix.ta.android.json.Poi;
import com.ixbenix.ta.android.json.Point;
import com.ixbenix.ta.android.json.Polylines;
import com.ixbenix.ta.android.json.ResponsePlaceSearch;
import com.ixbenix.ta.android.json.ResponseReRoute;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.json.SchoolZoneAlert;
import com.ixbenix.ta.android.json.StatusMP3s;
import com.ixbenix.ta.android.json.TrafficResponse;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.managers.AlertsManager;
import com.ixbenix.ta.android.managers.GcmManager;
import com.ixbenix.ta.android.managers.HighwayTrafficManager;
import com.ixbenix.ta.android.managers.LocationManager;
import com.ixbenix.ta.android.managers.OffRouteManager;
import com.ixbenix.ta.android.managers.RealTimeBusManager;
import com.ixbenix.ta.android.managers.RouteManager;
import com.ixbenix.ta.android.managers.TrafficCameraManager;
import com.ixbenix.ta.android.managers.TrafficIncidentManager;
import com.ixbenix.ta.android.managers.TrafficManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.MapUtilities;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Map screen fragment: wires the map, its layer toggles, the report-traffic and layers panels, and
 * the manager listeners that redraw overlays. Listeners are built once in setUpMapIfNeeded,
 * registered in onResume and removed in onPause or onDestroy.
 */
public class MapViewFragment extends Fragment implements GestureDetector.OnGestureListener, TextToSpeech.OnInitListener {

    /**
     * Request code for the rerouting alert that the location listener opens with
     * startActivityForResult. onActivityResult restarts off-route handling only when this code
     * comes back with RESULT_OK.
     */
    private static final int REQUEST_RE_ROUTE = 1588;
    private static final int MIN_CLUSTER_SIZE = 5;
    
    /**
     * Milliseconds summed over consecutive location fixes faster than 15 km/h. Once it reaches
     * 20000 the location listener switches the pager to the drive-mode page and resets it to 0.
     */
    private long autoDriveModeCounter = 0;
    /**
     * The last fast fix, whose timestamp is subtracted from the next fast fix to get the elapsed
     * time added to autoDriveModeCounter. It is set to null after a slow fix or a page switch, so
     * the next fast fix only records itself.
     */
    private Location previousLocationForAutoDriveMode = null;
    private boolean firstCall = true;
    private Lock highwayTrafficLock = new ReentrantLock();
    
	/**
	 * Main map, created once in setUpMapIfNeeded, which uses the null check as its guard. Every
	 * marker draw, camera move and tile overlay in this fragment goes through it.
	 */
	private GoogleMap mapView;
	/**
	 * Map inside the magnified overlay. setUpMapMagnifiedIfNeeded looks it up lazily on first use,
	 * together with mapViewMagnifiedFragment.
	 */
	private GoogleMap mapViewMagnified;
	private SupportMapFragment mapViewMagnifiedFragment;
	/**
	 * Current clustering settings. The camera listener sets this to null when it turns clustering
	 * off near maximum zoom, and uses null as the signal to build and apply fresh settings when
	 * the user zooms back out.
	 */
	private ClusteringSettings clusteringSettings;
	/**
	 * Gesture detector shared by the report-traffic and layers panels. Its callbacks are this
	 * fragment's own OnGestureListener methods, so a fling on either panel reaches onFling.
	 */
	private GestureDetectorCompat mDetector;
	private PublisherAdView adView;
	private ImageView centerLocationButton;
	private ImageView routeDetailsButton;  
	private ImageView routeDetailsButtonBackground; 
	private VerticalTextView driveModeButton;
	private TextView reportTrafficButton;
	private TextView routeEtaTypeTextView;
	private TextView routeEtaTextView;
	private TextView routeDismissTextView;
	private TextView searchDestinationTextView;
	private ImageView menuSliderLayout;
	private ImageView layerSliderLayout;
	private RelativeLayout etaLayout;
	private LinearLayout searchDestinationLayout;
	private LinearLayout layersLayout;//menu right
	
	/**
	 * Hosting activity cast to Communicator in onActivityCreated. The cast throws
	 * ClassCastException if the host does not implement that interface. The drive and transit
	 * toggles call updateMenuList through it.
	 */
	private Communicator communicator;

	//route details
	private LinearLayout searchBusLayout;
	private ListView busInfoListView;
	/**
	 * Backing list of the bus-route spinner's ArrayAdapter. listBusRoutes appends titles and
	 * notifies the adapter. The real-time bus listener fills it only while it is still empty, so
	 * titles are not added twice.
	 */
	private List<String> busRoutes;
	private ImageView ny511HomeImageView;
	
	private TextView panamRouteDetailsTextView;
	private LinearLayout routeDetailsLayoutView;
	private LinearLayout routeDetailsList;
	private ImageView hideRouteDetailsImageView;
	
	//nearby places
	private LinearLayout nearbyPlacesLayoutView;
	private LinearLayout nearbyPlacesList;
	private ImageView hideNearbyPlacesImageView;
	
	//activating new route
	private LinearLayout activatingNewRouteLayout;
	private TACountDownView taCountDownView;
	
	//magnified map
	private LinearLayout mapMagnifiedLayout;
	private TextView helpfulTextView;
	
	//layers
	private ImageView slideDownButtonInLayers;
	private Button speedTrapToggleButton;
	private Button roadConditionsToggleButton;
	private Button trafficConditionsToggleButton;
	private Button incidentsToggleButton;
	private Button roadCamerasToggleButton;
	private Button venuesToggleButton;
	private Button parkingToggleButton;
	private Button transitToggleButton;
	private Button carPoolToggleButton;
	private Button busStopsToggleButton;
	private Spinner busRoutesSpinner;
	
	private Button realTimeBussesToggleButton;
	private Button egxParkingToggleButton;
	private Button nextDayClosuresToggleButton;
	private LinearLayout nextDayClosuresToggleLayout;
	private Button CAAStoreButton;
	
	//report traffic
	private LinearLayout reportTrafficLayout;
	private ImageView slideDownButtonInReportTraffic;
	private Button callToReportButton;
	private ImageView reportCollisionButton;
	private ImageView reportConstructionButton;
	private ImageView reportRoadConditionButton;
		
	//location marker shown while no bearing is known
	private Marker staticLocationMarker;

	//remember tool tip
	private TAToolTip reportTrafficToolTip;
	
	//toggle AMA layers
	private ImageView roadOrTrafficConditionsToggleButton;
	private ImageView roadOrTrafficConditionsToggleBackground;
	private ImageView amaCamerasToggleButton;
	private ImageView amaCamerasToggleBackground;
	
	private LinearLayout legendTrafficLayout;
	private LinearLayout legendRoadConditionLayout;
	//marker info panel
	private LinearLayout layersMarkersInfoLayout;
	private ImageView slideDownButtonInMarkersInfoLayers;
	private TextView markersInfoTextView;
	//traffic layers
	private TileOverlay highwayTileOverlay;
	private TileOverlay trafficTileOverlay;
	
	//drive transit toggle button
	private LinearLayout driveTransitToggleLayout;
	private LinearLayout busStopsToggleLayout;
	private LinearLayout majorHighwayConditionsToggleLayout;
	private LinearLayout incidentsToggleLayout;
	private LinearLayout realTimeBussesToggleLayout;
	private LinearLayout egxParkingToggleLayout;
	private LinearLayout tb_drive;
	private LinearLayout tb_transit;

	//listeners
	private Handler handler;
	private HighwayTrafficManager.MjrHwyTrafficListener majorTrafficListener;
	private TrafficIncidentManager.TrafficIncidentListener trafficIncidentListener;
	private TrafficCameraManager.TrafficCameraListener trafficCameraListener;
	private TrafficManager.TrafficListener trafficListener;
	private OffRouteManager.OffRouteListener offRouteListener;
	private LocationManager.LocationListener locationListener;
	private RealTimeBusManager.RealTimeBusListener realTimeBusListener;
	
	/**
	 * Drives UpdateEtaTask. onResume creates a new Timer each time a route is active, because a
	 * cancelled java.util.Timer cannot schedule again. onPause, cancelRoute and an onResume
	 * without a route cancel it.
	 */
	private Timer etaTimer; 
	
	/**
	 * Report ids sent to BroadcastAlertActivity as the "reportId" extra. showBroadcastAlert also
	 * uses them to pick the matching "reporting" text. Any other id gets the generic REPORTING
	 * string.
	 */
	private final int COLLISION = 2;
	private final int CONSTRUCTION = 3;
	private final int POOR_ROAD_CONDITIONS = 8;
	private final int SPEED_TRAP = 7;
	
	/**
	 * Views and texts for the bus-stop dialog. The marker click handler sets them before it starts
	 * GetNextBusTask, and onPostExecute reads them back. A newer dialog overwrites them.
	 */
	private TextView routeTitle;
	private TextView busTitle;
	private String routeTitleText;
	private String busTitleText;
	private TextView stopIdView;
	private String stopIdViewText;
	private String marker_type;

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		communicator =  (Communicator)getActivity();
		
		try {
			// Shows the installed version name in tv_version. NameNotFoundException for the app's
			// own package, and any other failure such as a missing view, is only printed.
			String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			TextView appVersion = (TextView) getActivity().findViewById(R.id.tv_version);
			appVersion.setText(versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	
		// The engine reports readiness through onInit on this fragment. speakOut queues text on it
		// for off-route announcements, and onDestroy stops and shuts it down.
		tts = new TextToSpeech(getActivity(), this);
		
		//transit and traffic legend item.
		LinearLayout trafficTransitLegendLayout = (LinearLayout)getActivity().findViewById(R.id.traffic_transit_legend_layout);
		LinearLayout roadConditionTransitLegendLayout = (LinearLayout)getActivity().findViewById(R.id.road_condition_transit_legend_layout);
		// Both transit legend rows depend on the same EnableFeatureTransit flag: visible when it
		// is on, gone when it is off.
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureTransit", false)) {
			trafficTransitLegendLayout.setVisibility(View.VISIBLE);
		}else{
			trafficTransitLegendLayout.setVisibility(View.GONE);	
		}
		
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureTransit", false)){
			roadConditionTransitLegendLayout.setVisibility(View.VISIBLE);
		}else{
			roadConditionTransitLegendLayout.setVisibility(View.GONE);
		}
		
		centerLocationButton = (ImageView) getView().findViewById(R.id.iv_center_location);
		routeDetailsButton = (ImageView) getView().findViewById(R.id.iv_route_details);
		routeDetailsButtonBackground = (ImageView) getView().findViewById(R.id.iv_route_details_bg);
		routeEtaTypeTextView = (TextView) getView().findViewById(R.id.txt_route_eta_type);
		routeEtaTextView = (TextView) getView().findViewById(R.id.txt_route_eta);
		routeDismissTextView = (TextView) getView().findViewById(R.id.tv_route_dismiss);
		ny511HomeImageView = (ImageView) getView().findViewById(R.id.iv_ny511_home);
		ny511HomeImageView.setColorFilter(getResources().getColor(R.color.primary_bg));
		searchDestinationLayout = (LinearLayout) getView().findViewById(R.id.search_destination_layout);
		searchBusLayout = (LinearLayout) getView().findViewById(R.id.search_bus_layout);
		etaLayout = (RelativeLayout) getView().findViewById(R.id.eta_layout);
		menuSliderLayout = (ImageView) getView().findViewById(R.id.btn_show_menu_layout);
		menuSliderLayout.setColorFilter(getResources().getColor(R.color.primary_bg));	
		layerSliderLayout = (ImageView) getView().findViewById(R.id.btn_show_layer_layout);
		layerSliderLayout.setColorFilter(getResources().getColor(R.color.primary_bg));
		// INVISIBLE, unlike GONE, keeps the layer button's space in the layout. Under
		// EnableFeatureAMA the two AMA toggle images further down take the button's place as the
		// layer controls.
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false)){
			layerSliderLayout.setVisibility(View.INVISIBLE);
		}
		driveModeButton = (VerticalTextView) getView().findViewById(R.id.btn_drive_mode);
		if(!TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty()){
 			driveModeButton.setTypeface(Utilities.getTypeFace(getActivity(), TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
 		}
		reportTrafficButton = (TextView) getView().findViewById(R.id.btn_report_traffic);
		if(!TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty()){
			reportTrafficButton.setTypeface(Utilities.getTypeFace(getActivity(), TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
 		}
		// For this package the report-traffic button reads "DRIVE APP", and its click handler does
		// nothing. The same package check also hides the traffic legend and the venues layer row.
		if (TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
			reportTrafficButton.setText("DRIVE APP");
		}
		
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeature511NY", false)) {
		}
		searchDestinationTextView = (TextView) getView().findViewById(R.id.tv_search_destination);
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeaturePanAM", false)){
			searchDestinationTextView.setHint(getString(R.string.Search_destination_venue_code));
		}
		reportTrafficLayout = (LinearLayout) getView().findViewById(R.id.layout_report_traffic);
		layersLayout = (LinearLayout) getView().findViewById(R.id.layout_layers);
		if(!TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty()){
			TextView wouldYouText = (TextView) getActivity().findViewById(R.id.tv_would_you);
	 		wouldYouText.setTypeface(Utilities.getTypeFace(getActivity(), TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
	 	}
		amaCamerasToggleButton = (ImageView) getView().findViewById(R.id.iv_toggle_ama_cameras);
		amaCamerasToggleBackground = (ImageView) getView().findViewById(R.id.iv_toggle_ama_cameras_bg);
		roadOrTrafficConditionsToggleButton = (ImageView) getView().findViewById(R.id.toggle_road_or_traffic_conditions);
		roadOrTrafficConditionsToggleBackground = (ImageView) getView().findViewById(R.id.toggle_road_or_traffic_conditions_bg);
		legendTrafficLayout = (LinearLayout) getView().findViewById(R.id.layout_legend_traffic);
		legendRoadConditionLayout = (LinearLayout) getView().findViewById(R.id.layout_legend_road_condition);
		
		// Follow-me state is restored from CenterLocationToggle (default off), and the tertiary
		// tint marks it on. The location listener reads isSelected on every fix to decide whether
		// to move the camera.
		centerLocationButton.setSelected(TAConfigurations.getConfigurations().getBoolean("CenterLocationToggle", false));
		if(centerLocationButton.isSelected()) {
			centerLocationButton.setColorFilter(getResources().getColor(R.color.tertiary_bg));
		} else {
			centerLocationButton.setColorFilter(null);
		}
		centerLocationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning follow-me off rebuilds the camera at the same target and zoom with tilt
				// 0 and bearing 0. This undoes the tilted, rotated view that 3D follow leaves
				// behind. It also clears the route tile cache so the route redraws for the flat
				// view.
				if(centerLocationButton.isSelected()) {
					Toast.makeText(getActivity(), TAContext.getAppContext().getString(R.string.Follow_Me_Disabled), Toast.LENGTH_SHORT).show();
					centerLocationButton.setColorFilter(null);
					trafficTileOverlay.clearTileCache();
					CameraPosition cameraPosition = new CameraPosition(mapView.getCameraPosition().target, mapView.getCameraPosition().zoom, 0, 0);
					mapView.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				} else {
					// Turning follow-me on centres on the cached location when there is one.
					// Without a location it only shows the waiting toast.
					if(CurrentLocation.getInstance().getCurrentLocation() != null) {
						Toast.makeText(getActivity(), TAContext.getAppContext().getString(R.string.Follow_Me_Enabled), Toast.LENGTH_SHORT).show();
						centerLocationButton.setColorFilter(getResources().getColor(R.color.tertiary_bg));
						LatLng myLatLng = new LatLng(CurrentLocation.getInstance().getCurrentLocation().getLatitude(),
									       		   CurrentLocation.getInstance().getCurrentLocation().getLongitude());
						CameraUpdate center =
						    CameraUpdateFactory.newLatLng(myLatLng);
						mapView.animateCamera(center);
					} else {
						Toast.makeText(getActivity(), getString(R.string.Waiting_for_location), Toast.LENGTH_SHORT).show();
					}
				}
				
				// The selection flips in every branch, including the waiting toast, so follow-me
				// still turns on without a location and takes effect with the next fix the
				// location listener receives. The new state is saved to CenterLocationToggle.
				centerLocationButton.setSelected(!centerLocationButton.isSelected());
				ClickStreamV2.logEvent("Map View - [Toggle Center Location...]", "Enabled:", centerLocationButton.isSelected());
				TAConfigurations.setBoolean("CenterLocationToggle", centerLocationButton.isSelected());
			}
		});
       
		routeDetailsButton.setColorFilter(getResources().getColor(R.color.tertiary_bg));
		routeDetailsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The details panel needs an active route. Route type 0 gets the drive title and
				// any other type the transit title, and the steps come from the directions and
				// distances cached in CurrentRoute.
				if(CurrentRoute.getInstance().isRouteActive()){
					ClickStreamV2.logEvent("Map View - [Display Route Details]");
		    		if(CurrentRoute.getInstance().getRouteType() == 0) {
		    			panamRouteDetailsTextView.setText(R.string.Drive_Trip_Details);
		    		} else {						    		
		    			panamRouteDetailsTextView.setText(R.string.Transit_Trip_Details);
		    		}
		    		
		    		Utilities.updateDetailsOfTrip(getActivity(), (ScrollView)getActivity().findViewById(R.id.route_details_list_sv), routeDetailsList, CurrentRoute.getInstance().getDirections(), CurrentRoute.getInstance().getDistances(), null);

		    		routeDetailsLayoutView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_bottom));
		    		routeDetailsLayoutView.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getActivity(), TAContext.getAppContext().getString(R.string.No_route_activated), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mDetector = new GestureDetectorCompat(getActivity(), this);
				
		// Passing the detector's result back as the touch result matters: because onDown returns
		// true, the panel keeps receiving the move and up events of the gesture, so flings on the
		// panel are detected.
		reportTrafficLayout.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mDetector.onTouchEvent(event);
			}
		});
		
		layersLayout.setOnTouchListener(new View.OnTouchListener() { 		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mDetector.onTouchEvent(event);
			}
		});
				
		//drive/transit toggle
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureDriveTransitToggleInMap", false)){
			driveTransitToggleLayout = (LinearLayout) getActivity().findViewById(R.id.driveTransitToggleLayout);
			tb_drive = (LinearLayout) getActivity().findViewById(R.id.tb_drive);
			tb_transit = (LinearLayout) getActivity().findViewById(R.id.tb_transit);
			busStopsToggleLayout = (LinearLayout) getView().findViewById(R.id.bus_stops_toggle_layout);
			majorHighwayConditionsToggleLayout = (LinearLayout) getView().findViewById(R.id.traffic_conditions_toggle_layout);
			incidentsToggleLayout = (LinearLayout) getView().findViewById(R.id.incidents_toggle_layout);
			realTimeBussesToggleLayout = (LinearLayout) getView().findViewById(R.id.real_time_busses_toggle_layout);
			egxParkingToggleLayout = (LinearLayout) getView().findViewById(R.id.egx_parking_toggle_layout);	
			nextDayClosuresToggleLayout = (LinearLayout) getView().findViewById(R.id.next_day_closures_toggle_layout);
			// layersMarkersInfoLayout and markersInfoTextView are assigned only here. The layer
			// slider, report button, onFling and next-day-closure marker clicks all reach them
			// when the next-day-closure or sidewalk flags are on.
			layersMarkersInfoLayout = (LinearLayout) getActivity().findViewById(R.id.layout_markers_info_layers);
			slideDownButtonInMarkersInfoLayers = (ImageView) getActivity().findViewById(R.id.btn_slide_down_in_markers_info_layers);
			slideDownButtonInMarkersInfoLayers.setColorFilter(getResources().getColor(R.color.popup_font));
			// The touch listener returns false, so the slide-down image does not consume the touch
			// after hiding the marker-info panel.
			slideDownButtonInMarkersInfoLayers.setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View view, MotionEvent motionEvent) {
					layersMarkersInfoLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom));
					layersMarkersInfoLayout.setVisibility(View.GONE);
					return false;
				}
			});	
			
			markersInfoTextView = (TextView) getActivity().findViewById(R.id.tv_markers_info);
			
			// The spinner's adapter wraps busRoutes itself, so listBusRoutes only needs to add
			// titles and call notifyDataSetChanged.
			busRoutes=new ArrayList<String>();
			busRoutesSpinner = (Spinner) getActivity().findViewById(R.id.bus_routes_spinner);
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, busRoutes);
			dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			busRoutesSpinner.setAdapter(dataAdapter);
			listBusRoutes();
			
			busRoutesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The chosen position is saved to bus_route_position so listBusRoutes can
					// restore it. The route id is the part before the first hyphen, so a title
					// such as "12-Main" gives route "12", and the full title is kept for the
					// bus-stop dialog header.
					String s=parent.getItemAtPosition(position).toString();
					
					TAConfigurations.setInt("bus_route_position", position);
					Logger.i("realbus:", s.split("-")[0]);
					
					CurrentMapObjects.getInstance().setCurrentBusRoute(s.split("-")[0]);
					CurrentMapObjects.getInstance().setCurrentBusRouteTitle(s);

                    // With the bus-stop layer on, the previous route's stop markers are cleared
                    // and replaced by an empty list before the new route's stops are drawn. This
                    // keeps markers from two routes off the map at once.
                    if (TAConfigurations.getConfigurations().getBoolean("LayerBusStopsToggle", true)){
                    	Logger.i("realbus", "clear old bus stops...");
                    	Logger.i("realbus", "bus stop size:"+CurrentMapObjects.getInstance().getBusStopsMarkers().size());
						MapUtilities.clearMarkers(getActivity(),
								CurrentMapObjects.getInstance().getBusStopsMarkers());
						CurrentMapObjects.getInstance().setBusStopsMarkers(new ArrayList<Marker>());
						Logger.i("realbus", "draw new bus stops...");
						// Stops already cached for this route are drawn at once. Otherwise a
						// worker thread asks the server and then draws whatever
						// CurrentServerResponses holds for the route.
						if (CurrentServerResponses.getInstance().getBusStops(CurrentMapObjects.getInstance().getCurrentBusRoute())!=null){
							MapUtilities.drawBusStopsMarkers(
									getActivity(),
									mapView,
									CurrentServerResponses.getInstance()
											.getBusStops(CurrentMapObjects.getInstance().getCurrentBusRoute()));
						}else{
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									ServerDelegate.getBusStopsInfo(CurrentMapObjects.getInstance().getCurrentBusRoute());
									
									MapUtilities.drawBusStopsMarkers(
											getActivity(),
											mapView,
											CurrentServerResponses.getInstance()
													.getBusStops(CurrentMapObjects.getInstance().getCurrentBusRoute()));
								}
							}).start();
						}
						
						
						// Old real-time bus markers are cleared only inside the bus-stop branch,
						// so with that layer off the previous route's buses stay until the
						// real-time listener replaces them.
						Logger.i("realbus", "clear old buses...");
						MapUtilities.clearMarkers(getActivity(), CurrentMapObjects.getInstance().getRealTimeBusMarkers());
					} 
                    
                    // This reads the key realTimeBussesToggleLayout (default true), which is not
                    // the LayerRealTimeBussesToggle key the layer button writes. It asks the
                    // manager to fetch buses and then draws the buses currently cached.
                    if (TAConfigurations.getConfigurations().getBoolean("realTimeBussesToggleLayout", true) ) {
						RealTimeBusManager.getInstance().getRealTimeBusses();
						MapUtilities.drawRealTimeBusMarkers(
								getActivity(),
								mapView,
								CurrentServerResponses.getInstance()
										.getRealTimeBusses());
					}
                    
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
		
				}
			});
			
			driveTransitToggleLayout.setVisibility(View.VISIBLE);
			tb_drive.setVisibility(View.VISIBLE);
			tb_transit.setVisibility(View.VISIBLE);
			
			// Restores the last mode from isDriveSelected (default drive). Drive shows destination
			// search and the drive-mode button. Transit shows bus search instead and hides the
			// drive-mode button.
			if (TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)) {
				tb_drive.setSelected(true);
				tb_transit.setSelected(false);
				searchBusLayout.setVisibility(View.GONE);
				searchDestinationLayout.setVisibility(View.VISIBLE);
				driveModeButton.setVisibility(View.VISIBLE);
			}else{
				tb_drive.setSelected(false);
				tb_transit.setSelected(true);
				searchBusLayout.setVisibility(View.VISIBLE);
				searchDestinationLayout.setVisibility(View.GONE);
				driveModeButton.setVisibility(View.GONE);
			}
				
			tb_drive.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// A tap on the tab that is already selected does nothing, so repeated taps do
					// not redraw layers.
					if (!tb_drive.isSelected()){
						tb_transit.setSelected(false);
						tb_drive.setSelected(true);	
						TAConfigurations.setBoolean("isDriveSelected", true);
						
						//traffic and incidents
						if(majorHighwayConditionsToggleLayout.getVisibility() != View.VISIBLE){
							majorHighwayConditionsToggleLayout.setVisibility(View.VISIBLE);
							if(TAConfigurations.getConfigurations().getBoolean("LayerTrafficConditionsToggle", true)){
								highwayTileOverlay.setVisible(true);		
							}
							
						}
						
						// The incidents row comes back, and incident markers are redrawn from the
						// cached incident response because the transit switch removed them.
						if(incidentsToggleLayout.getVisibility() != View.VISIBLE){
							incidentsToggleLayout.setVisibility(View.VISIBLE);
							if(TAConfigurations.getConfigurations().getBoolean("LayerIncidentsToggle", true)){
								MapUtilities.drawIncidentMarkers(
										getActivity(),
										mapView,
										CurrentServerResponses.getInstance().getIncidents());
							}
						}

						//bus stops
						if (busStopsToggleLayout.getVisibility() == View.VISIBLE) {
							busStopsToggleLayout.setVisibility(View.GONE);
							if (TAConfigurations.getConfigurations()
									.getBoolean("LayerBusStopsToggle", true)) {
								Logger.i("realbus", "hide bus stop marker...");						
								MapUtilities.hideMarkers(getActivity(), CurrentMapObjects.getInstance().getBusStopsMarkers());
							}
						}
						
						if(realTimeBussesToggleLayout.getVisibility() == View.VISIBLE) {
							realTimeBussesToggleLayout.setVisibility(View.GONE);
							//hide bus markers
							MapUtilities.hideMarkers(getActivity(), CurrentMapObjects.getInstance().getRealTimeBusMarkers());							
						}
							
						// The egx parking row is shown only when its layer is on. The markers are
						// shown or hidden to match LayerEgxParkingToggle.
						if (egxParkingToggleLayout.getVisibility() != View.VISIBLE) {
							if (TAConfigurations.getConfigurations().getBoolean("LayerEgxParkingToggle",true)) {
								egxParkingToggleLayout.setVisibility(View.VISIBLE);
								MapUtilities.showMarkers(CurrentMapObjects.getInstance().getEgxParkingMarkers());
							}else{
								MapUtilities.hideMarkers(CurrentMapObjects.getInstance().getEgxParkingMarkers());
							}		
						}
						
						searchBusLayout.setVisibility(View.GONE);
						searchDestinationLayout.setVisibility(View.VISIBLE);
						driveModeButton.setVisibility(View.VISIBLE);

						
						// The hosting activity rebuilds its menu, since menu contents depend on
						// the isDriveSelected value just saved.
						communicator.updateMenuList();		
						
					}
				}
			});
			
			tb_transit.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if (!tb_transit.isSelected()){
						tb_transit.setSelected(true);
						tb_drive.setSelected(false);
						TAConfigurations.setBoolean("isDriveSelected", false);
						
						//traffic and incidents
						if(majorHighwayConditionsToggleLayout.getVisibility() != View.VISIBLE){
							Log.i("map2", "set majorHighwayConditionsToggleLayout visible");			
							majorHighwayConditionsToggleLayout.setVisibility(View.VISIBLE);
							if(TAConfigurations.getConfigurations().getBoolean("LayerTrafficConditionsToggle", true)){
								highwayTileOverlay.setVisible(true);		
							}
						}
						
						// Entering transit removes incident markers with clearMarkers rather than
						// hiding them, which is why the drive tab redraws them from the cached
						// response.
						if(incidentsToggleLayout.getVisibility() == View.VISIBLE){
							Log.i("map2", "set incidentsToggleLayout gone");		
							incidentsToggleLayout.setVisibility(View.GONE);
							if(TAConfigurations.getConfigurations().getBoolean("LayerIncidentsToggle", true)){
								MapUtilities.clearMarkers(getActivity(), CurrentMapObjects.getInstance().getIncidentMarkers());
							}
						}
						
						//bus stops
						if (busStopsToggleLayout.getVisibility() != View.VISIBLE) {
							Log.i("map2", "set busStopsToggleLayout visible");		
							busStopsToggleLayout.setVisibility(View.VISIBLE);
							if (TAConfigurations.getConfigurations()
									.getBoolean("LayerBusStopsToggle", true)) {
								Logger.i("realbus", "tb_transit_click showing BusStopsMarkers");	
								MapUtilities.showMarkers(CurrentMapObjects.getInstance().getBusStopsMarkers());
							}
						}
						
						//bus
						if(realTimeBussesToggleLayout.getVisibility() != View.VISIBLE) {
							Log.i("map2", "set realTimeBussesToggleLayout visible");		
							realTimeBussesToggleLayout.setVisibility(View.VISIBLE);
							
							if (TAConfigurations.getConfigurations()
									.getBoolean("LayerRealTimeBussesToggle", false)) {
								Logger.i("map2", "tb_transit_click showing BusMarkers");	
								MapUtilities.showMarkers(CurrentMapObjects.getInstance()
										.getRealTimeBusMarkers());
							}
						}
						
						//parking lots
						Logger.i("map2", "egxParkingToggleLayout.getVisibility():"+egxParkingToggleLayout.getVisibility());
						if ( egxParkingToggleLayout.getVisibility()  == View.VISIBLE ) {
							egxParkingToggleLayout.setVisibility(View.GONE);
						}
						//hide markers
						Log.i("map2", "hiding parking markers");
						// Parking markers are hidden on every switch to transit, whether or not
						// the parking row was visible.
						MapUtilities.hideMarkers(getActivity(), CurrentMapObjects.getInstance().getEgxParkingMarkers());
						
						searchBusLayout.setVisibility(View.VISIBLE);
						searchDestinationLayout.setVisibility(View.GONE);	
						Log.i("map2", "searchDestinationLayout....tb_transit click:gone");
						Log.i("map2", "routeEtaTypeTextView.getVisibility():" + routeEtaTypeTextView.getVisibility());
						// Entering transit ends any active route through cancelRoute, which also
						// shows the "Route deactivated" toast even when no route was active.
						cancelRoute();
						driveModeButton.setVisibility(View.GONE);
				
						communicator.updateMenuList();
						
						
					}		 
				}
			});
		}//end of EnableFeatureDriveTransitToggle
		
        // Under EnableFeatureAMA one image button switches between traffic and road-condition
        // views. TypeCondition holds 0 for traffic and 1 for road conditions, and the matching
        // legend is shown.
        if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false)) {
        	// Fetches highway traffic with true here; the toggle handler below fetches again with
        	// false after changing TypeCondition.
        	HighwayTrafficManager.getInstance().getHighwayTraffic(true);
        	roadOrTrafficConditionsToggleButton.setVisibility(View.VISIBLE);
        	roadOrTrafficConditionsToggleBackground.setVisibility(View.VISIBLE);
        	roadOrTrafficConditionsToggleButton.setSelected(TAConfigurations.getConfigurations().getBoolean("LayerTrafficConditionsToggle", true));
    		if(roadOrTrafficConditionsToggleButton.isSelected()) {
    			TAConfigurations.setInt("TypeCondition", 0);
    			roadOrTrafficConditionsToggleButton.setImageResource(R.drawable.traffic_condition_on);
    			legendTrafficLayout.setVisibility(View.VISIBLE);
    			legendRoadConditionLayout.setVisibility(View.GONE);
    		} else {
    			TAConfigurations.setInt("TypeCondition", 1);
    			roadOrTrafficConditionsToggleButton.setImageResource(R.drawable.road_condition_on);
    			legendTrafficLayout.setVisibility(View.GONE);
    			legendRoadConditionLayout.setVisibility(View.VISIBLE);
    		}
    		roadOrTrafficConditionsToggleButton.setColorFilter(getResources().getColor(R.color.primary_bg));
    		roadOrTrafficConditionsToggleButton.setOnClickListener(new View.OnClickListener() {
    			
    			// Taps within 3000 ms of the last accepted tap are ignored. For example, taps at 0
    			// s, 2 s and 3.5 s switch the view at 0 s and 3.5 s only. This keeps the view from
    			// flipping again before the refetch started by the previous tap has run.
    			long lastTimePressed = 0;
    			@Override
    			public void onClick(View v) {
    				long currentTime = System.currentTimeMillis();
    				if(currentTime - lastTimePressed >= 3000) {
    					lastTimePressed = currentTime;
    					
    					// The branch reads the selection before it is flipped. A selected button
    					// switches to road conditions (TypeCondition 1) and an unselected one to
    					// traffic (TypeCondition 0).
    					if (roadOrTrafficConditionsToggleButton.isSelected()) {
                        	Toast.makeText(
		            		    getActivity(),
		            		    getString(R.string.Showing_Road_Conditions),
		            			Toast.LENGTH_SHORT).show();
                        	
                        	TAConfigurations.setInt("TypeCondition", 1);
                        	roadOrTrafficConditionsToggleButton.setImageResource(R.drawable.road_condition_on);
                        	legendTrafficLayout.setVisibility(View.GONE);
        	    			legendRoadConditionLayout.setVisibility(View.VISIBLE);
                        } else {
                        	Toast.makeText(
		            		    getActivity(),
		            		    getString(R.string.Showing_Traffic_Conditions),
		            			Toast.LENGTH_SHORT).show();
		                    
                        	TAConfigurations.setInt("TypeCondition", 0);
		                    roadOrTrafficConditionsToggleButton.setImageResource(R.drawable.traffic_condition_on);
		                    legendTrafficLayout.setVisibility(View.VISIBLE);
        	    			legendRoadConditionLayout.setVisibility(View.GONE);
                        }
                        
                        HighwayTrafficManager.getInstance().getHighwayTraffic(false);	
                        
    					roadOrTrafficConditionsToggleButton.setColorFilter(getResources().getColor(R.color.primary_bg));
    		    		// The flip comes after the branch, and the new state goes to
    		    		// LayerTrafficConditionsToggle, the same key the traffic-conditions layer
    		    		// button and initial setup read.
    		    		roadOrTrafficConditionsToggleButton.setSelected(!roadOrTrafficConditionsToggleButton.isSelected());
    					ClickStreamV2.logEvent("Map View - [Toggle Traffic Condition...]", "Enabled:", roadOrTrafficConditionsToggleButton.isSelected());
    					ClickStreamV2.logEvent("Map View - [Toggle Road Condition...]", "Enabled:", !roadOrTrafficConditionsToggleButton.isSelected());
    					TAConfigurations.setBoolean("LayerTrafficConditionsToggle", roadOrTrafficConditionsToggleButton.isSelected());
    					
    				}
    			}
    		});
    		
        	amaCamerasToggleButton.setVisibility(View.VISIBLE);
        	amaCamerasToggleBackground.setVisibility(View.VISIBLE);
        	// Traffic cameras start from LayerAMACamerasToggle (default off). Turning them off
        	// removes the markers with clearMarkers, and turning them on draws them again from the
        	// cached camera response.
        	amaCamerasToggleButton.setSelected(TAConfigurations.getConfigurations().getBoolean("LayerAMACamerasToggle", false));
    		if(amaCamerasToggleButton.isSelected()) {
    			amaCamerasToggleButton.setColorFilter(getResources().getColor(R.color.primary_bg));
    		} else {
    			amaCamerasToggleButton.setColorFilter(null);
    		}
    		amaCamerasToggleButton.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				if(amaCamerasToggleButton.isSelected()) {
    					Toast.makeText(getActivity(), getString(R.string.Hiding_Traffic_Cameras), Toast.LENGTH_SHORT).show();
    					
    					amaCamerasToggleButton.setColorFilter(null);
    					MapUtilities.clearMarkers(
    		    				  getActivity(),
    		    				  CurrentMapObjects.getInstance().getAmaCameraMarkers());
    				} else {
    					Toast.makeText(getActivity(), getString(R.string.Showing_Traffic_Cameras), Toast.LENGTH_SHORT).show();
    					amaCamerasToggleButton.setColorFilter(getResources().getColor(R.color.primary_bg));
    					MapUtilities.drawAmaCameraMarkers(
    		    				  getActivity(),
    		    				  mapView,
    		    				  CurrentServerResponses.getInstance().getAmaCameras());
    				}
    				amaCamerasToggleButton.setSelected(!amaCamerasToggleButton.isSelected());
    				ClickStreamV2.logEvent("Map View - [Toggle Traffic Condition...]", "Enabled:", amaCamerasToggleButton.isSelected());
    				TAConfigurations.setBoolean("LayerAMACamerasToggle", amaCamerasToggleButton.isSelected());
    			}
    		});
        } else {
        	// Without AMA only the traffic legend is shown and both AMA image toggles and their
        	// backgrounds are removed from the layout.
        	legendTrafficLayout.setVisibility(View.VISIBLE);
			legendRoadConditionLayout.setVisibility(View.GONE);
        	roadOrTrafficConditionsToggleButton.setVisibility(View.GONE);
        	roadOrTrafficConditionsToggleBackground.setVisibility(View.GONE);
        	amaCamerasToggleButton.setVisibility(View.GONE);
        	amaCamerasToggleBackground.setVisibility(View.GONE);
        }
        
		if (TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {

			legendTrafficLayout.setVisibility(View.GONE);
		}
		
		// The map must exist before the later steps: initLayers draws markers on mapView and
		// clears highwayTileOverlay. setUpRouteDetailsLayout assigns the route-details fields that
		// the route-details button uses.
		setUpMapIfNeeded();
		
		setUpRouteDetailsLayout();
		
		// The handler is created after setUpMapIfNeeded. That is enough because the highway
		// listener uses it only when the manager calls back, after onResume has registered the
		// listener.
		handler = new Handler();
		
		// Under EnableFeature511NY the home image opens ny511_layout and sets the location request
		// priority to 102. When auto drive mode triggers it sets 100 and hides that layout again.
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeature511NY", false)) {
			ny511HomeImageView.setVisibility(View.VISIBLE);
			ny511HomeImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickStreamV2.logEvent("Map View - [Home]", "Pressed From:","App");
					View ny511Layout = getActivity().findViewById(R.id.ny511_layout);
					ny511Layout.setVisibility(View.VISIBLE);				
					
					LocationManager.getInstance(getActivity(), 5).setLocationRequestPriority(102);
				}
			});
		} else {
			ny511HomeImageView.setVisibility(View.GONE);
		}
		
		routeDismissTextView.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View arg0) {
				cancelRoute();
			}
		});
		
		
		menuSliderLayout.setOnClickListener(new View.OnClickListener () {
		@Override
			public void onClick(View arg0) {
				ClickStreamV2.logEvent("Map View - [Menu...]", "Gesture:", "Tap");
        		DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
				ListView mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);
				mDrawerLayout.openDrawer(mDrawerList);
			}
		});
		
		//right menu
		layerSliderLayout.setOnClickListener(new View.OnClickListener () {
		@Override
			public void onClick(View arg0) {
				Logger.i("menu", "right menu clicked......" + layersLayout.getVisibility());
				// The layer slider works as a toggle. Opening the layers panel first closes the
				// marker-info and report panels, so only one bottom panel is showing at a time.
				if(layersLayout.getVisibility() == View.VISIBLE) {
					ClickStreamV2.logEvent("Map View - [Layers]", "Gesture:", "Tap");
					layersLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom));
					layersLayout.setVisibility(View.GONE);
				} else {
					// The marker-info panel is checked only under these flags, because its field
					// is null unless the drive/transit block assigned it.
					if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureNextDayClosures", false) || 
							TAConfigurations.getConfigurations().getBoolean("EnableFeatureSidewalkInformation", false)) {
						if (layersMarkersInfoLayout.getVisibility() == View.VISIBLE) {
							layersMarkersInfoLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom));
							layersMarkersInfoLayout.setVisibility(View.GONE);
						}
					}
					
					if(reportTrafficLayout.getVisibility()==View.VISIBLE){
						ClickStreamV2.logEvent("Map View - Report Traffic - [Hide...]", "Gesture:", "Tap");
						reportTrafficLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom));
						reportTrafficLayout.setVisibility(View.GONE);
					}
					
					ClickStreamV2.logEvent("Map View - [Layers]", "Gesture:", "Tap");
					layersLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_bottom));
					layersLayout.setVisibility(View.VISIBLE);
				}	
			}
		});	

		searchDestinationTextView.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View arg0) {
				ClickStreamV2.logEvent("Map View - [Enter your destination]");
    			Intent intent = new Intent(getActivity(), RecentSearchesActivity.class);
				// FLAG_ACTIVITY_NO_HISTORY keeps the search screen out of the back stack once the
				// user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});

		// Touching the vertical drive-mode button moves the pager to page 1. Returning false
		// leaves the touch unconsumed.
		driveModeButton.setOnTouchListener(new View.OnTouchListener () {
			public boolean onTouch(View arg0, MotionEvent arg1) {				
    			ClickStreamV2.logEvent("Map View - [Drive Mode...]", "Gesture:", "Tap");
				ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);
				pager.setCurrentItem(1);
				return false;
			}
		});
		
		reportTrafficButton.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View arg0) {
				// For this package the button only relabels; tapping it does not open the report
				// panel.
				if (!TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
				
					// Any report-traffic tooltip is removed on the first tap, whether that tap
					// opens or closes the panel.
					if(reportTrafficToolTip != null) {
						reportTrafficToolTip.removeToolTip();
					}
						
					// Same toggle pattern as the layer slider: close if open. Otherwise close the
					// marker-info and layers panels first, then slide the report panel in.
					if(reportTrafficLayout.getVisibility() == View.VISIBLE) {
						ClickStreamV2.logEvent("Map View - Report Traffic - [Hide...]", "Gesture:", "Tap");
						reportTrafficLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom));
						reportTrafficLayout.setVisibility(View.GONE);
					} else {
						if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureNextDayClosures", false)
								|| TAConfigurations.getConfigurations().getBoolean("EnableFeatureSidewalkInformation", false)) {
							if (layersMarkersInfoLayout.getVisibility() == View.VISIBLE) {
								layersMarkersInfoLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), 
										R.anim.exit_to_bottom));
								layersMarkersInfoLayout.setVisibility(View.GONE);
							}
						}
						if(layersLayout.getVisibility()==View.VISIBLE){
							ClickStreamV2.logEvent("Map View - [Layers]", "Gesture:", "Tap");
							layersLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom));
							layersLayout.setVisibility(View.GONE);
						}
						ClickStreamV2.logEvent("Map View - [Report Traffic]", "Gesture:", "Tap");
						reportTrafficLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_bottom));
						reportTrafficLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// The report panel, layer button lookup and layer state run last. initLayers must follow
		// setupLayers because it calls getId on every layer button field.
		setupReportTraffic();

		setupLayers();
	    
	    initLayers();
	    
	    setupActivatingNewRouteLayout();
	    Log.i("onActivityCreated", "end");
	}
	
	private void setupActivatingNewRouteLayout() {
		activatingNewRouteLayout = (LinearLayout) getActivity().findViewById(R.id.activating_new_route);	
		taCountDownView = (TACountDownView) getActivity().findViewById(R.id.btn_cancel_activating_new_route);
		
	}
	
	/**
	 * Ends the active route on both pages: the drive-mode fragment cancels first, then this screen
	 * hides the route controls, stops the ETA timer, deactivates the route in RouteManager and
	 * removes start and end pins and the drawn route.
	 */
	public void cancelRoute() {
		MainActivity.driveModeFragment.cancelRoute();
		ClickStreamV2.logEvent("Map View - [Cancel Route]");
		routeDetailsButton.setVisibility(View.GONE);
		routeDetailsButtonBackground.setVisibility(View.GONE);
		// Everything after the button hides sits in one try block. An exception in any step, such
		// as a timer that was never created, skips the remaining steps and is only printed.
		try {
			Toast.makeText(getActivity(), TAContext.getAppContext().getString(R.string.Route_deactivated), Toast.LENGTH_SHORT).show();
			etaLayout.setVisibility(View.GONE);
			etaLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_left));
			
			// The destination search returns only in drive mode, because in transit mode its place
			// is taken by the bus search.
			if (TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)) {
				searchDestinationLayout.setVisibility(View.VISIBLE);
				searchDestinationLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
			}

			etaTimer.cancel();
			RouteManager.getInstance().deactivateRoute();
			MapUtilities.clearMarker(getActivity(), CurrentMapObjects.getInstance().getStartMarker());
			MapUtilities.clearMarker(getActivity(), CurrentMapObjects.getInstance().getEndMarker());
			
			// The route overlay draws from getTrafficPolylines on each tile request. Emptying that
			// list before clearing the tile cache makes the redrawn tiles show no route.
			if(CurrentServerResponses.getInstance().getTrafficPolylines() != null) {
				CurrentServerResponses.getInstance().getTrafficPolylines().clear();
			}
			trafficTileOverlay.clearTileCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Looks up the slide-down control and every layer button. All lookups must finish before
	 * initLayers, because initToggleLayerButton compares the passed button's id with each of these
	 * fields, not only the ones whose feature is enabled.
	 */
	private void setupLayers() {
	    slideDownButtonInLayers = (ImageView) getView().findViewById(R.id.btn_slide_down_in_layers);
	    slideDownButtonInLayers.setColorFilter(getResources().getColor(R.color.popup_font));
		// Returning false leaves the touch unconsumed after the layers panel slides out.
		slideDownButtonInLayers.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View view, MotionEvent motionEvent) {
				layersLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom));
				layersLayout.setVisibility(View.GONE);
				return false;
			}
		});	

		speedTrapToggleButton = (Button) getView().findViewById(R.id.btn_speed_trap_toggle);
		roadConditionsToggleButton = (Button) getView().findViewById(R.id.btn_road_conditions_toggle);
		trafficConditionsToggleButton = (Button) getView().findViewById(R.id.btn_traffic_conditions_toggle);
		incidentsToggleButton = (Button) getView().findViewById(R.id.btn_incidents_toggle);
		roadCamerasToggleButton = (Button) getView().findViewById(R.id.btn_road_cameras_toggle);
		venuesToggleButton = (Button) getView().findViewById(R.id.btn_venues_toggle);
		parkingToggleButton = (Button) getView().findViewById(R.id.btn_parking_toggle);
		transitToggleButton = (Button) getView().findViewById(R.id.btn_transit_toggle);
		carPoolToggleButton = (Button) getView().findViewById(R.id.btn_car_pool_toggle);
		busStopsToggleButton = (Button) getView().findViewById(R.id.btn_bus_stops_toggle);
		realTimeBussesToggleButton = (Button) getView().findViewById(R.id.btn_real_time_busses_toggle);
		
		egxParkingToggleButton = (Button) getView().findViewById(R.id.btn_egx_parking_toggle);
		nextDayClosuresToggleButton = (Button) getView().findViewById(R.id.btn_next_day_closure_toggle);
		CAAStoreButton = (Button)getView().findViewById(R.id.btn_caa_store_toggle); 
		
	}
	
	/**
	 * For each optional layer the pattern is the same: when its feature flag is on, draw or
	 * prepare its markers, set the button from the saved key and wire clicks to toggleLayerButton.
	 * When the flag is off the whole row is hidden.
	 */
	private void initLayers() {
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureGTHA511", false)) {
			TextView transitText = (TextView) getView().findViewById(R.id.tv_transit);	
			transitText.setText(getString(R.string.Park_Ride_Transit));	
			TextView majorHighwayText = (TextView) getView().findViewById(R.id.tv_major_highway);	
			majorHighwayText.setText(getString(R.string.Highway_Traffic_Flow));	
		}
		
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureSpeedTrap", false)){
			initToggleLayerButton(speedTrapToggleButton, "LayerSpeedTrapToggle");			
			speedTrapToggleButton.setOnClickListener(new View.OnClickListener() {		   
				@Override
				public void onClick(View v) {
					toggleLayerButton(
							speedTrapToggleButton,
							"LayerSpeedTrapToggle");
				}
			});
		}else{
			LinearLayout speedTrapToggleLayout = (LinearLayout) getView().findViewById(R.id.speed_trap_toggle_layout);
			speedTrapToggleLayout.setVisibility(View.GONE);
		}
		
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureRoadConditions", false)){
			initToggleLayerButton(roadConditionsToggleButton, "LayerRoadConditionsToggle");					
			roadConditionsToggleButton.setOnClickListener(new View.OnClickListener() {		   
				@Override
				public void onClick(View v) {
					toggleLayerButton(
							roadConditionsToggleButton,
							"LayerRoadConditionsToggle");
				}
			});
		}else{
			LinearLayout roadConditionsToggleLayout = (LinearLayout) getView().findViewById(R.id.road_conditions_toggle_layout);
			roadConditionsToggleLayout.setVisibility(View.GONE);
		}
		
		// Traffic conditions is the only layer whose feature flag defaults to true here, so its
		// row shows unless the configuration turns it off.
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureTrafficConditions", true)){
			Log.i("test", "initToggleLayerButton trafficConditionsToggleButton");
			initToggleLayerButton(trafficConditionsToggleButton, "LayerTrafficConditionsToggle");					
			trafficConditionsToggleButton.setOnClickListener(new View.OnClickListener() {		   
				@Override
				public void onClick(View v) {
					toggleLayerButton(
							trafficConditionsToggleButton,
							"LayerTrafficConditionsToggle");
				}
			});
		}else{
			LinearLayout trafficConditionsToggleLayout = (LinearLayout) getView().findViewById(R.id.traffic_conditions_toggle_layout);
			trafficConditionsToggleLayout.setVisibility(View.GONE);
			Log.i("test", "set traffic_conditions_toggle_layout gone.........");
		}
		
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureRoadCameras", false)){
			initToggleLayerButton(roadCamerasToggleButton, "LayerRoadCamerasToggle");					
			roadCamerasToggleButton.setOnClickListener(new View.OnClickListener() {		   
				@Override
				public void onClick(View v) {
					toggleLayerButton(
							roadCamerasToggleButton,
							"LayerRoadCamerasToggle");
				}
			});
		}else{
			LinearLayout roadCamerasToggleLayout = (LinearLayout) getView().findViewById(R.id.road_cameras_toggle_layout);
			roadCamerasToggleLayout.setVisibility(View.GONE);
		}
		
		// Incident markers are drawn first, and initToggleLayerButton then hides them again if
		// LayerIncidentsToggle is off.
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureIncidents", false)){
	        MapUtilities.drawIncidentMarkers(
					getActivity(),
					mapView, 
					CurrentServerResponses.getInstance().getIncidents());
			 
			initToggleLayerButton(incidentsToggleButton, "LayerIncidentsToggle");					
			incidentsToggleButton.setOnClickListener(new View.OnClickListener() {		   
				@Override
				public void onClick(View v) {
					toggleLayerButton(
							incidentsToggleButton,
							"LayerIncidentsToggle");
				}
			});
		}else{
			LinearLayout incidentsToggleLayout = (LinearLayout) getView().findViewById(R.id.incidents_toggle_layout);
			incidentsToggleLayout.setVisibility(View.GONE);
		}
		
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureVenues", false)){
			
			// Markers drawn with group 10001 are the ones the marker click handler opens in
			// VenueDetailsActivity.
			MapUtilities.drawPoiMarkers(
					getActivity(),
					mapView, 
					10001);
			
			initToggleLayerButton(venuesToggleButton, "LayerVenuesToggle");					
			venuesToggleButton.setOnClickListener(new View.OnClickListener() {		   
				@Override
				public void onClick(View v) {
					toggleLayerButton(
							venuesToggleButton,
							"LayerVenuesToggle");
				}
			});
		}else{
			LinearLayout venuesToggleLayout = (LinearLayout) getView().findViewById(R.id.venues_toggle_layout);
			venuesToggleLayout.setVisibility(View.GONE);
		}
		
		if (TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
			
			LinearLayout venuesToggleLayout = (LinearLayout) getView().findViewById(R.id.venues_toggle_layout);
			venuesToggleLayout.setVisibility(View.GONE);
		}
		
		// The school zones whose alerts the fixes play (playAlertIfWithinSchoolZone).
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureSchoolZoneAlerts", false)
				&& TAConfigurations.getConfigurations().getBoolean("EnableSchoolZoneAlerts", true)) {
			// The school-zone list is fetched on a worker thread into CurrentMapObjects. The
			// location listener checks every fix against it while both school-zone flags stay on.
			new Thread(new Runnable() {
				@Override
				public void run() {
					CurrentMapObjects.getInstance().setSchoolZoneAlerts(ServerDelegate.getSchoolZoneAlerts());
				}
			}).start();
		}
		
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureParking", false)){
			initToggleLayerButton(parkingToggleButton, "LayerParkingToggle");					
			// On at the start, the layer fetches and draws its car parks as switching it on does.
			if (parkingToggleButton.isSelected()) {
				drawParkingMarkersInBackground();
			}
			parkingToggleButton.setOnClickListener(new View.OnClickListener() {		   
				@Override
				public void onClick(View v) {
					toggleLayerButton(
								parkingToggleButton,
								"LayerParkingToggle");
				}
			});
		}else{			
			LinearLayout parkingToggleLayout = (LinearLayout) getView().findViewById(R.id.parking_toggle_layout);
			parkingToggleLayout.setVisibility(View.GONE);
		}
		
		// Group 60001 is the group the marker click handler sends to CAAStoreDetailsActivity. The
		// car-pool block below uses 50001, which opens CarPoolLotDetailsActivity.
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureCAAStore", false)){
			MapUtilities.drawPoiMarkers(
					getActivity(),
					mapView, 
					60001);
			initToggleLayerButton(CAAStoreButton, "LayerCAAStoreToggle");			
			CAAStoreButton.setOnClickListener(new View.OnClickListener() {		   
				@Override
				public void onClick(View v) {
					toggleLayerButton(
							CAAStoreButton,
							"LayerCAAStoreToggle");
				}
			});
		}else{
			LinearLayout CAAStoreToggleLayout = (LinearLayout) getView().findViewById(R.id.caa_store_toggle_layout);
			CAAStoreToggleLayout.setVisibility(View.GONE);
		}
		
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureCarPool", false)){
			MapUtilities.drawPoiMarkers(
					getActivity(),
					mapView, 
					50001);
			initToggleLayerButton(carPoolToggleButton, "LayerCarPoolToggle");					
			carPoolToggleButton.setOnClickListener(new View.OnClickListener() {		   
				@Override
				public void onClick(View v) {
					toggleLayerButton(
							carPoolToggleButton,
							"LayerCarPoolToggle");
				}
			});
		}else{			
			LinearLayout carPoolToggleLayout = (LinearLayout) getView().findViewById(R.id.car_pool_toggle_layout);
			carPoolToggleLayout.setVisibility(View.GONE);
		}
		
		// The transit row is always hidden, so the transit button never gets a click listener
		// here.
		LinearLayout transitToggleLayout = (LinearLayout) getView().findViewById(R.id.transit_toggle_layout);
		transitToggleLayout.setVisibility(View.GONE);
		
		// Stops are drawn only in transit mode. In drive mode the row is hidden at the end of this
		// method, and the transit tab shows the markers when the user switches.
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureBusStops", false)){
			//draw the markers only when transit is selected
			if (!TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)) {
				MapUtilities.drawBusStopsMarkers(getActivity(), mapView,
						CurrentServerResponses.getInstance().getBusStops());
			}	        

			initToggleLayerButton(busStopsToggleButton, "LayerBusStopsToggle");					
			busStopsToggleButton.setOnClickListener(new View.OnClickListener() {		   
				@Override
				public void onClick(View v) {
					toggleLayerButton(
							busStopsToggleButton,
							"LayerBusStopsToggle");
				}
			});
		}else{			
			LinearLayout busStopsToggleLayout = (LinearLayout) getView().findViewById(R.id.bus_stops_toggle_layout);
			busStopsToggleLayout.setVisibility(View.GONE);
		}
		
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureRealTimeBusses", false)){
			//draw the markers only when transit is selected
			if (!TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)) {
				Logger.i("realbus", "MapViewFragment initLayers() calling drawRealTimeBusMarkers");
				MapUtilities.drawRealTimeBusMarkers(getActivity(), mapView,
						CurrentServerResponses.getInstance().getRealTimeBusses());
			}
			
			initToggleLayerButton(realTimeBussesToggleButton, "LayerRealTimeBussesToggle");					
			realTimeBussesToggleButton.setOnClickListener(new View.OnClickListener() {		   
				@Override
				public void onClick(View v) {
					toggleLayerButton(
							realTimeBussesToggleButton,
							"LayerRealTimeBussesToggle");
				}
			});			
		}else{			
			LinearLayout realTimeBussesToggleLayout = (LinearLayout) getView().findViewById(R.id.real_time_busses_toggle_layout);
			realTimeBussesToggleLayout.setVisibility(View.GONE);
		}
		
		// Egx parking needs both its feature flag and drive mode. Starting in transit mode hides
		// its row and draws none of its markers.
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureEgxParking", false) && TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)  ){
			MapUtilities.drawEgxParkingMarkers(getActivity(), mapView,
					CurrentServerResponses.getInstance().getEgxParkings());
			initToggleLayerButton(egxParkingToggleButton, "LayerEgxParkingToggle");
			egxParkingToggleButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleLayerButton(egxParkingToggleButton,"LayerEgxParkingToggle");
				}
			});
		} else{
			LinearLayout egxParkingToggleLayout = (LinearLayout) getView().findViewById(R.id.egx_parking_toggle_layout);
			egxParkingToggleLayout.setVisibility(View.GONE);
		}
		
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureNextDayClosures", false)){
			
			MapUtilities.drawNextDayClosureMarkers(
					getActivity(), 
					mapView,
					CurrentServerResponses.getInstance().getNextDayClosures());
			
			
			initToggleLayerButton(nextDayClosuresToggleButton, "LayerNextDayClosuresToggle");
			nextDayClosuresToggleButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleLayerButton(nextDayClosuresToggleButton,"LayerNextDayClosuresToggle");
				}
			});
			
		}else{
			LinearLayout nextDayClosuresToggleLayout = (LinearLayout) getView().findViewById(R.id.next_day_closures_toggle_layout);
			nextDayClosuresToggleLayout.setVisibility(View.GONE);
		}
		
		// Last step: with the drive/transit tabs on, rows that do not belong to the saved mode are
		// hidden, bus rows in drive mode and incidents in transit mode.
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureDriveTransitToggleInMap", false)) {
			if (TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)) {
				LinearLayout busStopsToggleLayout = (LinearLayout) getView().findViewById(R.id.bus_stops_toggle_layout);
				busStopsToggleLayout.setVisibility(View.GONE);
				
				LinearLayout realTimeBussesToggleLayout = (LinearLayout) getView().findViewById(R.id.real_time_busses_toggle_layout);
				realTimeBussesToggleLayout.setVisibility(View.GONE);				
			}else{
				LinearLayout incidentsToggleLayout = (LinearLayout) getView().findViewById(R.id.incidents_toggle_layout);
				incidentsToggleLayout.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * Sets the button's selection and label from the saved key and makes the matching markers or
	 * overlay agree with it. Nothing is saved here; toggleLayerButton does that.
	 */
	private void initToggleLayerButton(Button toggleButton, String configName) {

		// Every layer key defaults to true, so a layer that has never been toggled starts on.
		toggleButton.setSelected(TAConfigurations.getConfigurations().getBoolean(configName, true)); 
		Log.i("map2", "initToggleLayerButton....toggleButton.isSelected():" + toggleButton.isSelected());
		if(toggleButton.isSelected()) {
			toggleButton.setText(R.string.ON);
			
			// Buttons are matched by view id. Speed trap, road conditions, road cameras and
			// parking have no case here and only get their label. initLayers starts parking's
			// fetch itself.
			if(toggleButton.getId() == incidentsToggleButton.getId()){
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getIncidentMarkers());
			} else if(toggleButton.getId() == venuesToggleButton.getId()){
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getVenueMarkers());
			} else if(toggleButton.getId() == transitToggleButton.getId()) {
				if(TAConfigurations.getConfigurations().getBoolean("EnableGoogleTransitInMap", false)) {
					mapView.setTrafficEnabled(true);
				} else {
					MapUtilities.showMarkers(
							CurrentMapObjects.getInstance().getTransitHubMarkers());
				}
			} else if(toggleButton.getId() == carPoolToggleButton.getId()){
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getCarPoolMarkers());
			} else if(toggleButton.getId() == egxParkingToggleButton.getId()){
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getEgxParkingMarkers());
			} else if(toggleButton.getId() == busStopsToggleButton.getId()){
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getBusStopsMarkers());
			} else if(toggleButton.getId() == nextDayClosuresToggleButton.getId()){
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getNextDayClosureMarkers());
			}else if(toggleButton.getId() == realTimeBussesToggleButton.getId()){
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getRealTimeBusMarkers());
			}else if(toggleButton.getId() == trafficConditionsToggleButton.getId()){				
				// With EnableGoogleTransitInMap the map's built-in traffic layer is switched.
				// Otherwise the highway tile cache is cleared so the overlay redraws for the
				// current toggle state.
				if(TAConfigurations.getConfigurations().getBoolean("EnableGoogleTransitInMap", false)){
					mapView.setTrafficEnabled(true);
				}else{
					highwayTileOverlay.clearTileCache();		
				}
			}else if(toggleButton.getId() == CAAStoreButton.getId()) {
				MapUtilities.showMarkers(CurrentMapObjects.getInstance().getCAAStoreMarkers());
			}
		} else {
			toggleButton.setText(R.string.OFF);
			
			if(toggleButton.getId() == incidentsToggleButton.getId()){
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getIncidentMarkers());
			} else if(toggleButton.getId() == venuesToggleButton.getId()){
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getVenueMarkers());
			} else if(toggleButton.getId() == transitToggleButton.getId()) {
				if(TAConfigurations.getConfigurations().getBoolean("EnableGoogleTransitInMap", false)) {
					mapView.setTrafficEnabled(false);
				} else {
					MapUtilities.hideMarkers(
							CurrentMapObjects.getInstance().getTransitHubMarkers());
				}
			} else if(toggleButton.getId() == carPoolToggleButton.getId()){
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getCarPoolMarkers());
			} else if(toggleButton.getId() == egxParkingToggleButton.getId()){
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getEgxParkingMarkers());
			} else if(toggleButton.getId() == busStopsToggleButton.getId()){
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getBusStopsMarkers());
			} else if(toggleButton.getId() == nextDayClosuresToggleButton.getId()){
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getNextDayClosureMarkers());
			}else if(toggleButton.getId() == realTimeBussesToggleButton.getId()){
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getRealTimeBusMarkers());
			}else if(toggleButton.getId() == trafficConditionsToggleButton.getId()){				
				if(TAConfigurations.getConfigurations().getBoolean("EnableGoogleTransitInMap", false)){
					mapView.setTrafficEnabled(false);
				}else{
					highwayTileOverlay.clearTileCache();		
				}
			} else if(toggleButton.getId() == CAAStoreButton.getId()) {
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getCAAStoreMarkers());
			}
		} 
	}

	/**
	 * Flips one layer: the branch uses the state before the flip, updates label and markers, then
	 * saves the opposite state to configName and reads it back into the button.
	 */
	private void toggleLayerButton(Button toggleButton, String configName){

		if(toggleButton.isSelected()) {
			toggleButton.setText(R.string.OFF);
			
			if(toggleButton.getId() == speedTrapToggleButton.getId()){

			} else if(toggleButton.getId() == roadConditionsToggleButton.getId()){

			} else if(toggleButton.getId() == trafficConditionsToggleButton.getId()){
				if(TAConfigurations.getConfigurations().getBoolean("EnableGoogleTransitInMap", false)){
					mapView.setTrafficEnabled(false);
				}else{
					highwayTileOverlay.clearTileCache();		
				}
			} else if(toggleButton.getId() == roadCamerasToggleButton.getId()){

			} else if(toggleButton.getId() == incidentsToggleButton.getId()){
				// Incidents and parking are removed with clearMarkers on the way off; the other
				// layers use hideMarkers.
				MapUtilities.clearMarkers(
						getActivity(),
						CurrentMapObjects.getInstance().getIncidentMarkers());
			} else if(toggleButton.getId() == venuesToggleButton.getId()){
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getVenueMarkers());
			} else if(toggleButton.getId() == transitToggleButton.getId()){
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getTransitHubMarkers());
			} else if(toggleButton.getId() == parkingToggleButton.getId()){
				MapUtilities.clearMarkers(
						getActivity(),
						CurrentMapObjects.getInstance().getParkingMarkers());
			} else if(toggleButton.getId() == carPoolToggleButton.getId()){
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getCarPoolMarkers());
			} else if(toggleButton.getId() == egxParkingToggleButton.getId()){
				Log.i("test", "parking lots changed to off");
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getEgxParkingMarkers());
			} else if(toggleButton.getId() == busStopsToggleButton.getId()){
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getBusStopsMarkers());
			} else if(toggleButton.getId() == nextDayClosuresToggleButton.getId()){
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getNextDayClosureMarkers());
			}else if(toggleButton.getId() == realTimeBussesToggleButton.getId()){
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getRealTimeBusMarkers());
			}else if(toggleButton.getId() == CAAStoreButton.getId()) {
				MapUtilities.hideMarkers(
						CurrentMapObjects.getInstance().getCAAStoreMarkers());
			}	
		}
		else {
			toggleButton.setText(R.string.ON);
			if(toggleButton.getId() == speedTrapToggleButton.getId()){

			} else if(toggleButton.getId() == roadConditionsToggleButton.getId()){

			} else if(toggleButton.getId() == trafficConditionsToggleButton.getId()){
				if(TAConfigurations.getConfigurations().getBoolean("EnableGoogleTransitInMap", false)){
					mapView.setTrafficEnabled(true);
				}else{
					highwayTileOverlay.clearTileCache();
				}
			} else if(toggleButton.getId() == roadCamerasToggleButton.getId()){

			} else if(toggleButton.getId() == incidentsToggleButton.getId()){				
				// Because incidents were cleared when switched off, switching on redraws them from
				// the cached incident response rather than showing an existing marker list.
				MapUtilities.drawIncidentMarkers(
						getActivity(),
						mapView, 
						CurrentServerResponses.getInstance().getIncidents());
			} else if(toggleButton.getId() == venuesToggleButton.getId()){
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getVenueMarkers());
			} else if(toggleButton.getId() == transitToggleButton.getId()){
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getTransitHubMarkers());
			} else if(toggleButton.getId() == parkingToggleButton.getId()){
				// Parking markers are fetched on a worker thread when this layer is turned on, and
				// removed when it is turned off.
				drawParkingMarkersInBackground();
			}  else if(toggleButton.getId() == carPoolToggleButton.getId()){
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getCarPoolMarkers());
			} else if(toggleButton.getId() == egxParkingToggleButton.getId()){
				Log.i("test", "parking lots changed to on");
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getEgxParkingMarkers());
			} else if(toggleButton.getId() == busStopsToggleButton.getId()){
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getBusStopsMarkers());
			} else if(toggleButton.getId() == nextDayClosuresToggleButton.getId()){
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getNextDayClosureMarkers());
			}else if(toggleButton.getId() == realTimeBussesToggleButton.getId()){
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getRealTimeBusMarkers());
			}else if(toggleButton.getId() == CAAStoreButton.getId()) {
				MapUtilities.showMarkers(
						CurrentMapObjects.getInstance().getCAAStoreMarkers());
			}
		}	
		// Saving !isSelected and reading it back flips the button. For example, selected true
		// saves false, so the button ends up unselected with the OFF label set above.
		TAConfigurations.setBoolean(configName, !toggleButton.isSelected());
		toggleButton.setSelected(TAConfigurations.getConfigurations().getBoolean(configName, true));
	}
	
	/**
	 * Wires the report-traffic panel: the slide-down control closes it, call-to-report opens the
	 * voice recorder, and the three report images send their report id to showBroadcastAlert.
	 */
	private void setupReportTraffic() {	
		
		slideDownButtonInReportTraffic = (ImageView) getView().findViewById(R.id.btn_slide_down_in_report_traffic);
		slideDownButtonInReportTraffic.setColorFilter(getResources().getColor(R.color.popup_font));
		callToReportButton = (Button) getView().findViewById(R.id.btn_call_to_report);
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureGTHA511", false)) {
			callToReportButton.setText(getString(R.string.Passenger_Call_To_Report));
		}
		reportConstructionButton = (ImageView) getView().findViewById(R.id.btn_report_construction);
		reportRoadConditionButton = (ImageView) getView().findViewById(R.id.btn_report_road_condition);
		reportCollisionButton = (ImageView) getView().findViewById(R.id.btn_report_incident);
		
		slideDownButtonInReportTraffic.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ClickStreamV2.logEvent("Map View - Report Traffic - [Hide...]", "Gesture:", "Tap");			
				reportTrafficLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom));
				reportTrafficLayout.setVisibility(View.GONE);

				return false;
			}
		});	
		
		callToReportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Map View - Report Traffic - [Call To Report]");
				// The panel is closed before the recorder opens, so it is not still showing when
				// the user comes back.
				if(reportTrafficLayout.getVisibility()==View.VISIBLE){
					reportTrafficLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom));
					reportTrafficLayout.setVisibility(View.GONE);
				}
				
				Intent intent = new Intent(getActivity(), VoiceRecorderActivity.class);
				startActivity(intent);
				
			}
		});
		
		reportConstructionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Map View - Report Traffic - [Construction]");
				showBroadcastAlert(CONSTRUCTION);
			}
		});		
		
		reportRoadConditionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Map View - Report Traffic - [Road Condition]");
				showBroadcastAlert(POOR_ROAD_CONDITIONS);
			}
		});
		
		reportCollisionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Map View - Report Traffic - [Collision]");
				showBroadcastAlert(COLLISION);
			}
		});
	}
	
	/**
	 * Fetches car-park data off the UI thread and draws it on the UI thread.
	 */
	private void drawParkingMarkersInBackground() {
		// The activity is captured before the thread starts; the worker and the UI callback both
		// use this reference instead of calling getActivity later.
		final FragmentActivity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GetParkingInfoResponse getParkingInfoResponse = ServerDelegate.getParkingInfoResponse(activity);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The toggle is checked again after the fetch, so turning parking off
						// while the request runs leaves nothing drawn.
						if (parkingToggleButton.isSelected()) {
							MapUtilities.drawParkingMarkers(activity, mapView, getParkingInfoResponse.getCarparks());
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Opens BroadcastAlertActivity for one report type and toggles the report panel on the way.
	 */
	protected void showBroadcastAlert(int reportId) {
		// The panel is toggled, not only closed: when it is already hidden this slides it in while
		// the alert screen opens.
		if (reportTrafficLayout.getVisibility() == View.VISIBLE) {
			reportTrafficLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom));
			reportTrafficLayout.setVisibility(View.GONE);
		} else {
			reportTrafficLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_bottom));
			reportTrafficLayout.setVisibility(View.VISIBLE);
		}
		Intent intent = new Intent(getActivity(), BroadcastAlertActivity.class);
		intent.putExtra("reportId", reportId);
		String reportText; 
		if(reportId == CONSTRUCTION) {
			reportText = TAContext.getAppContext().getString(R.string.REPORTING_CONSTRUCTION);
		} else if(reportId == COLLISION) {
			reportText = TAContext.getAppContext().getString(R.string.REPORTING_COLLISION);
		} else if(reportId == POOR_ROAD_CONDITIONS) {
			reportText = TAContext.getAppContext().getString(R.string.REPORTING_ROAD_CONDITION);
		} else if(reportId == SPEED_TRAP) {
			reportText = TAContext.getAppContext().getString(R.string.REPORTING_SPEED_TRAP);
		} else {
			reportText = TAContext.getAppContext().getString(R.string.REPORTING);
		}
		intent.putExtra("reportText", reportText);
		// FLAG_ACTIVITY_SINGLE_TOP reuses the alert screen if it is already on top instead of
		// stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
		/**
		 * Builds the map once, with clustering, terrain type, the starting camera, both tile
		 * overlays and the camera, long-click and marker listeners. It also creates every manager
		 * listener and the first position marker.
		 */
		private void setUpMapIfNeeded() {
			// Do a null check to confirm that we have not already instantiated the map.
			if (mapView == null) {
				
				Logger.d("maptag", "create mapView...");
				mapView = ((SupportMapFragment) getChildFragmentManager().findFragmentById(
						R.id.mapView)).getExtendedMap();
				
				// Clustering groups markers into 180-pixel cells. addMarkersDynamically makes
				// markers added later join clusters too.
				clusteringSettings = new ClusteringSettings()
				.clusterSize(180) // clustering cells of 180 pixels
				.addMarkersDynamically(true); // markers added after the settings are applied are clustered too
		
		        mapView.setClustering(clusteringSettings);
				
		        mapView.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				mapView.getUiSettings().setZoomControlsEnabled(false);
				// The start camera uses CityLat and CityLon from configuration at zoom 10.1, with
				// the coded defaults used when those keys are missing.
				mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(TAConfigurations.getConfigurations().getFloat("CityLat", 43.7046f),
								   TAConfigurations.getConfigurations().getFloat("CityLon", -79.5556f)), 10.1f));
			
				// Each highway tile is painted by MapUtilities.drawHighwayTraffic on a canvas. The
				// tiles are cached until clearTileCache is called, for example by the highway
				// listener, a layer toggle, onPause or onLowMemory.
				highwayTileOverlay = mapView.addTileOverlay(
						new TileOverlayOptions()
							.fadeIn(true)
							.tileProvider(new CanvasTileProvider() {
								@Override
								public void onDraw(Canvas highwayCanvas, TileProjection projection) {
									MapUtilities.drawHighwayTraffic(
											highwayCanvas,
											projection);
								}
							}));
				
						
				highwayTileOverlay.setZIndex(0);
				
				// Each route tile paints the polylines held in CurrentServerResponses. The traffic
				// listener, cancelRoute and onResume clear this overlay's cache so route changes
				// appear.
				trafficTileOverlay = mapView.addTileOverlay(
						new TileOverlayOptions()
							.fadeIn(true)
							.tileProvider(new CanvasTileProvider() {
								@Override
								public void onDraw(Canvas trafficCanvas, TileProjection projection) {
									MapUtilities.drawRoutes(
											trafficCanvas,
											projection,
											CurrentServerResponses.getInstance().getTrafficPolylines());
								}
							}));
				
				trafficTileOverlay.setZIndex(1);
			
				
				mapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					
					// Last camera position whose whole-number zoom differed. Only changes across
					// an integer boundary are logged.
					CameraPosition previousCameraPosition;
					@Override
					public void onCameraChange(CameraPosition cameraPosition) { 
						// Zoom values are cut to integers before comparing. A move from 11.9 to
						// 12.1 counts as a zoom change, while 12.1 to 12.9 does not.
						if( previousCameraPosition == null ) {
							previousCameraPosition = cameraPosition;
				        }
						else if( (int)cameraPosition.zoom < (int)previousCameraPosition.zoom) {
							ClickStreamV2.logEvent("Map View - [Zoom Out]");
							previousCameraPosition = cameraPosition;   
				        }
				        else if( (int)cameraPosition.zoom > (int)previousCameraPosition.zoom) {
							ClickStreamV2.logEvent("Map View - [Zoom Out]");
							previousCameraPosition = cameraPosition; 
				        }	        
				        
				        Logger.i("map2", "cameraPosition.zoom = " + cameraPosition.zoom);
				        Logger.i("map2", "max zoom = " + mapView.getMaxZoomLevel());
				        // Clustering turns off within 8 zoom levels of the maximum. With a maximum
				        // of 21 it stops at zoom 13 and above, so each marker stands alone when
				        // zoomed in.
				        if(cameraPosition.zoom >= mapView.getMaxZoomLevel() - 8.0) {
				        	clusteringSettings = null;
				        	mapView.setClustering(null);
				        } else {
				        	
				        	// Settings are rebuilt only when the zoomed-in branch left them null,
				        	// so normal panning at lower zoom does not reapply clustering on every
				        	// camera change.
				        	if(clusteringSettings == null) {
				        		clusteringSettings = new ClusteringSettings()
								.clusterSize(180) // clustering cells of 180 pixels
								.addMarkersDynamically(true); // markers added after the settings are applied are clustered too

					        	mapView.setClustering(null);
					            mapView.setClustering(clusteringSettings);					            
				        	}
				        	
				        }
				        
						Log.i("map2", "markers:"+(mapView.getMarkers()==null?0:mapView.getMarkers().size()));
				    }				  
				});

				// A long press opens the magnified map at the pressed point only under
				// EnableFeaturePanAM, with no Poi, so the user can pan to pick a spot.
				mapView.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
					
					@Override
					public void onMapLongClick(LatLng latLng) {

						if (TAConfigurations.getConfigurations().getBoolean("EnableFeaturePanAM",false)) {
							setUpMapMagnifiedIfNeeded(latLng, null);
						}

					}
				});
				
				// Branches on the marker's cluster group. Every path returns true, which consumes
				// the click so the map's default info-window and camera behaviour does not run.
				mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					
					@Override
					public boolean onMarkerClick(final Marker marker) {
						
						Log.i("map2", "clicking marker");
						
						
						if(marker == null){
							Log.i("map2", "marker is null");
						} else if(marker.isCluster()){				
							mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(
									marker.getPosition(),
									(mapView.getCameraPosition().zoom + 1) + 0.1f));
							Log.i("map2", "marker is cluster, animating camera....");			      
						} else if(marker.getClusterGroup() == MapUtilities.MARKER_TYPE_INCIDENT){
							Log.i("map2", "is incident marker");
							ClickStreamV2.logEvent("Map View - [Icon...]", "Name:", marker.getSnippet());
							
					        AlertsManager.getInstance().stopAndClearPlayer();					
							String mp3List = marker.getSnippet();
							
							// From Honeycomb on, AsyncTask.execute runs tasks one at a time on a
							// serial executor. THREAD_POOL_EXECUTOR lets this task run alongside
							// other tasks.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								new GetIncidentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mp3List);
							} else {
								new GetIncidentTask().execute(mp3List);
							}							
						}
						else if(marker.getClusterGroup() == 10001){
							Log.i("map2", "is venue marker");
							ClickStreamV2.logEvent("Map View - [Icon...]", "Name:", marker.getSnippet());
							Intent intent = new Intent(getActivity(), VenueDetailsActivity.class);
							intent.putExtra("Search", 1);
							intent.putExtra("PoiGroup", marker.getClusterGroup());
							intent.putExtra("PoiJson", marker.getSnippet());
							startActivity(intent);
						}
						else if(marker.getClusterGroup() == 10002){
							Log.i("map2", "is transit hub marker");
							ClickStreamV2.logEvent("Map View - [Icon...]", "Name:", marker.getSnippet());
							Poi poi = (Poi)marker.getData();
							CameraUpdate location1 = CameraUpdateFactory.newLatLng(
									new LatLng(
										poi.getLat(),
										poi.getLng()));
							mapView.animateCamera(location1);
							setUpMapMagnifiedIfNeeded(
									new LatLng(
											poi.getLat(),
									 	    poi.getLng()), 
									 poi);
						} 
						else if(marker.getClusterGroup() == 50001){
							Log.i("map2", "is car pool marker");
							ClickStreamV2.logEvent("Map View - [Icon...]", "Name:", marker.getSnippet());
							Intent intent = new Intent(getActivity(), CarPoolLotDetailsActivity.class);
							intent.putExtra("PoiGroup", marker.getClusterGroup());
							intent.putExtra("PoiJson", marker.getSnippet());
							startActivity(intent);
						} 
						else if(marker.getClusterGroup() == 60001){
							Log.i("map2", "is caa store marker");
							ClickStreamV2.logEvent("Map View - [Icon...]", "Name:", marker.getSnippet());
							Intent intent = new Intent(getActivity(), CAAStoreDetailsActivity.class);
							intent.putExtra("PoiGroup", marker.getClusterGroup());
							intent.putExtra("PoiJson", marker.getSnippet());
							startActivity(intent);
						}
						else if(marker.getClusterGroup() == MapUtilities.MARKER_TYPE_PARKING) {
							Log.i("map2", "is parking marker");
							ClickStreamV2.logEvent("Map View - [Icon...]", "Name:", marker.getSnippet());
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(marker.getTitle());
							builder.setMessage(marker.getSnippet());
							builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();							
						} else if(marker.getClusterGroup() == MapUtilities.MARKER_TYPE_AMA_CAMERA) {
							Log.i("map2", "is ama camera marker");
							Intent intent = new Intent(getActivity(), TrafficCameraActivity.class);
							intent.putExtra("TrafficCameraInfo", marker.getSnippet());
							startActivity(intent);						
						}
						else if (marker.getClusterGroup() == MapUtilities.MARKER_TYPE_BUS_STOPS){
							Logger.i("map2", "this is bus stop marker");
							final Dialog dialog = new Dialog(getActivity());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.dialog_bus_stops);
							dialog.setCanceledOnTouchOutside(false);		

							routeTitle = (TextView) dialog.findViewById(R.id.tv_route_title);
							routeTitleText = CurrentMapObjects.getInstance().getCurrentBusRouteTitle();
							busTitle = (TextView) dialog.findViewById(R.id.tv_bus_title);
							busTitleText = marker.getTitle();
													
							// A missing direction falls back to "West". Single-word directions
							// become their "bound" forms, for example "East" becomes "Eastbound".
							// Other values are shown as they come.
							String direction = CurrentServerResponses.getInstance().getBusStopDirection(marker.getSnippet());  					
							if(direction==null) direction="West";
							if ("West".equalsIgnoreCase(direction)) direction = "Westbound";
							if ("East".equalsIgnoreCase(direction)) direction = "Eastbound";
							
							if ("South".equalsIgnoreCase(direction)) direction = "Southbound";
							if ("North".equalsIgnoreCase(direction)) direction = "Northbound";
							
							stopIdView = (TextView) dialog.findViewById(R.id.tv_stop_id);
							stopIdViewText = direction + "        Stop ID:" + marker.getSnippet();

							ImageView cross = (ImageView) dialog.findViewById(R.id.dialog_cross);
							cross.setColorFilter(getResources().getColor(R.color.menu_bg));
							cross.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();	
								}
							});
							
							ImageView busImage=(ImageView) dialog.findViewById(R.id.icon_bus);
							busImage.setColorFilter(getResources().getColor(R.color.menu_bg));
							
							//show Bus Info
							busInfoListView = (ListView) dialog.findViewById(R.id.lv_bus_info);
							
							new GetNextBusTask().execute(marker.getSnippet());	
							
							//confirmation button
							Button confirmButton=(Button) dialog.findViewById(R.id.confirm_alert);
							// Confirming subscribes to the arrival alert saved in preferences by
							// the list item click. With no saved alert_id it only closes the
							// dialog.
							confirmButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									Logger.i("realbus", "You clicked bus arrival confirmation button");
									
									Context context = TAContext.getAppContext();
									SharedPreferences sp = context.getSharedPreferences("SP", 0);
									// alert_id has the form route_vehicle_stopTag. For
									// "12_4012_800" the route is the text before the first
									// underscore, "12", and the vehicle is between the first and
									// last underscore, 4012.
									String alertId = sp.getString("alert_id", null);
									Log.i("realbus","alertId:"+alertId);
									if (alertId != null) {
										
										int index=alertId.indexOf("_");
										int lastIndex=alertId.lastIndexOf("_");
										
										final String busRouteId = alertId.substring(0, index);
										final String busStopTag = sp.getString("alert_stop_tag", null);
										
										final int notifyingMinutes = sp.getInt("alert_minutes", 0);
										
										final int vehicleId = Integer.parseInt(alertId.substring(index+1, lastIndex));

										Thread thread = new Thread(new Runnable() {
											
											@Override
											public void run() {
												try {
													// A GCM registration runs first when no subscribe_id
													// is stored, then subscribe_id is parsed as an
													// integer for the request. Any exception in this
													// thread is only printed.
													if ( TAConfigurations.getConfigurations().getString("subscribe_id", null) == null ){
														GcmManager.getInstance(TAContext.getAppContext()).registerGcm();
													}
													
													ServerDelegate.subscribeBusArrivalAlert(TAContext.getAppVersion(), TAContext.getDeviceName(), 
															busStopTag, vehicleId, notifyingMinutes, busRouteId, 
															GcmManager.getInstance(TAContext.getAppContext()).getDeviceToken(),
															Integer.parseInt(TAConfigurations.getConfigurations().getString("subscribe_id", null)));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
										thread.start();
										
									}
									Logger.i("realbus", "end of click event");
									dialog.dismiss();
								}
							});
							
							dialog.show();
						}else if (marker.getClusterGroup() == MapUtilities.MARKER_TYPE_EGX_PARKING
								|| marker.getClusterGroup() == MapUtilities.MARKER_TYPE_FOOD
								|| marker.getClusterGroup() == MapUtilities.MARKER_TYPE_RETAIL
								|| marker.getClusterGroup() == MapUtilities.MARKER_TYPE_OFFICES
								|| marker.getClusterGroup() == MapUtilities.MARKER_TYPE_SERVICES) {
							Logger.i("map2", "parking or food or retail or office or service icon being clicked..... id:"+marker.getSnippet());
							long parkingId=Long.parseLong(marker.getSnippet());
							// Snippets of these groups hold an egx parking id. Every cached
							// parking with that id opens a ParkingProfile screen with the parking
							// passed as an extra.
							for (EgxParking parking:CurrentServerResponses.getInstance().getEgxParkings()){
				
								if ( parkingId == parking.getId()){			
									Intent intent = new Intent(getActivity(), ParkingProfile.class);
									intent.putExtra("egxParking", parking);									
									
									startActivity(intent); 
								}							
							}	
							
	
						}else if (marker.getClusterGroup() == MapUtilities.MARKER_TYPE_NEXT_DAY_CLOSURE ||
								marker.getClusterGroup() == MapUtilities.MARKER_TYPE_SIDE_WALK_INFO) {
							Log.i("map2", "is next_day_closure or side_walk marker");
							// Closure and sidewalk markers show their snippet in the marker-info
							// panel. If the panel is hidden, an open report or layers panel is
							// closed first, checked in that order.
							markersInfoTextView.setText(marker.getSnippet());
							if (layersMarkersInfoLayout.getVisibility() != View.VISIBLE) {
								if (reportTrafficLayout.getVisibility() == View.VISIBLE) {
									reportTrafficLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), 
											R.anim.exit_to_bottom));
									reportTrafficLayout.setVisibility(View.GONE);
								} else if (layersLayout.getVisibility() == View.VISIBLE) {
									layersLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), 
											R.anim.exit_to_bottom));
									layersLayout.setVisibility(View.GONE);
								}
								layersMarkersInfoLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), 
										R.anim.enter_from_bottom));
								layersMarkersInfoLayout.setVisibility(View.VISIBLE);
							}
						} else if ( marker.getClusterGroup() == MapUtilities.MARKER_TYPE_REAL_TIME_BUS ){
							
							Log.i("map2", "is real time bus marker");

							// Real-time bus titles start with a seconds count. While the info
							// window stays open, a handler adds one to that count every second and
							// shows the window again.
							marker.showInfoWindow();
							
							CurrentMapObjects.getInstance().setCurrentBusId((String) marker.getData());
							// This local handler shadows the field of the same name; the runnable
							// reposts itself through it.
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable(){						
								public void run(){
									if (marker!=null){
										// The loop stops on its own once the info window is
										// closed, because the repost happens only while it is
										// shown.
										if (marker.isInfoWindowShown()) {
											if ( marker.getTitle() != null ){
												String title = marker.getTitle();
												int index = title.indexOf(" ");
												if (index>0) {
													try{
														// A title such as "12 secs ago" has the digits
														// before the first space parsed, giving "13 secs
														// ago". A title whose first word is not a number is
														// left as it is and the error is logged.
														int number=Integer.parseInt(title.substring(0, title.indexOf(" ")).trim());
														marker.setTitle((number+1)+" secs ago");
														Log.i("map2", "bus id:"+marker.getData());
														marker.showInfoWindow();
													}catch(Exception e){
														Log.i("map2", e.toString());
													}													
												}
											}
											
											handler.postDelayed(this, 1000);
										}
									}
								}							
							},1000);							
						}else{
							Log.i("map2", "is known marker:"+marker.getSnippet());
						}

						return true;
					}
				});
			
				if (TAConfigurations.getConfigurations().getBoolean("LayerTrafficConditionsToggle", true)){
					Logger.d("maptag", "drawing polylines...");
					Logger.d("maptag", "finished drawing polylines...");
				}
				
				// Existing incident markers are cleared before they are drawn again, so the layer
				// starts without duplicates.
				if (TAConfigurations.getConfigurations().getBoolean("LayerIncidentsToggle", true)) {
					MapUtilities.clearMarkers(
							getActivity(),
							CurrentMapObjects.getInstance().getIncidentMarkers());

			        MapUtilities.drawIncidentMarkers(
							getActivity(),
							mapView, 
							CurrentServerResponses.getInstance().getIncidents());
				}
				
	            // LayerAMACamerasToggle
				trafficCameraListener = new TrafficCameraManager.TrafficCameraListener() {
					
					@Override
					public void trafficCameraChanged() {
						// Camera markers are rebuilt only when AMA is enabled and the camera layer
						// is on. Clearing first keeps the previous set from staying under the new
						// one.
						if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false)	&& 
								TAConfigurations.getConfigurations().getBoolean("LayerAMACamerasToggle", false)) {
							MapUtilities.clearMarkers(
									getActivity(),
									CurrentMapObjects.getInstance().getAmaCameraMarkers());
							MapUtilities.drawAmaCameraMarkers(
					    				  getActivity(),
					    				  mapView,
					    				  CurrentServerResponses.getInstance().getAmaCameras());
						}

					}
				};
				
				trafficIncidentListener = new TrafficIncidentManager.TrafficIncidentListener() {
					
					@Override
					public void trafficIncidentChanged() {
						// Incidents are redrawn only in drive mode with their layer on, matching
						// the transit tab, which removes them.
						if (TAConfigurations.getConfigurations().getBoolean("LayerIncidentsToggle", true)
								&& TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)) {
							
							MapUtilities.clearMarkers(
		            				  getActivity(),
		            				  CurrentMapObjects.getInstance().getIncidentMarkers());
							
			            	MapUtilities.drawIncidentMarkers(
			            			  getActivity(),
			            			  mapView,
									  CurrentServerResponses.getInstance().getIncidents());
						}
					}
				};
				
				// The real-time bus listener exists only under this flag. onResume and onPause
				// check the same flag before adding and removing it.
				if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureRealTimeBusses", false)) {
					realTimeBusListener = new RealTimeBusManager.RealTimeBusListener() {
						
						@Override
						public void realTimeBusChanged() {
							// Route titles may not exist when the map starts, so the first bus
							// update fills the spinner if it is still empty.
							if (busRoutesSpinner != null && busRoutes.isEmpty()) {
								listBusRoutes();
							}
							if (TAConfigurations.getConfigurations().getBoolean("LayerRealTimeBussesToggle", true)){
								if (!TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)) {
									Logger.i("realbus", "MapViewFragment realTimeBusChanged() calling drawRealTimeBusMarkers");
									
									// The current marker list is moved to the old slot and
									// replaced by an empty one before clearing. New buses are
									// drawn into a fresh list while the previous list is removed.
									CurrentMapObjects.getInstance().setOldRealTimeBusMarkers(CurrentMapObjects.getInstance().getRealTimeBusMarkers());
									CurrentMapObjects.getInstance().setRealTimeBusMarkers(new ArrayList<Marker>());
									MapUtilities.clearMarkers(
			            				  getActivity(),
			            				  CurrentMapObjects.getInstance().getOldRealTimeBusMarkers());
									
									MapUtilities.drawRealTimeBusMarkers(
											getActivity(),
											mapView,
											CurrentServerResponses.getInstance().getRealTimeBusses());
								}else{
									Logger.i("realbus", "realTimeBusChanged::isDriveSelected:"+TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true));
								}
							}else{
								Logger.i("realbus", "realTimeBusChanged::LayerRealTimeBussesToggle:"+TAConfigurations.getConfigurations().getBoolean("LayerRealTimeBussesToggle", false));
							}
						}
					};
				}
				majorTrafficListener = new HighwayTrafficManager.MjrHwyTrafficListener() {
					
					@Override
					public void mjrHwyTrafficChanged() {
						// The null check covers a callback before the overlay exists. The clear is
						// posted to the UI thread through handler.
						if(highwayTileOverlay != null) {
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									highwayTileOverlay.clearTileCache();
								}
							});
							
						}
					}
				};
				
				trafficListener = new  TrafficManager.TrafficListener() {
					
					@Override
					public void trafficChanged() {
						Logger.d("alerttag", "draw traffic polylines...");		
						trafficTileOverlay.clearTileCache();
					}
				};
				
				offRouteListener = new OffRouteManager.OffRouteListener(){

					@Override
					public void offRoute(ResponseReRoute responseReRoute) {
						// A reply with a route either reports an error message as a toast or
						// activates the new route. A reply with no route, or no reply at all,
						// shows the same error toast.
						if (responseReRoute!=null&&responseReRoute.getRoute()!=null){
							if ( responseReRoute.getErrorMessage() != null && !responseReRoute.getErrorMessage().isEmpty() ){
								Toast.makeText(
										getActivity(), 
										getActivity().getString(R.string.Error_retrieving_new_route), 
										Toast.LENGTH_LONG).show();
							}else{
								Log.i("offroutetesting","a");
								
								Routes route = new Routes();
								route.setId(responseReRoute.getRoute().getId()); 
								Log.i("offroutetesting","b");
								Polylines polyline = new Polylines();
								// The reply's point list is copied into an array so the single
								// Polylines object of the new Routes can hold it.
								Point[] points = new Point[responseReRoute.getRoute().getPolyline().getPoints().size()];
								points = responseReRoute.getRoute().getPolyline().getPoints().toArray(points);
								polyline.setPoints(points);
								polyline.setDisplay(responseReRoute.getRoute().getPolyline().getDisplay());
								Log.i("offroutetesting","c");
								ArrayList<Polylines> polylines = new ArrayList<Polylines>();
								polylines.add(polyline);
								Log.i("offroutetesting","d");
								route.setPolylines(polylines);
								Log.i("offroutetesting","e");
								// Start and end pins come from the first and last points, so the
								// polyline must hold at least one point.
								LatLng startPoint = new LatLng(points[0].getLat(), points[0].getLog());
								LatLng endPoint = new LatLng(points[points.length - 1].getLat(), points[points.length - 1].getLog());
								
								Mp3[] mp3s = new Mp3[responseReRoute.getStatusMP3s().size()];
								String playingMp3Log = "";
								// Each status mp3 file name is turned into readable words by
								// filter and appended to one string, which text-to-speech reads
								// out.
								for (int i = 0; i < mp3s.length; i++){
									playingMp3Log += filter(responseReRoute.getStatusMP3s().get(i).getMp3());
									
								}
								Log.i("offroutetesting", "playing: " + playingMp3Log);
								// The alert player is stopped before and after queuing speech, so
								// recorded mp3 alerts do not play over the spoken reroute.
								AlertsManager.getInstance().stopAndClearPlayer();
								speakOut(playingMp3Log);
								AlertsManager.getInstance().stopAndClearPlayer();

								Log.i("offroutetesting","f");
								
								// The new route is activated under the active route's name. The
								// true argument and both pins go to ActivateRouteTask, on the
								// thread pool from Honeycomb on.
								if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
									new ActivateRouteTask(
											getActivity(),
											"",
											CurrentRoute.getInstance().getActiveRouteName(),
											route,
											true,
											startPoint,
											endPoint).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new ActivateRouteTask(
											getActivity(),
											"",
											CurrentRoute.getInstance().getActiveRouteName(),
											route,
											true,
											startPoint,
											endPoint).execute();
								}
							}							
						}else{
							Toast.makeText(
									getActivity(), 
									getActivity().getString(R.string.Error_retrieving_new_route), 
									Toast.LENGTH_LONG).show();							
						}
					}

					// Turns an mp3 file name into speakable text. For example
					// "kath_5min_main_st_v3.mp3" becomes "5 min, main street ": digits and letters
					// split, the prefix dropped, the street token expanded, the version suffix
					// removed and the remaining underscores made spaces.
					private String filter(String string) {
						return string.replaceAll("([0-9]+)([a-zA-Z]+)", "$1 $2,").replaceFirst("kath_", "").replaceAll("_st_", " street ").replaceAll("_ave_", " avenue ").replaceAll("_rd_", " road ").replaceAll("_blvd_", " boulevard ").replaceAll("_dr_", " drive ")
								.replaceAll("hwy_", " highway ").replaceAll("_NW_", " north west ").replaceAll("_SW_", " south west ").replaceAll("_W_", " west ").replaceAll("_N_",
										" north ").replaceAll("_E_", " east ").replaceAll("_S_", " south ").replaceAll("_NE_", " north east ").replaceAll("_SE_", " south east ").replaceAll("v3.mp3", "")
								.replaceAll("v4.mp3", "")
								.replaceAll("v5.mp3", "")
								.replaceAll("v6.mp3", "")
								.replaceAll("_", " ");						
					}				

				};
								
	            // Now add a marker 
	            MarkerOptions markerOptions = new MarkerOptions();
	            // The initial red marker is placed at the cached location, which must already
	            // exist, since getCurrentLocation() is used without a null check.
	            markerOptions.flat(false);
	            markerOptions.anchor(0.5f,0.5f);
	            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.red));
	            markerOptions.position(new LatLng(
	            		CurrentLocation.getInstance().getCurrentLocation().getLatitude(),
	            		CurrentLocation.getInstance().getCurrentLocation().getLongitude()));
	            staticLocationMarker = mapView.addMarker(markerOptions);
	            
	            // With follow-me already on, the camera jumps to the user at zoom 10.1 instead of
	            // the city start point.
	            if(centerLocationButton.isSelected()) {
	    			LatLng myLatLng = new LatLng(CurrentLocation.getInstance().getCurrentLocation().getLatitude(),
							CurrentLocation.getInstance().getCurrentLocation().getLongitude());
					CameraUpdate center =
					    CameraUpdateFactory.newLatLngZoom(myLatLng, 10.1f);
					mapView.moveCamera(center);
	    		} 
	            
	            locationListener = new LocationManager.LocationListener() {
				
					@Override
					public void locationChanged(Location location) {		
						
						// The off-route check needs its feature flag, an active route, drive mode
						// and a route that is not custom. The egx flag also blocks it.
						if ( TAConfigurations.getConfigurations().getBoolean("EnableFeatureOffRouteDetector", false)
							 && CurrentRoute.getInstance().isRouteActive()
							 && TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)
							 && !TAConfigurations.getConfigurations().getBoolean("IsCustomRoute", false)) {
							Log.i("offroutetag", "CurrentRoute.getInstance().isCheckReRoute() = " + CurrentRoute.getInstance().isCheckReRoute());
							if (CurrentRoute.getInstance().isCheckReRoute() && !TAConfigurations.getConfigurations().getBoolean("EnableFeatureEgx", false))
							{
								long offRouteTimer = System.currentTimeMillis();
								
								// Checks begin only after OffRouteTimeDelay (default 30000 ms)
								// from route activation. A route started 10 s ago is not checked
								// yet.
								if ( (offRouteTimer - CurrentRoute.getInstance().getTimeActivated()) 
										>= TAConfigurations.getConfigurations().getLong("OffRouteTimeDelay", 
										30000L) )
								{
									// When the route's detector says the fix is off route,
									// checking is switched off and the rerouting alert opens.
									// Later fixes skip the check, so only one alert opens.
									if (CurrentRoute.getInstance().getDetector() != null
											&& !CurrentRoute.getInstance().getDetector().trackOnRoute(new GeoPoint(
										 	    location.getLatitude(), 
												location.getLongitude())))
									{
										Log.i("offroutetag", "USER OFF ROUTE!");
									   	//stop getting off route
										Log.i("offroutetag", "=====check reroute");
										CurrentRoute.getInstance().setCheckReRoute(false);
											 
							   			Intent intent = new Intent(getActivity(), ReroutingAlertActivity.class);
										startActivityForResult(intent, REQUEST_RE_ROUTE);  
									}
									else {
										Log.i("offroutetag", "USER ON ROUTE.");
									}
								}
							}
							
						}
					
						if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureSchoolZoneAlerts", false)
								&& TAConfigurations.getConfigurations().getBoolean("EnableSchoolZoneAlerts", true)) {
							playAlertIfWithinSchoolZone(location);
						}
						
						// There are three cases. Once a heading marker exists it is moved. Without
						// one, a fix with bearing 0 moves or creates the static red marker. A fix
						// with a bearing replaces that marker with a rotated heading marker.
						if(CurrentMapObjects.getInstance().getMyLocationMarker() != null) { // moving			            
			            	if(centerLocationButton.isSelected()) { // follow me
			            		
			            		// The 3D follow is used only with an active route and
			            		// EnableFeatureFollowMe3D. The camera centres on the fix, turns to
			            		// its bearing, keeps the current zoom and asks for a 90-degree
			            		// tilt.
			            		if ( CurrentRoute.getInstance().isRouteActive() 
				            		 && TAConfigurations.getConfigurations().getBoolean("EnableFeatureFollowMe3D", false) ) {
			            			MapUtilities.followMyLocationMarker(
			                				location, 
			                    			CurrentMapObjects.getInstance().getMyLocationMarker());	    
				            		CameraPosition cameraPosition = new CameraPosition.Builder()
							        	.target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map to location user
							        	.bearing(location.getBearing())               				
							        	.zoom(mapView.getCameraPosition().zoom)     
								        .tilt(90)                   // Sets the tilt of the camera to 90 degrees
							        	.build();
						    		mapView.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));			           		        	
	
			            		} else { //2D
			            			// 2D follow moves the marker and pans the camera without
			            			// changing zoom, tilt or bearing.
			            			MapUtilities.updateMyLocationMarker(
			                				location, 
			                    			CurrentMapObjects.getInstance().getMyLocationMarker());
			            			CameraUpdate center =
			            					CameraUpdateFactory.newLatLng(new LatLng(
			            						  location.getLatitude(), 
			            						  location.getLongitude()));
			            			mapView.animateCamera(center);
			            		}
			            		
			            	} else { // not follow me
			                    MapUtilities.updateMyLocationMarker(
			            				location, 
			                			CurrentMapObjects.getInstance().getMyLocationMarker());
			            	}
		        			
			            } else {
			            	// A bearing of 0 is treated as no heading known, so the non-rotated
			            	// static marker is used.
			            	if ( location.getBearing() == 0){
			            		if (staticLocationMarker != null) { 
			            			staticLocationMarker.setPosition(new LatLng(
			            					location.getLatitude(),
		                			        location.getLongitude()));
			            			if(centerLocationButton.isSelected()) {
			                    		CameraUpdate center =
			                    				CameraUpdateFactory.newLatLng(
			                    						new LatLng(
			                    								location.getLatitude(),
			                    								location.getLongitude()));
			                			mapView.animateCamera(center);
			            			}
				            	} else {				            		
				            		MarkerOptions markerOptions = new MarkerOptions();
				                    markerOptions.flat(false);
				                    markerOptions.anchor(0.5f, 0.5f);
				                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.red));
		                			markerOptions.position(new LatLng(
		            					location.getLatitude(),
		                				location.getLongitude()));		            		
		                			staticLocationMarker = mapView.addMarker(markerOptions);
		                			if(centerLocationButton.isSelected()) {
										LatLng myLatLng = new LatLng(
												location.getLatitude(), 
												location.getLongitude());
										CameraUpdate center =
										    CameraUpdateFactory.newLatLngZoom(myLatLng, 10.1f);
										mapView.animateCamera(center);
				            		} 
				            	}
			            	} else {
			            		// The first fix with a bearing removes the static marker and adds
			            		// a rotated heading marker. Storing it in CurrentMapObjects sends
			            		// later fixes down the first branch.
			            		if (staticLocationMarker != null) { 
				            		staticLocationMarker.remove();
				            	}
			            		
			            		MarkerOptions markerOptions = new MarkerOptions();
			                    markerOptions.flat(false);			                   
			                    markerOptions.anchor(0.5f, 0.5f);
			                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_n));
			                    markerOptions.position(new LatLng(
			                				location.getLatitude(),
			                			    location.getLongitude()));				            
			                    markerOptions.rotation(location.getBearing());
			                    CurrentMapObjects.getInstance().setMyLocationMarker(mapView.addMarker(markerOptions));	
			                    
			                    if(centerLocationButton.isSelected()) {
									LatLng myLatLng = new LatLng(
											location.getLatitude(), 
											location.getLongitude());
									CameraUpdate center =
											CameraUpdateFactory.newLatLngZoom(myLatLng, 10.1f);
									mapView.animateCamera(center);
			            		} 			                
			            	}            	
		        		}
						
						// Auto drive mode runs only in drive mode with EnableAutoDriveMode
						// (default on).
						if ( TAConfigurations.getConfigurations().getBoolean("EnableAutoDriveMode", true) && 
								TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true) ) {
							float speed = location.getSpeed();
							if ( speed >= 0 ) {						
								// getSpeed is in metres per second, so times 3.6 gives km/h. For
								// example 5 m/s is 18 km/h and counts, while 4 m/s is 14.4 km/h
								// and does not.
								if ( ( speed * 3.6 ) > 15.0 ) {
									if ( previousLocationForAutoDriveMode != null ) {
										long elapsedTime = location.getTime() - previousLocationForAutoDriveMode.getTime();
										autoDriveModeCounter = autoDriveModeCounter + elapsedTime;
										// After 20000 ms of summed fast time the pager moves to
										// the drive page. For example 21 fixes one second apart at
										// 18 km/h add 20 s and trigger it.
										if ( autoDriveModeCounter >= 20000 ) {
											autoDriveModeCounter = 0;
											previousLocationForAutoDriveMode = null;
											ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);
											pager.setCurrentItem(1);
											
											if (TAConfigurations.getConfigurations().getBoolean("EnableFeature511NY", false)) {
												View ny511Layout = getActivity().findViewById(R.id.ny511_layout);
												// Under EnableFeature511NY the location request
												// priority goes to 100 and the 511NY home layout is
												// hidden.
												LocationManager.getInstance(getActivity(), 5).setLocationRequestPriority(100);	
												if (ny511Layout.getVisibility() == View.VISIBLE) {
													ny511Layout.setVisibility(View.GONE);
												}	
											}
										} else {
											previousLocationForAutoDriveMode = location;
										}
									} else {
										previousLocationForAutoDriveMode = location;
									}
								} else {
									// A slow fix clears only the previous fix, not the counter, so
									// time from separate fast stretches keeps adding up.
									previousLocationForAutoDriveMode = null;
								}
							}
						}
					}
					
					// Checks every stored school zone. Location.distanceTo returns metres, so each
					// zone radius is compared in metres.
					private void playAlertIfWithinSchoolZone(Location location) {
						for (SchoolZoneAlert schoolZoneAlert : CurrentMapObjects.getInstance().getSchoolZoneAlerts()) {
							if (location.distanceTo(schoolZoneAlert.getLocation()) <= schoolZoneAlert.getRadius()) {
								playAlertIfWithDateTimeRange(schoolZoneAlert);
							}
						}
					}

					// Builds a one-alert list from the zone's fields and sends it to AlertsManager
					// when today is one of the zone's days and the time is inside its window.
					private void playAlertIfWithDateTimeRange(final SchoolZoneAlert schoolZoneAlert) {
						Calendar c = Calendar.getInstance();
						int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minutes = c.get(Calendar.MINUTE);		
						// The time string is not zero-padded, for example "9:5" at 09:05. The
						// "HH:mm" parser below still reads it as 09:05.
						String timeString = hour + ":" + minutes;
						
						// Zone days are matched against Calendar.DAY_OF_WEEK, where Sunday is 1
						// and Saturday is 7.
						for (int schoolZoneAlertDay : schoolZoneAlert.getDays()) {
							if (schoolZoneAlertDay == dayOfWeek) {
								Log.i("schoolzonetag", "schoolZoneAlertDay = " + schoolZoneAlertDay);
								if (isWithinTimeRange(timeString, schoolZoneAlert)) {
									final TrafficResponse.Alerts alerts = new TrafficResponse.Alerts();
									TrafficResponse.Alert[] alertList = new TrafficResponse.Alert[1];
									
									TrafficResponse.Alert alert = new TrafficResponse.Alert();
									alert.setBody_mp3(schoolZoneAlert.getBody_mp3());
									alert.setId(schoolZoneAlert.getId());							
									alert.setPrivacy(schoolZoneAlert.getPrivacy());				
									alert.setAlert_desc(schoolZoneAlert.getAlert_desc());
									alert.setAlert_dissmissal_time(schoolZoneAlert.getAlert_dissmissal_time());
									alert.setAlert_icon(schoolZoneAlert.getAlert_icon());
									alert.setAlert_title(schoolZoneAlert.getAlert_title());
									alert.setAlertText(schoolZoneAlert.getAlertText());
									alert.setCookie(schoolZoneAlert.getCookie());
									alert.setCurrentStreet(schoolZoneAlert.getCurrentStreet());
									alert.setSponsor_icon(schoolZoneAlert.getSponsor_icon());
									alert.setSponsor_text(schoolZoneAlert.getSponsor_text());
									alert.setText(schoolZoneAlert.getText());
									alert.setBgcolor(schoolZoneAlert.getBgcolor());								
									alertList[0] = alert;
									alerts.setAlert_list(alertList);
									
									// Alert processing runs on its own thread, so the location
									// callback does not wait for playback.
									Thread thread = new Thread(new Runnable() {
										
										@Override
										public void run() {
											try {
												AlertsManager.getInstance().processAlerts(alerts, false);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									thread.start();
									// The break stops after the first matching day, so one zone
									// adds at most one alert per fix.
									break;
								}
							}
						}
					}

					// Parses start, end and current times with the same "HH:mm" format, so all
					// three land on the same base day. Adding one day to each keeps them aligned,
					// leaving only the time of day to compare.
					private boolean isWithinTimeRange(String timeString, SchoolZoneAlert schoolZoneAlert) {		
						try {
							String startTimeString = schoolZoneAlert.getStartTime();
					        Date date = new SimpleDateFormat("HH:mm").parse(startTimeString);
					        Calendar cStart = Calendar.getInstance();
							cStart.setTime(date);
							cStart.add(Calendar.DATE, 1);
					        
	
						    String endTimeString = schoolZoneAlert.getEndTime();
						    Date endTime = new SimpleDateFormat("HH:mm").parse(endTimeString);
						    Calendar cEnd = Calendar.getInstance();
						    cEnd.setTime(endTime);
						    cEnd.add(Calendar.DATE, 1);
						    

						    Date current = new SimpleDateFormat("HH:mm").parse(timeString);
						    Calendar cCurrent = Calendar.getInstance();
						    cCurrent.setTime(current);
						    cCurrent.add(Calendar.DATE, 1);
						    Date currentTime = cCurrent.getTime();
	
						    // Both ends are excluded. With 08:00 to 09:00, 08:30 is inside, while
						    // 08:00 and 09:00 are not. A parse failure returns false.
						    if (currentTime.after(cStart.getTime()) && currentTime.before(cEnd.getTime()))
						    {
						        return true;
						    }
						    return false;    
					    } catch ( ParseException e) {
					    	e.printStackTrace();
					    }
					    return false;
					}
				
				};
		}
	}
	 
	
	/**
	 * Lists the bus routes that the server has sent in the route spinner (at the map's start, and
	 * when the first buses bring them).
	 */
	private void listBusRoutes() {
		// Falls back to the index of the route whose title equals the fixed string below, or 0 if
		// none matches.
		int bus34position = 0;
		List<BusRoute> routeList=CurrentServerResponses.getInstance().getBusRoutes();
		for (int i=0; i<routeList.size();i++){
			busRoutes.add(routeList.get(i).getTitle());
			if (routeList.get(i).getTitle().equals("34-Eglinton East")) {
				bus34position = i;
			}
		}
		((ArrayAdapter<?>) busRoutesSpinner.getAdapter()).notifyDataSetChanged();
		
		// A saved bus_route_position wins over the fallback index. The saved index is used as it
		// stands, even if the route list has changed since.
		busRoutesSpinner.setSelection(TAConfigurations.getConfigurations().getInt("bus_route_position", bus34position));
	}

	/**
	 * Fills the dialog's arrival list with one row per upcoming bus. A null list gives an empty
	 * adapter. Each row map keeps the NextBus under "nextBus" for the click handler.
	 */
	private void setupNextBussesList(ListView view,ArrayList<NextBus> nextBusList, String stopTag) {
		List<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object>>();
		Logger.i("realbus", "........setupNextBusesList.....");
		if (nextBusList!=null){
			for (NextBus nextBus: nextBusList){
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("vehicle", nextBus.getVehicle());
				// When the branch differs from the route tag, the branch is added to the label.
				// For example vehicle "4012" with branch "34A" shows "4012 - 34A".
				if ( !nextBus.getRouteTag().equals(nextBus.getBranch())){
					item.put("vehicle", nextBus.getVehicle()+" - "+nextBus.getBranch());
				}
				item.put("minutes", nextBus.getMinutes());
				item.put("nextBus", nextBus);
				fillMaps.add(item);		
			}
		}
	
		String[] from = new String[] { "vehicle", "minutes" };
		int[] to = new int[] { R.id.next_bus_vehicle , R.id.next_bus_minutes }; 
		// getView marks the row whose route, bus and stop match the saved alert_id, with a
		// selected, tinted bell image.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), fillMaps, R.layout.next_bus_list_item, from, to){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				
				HashMap<String, Object> item = (HashMap<String, Object>) this.getItem(position);
				
				ImageView image  = (ImageView) v.findViewById(R.id.local_business_alert);
			    Logger.i("realbus", "bus id:"+item.get("vehicle")+" image id:"+image.getId());
				String busId = (String) item.get("vehicle");
				if ( busId.indexOf("-") > 0){
					// The branch suffix is cut off before comparing. For "4012 - 34A" the hyphen
					// is at index 5, so substring(0, 4) gives "4012".
					busId = busId.substring(0, busId.indexOf("-") -1).trim();
				}
		    	int minutes= (Integer) item.get("minutes");
			    NextBus nextBus=(NextBus) item.get("nextBus");
		    	// Buses arriving in 5 minutes or less get no bell image, so no alert is offered
		    	// for them.
		    	if (minutes<=5) image.setVisibility(View.INVISIBLE);
				Context context = TAContext.getAppContext();
				SharedPreferences sp = context.getSharedPreferences("SP", 0);
				String alertId=sp.getString("alert_id", null);
				Logger.i("realbus", "alert id:"+sp.getString("alert_id", null));
			    if ((CurrentMapObjects.getInstance().getCurrentBusRoute() + "_" + busId + "_" + nextBus.getStopTag()).equals(alertId)){
			    	Logger.i("realbus", "set selected to true");
			    	image.setSelected(true);//confirmed
			    	image.setColorFilter(getResources().getColor(R.color.menu_bg));
			    }else{
			    	Logger.i("realbus", "set selected to false");
			    	image.setSelected(false);
			    	image.clearColorFilter();
			    }
				return v;
			}
			
		};
		view.setAdapter(adapter);
		
		// Tapping a row toggles its arrival alert. Only one alert_id is stored, so choosing a new
		// bus replaces any earlier choice.
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ListView lView = (ListView) parent;

		        HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
		    
		        NextBus nextBus = (NextBus) item.get("nextBus");
		        
		        Log.i("realbus", "click vehicle:"+nextBus.getVehicle());
		        
		        ImageView image  = (ImageView) view.findViewById(R.id.local_business_alert);
		        
				Context context = TAContext.getAppContext();
				SharedPreferences sp = context.getSharedPreferences("SP", 0);
				SharedPreferences.Editor editor = sp.edit();
				// If the tapped bus already holds the saved alert it is cleared. Otherwise its id,
				// minutes and stop tag are saved for the dialog's confirm button.
				if ( (CurrentMapObjects.getInstance().getCurrentBusRoute() + "_" + nextBus.getVehicle() + "_" + nextBus.getStopTag())
						.equals(sp.getString("alert_id", null))){
					//clear alert_id
					Log.i("realbus", "set alert id to null");
					editor.putString("alert_id", null);
					
					image.setSelected(false);
					image.clearColorFilter();
				}else{
					editor.putString("alert_id", CurrentMapObjects.getInstance().getCurrentBusRoute() + "_" + nextBus.getVehicle() + "_" + nextBus.getStopTag());
					Log.i("realbus", "set alert id:" + CurrentMapObjects.getInstance().getCurrentBusRoute() + "_" + nextBus.getVehicle() + "_" + nextBus.getStopTag());

					editor.putInt("alert_minutes", nextBus.getMinutes());
					editor.putString("alert_stop_tag", nextBus.getStopTag());
					
					image.setSelected(true);//confirmed
					image.setColorFilter(getResources().getColor(R.color.menu_bg));

				}
				// commit writes the preferences synchronously before the list refreshes, so
				// getView reads the new alert_id.
				editor.commit();
	            ((SimpleAdapter) lView.getAdapter()).notifyDataSetChanged();
			}			
			
		});
	}

	/**
	 * Shows the magnified map centred on latLng. The to/from/nearby image then starts a route to
	 * or from that spot, or shows nearby places or the Poi's web page.
	 */
	private void setUpMapMagnifiedIfNeeded(final LatLng latLng, final Poi poi) {
		// The layout, text view and map are looked up only on first use and kept in fields after
		// that.
		if (mapMagnifiedLayout == null) {
			mapMagnifiedLayout = (LinearLayout) getActivity().findViewById(R.id.mapMagnifiedLayout);
			helpfulTextView = (TextView) getActivity().findViewById(R.id.tv_helpful_text);
			mapViewMagnifiedFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(
					R.id.mapViewMagnified));
			mapViewMagnified = mapViewMagnifiedFragment.getExtendedMap();
		}

		mapMagnifiedLayout.setVisibility(View.VISIBLE);

		// With a Poi the magnified map is locked and labelled with its name and address. Without
		// one the user may pan to choose a point, with zoom controls and compass hidden.
		if (poi != null) {

			mapViewMagnified.getUiSettings().setAllGesturesEnabled(false);
			helpfulTextView.setText(poi.getName() + ": " + poi.getAddress());
		} else {

			mapViewMagnified.getUiSettings().setAllGesturesEnabled(true);
			mapViewMagnified.getUiSettings().setZoomControlsEnabled(false);
			mapViewMagnified.getUiSettings().setCompassEnabled(false);
			helpfulTextView.setText(getActivity().getString(R.string.Move_the_map));

		}

		// The zoom is 5 levels below the map's maximum plus 0.1. For a maximum of 21 that is 16.1.
		mapViewMagnified.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
				mapViewMagnified.getMaxZoomLevel() - 5.0f + 0.1f));

		ImageView toFromNearbyImageView = (ImageView) getActivity().findViewById(R.id.iv_to_from_nearby);
		// The image is split into three equal zones by touch x. For a 300-pixel wide image, x
		// below 100 routes to the spot, below 200 routes from it, and below 300 shows nearby
		// places or the Poi web page.
		toFromNearbyImageView.setOnTouchListener(new View.OnTouchListener() {

			// Reverse-geocoded address shared by both worker branches of this listener; it is set
			// before each use.
			String address;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the lifting finger counts, and only when it is inside the image's left
				// edge. Returning false leaves the touch unconsumed.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() >= 0) {
						// The camera target is read before the overlay is hidden, so the chosen
						// point is the centre the user left it at.
						final LatLng mapViewMagnifiedPosition = mapViewMagnified.getCameraPosition().target;
						mapMagnifiedLayout.setVisibility(View.GONE);

						int width = v.getWidth() / 3;
						if (event.getX() < width) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									
									if (poi != null) {
										DestinationProfile destinationProfile = new DestinationProfile();
										destinationProfile.setName(poi.getName());
										destinationProfile.setAddress(poi.getAddress());
										destinationProfile.setLat(poi.getLat());
										destinationProfile.setLog(poi.getLng());
										// Routes from this screen are marked as car-pool
										// destinations, and the route finder opens with its toggle
										// buttons hidden.
										destinationProfile.setIsCarPool(true);

										RouteManager.getInstance().startGettingRouteSelectionsThread(null, null,
												destinationProfile,
												TAConfigurations.getConfigurations().getBoolean(
														"RouteOptionsAvoidToll", false),
												TAConfigurations.getConfigurations().getBoolean(
														"RouteOptionsAvoidHighway", false), null);

										Intent intent = new Intent(getActivity(), RouteFinderActivity.class);
										intent.putExtra("DestinationProfile", destinationProfile);
										intent.putExtra("HideToggleButtons", true);

										startActivity(intent);
									} else {
										// Reverse geocoding of the picked point runs on this
										// worker thread, and the same text becomes both name and
										// address.
										address = Utilities.getAddressFromLatLong(mapViewMagnifiedPosition);

										DestinationProfile destinationProfile = new DestinationProfile();
										destinationProfile.setName(address);
										destinationProfile.setAddress(address);
										destinationProfile.setLat(mapViewMagnifiedPosition.latitude);
										destinationProfile.setLog(mapViewMagnifiedPosition.longitude);
										destinationProfile.setIsCarPool(true);

										RouteManager.getInstance().startGettingRouteSelectionsThread(null, null,
												destinationProfile,
												TAConfigurations.getConfigurations().getBoolean(
														"RouteOptionsAvoidToll", false),
												TAConfigurations.getConfigurations().getBoolean(
														"RouteOptionsAvoidHighway", false), null);

										Intent intent = new Intent(getActivity(), RouteFinderActivity.class);
										intent.putExtra("DestinationProfile", destinationProfile);
										intent.putExtra("HideToggleButtons", true);

										startActivity(intent);
									}
								}
							}).start();
						} else if (event.getX() < width * 2) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									
									if (poi != null) {
										DestinationProfile startProfile= new DestinationProfile();
										startProfile.setName(poi.getName());
										startProfile.setAddress(poi.getAddress());
										startProfile.setLat(poi.getLat());
										startProfile.setLog(poi.getLng());

										RouteManager.getInstance().startGettingRouteSelectionsThread(null,
												startProfile, null,
												TAConfigurations.getConfigurations().getBoolean(
														"RouteOptionsAvoidToll", false),
												TAConfigurations.getConfigurations().getBoolean(
														"RouteOptionsAvoidHighway", false), null);
										
										Intent intent = new Intent(getActivity(), RouteFinderActivity.class);
										intent.putExtra("StartProfile", startProfile);
										intent.putExtra("HideToggleButtons", true);

										startActivity(intent);
									} else {
										address = Utilities.getAddressFromLatLong(mapViewMagnifiedPosition);

										DestinationProfile startProfile = new DestinationProfile();
										startProfile.setName(address);
										startProfile.setAddress(address);
										startProfile.setLat(mapViewMagnifiedPosition.latitude);
										startProfile.setLog(mapViewMagnifiedPosition.longitude);

										RouteManager.getInstance().startGettingRouteSelectionsThread(null,
												startProfile, null,
												TAConfigurations.getConfigurations().getBoolean(
														"RouteOptionsAvoidToll", false),
												TAConfigurations.getConfigurations().getBoolean(
														"RouteOptionsAvoidHighway", false), null);

										Intent intent = new Intent(getActivity(), RouteFinderActivity.class);
										intent.putExtra("StartProfile", startProfile);
										intent.putExtra("HideToggleButtons", true);

										startActivity(intent);
									}
								}
							}).start();
						} else if (event.getX() < width * 3) {
							if (poi != null) {
								Intent intent = new Intent(getActivity(), WebViewActivity.class);
								intent.putExtra("title", poi.getName());
								intent.putExtra("url", poi.getUrl());
								startActivity(intent);
							} else {
								// Nearby places: a progress dialog shows while the place search
								// runs on a worker thread, and the UI thread hides it before
								// filling the panel.
								Utilities.showProgressDialog(getActivity(), false);
								new Thread(new Runnable() {

									@Override
									public void run() {
										final ResponsePlaceSearch responsePlaceSearch = ServerDelegate
												.getPlaceSearchResponse(mapViewMagnifiedPosition);
										getActivity().runOnUiThread(new Runnable() {
											public void run() {
												Utilities.hideProgressDialog();
												setupNearbyPlacesLayout(responsePlaceSearch);
											}
										});
									}
								}).start();
							}
						}
					}
				}
				return false;
			}

			// Looks up the nearby-places panel each time, wires its hide control, fills the list
			// through Utilities and slides the panel in.
			private void setupNearbyPlacesLayout(ResponsePlaceSearch responsePlaceSearch) {
				nearbyPlacesLayoutView = (LinearLayout) getActivity().findViewById(R.id.layout_nearby_places);
				nearbyPlacesList = (LinearLayout) getActivity().findViewById(R.id.nearby_places_list);

				hideNearbyPlacesImageView = (ImageView) getActivity().findViewById(R.id.iv_hide_nearby_places);
				hideNearbyPlacesImageView.setColorFilter(getResources().getColor(R.color.white));
				hideNearbyPlacesImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ClickStreamV2.logEvent("Map View - [Hide Nearby Places]", "Gesture:", "Tap");
						nearbyPlacesLayoutView.startAnimation(AnimationUtils.loadAnimation(TAContext.getAppContext(),
								R.anim.exit_to_bottom));
						nearbyPlacesLayoutView.setVisibility(View.GONE);
					}
				});

				Utilities.updateNearbyPlaces(getActivity(), nearbyPlacesList, responsePlaceSearch);
				nearbyPlacesLayoutView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						R.anim.enter_from_bottom));
				nearbyPlacesLayoutView.setVisibility(View.VISIBLE);

			}

		});

		// The dismiss control hides only the magnified overlay; any nearby or route screen already
		// started is not affected.
		ImageView dismissButton = (ImageView) getActivity().findViewById(R.id.btn_dismiss);
		dismissButton.setColorFilter(getResources().getColor(R.color.primary_bg));
		dismissButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ClickStreamV2.logEvent("Magnified Map View - [Dismiss]", "Gesture:", "Tap");
				mapMagnifiedLayout.setVisibility(View.GONE);
			}

		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map_view, container, false);
	}
    
	@Override
	public void onResume() {
	    super.onResume();
		
        // Ad setup runs on every resume.
        AdManager.setupAd(getActivity());

		// Each listener added here is removed in onPause, except the camera, traffic, location and
		// off-route listeners, which keep running while paused and are removed in onDestroy.
		HighwayTrafficManager.getInstance().addListener(majorTrafficListener);
		TrafficIncidentManager.getInstance().addListener(trafficIncidentListener);
		TrafficCameraManager.getInstance().addListener(trafficCameraListener);
		// The traffic and off-route listeners are added only in drive mode. Removing them in
		// onDestroy still runs in either mode.
		if(TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)){
			TrafficManager.getInstance().addListener(trafficListener);
		}
		LocationManager.getInstance(getActivity(), 5).addListener(locationListener);
		
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureRealTimeBusses", false)) {
			RealTimeBusManager.getInstance().addListener(realTimeBusListener);
		}
		
		if ( TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)){
			OffRouteManager.getInstance().addListener(offRouteListener);
		}
		
		// With an active route, the route-details button appears only when directions and
		// distances exist and EnableFeatureRouteDetails is on. The ETA banner replaces destination
		// search, and the ETA timer starts.
		if(CurrentRoute.getInstance().isRouteActive()) {
	        if ( CurrentRoute.getInstance().getDirections() != null 
	        	  && CurrentRoute.getInstance().getDistances() != null
			 	  && TAConfigurations.getConfigurations().getBoolean("EnableFeatureRouteDetails", true))
	    	{
	    		routeDetailsButton.setVisibility(View.VISIBLE);
	    		routeDetailsButtonBackground.setVisibility(View.VISIBLE);
	    	}else{
	    		routeDetailsButton.setVisibility(View.GONE);
				routeDetailsButtonBackground.setVisibility(View.GONE);
	    	}
			
			etaLayout.setVisibility(View.VISIBLE);
			etaLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_right));
			searchDestinationLayout.setVisibility(View.GONE);
			
			etaTimer = new Timer();
			// UpdateEtaTask runs at once and then every 6000 ms until the timer is cancelled.
			etaTimer.schedule(new UpdateEtaTask(), 0, 6000);
			
			// The route overlay is redrawn and the start and end pins are replaced, so a route
			// activated while this page was away appears when it returns.
			trafficTileOverlay.clearTileCache();
			MapUtilities.clearMarker(getActivity(), CurrentMapObjects.getInstance().getStartMarker());
			MapUtilities.clearMarker(getActivity(), CurrentMapObjects.getInstance().getEndMarker());
			LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();		
			if(CurrentRoute.getInstance().getStartPoint() != null) {
				latLngBoundsBuilder.include(
						new LatLng(
								CurrentRoute.getInstance().getStartPoint().latitude,
								CurrentRoute.getInstance().getStartPoint().longitude));
				MapUtilities.drawMarker(
						getActivity(),
						mapView,
						R.drawable.startpin,
						CurrentRoute.getInstance().getStartPoint(),
						MapUtilities.MARKER_TYPE_START);				
			}		
			if(CurrentRoute.getInstance().getDestinationPoint() != null) {
				latLngBoundsBuilder.include(
						new LatLng(
								CurrentRoute.getInstance().getDestinationPoint().latitude,
								CurrentRoute.getInstance().getDestinationPoint().longitude));
				MapUtilities.drawMarker(
						getActivity(),
						mapView,
						R.drawable.endpin,
						CurrentRoute.getInstance().getDestinationPoint(),
						MapUtilities.MARKER_TYPE_DESTINATION);
				// newLatLngBounds throws IllegalStateException when the map has not been laid out
				// yet. The catch skips the fit, and the camera does not move then. The fit runs
				// only when a destination exists.
				try {
					mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(
							latLngBoundsBuilder.build(),
							(int)Utilities.convertPxToDp(getActivity().getResources(), 50)));
				} catch(IllegalStateException e) {}
			}
		} else {
			// With no route the ETA banner and timer are stopped. Destination search comes back in
			// drive mode; the null checks cover a resume before those views are found.
			routeDetailsButton.setVisibility(View.GONE);
			routeDetailsButtonBackground.setVisibility(View.GONE);
			
			if(etaTimer != null) {
				etaTimer.cancel();
			}
			if(etaLayout != null) {
				etaLayout.setVisibility(View.GONE);
			} 
			if(searchDestinationLayout != null) {
				if (TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)){
					Log.i("test", "searchDestinationLayout....onResume:visible");
					searchDestinationLayout.setVisibility(View.VISIBLE);
				}

			}
		}
	}
	
	@Override
	public void onLowMemory() 
	{
	        super.onLowMemory();
	        // Clearing both tile caches releases cached tile bitmaps; the overlays redraw on
	        // demand.
	        highwayTileOverlay.clearTileCache();
	        trafficTileOverlay.clearTileCache();
	}
	@Override 
	public void onPause(){
	    super.onPause();
	    
	    // Tile caches are cleared while paused, so tiles are drawn from fresh data on return.
	    highwayTileOverlay.clearTileCache();
	    trafficTileOverlay.clearTileCache();
	    
	    HighwayTrafficManager.getInstance().removeListener(majorTrafficListener);
	    TrafficIncidentManager.getInstance().removeListener(trafficIncidentListener);
	    
	    if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureRealTimeBusses", false)) {
	    	RealTimeBusManager.getInstance().removeListener(realTimeBusListener);	
	    }
	    
	    if ( etaTimer != null){
			etaTimer.cancel();
		}
		
	    // The banner and search visibility are set for the route state as the page is left.
	    if ( CurrentRoute.getInstance().isRouteActive() ){
	    	etaLayout.setVisibility(View.VISIBLE);
			searchDestinationLayout.setVisibility(View.GONE);
		}
		else {
			etaLayout.setVisibility(View.GONE);
			if (TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)){
				Log.i("test", "searchDestinationLayout....onPause:visible");
				searchDestinationLayout.setVisibility(View.VISIBLE);	
			}

		}		
	}
	
	/**
	 * Finds the route-details panel and list used by the route-details button. The PanAM title
	 * shows only under its flag. The hide control slides the panel out.
	 */
	private void setUpRouteDetailsLayout() {
		if(!TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty()){
 			TextView detailsOfTrip = (TextView) getActivity().findViewById(R.id.tv_details_of_trip);
			detailsOfTrip.setTypeface(Utilities.getTypeFace(getActivity(), TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
		}
		panamRouteDetailsTextView = (TextView) getActivity().findViewById(R.id.tv_panam_route_details);
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeaturePanAM", false)) {
			panamRouteDetailsTextView.setVisibility(View.VISIBLE);
		} else {
			panamRouteDetailsTextView.setVisibility(View.GONE);
		}
		
		routeDetailsLayoutView = (LinearLayout) getActivity().findViewById(R.id.layout_route_details);
		routeDetailsList = (LinearLayout) getActivity().findViewById(R.id.route_details_list);

		hideRouteDetailsImageView = (ImageView) getActivity().findViewById(R.id.iv_hide_route_details);
		hideRouteDetailsImageView.setColorFilter(getResources().getColor(R.color.white));
		hideRouteDetailsImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Map View - [Hide Route Details]");
				routeDetailsLayoutView.startAnimation(AnimationUtils.loadAnimation(TAContext.getAppContext(),
						R.anim.exit_to_bottom));
				routeDetailsLayoutView.setVisibility(View.GONE);
			}
		});

	}
	
	@Override
	public void onInit(int status) {
		try{
			// The US locale is set only when isLanguageAvailable reports exactly LANG_AVAILABLE.
			// Other results, or a failed start, are logged and the engine keeps its default
			// language.
			if(status == TextToSpeech.SUCCESS) {
		    	Locale locUS = Locale.US;
		    	
		        if(tts.isLanguageAvailable(locUS) == TextToSpeech.LANG_AVAILABLE) {
		        	int result = tts.setLanguage(locUS);

		            if (result == TextToSpeech.LANG_MISSING_DATA
		                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
		                    Log.e("TTS", "This Language is not supported");
		            }
		        } else
		        	Log.e("TTS", "This Language is not supported");
		    } else
		    	Log.e("TTS", "Initilization Failed!");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private TextToSpeech tts;

	private void speakOut(String text) {
		// QUEUE_ADD appends to whatever is already being spoken instead of cutting it off.
		tts.speak(text, TextToSpeech.QUEUE_ADD, null);

	}

	@Override
	public boolean onDown(MotionEvent event) {
	     // Returning true from onDown keeps the rest of the gesture coming, which onFling needs.
	     Logger.d("gesturetag","onDown: " + event.toString());
	     return true;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
	     // A fling in either direction on a panel closes every open bottom panel. The marker-info
	     // panel is checked only under the flags that make its field available.
	     Logger.d("gesturetag","onFling: " + event1.toString()+event2.toString());		
	     if(reportTrafficLayout.getVisibility()==View.VISIBLE){
			reportTrafficLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom));
			reportTrafficLayout.setVisibility(View.GONE);
	     }
	     if(layersLayout.getVisibility()==View.VISIBLE){
	    	 layersLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom));
	    	 layersLayout.setVisibility(View.GONE);
	     }
	     if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureNextDayClosures", false) || 
	    		 TAConfigurations.getConfigurations().getBoolean("EnableFeatureSidewalkInformation", false)) {
			if (layersMarkersInfoLayout.getVisibility() == View.VISIBLE) {
				layersMarkersInfoLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom));
				layersMarkersInfoLayout.setVisibility(View.GONE);
			}    
	     }
	     return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		Logger.d("gesturetag","onLongPress: " + event.toString());		 
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The result is returned as consumed, so the panel takes scrolls without moving anything.
		Logger.d("gesturetag","onScroll: " + e1.toString()+e2.toString());
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
		Logger.d("gesturetag","onShowPress: " + event.toString());		 
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		Logger.d("gesturetag","onSingleTapUp: " + event.toString());
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// OffRouteManager restarts only when the rerouting alert opened for REQUEST_RE_ROUTE
		// returns RESULT_OK.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_RE_ROUTE) {
			Log.i("reroutetag", "user wants to re-route!!!"); 
			OffRouteManager.getInstance().start();
		}
	}
	
	@Override
	public void onDestroy() {
		// Speech is stopped and its engine released first. Then the four listeners that onPause
		// leaves registered are removed.
		if(tts != null) {
			tts.stop();
			tts.shutdown();
		}
		
		TrafficCameraManager.getInstance().removeListener(trafficCameraListener);
		TrafficManager.getInstance().removeListener(trafficListener);
		LocationManager.getInstance(getActivity(), 5).removeListener(locationListener);
		OffRouteManager.getInstance().removeListener(offRouteListener);
		
		super.onDestroy();
	}
    
    /**
     * Refreshes the on-screen ETA every 6 seconds from the cached travel time
     * and, when enabled, requests alternate routes if no travel time is known.
     */
    class UpdateEtaTask extends TimerTask {
        /**
         * Runs on the timer thread and does all view work in a runOnUiThread block. Nothing is
         * updated in transit mode.
         */
        @Override
        public void run() {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                	if ( TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)){
                		
                		Logger.i("test", "MapViewFragment.....UpdateEtaTask......");
                        Logger.i("etatag", "updating eta...");
                        routeEtaTypeTextView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));

                        if (CurrentRoute.getInstance().isRouteActive()) {
    						Logger.i("etatag", "route is active...");
                        	
                        	Logger.i("etatag", "CurrentTravelTimeMins.getInstance().getTravelTimeMins() = " +
                        			CurrentTravelTimeMins.getInstance().getTravelTimeMins());
                        	
                        	// A travel time of -1 requests alternate routes once, when both
                        	// alternate-route keys allow it. Otherwise it shows the "monitoring
                        	// traffic ahead" text.
                        	if ( CurrentTravelTimeMins.getInstance().getTravelTimeMins() == -1 ){
                        		if ( TAConfigurations.getConfigurations().getBoolean("EnableFeatureAlternateRoute", false) 
                        				  && TAConfigurations.getConfigurations().getBoolean("CallAlternateRoute", true) ) {
                        			
                        			// CallAlternateRoute is set to false before the request, so
                        			// later ticks with -1 show the monitoring text instead of
                        			// requesting again.
                        			TAConfigurations.setBoolean("CallAlternateRoute", false);
                        			
                        			Logger.d("etatag", "get alternate route...");
                					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                						new GetAltRoutesTask(
                							  getActivity(), 
                							  CurrentLocation.getInstance().getCurrentLocation(), 
                							  -1.0, -1.0, 
                							  CurrentRoute.getInstance().getActiveRouteID()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                					} else {
                						new GetAltRoutesTask(
                  								getActivity(), 
                  								CurrentLocation.getInstance().getCurrentLocation(), 
                								-1.0, -1.0, 
                								CurrentRoute.getInstance().getActiveRouteID()).execute();
                					}
                					
                        		} else {
                        			routeEtaTypeTextView.setText(getString(R.string.MONITORING_TRAFFIC_AHEAD));
                                	routeEtaTextView.setVisibility(View.GONE);
                        		}
                        	}                        	
                        	else if ( CurrentTravelTimeMins.getInstance().getTravelTimeMins() == -2 ){
                        		routeEtaTypeTextView.setText(getString(R.string.YOU_HAVE_ARRIVED_AT_YOUR_DESTINATION));
                        		routeEtaTextView.setVisibility(View.GONE);
	                        } else if ( CurrentTravelTimeMins.getInstance().getTravelTimeMins() == -3 ){
	                        		routeEtaTypeTextView.setText(getString(R.string.MONITORING_TRAFFIC_ON_ROUTE));
	                        		routeEtaTextView.setVisibility(View.GONE);
                        	} else {
                        		// With a real travel time the banner cycles on each tick by its
                        		// current label. Monitoring changes to remaining time, remaining
                        		// time to arrival time, and arrival time or anything else back to
                        		// monitoring, so each value shows for about 6 seconds.
                        		if(routeEtaTypeTextView.getText().toString().equalsIgnoreCase(getString(R.string.TIME_REMAINING))) {
                        			routeEtaTextView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
									routeEtaTypeTextView.setText(getString(R.string.ARRIVAL_TIME));
									routeEtaTextView.setText(String.valueOf(CurrentTravelTimeMins.getInstance().getArrivalTime()));
									routeEtaTextView.setVisibility(View.VISIBLE);
									
                        		}else if (routeEtaTypeTextView.getText().toString().equalsIgnoreCase(getString(R.string.MONITORING_TRAFFIC_AHEAD))){
                        			routeEtaTextView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
									routeEtaTypeTextView.setText(getString(R.string.TIME_REMAINING)); 
									routeEtaTextView.setText(String.valueOf(CurrentTravelTimeMins.getInstance().getRemainingTime()));
									routeEtaTextView.setVisibility(View.VISIBLE);									
                        		}else { //just in case.
                        			routeEtaTypeTextView.setText(getString(R.string.MONITORING_TRAFFIC_AHEAD));
                                	routeEtaTextView.setVisibility(View.GONE);
                        		}
                        	}
                        	
	                    } else {
	                    	routeEtaTypeTextView.setText(getString(R.string.SELECT_ROUTE_FOR_TRAVEL_TIME));
	                    	routeEtaTextView.setVisibility(View.GONE);
	                    }
                	}
                	
                }
            });
        }
    }
	
	/**
	 * Plays the audio list of a tapped incident marker. If AlertsManager cannot process it, a
	 * fallback clip plays under EnableFeature511NY, otherwise an error toast shows.
	 */
	private class GetIncidentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			AlertsManager.getInstance().stopAndClearPlayer();
			Toast.makeText(
				getActivity(),
				getString(R.string.Loading_alert),
				Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Boolean doInBackground(String... mp3List) {
			Gson gson = new Gson();
			// The snippet string is parsed by Gson into an Mp3 array, and
			// AlertsManager.processMp3s reports success as a Boolean.
			return AlertsManager.getInstance().processMp3s(
					gson.fromJson(mp3List[0], Mp3[].class));
		}

		@Override
		protected void onPostExecute(Boolean isMp3sProcessed) {
			super.onPostExecute(isMp3sProcessed);

			if (!isMp3sProcessed) {
				if (TAConfigurations.getConfigurations().getBoolean("EnableFeature511NY", false)) {
					String mp3File = "rs_julie_511_reported_incident_v5.mp3";
					AlertsManager.getInstance().processMp3(new Mp3(mp3File));
				} else {
					Toast.makeText(getActivity(), getString(R.string.Error_loading_alerts__please_try_again_later),
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	
	/**
	 * Requests alternate routes off the UI thread. When the first route of a reply exists, it
	 * opens ReroutingAlertActivity with that route.
	 */
	class GetAltRoutesTask extends AsyncTask<Void, Void, Void> {
		
        private Context activity;
        private Location location;
        private FindAltRoutesResponse altRoutesResponse;
        private double adj_lat, adj_log;
        private String routeProfileId;
		
	    /**
	     * The ETA task passes -1.0 for both adjusted coordinates as its starting values.
	     */
	    public GetAltRoutesTask(Context activity, Location location, double adj_lat, double adj_log,  String routeProfileId) {
	        this.activity = activity;
	        this.location = location;
	        this.adj_lat = adj_lat;
	        this.adj_log = adj_log;
	        this.routeProfileId = routeProfileId;
	    }
		@Override
		protected Void doInBackground(Void... params) {
			getAlternateRoutes(adj_lat, adj_log);
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        // The screen opens with plain startActivity, so onActivityResult does not see its
	        // result.
	        if ( altRoutesResponse != null && altRoutesResponse.getRoutes().length > 0){
	           	Intent intent = new Intent(getActivity(), ReroutingAlertActivity.class);
	           	intent.putExtra("Route", altRoutesResponse.getRoutes()[0]);
	           	getActivity().startActivity(intent);  
	        }       	
	    }
		
		/**
		 * Calls the server and may call itself again with the coordinates the server adjusted. The
		 * response field keeps the last reply.
		 */
		private void getAlternateRoutes(double adjLatitude, double adjLongitude) {
            try{
            	altRoutesResponse = ServerDelegate.getAltRouteFinderResponseFromServer(location, adjLatitude, adjLongitude, routeProfileId);
            
	            Logger.d("altroutetag", "statusCode = " + altRoutesResponse.getStatusCode());
	            
		        // Retries every second while the response is missing, or has status 1 with no
		        // routes and adjusted coordinates different from those just sent; the retry sends
		        // the adjusted values.
		        if (altRoutesResponse == null || altRoutesResponse.getStatusCode() == 1 && altRoutesResponse.getRoutes().length == 0) {
		            try {
		                Thread.sleep(1000);
		            } catch(InterruptedException e) {
		                e.printStackTrace();
		            }
		            if (altRoutesResponse != null) {
		                if (altRoutesResponse.getAdjustedLatitude() != adjLatitude
		                        || altRoutesResponse.getAdjustedLongitude() != adjLongitude) {
		                    // A retry happens only when the adjusted coordinates changed. For
		                    // example, sending -1, -1 and getting back 43.70, -79.55 retries with
		                    // those values, while getting back the same values ends the retries.
		                    getAlternateRoutes(altRoutesResponse.getAdjustedLatitude(), altRoutesResponse.getAdjustedLongitude());
		                }
		            } else {
		                getAlternateRoutes(-1, -1);
		            }
		        }
            }catch ( Exception e){
        		e.printStackTrace();
        	}
            
		}
	}

	/**
	 * Fetches arrivals for one stop and fills the bus-stop dialog. An empty or missing reply shows
	 * "N/A" and blanks the other header fields.
	 */
	class GetNextBusTask extends AsyncTask<String, Void, ArrayList<NextBus>> {

		private String stopTag;
		
		@Override
		protected ArrayList<NextBus> doInBackground(String... param) {
			Logger.i("GetNextBusTask", "get next bus info for stop "+param[0]);
			// The stop tag is kept in a field so onPostExecute can pass it to setupNextBussesList.
			stopTag=param[0];
			return ServerDelegate.getNextBus(stopTag);			
		}

		@Override
		protected void onPostExecute(ArrayList<NextBus> nextBusList) {		
			Logger.i("GetNextBusTask", "set next bus info");
			// On an empty reply the header shows "N/A" and the list still gets set up, with no
			// rows.
			if (nextBusList == null || nextBusList.size() == 0) {
				routeTitle.setText("N/A");
				busTitle.setText("");
				stopIdView.setText("");
			} else {
				routeTitle.setText(routeTitleText);
				busTitle.setText(busTitleText);
				stopIdView.setText(stopIdViewText);
			}
			
			setupNextBussesList(busInfoListView, nextBusList, stopTag);			
		}			
	}
}
