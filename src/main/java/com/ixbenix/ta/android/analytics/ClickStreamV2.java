/*
 * Sends the app's analytics events to Flurry, to Google Analytics, and to the section reporters
 * MyApplication.mSiteCatalyst and mSiteCatalystV2. Each back end is switched on by its own boolean
 * flag read through TAConfigurations on every call, so nothing is cached here and a configuration
 * change applies from the next call on. The activity hooks open and close Flurry sessions, send
 * one Google Analytics screen view, and start or pause com.adobe.mobile lifecycle collection. The
 * logging methods then forward an event name, with no parameter, one parameter, or a
 * name/section/type/from set, to each enabled back end. Only the one-argument logEvent feeds the
 * two section reporters.
 */
package com.ixbenix.ta.android.analytics;

import android.app.Activity;

import com.adobe.mobile.Config;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixbenix.ta.android.MyApplication;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.setup.TAContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static constants and static methods, with no instance state. Every event string below
 * is sent as given, as the Flurry event name and the Google Analytics action. The text before its
 * first hyphen becomes the Google Analytics category.
 */
public class ClickStreamV2 {

    // Open App
    public static final String Application = "Application";
    // Disclaimer Page
    public static final String Disclaimer_I_Disagree_Ok = "Disclaimer - [I Disagree - Ok]";
    public static final String Disclaimer_I_Disagree_Cancel = "Disclaimer - [I Disagree - Cancel]";
    public static final String Disclaimer_I_Disagree = "Disclaimer - [I Disagree]";
    public static final String Disclaimer_I_Agree = "Disclaimer - [I Agree]";
    // User opens hamburger menu from Map View
    public static final String Menu_Map_View = "Menu - [Map View]";
    public static final String Menu_Drive_App = "Menu - [Drive App]";
    public static final String Menu_Drive_Mode = "Menu - [Drive Mode]";
    /**
     * Unlike its neighbours, this value comes from a string resource when the class is
     * initialized. Touching any member of the class therefore requires TAContext.getAppContext()
     * to already return a usable context, or class initialization fails. logEvent matches this
     * event with equalsIgnoreCase, so the "community favourites" section depends on the resource
     * text.
     */
    public static final String Menu_Community_Favourites = TAContext.getAppContext().getString(R.string.Menu_Community_Favourites);
    public static final String Menu_Saved_Destinations = "Menu - [Saved Destinations]";
    public static final String Menu_Saved_Routes = "Menu - [Saved Routes]";
    public static final String Menu_Car_Pool_Lots = "Menu - [Car Pool Lots]";
    public static final String Menu_Venues = "Menu - [Venues]";
    public static final String Menu_CAA_Stores = "Menu - [CAA Stores]";
    public static final String Menu_Advance_Monitoring = "Menu - [Advance Monitoring]";
    public static final String Menu_Parking_Lots = "Menu - [Parking Lots]";
    public static final String Menu_Games_Transit_Network = "Menu - [Games Transit Network]";
    public static final String Menu_Jungo_Activity = "Menu - [Activity]";
    public static final String Menu_Jungo_Discover_Friends = "Menu - [Discover Friends]";
    public static final String Menu_Jungo_Profile = "Menu - [Profile]";
    public static final String Menu_Jungo_Friends = "Menu - [Friends]";
    public static final String Menu_Tutorial = "Menu - [Tutorial]";
    public static final String Menu_Settings = "Menu - [Settings]";
    public static final String Menu_FAQ = "Menu - [FAQ]";
    public static final String Menu_Message_Center = "Menu - [Message Center]";
    public static final String Menu_Feedback = "Menu - [Feedback]";
    public static final String Menu_Contact_Us = "Menu - [Contact Us]";
    public static final String Menu_About = "Menu - [About]";
    public static final String Menu_Disclaimer = "Menu - [Disclaimer]";
    public static final String Menu_Third_Party = "Menu - [Third Party]";
    public static final String Menu_Terms_of_Use = "Menu - [Terms of Use]";
    public static final String Menu_Privacy = "Menu - [Privacy]";
    public static final String Menu_Exit = "Menu - [Exit]";
    /**
     * With two hyphens, only the first split piece counts: the Google Analytics category here is
     * "Menu " with its trailing space, the same as every other "Menu - ..." event.
     */
    public static final String Exit_Cancel = "Menu - Exit - [Cancel]";
    public static final String Exit_Shut_Down = "Menu - Exit - [Shut Down]";

