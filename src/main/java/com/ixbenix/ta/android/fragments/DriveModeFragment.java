/*
 * Runs the drive-mode screen. The fragment shows the active route's name and a travel-time line
 * that changes over time. It has buttons to open the map page, open the navigation drawer, toggle
 * automatic drive mode, report incidents, record a voice report, replay the last alert, cancel the
 * route and request a reroute. onActivityCreated binds the views and wires the listeners once, and
 * configuration flags and the package name decide which buttons are shown. onResume starts a timer
 * that refreshes the route text every six seconds on the UI thread, and onPause cancels it, so
 * those two calls must stay paired. Route, location, alert and travel-time state comes from shared
 * singletons rather than from fields of this fragment.
 */
package com.ixbenix.ta.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenix.ta.android.BroadcastAlertActivity;
import com.ixbenix.ta.android.MainActivity;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.VoiceRecorderActivity;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentAlerts;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.cache.CurrentMapObjects;
import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.cache.CurrentTravelTimeMins;
import com.ixbenix.ta.android.customviews.VerticalTextView;
import com.ixbenix.ta.android.json.GeoPoint;
import com.ixbenix.ta.android.managers.AlertsManager;
import com.ixbenix.ta.android.managers.OffRouteManager;
import com.ixbenix.ta.android.managers.RouteManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.MapUtilities;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.Timer;
import java.util.TimerTask;

public class DriveModeFragment extends Fragment {
	
	private TextView routeNameTextView;
	private TextView routeEtaTypeTextView;
	private TextView routeEtaTextView;
	
	private ImageView autoDriveModeToggle;
	private VerticalTextView mapViewButton;
	
	private Button rerouteButton;

	private Button callToReportButton;
	private ImageView reportCollisionButton;
	private ImageView reportConstructionButton;
	private ImageView reportRoadConditionButton;
	
	private Button cancelRouteButton;
	private Button playLastAlertButton;
	
	/**
	 * Created fresh in each onResume and cancelled in onPause; a cancelled java.util.Timer cannot
	 * schedule again, which is why onResume builds a new one every time.
	 */
	private Timer etaTimer;
	
	/**
	 * Looked up from the activity's layout, not this fragment's, when the ETA task shows the
	 * route-crossing notice.
	 */
	private LinearLayout layersMarkersInfoLayout;
	private ImageView slideDownButtonInMarkersInfoLayers;
	
	private TableRow tableRow2;
	
	/**
	 * Report ids sent to BroadcastAlertActivity as the "reportId" extra; showBroadcastAlert also
	 * maps each id to its label text, so a new id needs a branch there as well.
	 */
	private final int COLLISION =	 2;
	private final int CONSTRUCTION = 3;
	private final int POOR_ROAD_CONDITIONS = 8;
	private final int SPEED_TRAP = 7;
	