    /**
     * Has no hyphen, so split returns the whole string and the Google Analytics category equals
     * the action, "Region Selection"; Application and Load_Ad behave the same way.
     */
    public static final String Region_Selection = "Region Selection";
    public static final String Region_Selection_Begin_using_TA = "Region Selection - [Begin using TA]";
    public static final String Region_Selection_Back = "Region Selection - [Back...]";
    public static final String Tutorial_Start = "Tutorial - [Start]";
    public static final String Tutorial_Skip = "Tutorial - [Skip]";
    public static final String Tutorial_Back = "Tutorial - [Back]";

    // Main Map View
    public static final String Map_View_Menu = "Map View - [Menu...]";
    public static final String Map_View_Home = "Map View - [Home]";
    public static final String Map_View_Enter_your_destination = "Map View - [Enter your destination]";
    public static final String Map_View_Drive_Mode = "Map View - [Drive Mode...]";
    public static final String Map_View_Zoom_In = "Map View - [Zoom In]";
    public static final String Map_View_Zoom_Out = "Map View - [Zoom Out]";
    public static final String Map_View_Display_Route_Details = "Map View - [Display Route Details]";
    public static final String Map_View_Hide_Route_Details = "Map View - [Hide Route Details]";
    public static final String Map_View_Hide_Nearby_Places = "Map View - [Hide Nearby Places]";
    public static final String Map_View_Report_Traffic = "Map View - [Report Traffic]";

    // Report Traffic
    public static final String Report_Traffic_Send_Call_To_Report = "Report Traffic - [Send Call To Report]";
    public static final String Report_Traffic_Cancel_Call_To_Report = "Report Traffic - [Cancel Call To Report]";
    public static final String Report_Traffic_Cancel_Speed_Trap = "Report Traffic - [Cancel Speed Trap]";
    public static final String Report_Traffic_Cancel_Collision = "Report Traffic - [Cancel Collision]";
    public static final String Report_Traffic_Cancel_Construction = "Report Traffic - [Cancel Construction]";
    public static final String Report_Traffic_Cancel_Road_Condition = "Report Traffic - [Cancel Road Condition]";
    public static final String Report_Traffic_Cancel_Report = "Report Traffic - [Cancel Report]";

    public static final String About_Back = "About - [Back]";
    public static final String Disclaimer_Disclaimer = "Disclaimer - [Disclaimer]";
    public static final String Disclaimer_Terms_of_Use = "Disclaimer - [Terms of Use]";
    public static final String Disclaimer_Privacy = "Disclaimer - [Privacy]";

    // main Map View
    public static final String Map_View_Cancel_Route = "Map View - [Cancel Route]";

    public static final String Map_View_Report_Traffic_Construction = "Map View - Report Traffic - [Construction]";
    public static final String Map_View_Report_Traffic_Collision = "Map View - Report Traffic - [Collision]";
    public static final String Map_View_Report_Traffic_Call_To_Report = "Map View - Report Traffic - [Call To Report]";
    public static final String Map_View_Report_Traffic_Report_Trap = "Map View - Report Traffic - [Report]";
    public static final String Map_View_Report_Traffic_Speed_Trap = "Map View - Report Traffic - [Speed Trap]";
    public static final String Map_View_Report_Traffic_Road_Condition = "Map View - Report Traffic - [Road Condition]";
    public static final String Map_View_Report_Traffic_Hide = "Map View - Report Traffic - [Hide...]";

    public static final String Map_View_Icon = "Map View - [Icon...]";
    public static final String Map_View_Back = "Map View - [Back]";
    public static final String Map_View_Layers = "Map View - [Layers]";
    public static final String Map_View_Toggle_Road_Condition = "Map View - [Toggle Road Condition...]";
    public static final String Map_View_Toggle_Center_location = "Map View - [Toggle Center Location...]";
    public static final String Map_View_Toggle_Camera_Layer = "Map View - [Toggle Camera Layer...]";
    public static final String Map_View_Layers_Hide = "Map View - [Layers]";
    public static final String Map_View_Toggle_Traffic_Condition = "Map View - [Toggle Traffic Condition...]";

    // Load Ads
    public static final String Load_Ad = "Load Ad";

    // Route Finder
    public static final String Route_Finder_Back = "Route Finder - [Back]";
    public static final String Route_Finder_Enter_your_origin = "Route Finder - [Enter your origin...]";
    public static final String Route_Finder_Enter_your_destination = "Route Finder - [Enter your destination...]";
    public static final String Route_Finder_Add_Start_Point = "Route Finder - [Add Start Point]";
    public static final String Route_Finder_Add_Destination_Point = "Route Finder - [Add Destination Point]";
    public static final String Route_Finder_Waypoint_Clear_All = "Route Finder - Waypoint - [Clear All]";
    public static final String Route_Finder_Waypoint_Dismiss = "Route Finder - Waypoint - [Dismiss]";
    public static final String Route_Finder_Waypoint_Delete = "Route Finder - Waypoint - [Delete]";
    public static final String Route_Finder_Waypoint_Add = "Route Finder - Waypoint - [Add]";
    public static final String Route_Finder_Reverse_Addresses = "Route Finder - [Reverse Addresses]";
    public static final String Route_Finder_Start = "Route Finder - [Start]";
    public static final String Route_Finder_Route_Options = "Route Finder - [Route Options]";
    public static final String Route_Finder_Route_Options_Hide = "Route Finder - Route Options - [Hide]";
    public static final String Route_Finder_Route_Options_Toggle_Avoid_Highway = "Route Finder - Route Options - [Toggle Avoid Highway...]";
    public static final String Route_Finder_Route_Options_Toggle_Avoid_Toll = "Route Finder - Route Options - [Toggle Avoid Toll...]";
    public static final String Route_Finder_Route_Options_Add_Waypoint = "Route Finder - Route Options - [Add Waypoint]";
    public static final String Route_Finder_Display_Road_Closure = "Route Finder - [Display Road Closure]";
    public static final String Route_Finder_Hide_Road_Closure = "Route Finder - [Hide Road Closure]";
    public static final String Route_Finder_Display_Route_Details = "Route Finder - [Display Route Details]";
    public static final String Route_Finder_Hide_Route_Details = "Route Finder - [Hide Route Details]";

    public static final String Route_Finder_Save_Route = "Route Finder - [Save Route]";
    public static final String Route_Finder_Save_Route_Save = "Route Finder - Save Route - [Save...]";
    public static final String Route_Finder_Save_Route_Toggle_Advance_Monitoring = "Route Finder - Save Route - [Toggle Advance Monitoring...]";
    public static final String Route_Finder_Save_Route_Hide = "Route Finder - Save Route - [Hide]";
    public static final String Route_Finder_Save_Destination = "Route Finder - [Save Destination]";
    public static final String Route_Finder_Save_Destination_Save = "Route Finder - Save Destination - [Save...]";
    public static final String Route_Finder_Save_Destination_Hide = "Route Finder - Save Destination - [Hide]";

    // Recent List
    public static final String Recent_List_Back = "Recent List - [Back]";
    public static final String Recent_List_Selected_Item = "Recent List - [Selected item...]";