	@Override
	public View onCreateView( LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState ) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return pInflater.inflate( R.layout.fragment_drive_mode, pContainer, false );
	}
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		// Views are looked up here rather than in onCreateView because getView() only returns the
		// inflated layout after onCreateView has returned.
		routeNameTextView = (TextView) getView().findViewById( R.id.txt_route_name );
		// An empty CustomHeaderFont setting keeps the layout's default typeface; any other value
		// names the font to load for the header.
		if(! TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty()){
			routeNameTextView.setTypeface(Utilities.getTypeFace(getActivity(), TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
		}
		routeEtaTypeTextView = (TextView) getView().findViewById( R.id.txt_route_eta_type );
		routeEtaTextView = (TextView) getView().findViewById( R.id.txt_route_eta );
		
		callToReportButton = (Button) getView().findViewById( R.id.btn_call_to_report );	
		// The flag only swaps the label text; the click handler attached below is the same either
		// way.
		if((TAConfigurations.getConfigurations().getBoolean("EnableFeatureGTHA511", false))){
			callToReportButton.setText(getString(R.string.Passenger_Call_To_Report));
		}
		
		reportConstructionButton = (ImageView) getView().findViewById( R.id.btn_report_construction );
		reportRoadConditionButton = (ImageView) getView().findViewById( R.id.btn_report_road_condition );
		reportCollisionButton = (ImageView) getView().findViewById( R.id.btn_report_incident );
		
		cancelRouteButton = (Button) getView().findViewById( R.id.btn_cancel_route );
		rerouteButton = (Button) getView().findViewById( R.id.btn_reroute );
		
		playLastAlertButton = (Button) getView().findViewById( R.id.btn_play_last_alert );
		
		autoDriveModeToggle = (ImageView) getView().findViewById( R.id.btn_drive_mode_toggle );
		
		mapViewButton = (VerticalTextView) getView().findViewById( R.id.btn_map_mode );
		
		tableRow2 = (TableRow) getView().findViewById(R.id.tableRow2);
		
		if(!TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty()){
			mapViewButton.setTypeface(Utilities.getTypeFace(getActivity(), TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
		}
		
		
		
		// Looked up through the activity because this view lives in the activity's layout rather
		// than in the fragment's own view.
		slideDownButtonInMarkersInfoLayers = (ImageView) getActivity().findViewById(R.id.btn_slide_down_in_markers_info_layers);
		
		mapViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickStreamV2.logEvent("Drive Mode - [Map]", "Gesture:", "Tap");
				// Switches the activity's pager to page 0; cancelRoute lands on the same page.
				ViewPager pager = (ViewPager)getActivity().findViewById( R.id.pager ); 
				pager.setCurrentItem( 0 );
			}
		});
		
		ImageView menuSliderLayout = (ImageView) getView().findViewById( R.id.btn_show_menu_layout );
		menuSliderLayout.setColorFilter((getResources().getColor(R.color.primary_bg)), android.graphics.PorterDuff.Mode.SRC_ATOP);
		menuSliderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickStreamV2.logEvent(  "Drive Mode - [Menu]" );
				DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
				ListView mDrawerList = (ListView)getActivity ().findViewById(R.id.left_drawer);
				mDrawerLayout.openDrawer(mDrawerList);
			}
		});
		
		// The selected state mirrors the stored EnableAutoDriveMode flag, which defaults to true.
		// A selected toggle is tinted with primary_bg and an unselected one with
		// primary_bg_selected; the same sync runs again after each tap and in onResume.
		autoDriveModeToggle.setSelected( TAConfigurations.getConfigurations().getBoolean( "EnableAutoDriveMode", true ) );
		if (autoDriveModeToggle.isSelected()) {			
			autoDriveModeToggle.setColorFilter((getResources().getColor(R.color.primary_bg)), android.graphics.PorterDuff.Mode.SRC_ATOP);
		} 
		else {
			autoDriveModeToggle.setColorFilter((getResources().getColor(R.color.primary_bg_selected)), android.graphics.PorterDuff.Mode.SRC_ATOP);
		}
	
		autoDriveModeToggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Flips the stored flag based on the current selection, then re-reads the stored
				// value instead of negating locally, so the icon shows what was saved. Example: a
				// selected toggle stores false, the re-read gives false, the tint switches to
				// primary_bg_selected and the log records Enabled false.
				if( autoDriveModeToggle.isSelected() ) {
					TAConfigurations.setBoolean( "EnableAutoDriveMode", false );		
					Toast.makeText( getActivity(), TAContext.getAppContext().getString( R.string.Auto_Drive_Mode_Disabled ), Toast.LENGTH_SHORT ).show();
				}
				else {
					TAConfigurations.setBoolean( "EnableAutoDriveMode", true );
					Toast.makeText( getActivity(), TAContext.getAppContext().getString( R.string.Auto_Drive_Mode_Enabled ), Toast.LENGTH_SHORT ).show();
				}
				autoDriveModeToggle.setSelected(TAConfigurations.getConfigurations().getBoolean("EnableAutoDriveMode", true));
				
				if (autoDriveModeToggle.isSelected()) {			
					autoDriveModeToggle.setColorFilter((getResources().getColor(R.color.primary_bg)), android.graphics.PorterDuff.Mode.SRC_ATOP);
				} 
				else {
					autoDriveModeToggle.setColorFilter((getResources().getColor(R.color.primary_bg_selected)), android.graphics.PorterDuff.Mode.SRC_ATOP);
				}
				ClickStreamV2.logEvent(  "Drive Mode - [Toggle Auto drive mode...]", "Enabled:", autoDriveModeToggle.isSelected() );
			}
		});
		
		callToReportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				//Make a call record in clickstream 
				ClickStreamV2.logEvent(  "Drive Mode - [Call To Report]" );
				
				Intent intent = new Intent( getActivity(), VoiceRecorderActivity.class );
				startActivity( intent );
			}
		});
		
		
		// Each report button logs its own event and passes its id to showBroadcastAlert, which
		// opens the reporting screen with a matching label.
		reportConstructionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Drive Mode - [Construction]");
				showBroadcastAlert( CONSTRUCTION );
			}
		});
		
		reportRoadConditionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Drive Mode - [Road condition]");
				showBroadcastAlert( POOR_ROAD_CONDITIONS );
			}
		});
		
		reportCollisionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				ClickStreamV2.logEvent(  "Drive Mode - [Collision]" );
				
				showBroadcastAlert( COLLISION );
			}
		});
	
		
		// The map fragment clears its own state first through the static reference on
		// MainActivity. This fragment's cancelRoute then deactivates the route and returns to page
		// 0.
		cancelRouteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				MainActivity.mapViewFragment.cancelRoute();
				cancelRoute();
			}
		});
		
		//show/hide reroute button according to the off-route detector configurations
		if((TAConfigurations.getConfigurations().getBoolean("EnableFeatureOffRouteDetector", false))){
			// The reroute button is shown only when the off-route detector is on, drive mode is
			// selected (default true) and EnableFeatureEgx is off. Its click listener is attached
			// only in that case.
			if((TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true))){
				if((TAConfigurations.getConfigurations().getBoolean("EnableFeatureEgx",false))){
		
					rerouteButton.setVisibility(View.GONE);
					
				}else{
					rerouteButton.setVisibility(View.VISIBLE);
					
					rerouteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i("reroutetag","user wants to re-route from drive mode");
							// Needs both the route's off-route detector and a known location. If
							// either is missing, the user gets the same still-on-route message as
							// when the check passes.
							if(CurrentRoute.getInstance().getDetector()!=null&&CurrentLocation.getInstance().getCurrentLocation()!=null){
								// trackOnRoute returning false means the current position is off
								// the route, and that is the only case that starts
								// OffRouteManager.
								if(!CurrentRoute.getInstance().getDetector().trackOnRoute(new GeoPoint(CurrentLocation.getInstance().getCurrentLocation().getLatitude(),CurrentLocation.getInstance().getCurrentLocation().getLongitude()))){
									
									Toast.makeText( getActivity(), "Rerouting from current location...", Toast.LENGTH_SHORT ).show();
									OffRouteManager.getInstance().start();
								}else{
									Toast.makeText( getActivity(), "You are still on route. Please try again later.", Toast.LENGTH_SHORT ).show();
								}
							}else{
								Toast.makeText( getActivity(), "You are still on route. Please try again later.", Toast.LENGTH_SHORT ).show();
							}
						}
					});
				}
			}
		}else{
			rerouteButton.setVisibility(View.GONE);
		}

		
		playLastAlertButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickStreamV2.logEvent(  "Drive Mode - [Play last alert]" );
				// processAlerts runs on a new background thread, off the UI thread, with the last
				// played alert and true. Any exception it throws is printed and dropped.
				new Thread( new Runnable() {
					@Override
					public void run() {
						try {
							AlertsManager.getInstance().processAlerts( CurrentAlerts.getInstance().getLastPlayedAlert(), true );
						}
						catch( Exception e ) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		
		//hide reroute button when drive mode is not selected
		if(!(TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true))){
			rerouteButton.setVisibility(View.GONE);
		}
		
	

	//Hide all the Broadcast alert options for this package
		if(TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")){
			callToReportButton.setVisibility(View.GONE);
			reportConstructionButton.setVisibility(View.GONE);
			reportRoadConditionButton.setVisibility(View.GONE);
			reportCollisionButton.setVisibility(View.GONE);
		//hide the separate broadcast alert layer
			tableRow2.setVisibility(View.GONE);
		}
	} 
	
	
	/**
	 * Called by the cancel button after the map fragment's own cancelRoute. The route buttons are
	 * disabled first, and onResume re-enables them only when CurrentRoute reports an active route.
	 * Every step sits in one try block, so an exception stops the remaining steps and is only
	 * printed.
	 */
	public  void cancelRoute() {
	
		ClickStreamV2.logEvent("Drive MOde - [Cancel Route]");
		
		try {
			cancelRouteButton.setEnabled( false );
			rerouteButton.setEnabled( false );
			
			Toast.makeText( getActivity(), TAContext.getAppContext().getString( R.string.Route_deactivated ), Toast.LENGTH_SHORT ).show();

			RouteManager.getInstance().deactivateRoute();
			
			MapUtilities.clearMarker( getActivity(), CurrentMapObjects.getInstance().getStartMarker() );			
			MapUtilities.clearMarker( getActivity(), CurrentMapObjects.getInstance().getEndMarker() );		
			
			// The traffic polyline list is emptied in place when it exists; a null list is left as
			// it is.
			if( CurrentServerResponses.getInstance().getTrafficPolylines() != null ) {
				CurrentServerResponses.getInstance().getTrafficPolylines().clear();
			}
			
			// Returns to pager page 0, the same page the map button selects.
			ViewPager pager = (ViewPager)getActivity().findViewById( R.id.pager ); 
			pager.setCurrentItem( 0 );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Show BroadCastAlerts screen depending on reportId
	 * 
	 * @param pReportId type of the reported alert
	 */
	protected void showBroadcastAlert( int pReportId ) {
		
		// Example: CONSTRUCTION (3) sends reportId 3 with the construction label. SPEED_TRAP has a
		// label here although no button in this fragment passes it, and any id not matched below
		// gets the generic REPORTING text.
		Intent intent = new Intent( getActivity(), BroadcastAlertActivity.class );	
		intent.putExtra( "reportId", pReportId );
		
		String mReportText;
		
		if(pReportId == CONSTRUCTION) {
			mReportText = TAContext.getAppContext().getString( R.string.REPORTING_CONSTRUCTION );
		}
		else if(pReportId == COLLISION) {
			mReportText = TAContext.getAppContext().getString( R.string.REPORTING_COLLISION );
		}
		else if(pReportId == POOR_ROAD_CONDITIONS) {
			mReportText = TAContext.getAppContext().getString( R.string.REPORTING_ROAD_CONDITION );
		}
		else if(pReportId == SPEED_TRAP) {
			mReportText = TAContext.getAppContext().getString( R.string.REPORTING_SPEED_TRAP );
		}
		else {
			mReportText = TAContext.getAppContext().getString( R.string.REPORTING);
		}
		
		intent.putExtra( "reportText", mReportText );
		// FLAG_ACTIVITY_SINGLE_TOP reuses BroadcastAlertActivity if it is already on top of the
		// task and delivers the intent to it, instead of stacking a second copy.
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		startActivity( intent );
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registers the hosting activity as the current one in TAContext each time this fragment
		// resumes.
		TAContext.setCurrentActivity(getActivity());
		etaTimer = new Timer();
		// The first run is immediate (delay 0), then it repeats every 6000 ms, so the status line
		// changes about every six seconds while the fragment is resumed.
		etaTimer.schedule( new UpdateEtaTask(), 0, 6000 );
		
		// The replay button is enabled only once an alert has been played and stored in
		// CurrentAlerts.
		if( CurrentAlerts.getInstance().getLastPlayedAlert() != null ) {
			playLastAlertButton.setEnabled( true );
		}
		
		// Both route buttons follow CurrentRoute.isRouteActive, so they come back enabled when a
		// route was activated elsewhere before the fragment resumes.
		if(cancelRouteButton!=null){
			cancelRouteButton.setEnabled( CurrentRoute.getInstance().isRouteActive() );
		}
		
		if(rerouteButton!=null){
			rerouteButton.setEnabled( CurrentRoute.getInstance().isRouteActive() );
		}
		
		// Re-syncs the toggle because the stored flag may have changed while the fragment was
		// paused.
		autoDriveModeToggle.setSelected(TAConfigurations.getConfigurations().getBoolean("EnableAutoDriveMode", true));
		if (autoDriveModeToggle.isSelected()) {			
			autoDriveModeToggle.setColorFilter((getResources().getColor(R.color.primary_bg)), android.graphics.PorterDuff.Mode.SRC_ATOP);
		} 
		else {
			autoDriveModeToggle.setColorFilter((getResources().getColor(R.color.primary_bg_selected)), android.graphics.PorterDuff.Mode.SRC_ATOP);
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();	
		// Stops the periodic task; the next onResume builds a new Timer.
		etaTimer.cancel();
	}
	
	/**
	 * A TimerTask runs on the timer's background thread, so every view change is posted to the UI
	 * thread through the activity.
	 */
	class UpdateEtaTask extends TimerTask {
		@Override
		public void run() {
			getActivity().runOnUiThread( new Runnable() {
				@Override
				public void run() {
					
					//ensure that task is executed only when drive mode is selected.
					if (TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)) {
						Log.i("test", "UpdateEtaTask............");
						// The fade-in plays on the label at every tick, even when its text stays
						// the same.
						routeEtaTypeTextView.startAnimation(AnimationUtils.loadAnimation( getActivity(), R.anim.fadein ));
						
						// With an active route, the travel-time sentinels -1, -2 and -3 each show
						// a fixed message and hide the ETA value. Any other value cycles the
						// label.
						if( CurrentRoute.getInstance().isRouteActive() ) {
							
							routeNameTextView.setText( CurrentRoute.getInstance().getActiveRouteName() );
							
							if( CurrentTravelTimeMins.getInstance().getTravelTimeMins() == -1 ) {
								routeEtaTypeTextView.setText( getString(R.string.MONITORING_TRAFFIC_AHEAD) );
								routeEtaTextView.setVisibility( View.GONE );
							}
							else if( CurrentTravelTimeMins.getInstance().getTravelTimeMins() == -2 ) { // arrived
								routeEtaTypeTextView.setText( getString(R.string.YOU_HAVE_ARRIVED_AT_YOUR_DESTINATION) );
								routeEtaTextView.setVisibility( View.GONE );
							}					
							else if( CurrentTravelTimeMins.getInstance().getTravelTimeMins() == -3 ) { // Traffic is getting monitored
								routeEtaTypeTextView.setText( getString(R.string.MONITORING_TRAFFIC_ON_ROUTE) );
								routeEtaTextView.setVisibility( View.GONE );
							}
							else {
								// The cycle is keyed on the label's current text, compared
								// case-insensitively with the localized strings. Trace with a
								// travel time of 25: a tick showing any other label sets
								// MONITORING_TRAFFIC_AHEAD. Six seconds later it becomes
								// TIME_REMAINING with the remaining time, then ARRIVAL_TIME with
								// the arrival time. Because ARRIVAL_TIME matches neither test, the
								// next tick goes back to MONITORING_TRAFFIC_AHEAD, giving an
								// 18-second loop.
								if( routeEtaTypeTextView.getText().toString().equalsIgnoreCase( getString(R.string.TIME_REMAINING) ) ) {
									routeEtaTextView.startAnimation( AnimationUtils.loadAnimation( getActivity(), R.anim.fadein ) );
									
									routeEtaTypeTextView.setText( R.string.ARRIVAL_TIME );
									routeEtaTextView.setText( String.valueOf( CurrentTravelTimeMins.getInstance().getArrivalTime() ) );
									routeEtaTextView.setVisibility( View.VISIBLE );
								}
								else if( routeEtaTypeTextView.getText().toString().equalsIgnoreCase( getString(R.string.MONITORING_TRAFFIC_AHEAD) ) ) {
									routeEtaTextView.startAnimation( AnimationUtils.loadAnimation( getActivity(), R.anim.fadein ) );

									routeEtaTypeTextView.setText( R.string.TIME_REMAINING );
									routeEtaTextView.setText( String.valueOf( CurrentTravelTimeMins.getInstance().getRemainingTime() ) );
									routeEtaTextView.setVisibility( View.VISIBLE );
								}
								else {
									routeEtaTypeTextView.setText( R.string.MONITORING_TRAFFIC_AHEAD );
									routeEtaTextView.setVisibility( View.GONE );
								}
							}
						}
						else {
							// Without an active route, the title resets to DRIVE_MODE. The status
							// line then tells whether traffic is being monitored while driving or
							// a route must be chosen, and no ETA value is shown.
							routeNameTextView.setText( R.string.DRIVE_MODE );
							
							if( CurrentLocation.getInstance().isDriving() ) {
								routeEtaTypeTextView.setText( R.string.MONITORING_TRAFFIC_AHEAD );
								routeEtaTextView.setVisibility( View.GONE );
							}
							else {
								routeEtaTypeTextView.setText( R.string.SELECT_ROUTE_FOR_TRAVEL_TIME );
								routeEtaTextView.setVisibility( View.GONE );
							}
						}
						
						// Runs only for one fixed package name and only while the
						// popup_cross_eglinton_alert flag is true.
						if( TAContext.getAppContext().getPackageName().equalsIgnoreCase( "com.ixbenix.egx.android" ) && TAConfigurations.getConfigurations().getBoolean( "popup_cross_eglinton_alert" , false )) {
							
							Log.i("test", "popup alert here");
									
							// Show the Cross Eglinton Alert on screen
							layersMarkersInfoLayout = (LinearLayout)getActivity().findViewById( R.id.layout_markers_info_layers );
							TextView mTextView = (TextView)getActivity().findViewById( R.id.tv_markers_info );
							mTextView.setText( "This route crosses Eglinton Ave. Please adjust your travel plans accordingly." );							
							layersMarkersInfoLayout.startAnimation(AnimationUtils.loadAnimation( getActivity(), R.anim.enter_from_bottom ));
							layersMarkersInfoLayout.setVisibility( View.VISIBLE );
							
							// Clearing the stored flag makes the notice one-shot: later ticks skip
							// this block until something sets the flag again.
							TAConfigurations.setBoolean( "popup_cross_eglinton_alert" , false );
						}
					}
				}
			});
		}
	}
}