    // Saved Destinations
    public static final String Saved_Destinations_Back = "Saved Destinations - [Back]";
    public static final String Saved_Destinations_Deleted_Item = "Saved Destinations - [Deleted Item...]";
    public static final String Saved_Destinations_Selected_Item = "Saved Destinations - [Selected Item...]";
    /**
     * Read from a resource at class initialization like Menu_Community_Favourites, so its value
     * and category follow the localized resource text.
     */
    public static final String Community_Favourite_Back = TAContext.getAppContext().getString(R.string.Community_Favourite_Back);
    public static final String Community_Favourite_Selected_Item = 
                TAContext.getAppContext().getString(R.string.Community_Favourite_Selected_Item);


    // Saved Routes
    public static final String Saved_Routes_Back = "Saved Routes - [Back]";
    public static final String Saved_Routes_Deleted_Item = "Saved Routes - [Deleted Item...]";
    public static final String Saved_Routes_Selected_Item = "Saved Routes - [Selected Item...]";

    // Feedback
    public static final String Feedback_Back = "Feedback - [Back]";
    public static final String Feedback_I_like_the_App = "Feedback - [I like the app]";
    public static final String Feedback_Rate_Cancel = "Feedback - Rate - [Cancel]";
    public static final String Feedback_Rate_OK = "Feedback - Rate - [OK]";
    public static final String Feedback_There_is_a_problem = "Feedback - [There is a problem]";

    // Magnified Map View
    public static final String Magnified_Map_View_Dismiss = "Magnified Map View - [Dismiss]";

    // Advance Monitoring
    public static final String Advance_Monitoring_Back = "Advance Monitoring - [Back...]";
    public static final String Advance_Monitoring_Add_Advance_Monitoring = "Advance Monitoring - [Add Advance Monitoring]";
    public static final String Advance_Monitoring_Update = "Advance Monitoring - [Update...]";
    public static final String Advance_Monitoring_Create = "Advance Monitoring - [Create...]";
    public static final String Advance_Monitoring_Cancel = "Advance Monitoring - [Cancel]";
    public static final String Advance_Monitoring_Select_Route = "Advance Monitoring - [Select Route]";
    public static final String Advance_Monitoring_Select_Route_Back = "Advance Monitoring - [Back...]";

    // Venue
    public static final String Venue_Details_Back = "Venue Details - [Back]";

    // Settings
    public static final String Settings_Toggle_Jungo = "Settings - [Toggle Jungo...]";
    public static final String Settings_Toggle_Gas_Price = "Settings - [Toggle Gas Price...]";
    public static final String Settings_Toggle_Bluetooth = "Settings - [Toggle Bluetooth...]";
    public static final String Settings_Toggle_Broadcast = "Settings - [Toggle Broadcast...]";
    public static final String Settings_Broadcast_Subscription = "Settings - [Broadcast Subscription]";
    public static final String Settings_Toggle_No_Issue_Alert = "Settings - [Toggle No Issue Alert...]";
    public static final String Settings_Toggle_Auto_Drive = "Settings - [Toggle Auto Drive...]";
    public static final String Settings_Region_Selection = "Settings - [Region Selection]";

    // Drive Mode
    public static final String Drive_Mode_Map = "Drive Mode - [Map]";
    public static final String Drive_Mode_Back = "Drive Mode - [Back]";
    public static final String Drive_Mode_Menu = "Drive Mode - [Menu]";
    public static final String Drive_Mode_Play_Last_Alert = "Drive Mode - [Play last alert]";
    public static final String Drive_Mode_Toggle_Auto_drive_mode = "Drive Mode - [Toggle Auto drive mode...]";
    public static final String Drive_Mode_Call_To_Report = "Drive Mode - [Call To Report]";
    public static final String Drive_Mode_Road_condition = "Drive Mode - [Road condition]";
    public static final String Drive_Mode_Collision = "Drive Mode - [Collision]";
    public static final String Drive_Mode_Construction = "Drive Mode - [Construction]";
    public static final String Drive_Mode_Cancel_Route = "Drive MOde - [Cancel Route]";

    /**
     * Values meant for the section argument of logSelectedItemEvent, which stores them under
     * PARAM_SECTION and writes them into the Google Analytics label.
     */
    public static final String SECTION_RECENT = "Recent";
    public static final String SECTION_AUTOCOMPLETE = "Autocomplete";
    public static final String SECTION_SAVED_DESTINATION = "Saved Destination";
    public static final String SECTION_SAVED_ROUTE = "Saved Route";
    /**
     * Also resolved from a resource when the class loads, so the section text sent for community
     * favourites can differ by locale.
     */
    public static final String SECTION_COMMUNITY_FAV = TAContext.getAppContext()
    					.getString(R.string.Community_Favourite);
    public static final String SECTION_VENUE = "Venue";
    /**
     * Values for the type argument of logSelectedItemEvent. TYPE_VENUE and SECTION_VENUE hold the
     * same text, so in reports they differ only by the key they sit under.
     */
    public static final String TYPE_DESTINATION = "Destination";
    public static final String TYPE_ADDRESS = "Address";
    public static final String TYPE_ROUTE = "Route";
    public static final String TYPE_VENUE = "Venue";
    /**
     * Gesture labels can be sent through logEvent(event, paramName, paramValue) with PARAM_GESTURE
     * as the key; no method here adds them by itself.
     */
    public static final String GESTURE_TAP = "Tap";
    public static final String GESTURE_BACK_BUTTON = "Back Button";
    public static final String GESTURE_SWIPE_UP = "Swipe Up";
    public static final String GESTURE_SWIPE_DOWN = "Swipe Down";

    public static final String GESTURE_SWIPE_LEFT = "Swipe Left";
    public static final String GESTURE_SWIPE_RIGHT = "Swipe Right";

    /**
     * Label values that can be sent under PARAM_PRESSED_FROM through the three-string logEvent.
     */
    public static final String PRESSED_FROM_DEVICE = "Device";
    public static final String PRESSED_FROM_APP = "App";

    /**
     * Label values for PARAM_OPENED_FROM or PARAM_FROM; logSelectedItemEvent adds a from value
     * only when it is non-null.
     */
    public static final String FROM_ICON = "Icon";
    public static final String FROM_NOTIFICATION = "Notification";
    public static final String FROM_DESTINATION = "Destination";
    public static final String FROM_ORIGIN = "Origin";

    /**
     * Parameter keys already end in a colon. Because the Google Analytics label builders append ":
     * ", a label reads like "Name:: Home" while the Flurry map key stays "Name:".
     */
    public static final String PARAM_OPENED_FROM = "Opened From:";
    public static final String PARAM_PRESSED_FROM = "Pressed From:";
    public static final String PARAM_NAME = "Name:";
    public static final String PARAM_VALUE = "Value:";
    public static final String PARAM_GESTURE = "Gesture:";
    public static final String PARAM_TYPE = "Type:";
    public static final String PARAM_FROM = "From:";
    public static final String PARAM_SECTION = "Section:";
    public static final String PARAM_ENABLED = "Enabled:";
    /**
     * Written by the boolean logEvent overload, so a toggle is reported as "Yes" or "No" rather
     * than true or false.
     */
    public static final String ENABLED_YES = "Yes";
    public static final String ENABLED_NO = "No";
    
    /**
     * Meant to run when an activity becomes visible. Each enabled back end acts on its own: Flurry
     * opens or continues a session, and Google Analytics records one screen view per call.
     */
    public static void onStartSession(Activity context) {
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureFlurryAnalytics", false)){
      		// A start that comes within 30000 ms (30 seconds) after an end continues the earlier
      		// Flurry session, so moving between activities does not split one visit into many.
      		FlurryAgent.setContinueSessionMillis(30000L);
      		// The app key comes from configuration with an empty-string default when
      		// "FlurryAppKey" is absent.
      		FlurryAgent.onStartSession(context, TAConfigurations.getConfigurations().getString("FlurryAppKey", ""));
        }
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureGoogleAnalytics", false)){
    		// Uses the passed activity's Application, not TAContext.getCurrentActivity(), so this
    		// path works even before the current-activity reference is set.
    		Tracker t = GATracker.getInstance(context.getApplication())
    				.getTracker();
    		// getLocalClassName gives the activity's class name relative to the app package, so
    		// each activity class shows as its own screen.
    		String screenName = context.getLocalClassName();
    		t.setScreenName(screenName);
    		// The screen name set on the shared tracker stays on it, so later event hits from the
    		// same tracker carry this screen too.
    		t.send(new HitBuilders.ScreenViewBuilder().build());
        }
        if(TAConfigurations.getConfigurations().getBoolean("EnableComScoreAnalytics", false)){
        }
    }

    /**
     * The counterpart of onStartSession, and it only touches Flurry. Google Analytics needs no
     * close call, because each screen view is a separate hit.
     */
    public static void onEndSession(Activity context) {
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureFlurryAnalytics", false)){
        	FlurryAgent.onEndSession(context);
        }
        if(TAConfigurations.getConfigurations().getBoolean("EnableComScoreAnalytics", false)){
        }
    }
    
       
    // Below two Omniture methods are added only to support Omniture; but not Flurry
    public static void onResumeSession(Activity context) {
    	// Unlike the Flurry hooks, this checks "EnableOmnitureAnalyticsV2", and collection has to
    	// be paused again by onPauseSession to keep lifecycle data balanced.
    	if(TAConfigurations.getConfigurations().getBoolean("EnableOmnitureAnalyticsV2", false)){
			// Collect lifecycle data
			Config.collectLifecycleData(context);
    	}
    }
    
    /**
     * Pairs with onResumeSession; it takes no activity in the SDK call, but keeps the Activity
     * parameter so callers can use the same signature for all four hooks.
     */
    public static void onPauseSession(Activity context) {
    	if(TAConfigurations.getConfigurations().getBoolean("EnableOmnitureAnalyticsV2", false)){
			// Pause collecting lifecycle data
    		Config.pauseCollectingLifecycleData();
    	}
    }
    
	/**
	 * Broadcasts a bare event name. The event must not be null when the Google Analytics flag is
	 * on, because split is called on it. Besides Flurry and Google Analytics, this is the only
	 * method that also maps known menu events to sections on one or both section reporters.
	 */
	public static void logEvent(String event) {
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureFlurryAnalytics", false)){
        	FlurryAgent.logEvent(event);
        }
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureGoogleAnalytics", false)){
        	// Needs TAContext.getCurrentActivity() to be non-null, because the tracker is fetched
        	// through the current activity's Application.
        	Tracker t = GATracker.getInstance(TAContext.getCurrentActivity().getApplication()).getTracker();
    		// The category is the text before the first hyphen. For example, "Menu - [Settings]"
    		// gives category "Menu " and action "Menu - [Settings]", and the label is left empty.
    		t.send(new HitBuilders.EventBuilder()
    				.setCategory(event.split("-")[0])
    				.setAction(event)
    				.setLabel("")
    				.build());
	    }
        // The first matching branch wins; events not named in this chain send no section call.
        // Comparison ignores case, so "menu - [settings]" would still map to "settings".
        if(TAConfigurations.getConfigurations().getBoolean("EnableOmnitureAnalytics", false)){
		    // Both Advance Monitoring menu entries report as the "notifications" section.
		    if (event.equalsIgnoreCase(Menu_Advance_Monitoring)) {
				MyApplication.mSiteCatalyst.section("notifications");
		    } else if (event.equalsIgnoreCase(Menu_Settings)) {
				MyApplication.mSiteCatalyst.section("settings");
		    }else if (event.equalsIgnoreCase(Menu_Feedback)) {
				MyApplication.mSiteCatalyst.section("feedback");
		    }else if (event.equalsIgnoreCase(Menu_Privacy)) {
				MyApplication.mSiteCatalyst.section("privacy policy");
		    }else if (event.equalsIgnoreCase(Menu_Terms_of_Use)) {
				MyApplication.mSiteCatalyst.section("terms of use");
		    }else if (event.equalsIgnoreCase(Menu_Third_Party)) {
				// The section name for the third-party entry is read from configuration at call
				// time, with an empty-string default when "ThirdPartyAppName" is absent.
				MyApplication.mSiteCatalyst.section(TAConfigurations
			                    .getConfigurations().getString("ThirdPartyAppName", ""));
		    } else if (event.equalsIgnoreCase(Menu_Drive_Mode)
				    || event.equalsIgnoreCase(Map_View_Drive_Mode)) {
				MyApplication.mSiteCatalyst.section("drive mode");
		    }else if (event.equalsIgnoreCase(Menu_Map_View)
					|| event.equalsIgnoreCase(Drive_Mode_Map)) {
				MyApplication.mSiteCatalyst.section("map view");
		    } else if (event.equalsIgnoreCase(Menu_Saved_Destinations)) {
				MyApplication.mSiteCatalyst.section("saved destinations");
		    } else if (event.equalsIgnoreCase(Menu_Saved_Routes)) {
				MyApplication.mSiteCatalyst.section("saved routes");
		    } else if (event.equalsIgnoreCase(Menu_Community_Favourites)) {
				MyApplication.mSiteCatalyst.section("community favourites");
		    } else if (event.equalsIgnoreCase(Menu_Exit)) {
				MyApplication.mSiteCatalyst.section("exit");
		    }
		}
        // Checked on its own, not as an else of the block above, so with both flags on each
        // matching event is sent to both reporters with the same section name. The mapping repeats
        // the one above entry for entry.
        if(TAConfigurations.getConfigurations().getBoolean("EnableOmnitureAnalyticsV2", false)){
		    if (event.equalsIgnoreCase(Menu_Advance_Monitoring)) {
				MyApplication.mSiteCatalystV2.section("notifications");
		    } else if (event.equalsIgnoreCase(Menu_Settings)) {
				MyApplication.mSiteCatalystV2.section("settings");
		    }else if (event.equalsIgnoreCase(Menu_Feedback)) {
				MyApplication.mSiteCatalystV2.section("feedback");
		    }else if (event.equalsIgnoreCase(Menu_Privacy)) {
				MyApplication.mSiteCatalystV2.section("privacy policy");
		    }else if (event.equalsIgnoreCase(Menu_Terms_of_Use)) {
				MyApplication.mSiteCatalystV2.section("terms of use");
		    }else if (event.equalsIgnoreCase(Menu_Third_Party)) {
				MyApplication.mSiteCatalystV2.section(TAConfigurations
			                    .getConfigurations().getString("ThirdPartyAppName", ""));
		    } else if (event.equalsIgnoreCase(Menu_Drive_Mode)
				    || event.equalsIgnoreCase(Map_View_Drive_Mode)) {
				MyApplication.mSiteCatalystV2.section("drive mode");
		    } else if (event.equalsIgnoreCase(Menu_Map_View)
					|| event.equalsIgnoreCase(Drive_Mode_Map)) {
				MyApplication.mSiteCatalystV2.section("map view");
		    }else if (event.equalsIgnoreCase(Menu_Saved_Destinations)) {
				MyApplication.mSiteCatalystV2.section("saved destinations");
		    } else if (event.equalsIgnoreCase(Menu_Saved_Routes)) {
				MyApplication.mSiteCatalystV2.section("saved routes");
		    } else if (event.equalsIgnoreCase(Menu_Community_Favourites)) {
				MyApplication.mSiteCatalystV2.section("community favourites");
		    } else if (event.equalsIgnoreCase(Menu_Exit)) {
				MyApplication.mSiteCatalystV2.section("exit");
		    }
				
		}
    }

    /**
     * Convenience form for items that have no origin. Passing null as from means no PARAM_FROM
     * entry and no ",From:..." tail in the label.
     */
    public static void logSelectedItemEvent(String event, String name,
            String section, String type) {
        logSelectedItemEvent(event, name, section, type, null);
    }

    /**
     * Records a selected list item with its name, section and type. Flurry receives them as a
     * parameter map and Google Analytics as one comma-joined label.
     */
    public static void logSelectedItemEvent(String event, String name,
            String section, String type, String from) {
        // HashMap accepts null values, so a null name, section or type is still put into the map
        // under its key; only from is left out when null.
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAM_NAME, name);
        params.put(PARAM_SECTION, section);
        params.put(PARAM_TYPE, type);
        if (from != null) {
            params.put(PARAM_FROM, from);
        }
        // The Flurry call receives the same map, so its keys are the colon-ended PARAM_* strings.
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureFlurryAnalytics", false)){
        	FlurryAgent.logEvent(event, params);
        }
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureGoogleAnalytics", false)){
        	Tracker t = GATracker.getInstance(TAContext.getCurrentActivity().getApplication()).getTracker();
    		// Example: name "Home", section "Recent", type "Address", from null gives the label
    		// "Name:: Home,Section:: Recent,Type:: Address". With from "Origin", ",From:: Origin"
    		// is appended.
    		t.send(new HitBuilders.EventBuilder()
    				.setCategory(event.split("-")[0])
    				.setAction(event)
    				.setLabel(PARAM_NAME + ": " + name + "," +
                            PARAM_SECTION + ": " + section + "," +
                            PARAM_TYPE + ": " + type + ((from != null)? "," + PARAM_FROM + ": " + from : ""))
    				.build());
        }
    }

    /**
     * Sends one free-form parameter. The map holds only this single pair, so a null paramName
     * becomes a null key, which HashMap allows.
     */
    public static void logEvent(String event, String paramName, String paramValue) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(paramName, paramValue);
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureFlurryAnalytics", false)){
        	FlurryAgent.logEvent(event, params);
        }
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureGoogleAnalytics", false)){
        	Tracker t = GATracker.getInstance(TAContext.getCurrentActivity().getApplication()).getTracker();
    		// The label mirrors the Flurry pair. For example, PARAM_GESTURE with "Swipe Up" gives
    		// "Gesture:: Swipe Up".
    		t.send(new HitBuilders.EventBuilder()
    				.setCategory(event.split("-")[0])
    				.setAction(event)
    				.setLabel(paramName + ": " + paramValue)
    				.build());
        }
    }
    
    /**
     * Boolean variant that converts the flag to ENABLED_YES or ENABLED_NO before sending, so
     * Flurry and Google Analytics both get the same text.
     */
    public static void logEvent(String event, String paramName, boolean enabled) {
        Map<String, String> params = new HashMap<String, String>();
        // The same ternary is repeated in the Google Analytics label below; changing one without
        // the other would make the two back ends disagree.
        params.put(paramName, enabled ? ENABLED_YES : ENABLED_NO);
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureFlurryAnalytics", false)){
        	FlurryAgent.logEvent(event, params);
        }
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureGoogleAnalytics", false)){
        	Tracker t = GATracker.getInstance(TAContext.getCurrentActivity().getApplication()).getTracker();
    		// Example: paramName PARAM_ENABLED and enabled true give the label "Enabled:: Yes".
    		// The category comes from the text before the event's first hyphen, such as "Settings
    		// " for a settings toggle.
    		t.send(new HitBuilders.EventBuilder()
    				.setCategory(event.split("-")[0])
    				.setAction(event)
    				.setLabel(paramName + ": " + (enabled ? ENABLED_YES : ENABLED_NO))
    				.build());
        }
    }
}
