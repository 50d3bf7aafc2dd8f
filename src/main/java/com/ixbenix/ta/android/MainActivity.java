/*
 * Hosts the app's main screen: a side drawer menu, a two-page pager holding a map fragment and a
 * drive-mode fragment, and, in the 511 variants, a home overlay with recent alerts and an embedded
 * web view. onCreate starts the shared location, traffic and incident managers and posts an
 * ongoing notification. It then launches the first-run screens, and onActivityResult chains them:
 * tutorial, then disclaimer, then region selection. Menu labels come from string resources and
 * feature flags in TAConfigurations, and a tapped row is routed by comparing its text with those
 * labels. Overriding finish and onDestroy both end the whole process with System.exit.
 */
package com.ixbenix.ta.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.fragments.DriveModeFragment;
import com.ixbenix.ta.android.fragments.MapViewFragment;
import com.ixbenix.ta.android.json.GetPoisInfoResponse;
import com.ixbenix.ta.android.json.Poi;
import com.ixbenix.ta.android.json.PoiType;
import com.ixbenix.ta.android.json.RegionSelection;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.managers.HighwayTrafficManager;
import com.ixbenix.ta.android.managers.LocationManager;
import com.ixbenix.ta.android.managers.LogManager;
import com.ixbenix.ta.android.managers.RealTimeBusManager;
import com.ixbenix.ta.android.managers.TrafficCameraManager;
import com.ixbenix.ta.android.managers.TrafficIncidentManager;
import com.ixbenix.ta.android.managers.TrafficManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements Communicator so that other code holding this activity can call updateMenuList to have
 * the drawer rows redrawn after settings change.
 */
public class MainActivity extends FragmentActivity implements Communicator {
	
	/**
	 * These static labels are read through TAContext's application context when the class first
	 * loads, so that context must already be set by then, and their text stays fixed for the life
	 * of the process.
	 */
	public static final String RECENT = TAContext.getAppContext().getString(R.string.RECENT);
	public static final String MENU_MAPPING_SAVED_DESTINATIONS = TAContext.getAppContext().getString(R.string.SAVED_DESTINATIONS);
	public static final String MENU_MAPPING_SAVED_ROUTES = TAContext.getAppContext().getString(R.string.SAVED_ROUTES);
	public static final String MENU_MAPPING_COMMUNITY_FAVOURITES = TAContext.getAppContext().getString(R.string.COMMUNITY_FAVOURITES);
	public static final String MENU_MAPPING_IXNORIA_DESTINATIONS = TAContext.getAppContext().getString(R.string.IXNORIA_DESTINATIONS);
	public static final String MENU_MAPPING_VENUES = TAContext.getAppContext().getString(R.string.VENUES);
	public static final String MENU_MAPPING_CAR_POOL_LOTS = TAContext.getAppContext().getString(R.string.CAR_POOL_LOTS);
	/**
	 * Holds the same string resource as MENU_MAPPING_CAR_POOL_LOTS; the menu list and selectItem
	 * both use this field, so the two must keep the same text.
	 */
	public static final String MENU_CAR_POOL_LOTS = TAContext.getAppContext().getString(R.string.CAR_POOL_LOTS);
    public static final String MENU_MAPPING_PARKING_LOTS  = TAContext.getAppContext().getString(R.string.PARKING_LOTS);
	public static final String MENU_CAA_STORES = TAContext.getAppContext().getString(R.string.caa_stores_capital);

	@Override
	protected void onStart() {
		super.onStart();
		ClickStreamV2.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ClickStreamV2.onEndSession(this);
	}

	/**
	 * A fixed literal rather than a resource, so this label is not translated; selectItem still
	 * finds the row by comparing its text without regard to case.
	 */
	public static final String MENU_MAPPING_MESSAGE_CENTER = "MESSAGE CENTER";

	/**
	 * Serves both as the text of the placeholder alert row and as the marker addMessage checks to
	 * style that row differently.
	 */
	protected static final String NO_ALERTS = "No alerts available.";

	/**
	 * Per-instance labels used only by this activity; like the static ones, each menu row is
	 * matched against them by text.
	 */
	private final String MENU_HOME = TAContext.getAppContext().getString(R.string.HOME);
	private final String MENU_DRIVE_APP = TAContext.getAppContext().getString(R.string.DRIVE_APP);
	private final String MENU = TAContext.getAppContext().getString(R.string.MENU);
	private final String MENU_MAPPING_DRIVE_MODE = TAContext.getAppContext().getString(R.string.DRIVE_MODE);
	private final String MENU_MAPPING_MAP_VIEW = TAContext.getAppContext().getString(R.string.MAP_VIEW);
	private final String MENU_MAPPING_ADVANCE_MONITORING = TAContext.getAppContext().getString(R.string.ADVANCE_MONITORING);
	private final String MENU_JUNGO = TAContext.getAppContext().getString(R.string.JUNGO);
	private final String MENU_JUNGO_PROFILE = TAContext.getAppContext().getString(R.string.PROFILE);
	private final String MENU_JUNGO_FRIENDS = TAContext.getAppContext().getString(R.string.FRIENDS);
	private final String MENU_JUNGO_DISCOVER_FRIENDS = TAContext.getAppContext().getString(R.string.DISCOVER_FRIENDS);
	private final String MENU_JUNGO_ACTIVITY = TAContext.getAppContext().getString(R.string.ACTIVITY);
	private final String MENU_FAQ = TAContext.getAppContext().getString(R.string.FAQ);
	private final String MENU_FEEDBACK = TAContext.getAppContext().getString(R.string.FEEDBACK);
	private final String MENU_GAMES_TRANSIT_NETWORK  = TAContext.getAppContext().getString(R.string.GAMES_TRANSIT_NETWORK);
	private final String MENU_SETTINGS = TAContext.getAppContext().getString(R.string.SETTINGS);
	private final String MENU_TUTORIAL = TAContext.getAppContext().getString(R.string.TUTORIAL);
	private final String MENU_DISCLAIMER = TAContext.getAppContext().getString(R.string.DISCLAIMER);
	private final String MENU_PRIVACY = TAContext.getAppContext().getString(R.string.PRIVACY);
	private final String MENU_TERMS_OF_USE = TAContext.getAppContext().getString(R.string.TERMS_OF_USE);
	private final String MENU_CONTACT_US = TAContext.getAppContext().getString(R.string.contact_us);
	private final String MENU_ABOUT = TAContext.getAppContext().getString(R.string.ABOUT);
	private final String MENU_EXIT = TAContext.getAppContext().getString(R.string.EXIT);
	
	/**
	 * Index of the visible pager page, 0 for the map and 1 for drive mode, set by the page
	 * listener and read by onBackPressed.
	 */
	protected int pageSelected = 0;
	
	private ListView mStayList; 
	
	/**
	 * Built once in onCreate in display order; MenuListAdapter's constructor stores this same list
	 * in items.
	 */
	private ArrayList<String> menuItems;
	
	/**
	 * Set by MenuListAdapter's constructor to the list it displays, so selectItem and getView read
	 * labels by row position from it.
	 */
	private ArrayList<String> items;
	
    private long mStartTimeMillis;
    private long mEndTimeMillis;

    /**
     * Public so that fragments holding this activity can open, close or lock the drawer.
     */
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    
    private ViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    
    /**
     * Static so ScreenSlidePagerAdapter and onBackPressed reach the same instances; each onCreate
     * replaces them with new ones.
     */
    public static MapViewFragment mapViewFragment;
    public static DriveModeFragment driveModeFragment;
    
    /**
     * Stored so anonymous listeners and the alert thread can use this activity as a Context
     * without MainActivity.this.
     */
    private FragmentActivity activity;
    
    /**
     * The views from here down belong to the 511 home overlay and are bound only by
     * setupNY511Layout, so they stay null when that overlay is not enabled.
     */
    private View ny511Layout;
    private LinearLayout recentAlertsList;
    private ImageView driveImageView;
    private ImageView logoImageView;
    private ImageView transitPlannerImageView;
    private ImageView dial511ImageView;
    private TextView selectedRegionTextView;
    private LinearLayout bottomMenuLayout;
    private LinearLayout linearLayout2;
    private ImageView homeImageView;
    private ImageView trafficInfoImageView;
    private ImageView transitInfoImageView;
    private ImageView linksImageView;
    private ImageView twitterImageView;
    private WebView ny511WebView;
    private ProgressBar ny511ProgressBar;
    private TextView customizeTextView;
    private LinearLayout customizeButton;
    private LinearLayout customizeButton2;
    private Button cancelRouteButton;
	private TextView routeDismissTextView;
	
	/**
	 * Sets up the whole screen in a fixed order: it starts the managers, posts the notification,
	 * wires the overlay, launches the first-run screen, builds the menu, then attaches the pager.
	 * The menu must be built before its adapter, and the fragments must exist before the pager
	 * adapter asks for them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("apptag", "starting main activity...");
		
		// The exit action in the app notification relaunches this activity with the EXIT extra,
		// and this check turns that launch into a shutdown through the overriding finish.
		if(getIntent().getBooleanExtra("EXIT", false)){
    		finish();
		}
		
		Log.i("apptag", "message center");
		// When the message center is enabled and the launch intent carries a message, that text is
		// passed on to MessageCenterActivity, which opens on top of this screen.
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureMessageCenter", false) && getIntent().hasExtra("message")){
			Log.i("apptag", "main: " +getIntent().getStringExtra("message"));
			Intent intent = new Intent(this, MessageCenterActivity.class);
			intent.putExtra("message", getIntent().getStringExtra("message"));
			startActivity(intent);
		} else {
			Log.i("apptag", "message center is off");
		}
		
		Utilities.keepScreenOn(this);
		
        setContentView(R.layout.activity_main); 
        
        // Makes the hardware volume keys change the media stream while this activity is in front,
        // rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        activity = this;
        
        // initializing omniture tracking
        if(TAConfigurations.getConfigurations().getBoolean("EnableOmnitureAnalyticsV2", false)) {
        	// The analytics library needs the application context before it can record anything,
        	// so it is set here only when that tracking flag is on.
        	Config.setContext(getApplicationContext());
        }
        
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureIxnoria", false)){
        }
        
        // start location manager
        LocationManager.getInstance(activity, 5).start();
    	
        // start traffic manager
        TrafficManager.getInstance().start();
		
		// start highway traffic manager 
		if(!TAConfigurations.getConfigurations().getBoolean("EnableGoogleTransitInMap",false)) {
			// The highway traffic manager runs only when the map does not use the in-map transit
			// layer, which is controlled by the same flag.
			HighwayTrafficManager.getInstance().start();
		}
        
        // start traffic incident manager
        TrafficIncidentManager.getInstance().start();
        
        // start real time bus manager
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureRealTimeBusses", false)){
        	RealTimeBusManager.getInstance().start();
        }
        
        // Posts the ongoing notification on every create; finish cancels it under the same id.
        displayAppNotification();
        
        // menu in ny511 slider
        final ImageView menuNySliderLayout = (ImageView)findViewById(R.id.btn_show_menu_in_ny511_layout);
        // The slider menu icon is tinted with the primary colour for every package except one
        // specific application id, which keeps the icon's own colours.
        if(!TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
        	menuNySliderLayout.setColorFilter(getResources().getColor(R.color.primary_bg));
        }
        menuNySliderLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Map View - [Menu...]", "Gesture:", "Tap");
				// Opens the drawer from the overlay's own button, since the overlay covers the
				// pager and the usual edge swipe.
				mDrawerLayout.openDrawer(mDrawerList);
			}
		});
        
        // The overlay is bound only under this condition, and every later method that touches
        // ny511Layout or the web view is guarded by the same test.
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeature511NY", false) || TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")){
        	setupNY511Layout();
        	showNY511Layout();
        }
        
      	// Tutorial
    	if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureTutorial", false) && TAConfigurations.getConfigurations().getBoolean("EnableTutorial", true)){
    		// start android activity
        	Intent intent = new Intent(this, TutorialActivity.class);
        	// Only the first matching branch runs. Each screen except region selection is started
        	// for a result, so onActivityResult continues the chain: tutorial result 1818 leads to
        	// the disclaimer, and disclaimer result 1919 leads to region selection.
        	startActivityForResult(intent, 1818);
    	} else if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureViewPagerTutorial", false)&& TAConfigurations.getConfigurations().getBoolean("EnableTutorial", true)){
    		// start android activity
        	Intent intent = new Intent(this, TutorialDynamicActivity.class);
        	startActivityForResult(intent, 1818);
    	} else if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureDisclaimer", false) && TAConfigurations.getConfigurations().getBoolean("EnableDisclaimer", true)){
        	// disclaimer
        	Intent intent = new Intent(this, DisclaimerActivity.class);
    		// A cancelled disclaimer result ends the app in onActivityResult; an OK result moves
    		// on to region selection.
    		startActivityForResult(intent, 1919);	        		
    	} else if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false) && TAConfigurations.getConfigurations().getBoolean("EnableRegionSelection", true)){        		
    		// region selection
    		Intent intent = new Intent(this, RegionSelectionActivity.class);
        	// Region selection is started without a result, so nothing else in this chain runs
        	// after it.
        	startActivity(intent);
    	} else if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureRoadCameras", false)){
    		// start traffic camera downloader service
    		TrafficCameraManager.getInstance().start();
    	}
    	
    	// The order of the add calls below is the order of the drawer rows, and selectItem
    	// resolves a tapped position back to its label through this list.
    	menuItems = new ArrayList<String>();
    	
    	if(TAConfigurations.getConfigurations().getBoolean("EnableFeature511NY", false) || TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")){
    		// The 511 variants open with a Home header that brings back the overlay and a Drive
    		// App entry that hides it; other builds get one plain MENU header.
    		menuItems.add(MENU_HOME);
    		menuItems.add(MENU_DRIVE_APP);
    	} else {
    		menuItems.add(MENU);            		
    	}
    	
    	// adding menus
    	menuItems.add(MENU_MAPPING_DRIVE_MODE);
    	menuItems.add(MENU_MAPPING_MAP_VIEW);    	
    	// Saved destinations and saved routes are always present, whatever the flags say.
    	menuItems.add(MENU_MAPPING_SAVED_DESTINATIONS);
    	
    	menuItems.add(MENU_MAPPING_SAVED_ROUTES);
    	
    	if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureCommunityFavourites", false)){
    		menuItems.add(MENU_MAPPING_COMMUNITY_FAVOURITES);
    	}


		// Venues require the feature flag and are left out for one specific application id even
		// when that flag is on.
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureVenues", false) && !TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
			menuItems.add(MENU_MAPPING_VENUES);
		}
    	
    	//mapping Car Pool Lots 
    	if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureCarPool", false)) {
    		menuItems.add(MENU_CAR_POOL_LOTS);
    	}

    	//Mapping Caa Stores
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureCAAStore", false)) {
			menuItems.add(MENU_CAA_STORES);
		}

		//Mapping Parking Locations
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureEgxParking", false)) {
			menuItems.add(MENU_MAPPING_PARKING_LOTS);
		}
    	
    	// checking if message center is enabled
    	if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureMessageCenter", false)){
    		// The message center entry follows the same flag that decides whether launch messages
    		// are forwarded at the start of onCreate.
    		menuItems.add(MENU_MAPPING_MESSAGE_CENTER);
    	} 
    	
    	// Advance monitoring is always listed and opens NotificationsActivity when tapped.
    	menuItems.add(MENU_MAPPING_ADVANCE_MONITORING);
    	if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureJungo", false)){
    		// The Jungo rows form a header followed by four entries; in selectItem the header
    		// keeps the drawer open and the entries only log an event.
    		menuItems.add(MENU_JUNGO);
    		menuItems.add(MENU_JUNGO_PROFILE);
    		menuItems.add(MENU_JUNGO_FRIENDS);
    		menuItems.add(MENU_JUNGO_DISCOVER_FRIENDS);
    		menuItems.add(MENU_JUNGO_ACTIVITY);
    	}

    	// menu for FAQ screen
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureFAQ", false) ||  TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
			menuItems.add(MENU_FAQ);
		}

    	if(TAConfigurations.getConfigurations().getBoolean("EnableFeaturePanAM", false)){
    		menuItems.add(MENU_GAMES_TRANSIT_NETWORK);
    	}
    	
    	menuItems.add(MENU_SETTINGS);
    	
    	if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureTutorial", false) || TAConfigurations.getConfigurations().getBoolean("EnableFeatureViewPagerTutorial", false)){
    		menuItems.add(MENU_TUTORIAL);
    	}
    	
    	if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureFeedback", false) || TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")){
    		menuItems.add(MENU_FEEDBACK);
    	}

    	// Shown when a disclaimer URL is configured, that is, when the setting is not the empty
    	// default, or for the one specific application id.
    	if(!TAConfigurations.getConfigurations().getString("DisclaimerURL", "").equalsIgnoreCase("") || TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")){
    		menuItems.add(MENU_DISCLAIMER);
    	}
    	    	
    	if(!TAConfigurations.getConfigurations().getString("PrivacyURL", "").equalsIgnoreCase("") || TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")){
    		menuItems.add(MENU_PRIVACY);
    	}

    	// Unlike disclaimer and privacy, terms of use needs a configured URL and is hidden for
    	// that specific application id.
    	if(!TAConfigurations.getConfigurations().getString("TermsOfUseURL", "").equalsIgnoreCase("") && !TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")){
    		menuItems.add(MENU_TERMS_OF_USE);
    	}
    	
    	if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureContactUs", false)){
    		menuItems.add(MENU_CONTACT_US);
    	}

    	if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureAbout", false)){
    		menuItems.add(MENU_ABOUT);
    	}
    	
    	if(!TAConfigurations.getConfigurations().getString("ThirdPartyAppUrl", "").equalsIgnoreCase("") ){
    		// The row text is the configured third-party app name; selectItem matches that same
    		// name to launch the app or open its store page.
    		menuItems.add(TAConfigurations.getConfigurations().getString("ThirdPartyAppName", ""));
    	}
    	
    	// Exit is always the last row before the footer.
    	menuItems.add(MENU_EXIT);
        
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        if(TAConfigurations.getConfigurations().getBoolean("EnableMenuBackgroundImage", false)) {
			// The drawer list gets a background image only when that flag is on; otherwise it
			// keeps the layout's background.
			mDrawerList.setBackgroundResource(R.drawable.ta_menu_bg);
        }
        
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so any layout parameters on the footer's root are dropped and
		// the list supplies its own.
		final View footerView =  inflater.inflate(R.layout.menu_footer, null, false);
		footerView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press on the footer emails the log. Returning false leaves the press
				// unconsumed, so the tap listener below still counts it when the finger lifts.
				LogManager.emailLog();
				return false;
			}
		});
		footerView.setOnClickListener(new View.OnClickListener() {
			
			// Kept inside this listener for as long as it exists, so taps add up across drawer
			// openings: the 10th, 20th and 30th tap each open the prompt.
			private int count = 0;
			
			@Override
			public void onClick(View v) {
				count++;
				// every tenth tap opens the advanced settings password prompt
				if(count%10 == 0){
					
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					// The dialog cannot be dismissed by tapping outside it or by pressing back;
					// only its two buttons close it.
					alert.setCancelable(false);

			        alert.setTitle(getString(R.string.Advanced_Settings));

			        // Set an EditText view to get user input 
			        final EditText input = new EditText(activity);
			        input.setHint("Enter password...");
			        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			        alert.setView(input);

			        alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	  // Only text equal to a fixed code opens ConfigurationActivity; any other
			        	  // entry shows a toast and the dialog closes.
			        	  if(input.getText().toString().equalsIgnoreCase("8080")){
			        		  Intent intent = new Intent(activity, ConfigurationActivity.class);
			        		  startActivity(intent);
			        	  } else {
			        		  Toast.makeText(activity, getString(R.string.Incorrect_password), Toast.LENGTH_SHORT).show();
			        	  }
			          }
			        });

			        alert.setNegativeButton(getString(R.string.Cancel),
			          new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			              // Canceled.
			            	dialog.dismiss();
			            }
			          });

			        alert.show();
				}
			}
		});
        
        // Single choice mode lets setItemChecked in selectItem highlight one row at a time.
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // Adding a footer makes the ListView wrap the adapter in a HeaderViewListAdapter, which is
        // why updateMenuList unwraps it before notifying.
        mDrawerList.addFooterView(footerView);
        
        // The resource id 0 is never used for inflation because getView inflates its own row
        // layout; the constructor also fills items.
        mDrawerList.setAdapter(new MenuListAdapter(getApplicationContext(), 0, menuItems));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        
      	// Both fragments must exist before the pager adapter is attached, because getItem returns
      	// these static instances directly.
      	mapViewFragment = new MapViewFragment();
        driveModeFragment = new DriveModeFragment();
	        	
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Passing true draws pages in reverse order, so the page sliding in draws above the one
        // that shrinks behind it.
        mPager.setPageTransformer(true, new DepthPageTransformer());
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Recorded so onBackPressed knows which page is showing.
				pageSelected = position;
				// Drive mode gets its own ad setup and a locked drawer, so an edge swipe cannot
				// open the menu while driving; any other page unlocks it.
				if(position == 1){
					if(driveModeFragment != null && driveModeFragment.getActivity() != null) {
						// The ad calls are skipped while a fragment is not attached, since its
						// getActivity is null then.
						AdManager.setupAdInDriveMode(driveModeFragment.getActivity());
					}
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				} else {
					if(mapViewFragment != null && mapViewFragment.getActivity() != null) {
						AdManager.setupAd(mapViewFragment.getActivity());
					}
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
        
        // Checked last, after the whole screen is built.
        Utilities.checkIfLocationServiceIsOn(this);
	}
	
	/**
	 * Routes drawer taps to selectItem with the application context.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(getApplicationContext(), position);
        }
    }
	
	/**
	 * Finds the branch by comparing the tapped row's text, ignoring case, with each label in a
	 * fixed order, so if two labels share text the earlier branch wins. A label that matches no
	 * branch does nothing except close the drawer.
	 */
	public void selectItem(Context context, int position) {
		boolean closeMenu = true;
		// Home has an effect only in the 511 variants, where it shows the overlay again; otherwise
		// it simply closes the drawer.
		if(items.get(position).equalsIgnoreCase(MENU_HOME)){
			if(TAConfigurations.getConfigurations().getBoolean("EnableFeature511NY", false) || TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")){
				ClickStreamV2.logEvent("Map View - [Home]","Gesture:","Back Button");
				showNY511Layout();
			}
       	} else if(items.get(position).equalsIgnoreCase(MENU_DRIVE_APP)){
       		ClickStreamV2.logEvent("Menu - [Drive App]");
       		if(TAConfigurations.getConfigurations().getBoolean("EnableFeature511NY", false) || TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")){
       			hideNY511Layout();
            }
       		// Drive App, like Map View, hides the overlay first, because the overlay would
       		// otherwise cover the pager page being selected.
       		mPager.setCurrentItem(0);
       	} else if(items.get(position).equalsIgnoreCase(MENU)){
       		// Header rows keep the drawer open, so tapping one neither closes nor checks anything.
       		closeMenu = false;
       	} else if(items.get(position).equalsIgnoreCase(MENU_MAPPING_MAP_VIEW)){
       		ClickStreamV2.logEvent("Menu - [Map View]");
			if(TAConfigurations.getConfigurations().getBoolean("EnableFeature511NY", false) || TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")){
				hideNY511Layout();
            }			
			mPager.setCurrentItem(0);
       	} else if(items.get(position).equalsIgnoreCase(MENU_MAPPING_DRIVE_MODE)){
       		ClickStreamV2.logEvent("Menu - [Drive Mode]");
			if(TAConfigurations.getConfigurations().getBoolean("EnableFeature511NY", false) || TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")){
				hideNY511Layout();
            }
       		mPager.setCurrentItem(1);
       	} else if(items.get(position).equalsIgnoreCase(MENU_MAPPING_SAVED_DESTINATIONS)){
       		ClickStreamV2.logEvent("Menu - [Saved Destinations]");
       		Intent intent = new Intent(getApplicationContext(), FavouriteListViewActivity.class);
        	// Each list screen is chosen by this type number together with its title: 0 saved
        	// destinations, 1 community favourites, 2 saved routes, 4 venues, 5 car pool lots and
        	// 6 stores.
        	intent.putExtra("ListViewType", 0);
        	intent.putExtra("ListViewTitle", MENU_MAPPING_SAVED_DESTINATIONS);
        	startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_MAPPING_COMMUNITY_FAVOURITES)){
       		ClickStreamV2.logEvent(ClickStreamV2.Menu_Community_Favourites);
            Intent intent = new Intent(getApplicationContext(), FavouriteListViewActivity.class);
            intent.putExtra("ListViewType", 1);
            intent.putExtra("ListViewTitle", MENU_MAPPING_COMMUNITY_FAVOURITES);
            startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_MAPPING_VENUES)){
       		ClickStreamV2.logEvent("Menu - [Venues]");
       		Intent intent = new Intent(getApplicationContext(), FavouriteListViewActivity.class);
        	intent.putExtra("ListViewType", 4);
        	intent.putExtra("ListViewTitle", MENU_MAPPING_VENUES);
        	startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_CAR_POOL_LOTS)){
       		ClickStreamV2.logEvent("Menu - [Car Pool Lots]");
       		Intent intent = new Intent(getApplicationContext(), FavouriteListViewActivity.class);
        	intent.putExtra("ListViewType", 5);
        	intent.putExtra("ListViewTitle", MENU_CAR_POOL_LOTS);
        	startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_CAA_STORES)){
			ClickStreamV2.logEvent("Menu - [CAA Stores]");
			Intent intent = new Intent(getApplicationContext(), FavouriteListViewActivity.class);
			intent.putExtra("ListViewType", 6);
			intent.putExtra("ListViewTitle", MENU_CAA_STORES);
			startActivity(intent);
		} else if(items.get(position).equalsIgnoreCase(MENU_MAPPING_PARKING_LOTS)){
			ClickStreamV2.logEvent("Menu - [Parking Lots]");
			// Parking lots open their own activity instead of the shared list screen and pass no
			// extras.
			Intent intent = new Intent(getApplicationContext(), EgxParkingActivity.class);
			startActivity(intent);
		} else if(items.get(position).equalsIgnoreCase(MENU_MAPPING_SAVED_ROUTES)){
       		ClickStreamV2.logEvent("Menu - [Saved Routes]");
            Intent intent = new Intent(getApplicationContext(), FavouriteListViewActivity.class);
            intent.putExtra("ListViewType", 2);
            intent.putExtra("ListViewTitle", MENU_MAPPING_SAVED_ROUTES);
            startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_MAPPING_MESSAGE_CENTER)){
       		ClickStreamV2.logEvent("Menu - [Message Center]");
       		Intent intent = new Intent(getApplicationContext(), MessageCenterActivity.class);
       		startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_MAPPING_ADVANCE_MONITORING)){
       		ClickStreamV2.logEvent("Menu - [Advance Monitoring]");
       		Intent intent = new Intent(getApplicationContext(), NotificationsActivity.class);
            startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_JUNGO)){
       		// The Jungo header behaves like MENU and leaves the drawer open.
       		closeMenu = false;
       	} else if(items.get(position).equalsIgnoreCase(MENU_JUNGO_PROFILE)){
       		// The four Jungo entries only record analytics and then close the drawer.
       		ClickStreamV2.logEvent("Menu - [Profile]");
       	} else if(items.get(position).equalsIgnoreCase(MENU_JUNGO_FRIENDS)){
       		ClickStreamV2.logEvent("Menu - [Friends]");
       	} else if(items.get(position).equalsIgnoreCase(MENU_JUNGO_DISCOVER_FRIENDS)){
       		ClickStreamV2.logEvent("Menu - [Discover Friends]");
       	} else if(items.get(position).equalsIgnoreCase(MENU_JUNGO_ACTIVITY)){
       		ClickStreamV2.logEvent("Menu - [Activity]");
       	} else if(items.get(position).equalsIgnoreCase(MENU_GAMES_TRANSIT_NETWORK)){
       		ClickStreamV2.logEvent("Menu - [Games Transit Network]");
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("title", MENU_GAMES_TRANSIT_NETWORK);
            // This entry loads a bundled asset instead of a remote page, and the extra flag asks
            // WebViewActivity for its extra switch.
            intent.putExtra("url","file:///android_asset/images/default.png");
            intent.putExtra("showGamesTransitNetworkSwitch", true);
            startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_SETTINGS)){
       		ClickStreamV2.logEvent("Menu - [Settings]");
       		Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_TUTORIAL)){
       		ClickStreamV2.logEvent("Menu - [Tutorial]");
       		// start android activity
    		Intent intent;
			// When both tutorial flags are on, the pager tutorial is the one opened.
			if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureViewPagerTutorial", false)){
				intent = new Intent(getApplicationContext(), TutorialDynamicActivity.class);
    		} else {
    			intent = new Intent(getApplicationContext(), TutorialActivity.class);
    		}
            startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_FAQ)){
       		ClickStreamV2.logEvent("Menu - [FAQ]");
			// FAQ & Help
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("title", MENU_FAQ);
            // The URL falls back to an empty string when no FAQ address is configured.
            intent.putExtra("url", TAConfigurations.getConfigurations().getString("FAQURL", ""));
            startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_FEEDBACK)){
       		ClickStreamV2.logEvent("Menu - [Feedback]");
			// Send Feedback
			Intent intent = new Intent(activity, FeedbackActivity.class);
			startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_DISCLAIMER)){
       		ClickStreamV2.logEvent("Menu - [Disclaimer]");
			// start android activity
    		Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("title", MENU_DISCLAIMER);
            intent.putExtra("url", TAConfigurations.getConfigurations().getString("DisclaimerURL", ""));
            startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_PRIVACY)){
       		ClickStreamV2.logEvent("Menu - [Privacy]");
			// start android activity
    		Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("title", MENU_PRIVACY);
            intent.putExtra("url", TAConfigurations.getConfigurations().getString("PrivacyURL", ""));
            startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_TERMS_OF_USE)){
       		ClickStreamV2.logEvent("Menu - [Terms of Use]");
			// start android activity
    		Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("title", MENU_TERMS_OF_USE);
            // With multi-language enabled, the device language is appended as a query: a
            // configured URL X on an English device becomes X?languageCode=en.
            intent.putExtra("url", TAConfigurations.getConfigurations().getString("TermsOfUseURL", "")+
            		(TAConfigurations.getConfigurations().getBoolean("EnableFeatureSupportMultiLanguage", false) ?"?languageCode="+Locale.getDefault().getLanguage() : "") );
            startActivity(intent);
       	} else if(items.get(position).equalsIgnoreCase(MENU_CONTACT_US)){
       		ClickStreamV2.logEvent("Menu - [Contact Us]");
       		// This local variable named activity hides the field of that name; the intent is built
       		// from the context argument.
       		Intent activity = new Intent(context, ContactUsActivity.class);
            startActivity(activity);
       	} else if(items.get(position).equalsIgnoreCase(MENU_ABOUT)) {
       		ClickStreamV2.logEvent("Menu - [About]");
       		Intent activity = new Intent(context, AboutActivity.class);
            startActivity(activity);
       	} else if(items.get(position).equalsIgnoreCase(TAConfigurations.getConfigurations().getString("ThirdPartyAppName", ""))) {
       		ClickStreamV2.logEvent("Menu - [Third Party]");
       		String packageName = TAConfigurations.getConfigurations().getString("ThirdPartyAppUrl", "");
       		PackageManager packageManager = getPackageManager();
   		    if(packageManager.getLaunchIntentForPackage(packageName) == null) {
   		        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageName));
   		        startActivity(intent);
   		    } else {
	   		    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
	   		    startActivity(intent);
   		    }
		} else if(items.get(position).equalsIgnoreCase(MENU_EXIT)){
			ClickStreamV2.logEvent("Menu - [Exit]");
			// The confirmation cannot be cancelled from outside; choosing Shut Down calls the
			// overriding finish, which ends the process.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			// set title
			alertDialogBuilder.setTitle(getString(R.string.Shut_Down));

			// set dialog message
			alertDialogBuilder
				.setMessage(getString(R.string.Do_you_want_to_shut_down) + " " + TAConfigurations.getConfigurations().getString("BrandName", "TrafficAlert"))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Shut_Down),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						ClickStreamV2.logEvent("Menu - Exit - [Shut Down]");
						dialog.cancel();
						finish();
					}
				  })
				.setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						ClickStreamV2.logEvent("Menu - Exit - [Cancel]");
						dialog.cancel();
					}
				});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		} 
		// Only rows that leave closeMenu true are checked and close the drawer; header rows skip
		// both steps.
		if(closeMenu) {
	        mDrawerList.setItemChecked(position, true);
	        mDrawerLayout.closeDrawer(mDrawerList);
		}
    }
		
	/**
	 * Draws the drawer rows, choosing text size, divider and colour from each row's label.
	 */
	class MenuListAdapter extends ArrayAdapter<String> {
		
		public MenuListAdapter(Context context, int resource,
				ArrayList<String> menuItems) {
			super(context, resource, menuItems);
			// Stores the displayed list in the outer items field, which is how selectItem reads
			// labels by position.
			items = menuItems;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse their ViewHolder, so every property set in one branch below is
			// also set in the others to clear leftovers from a previous label.
			ViewHolder holder;
			if (convertView == null) {
		        LayoutInflater vi = LayoutInflater.from(getContext());
		        convertView = vi.inflate(R.layout.menu, null);
		        holder = new ViewHolder();
				holder.menuName = (TextView) convertView.findViewById(R.id.menu_name);
				// The inflated text colours are kept so rows outside the greyed and white cases
				// can be restored after reuse.
				holder.menuNameColors = holder.menuName.getTextColors();
				
				// A custom header font is applied only when the row view is first inflated,
				// because recycled rows keep their typeface.
				if(!TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty()){
					holder.menuName.setTypeface(Utilities.getTypeFace(activity, TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
				}
				
				holder.menuHeaderDivider =  (LinearLayout)convertView.findViewById(R.id.menu_divider);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.menuName.setText(items.get(position));			
			// Sizes fall into three tiers: 26sp with a divider for the top header, 22sp with a
			// divider for section rows, and 20sp without a divider for every other row.
			if(items.get(position).equalsIgnoreCase(MENU) || items.get(position).equalsIgnoreCase(MENU_HOME)){
				holder.menuName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
				holder.menuHeaderDivider.setVisibility(View.VISIBLE);
			} else if(items.get(position).equalsIgnoreCase(MENU_DRIVE_APP) || 
			  items.get(position).equalsIgnoreCase(MENU_JUNGO) || 
			  items.get(position).equalsIgnoreCase(MENU_GAMES_TRANSIT_NETWORK) || 
			  items.get(position).equalsIgnoreCase(MENU_SETTINGS) || 
			  items.get(position).equalsIgnoreCase(MENU_TUTORIAL) || 
			  items.get(position).equalsIgnoreCase(MENU_FEEDBACK) || 
			  items.get(position).equalsIgnoreCase(MENU_TERMS_OF_USE) || 
			  items.get(position).equalsIgnoreCase(MENU_CONTACT_US) ||
			  items.get(position).equalsIgnoreCase(MENU_ABOUT) || 
			  items.get(position).equalsIgnoreCase(MENU_PRIVACY) || 
			  items.get(position).equalsIgnoreCase(MENU_DISCLAIMER) || 
			  items.get(position).equalsIgnoreCase(TAConfigurations.getConfigurations().getString("ThirdPartyAppName", "")) ||
			  items.get(position).equalsIgnoreCase(MENU_EXIT)){
				holder.menuName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				holder.menuHeaderDivider.setVisibility(View.VISIBLE);
			} else {
				holder.menuName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				holder.menuHeaderDivider.setVisibility(View.GONE);
			}
			
			// With Egx enabled but drive not selected, the driving entries are greyed out.
			if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureEgx", false) &&
			   !TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true) &&
			   (	
			     items.get(position).equalsIgnoreCase(MENU_MAPPING_DRIVE_MODE) || 
				 items.get(position).equalsIgnoreCase(MENU_MAPPING_SAVED_DESTINATIONS) ||
				 items.get(position).equalsIgnoreCase(MENU_MAPPING_SAVED_ROUTES) ||
				 items.get(position).equalsIgnoreCase(MENU_MAPPING_PARKING_LOTS) ||
				 items.get(position).equalsIgnoreCase(MENU_MAPPING_ADVANCE_MONITORING)
			   )){
				// Rows that are not Egx drive entries get back their inflated colour and
				// clickable state in the last branch below.
				convertView.setClickable(true);
				holder.menuName.setTextColor(Color.GRAY);
				convertView.setBackgroundColor(getResources().getColor(R.color.menu_bg));
			} else if(
					TAConfigurations.getConfigurations().getBoolean("EnableFeatureEgx", false) &&
					TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true) &&
					(
							items.get(position).equalsIgnoreCase(MENU_MAPPING_DRIVE_MODE) ||
							items.get(position).equalsIgnoreCase(MENU_MAPPING_SAVED_DESTINATIONS) ||
							items.get(position).equalsIgnoreCase(MENU_MAPPING_SAVED_ROUTES) ||
							items.get(position).equalsIgnoreCase(MENU_MAPPING_PARKING_LOTS) ||
							items.get(position).equalsIgnoreCase(MENU_MAPPING_ADVANCE_MONITORING)
					)){
				// With drive selected, the same driving entries stay tappable through the list and
				// are drawn in white on the menu background.
				convertView.setClickable(false);
				holder.menuName.setTextColor(Color.WHITE);
				convertView.setBackgroundColor(getResources().getColor(R.color.menu_bg));
			} else {
				// Clickable is reset to false so a recycled row that was greyed before responds to
				// taps again.
				convertView.setClickable(false);
				holder.menuName.setTextColor(holder.menuNameColors);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Supplies the two fixed pages of the pager.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
        	// Position 0 is the map and every other position returns drive mode; getCount keeps
        	// the positions to 0 and 1.
        	if(position == 0){
        		return mapViewFragment;
        	} else {
        		return driveModeFragment;
        	}
        }

        @Override
        public int getCount() {
            // Two pages; the page listener and onBackPressed rely on index 1 meaning drive mode.
            return 2;
        }
    }
	
	/**
	 * Animates page changes: the page leaving to the left fades back and shrinks, while the
	 * incoming page slides in at full size.
	 */
	class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

				        public void transformPage(View view, float position) {
				            int pageWidth = view.getWidth();

				            if (position < -1) { // [-Infinity,-1)
				                // This page is way off-screen to the left.
				                view.setAlpha(0);

				            } else if (position <= 0) { // [-1,0]
				                // Scale the page down (between MIN_SCALE and 1)
				                view.setAlpha(1);
				                view.setTranslationX(0);
				                // Scale moves linearly from 1 at position 0 to MIN_SCALE at -1; at
				                // position -0.5 it is 0.75 + 0.25 × 0.5 = 0.875.
				                float scaleFactor = MIN_SCALE
				                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
				                view.setScaleX(scaleFactor);
				                view.setScaleY(scaleFactor);

				            } else if (position <= 1) { // (0,1]
				                // Keep the page at full size
				            	view.setAlpha(1);
				                view.setTranslationX(0);
				                view.setScaleX(1);
				                view.setScaleY(1);

				            } else { // (1,+Infinity]
				                // This page is way off-screen to the right.
				                view.setAlpha(0);
				            }
		    }
    }
	
	/**
	 * Caches a row's views and its inflated text colours in the row's tag, so getView avoids
	 * repeated findViewById calls.
	 */
	static class ViewHolder{
		TextView menuName;
		LinearLayout menuHeaderDivider;
		ColorStateList menuNameColors;
	}
	
	/**
	 * Binds the 511 overlay views and their click handlers; it must run before showNY511Layout,
	 * showWebView, showHome or onResume touch these views.
	 */
	private void setupNY511Layout() {
		ny511Layout = findViewById(R.id.ny511_layout);
		recentAlertsList = (LinearLayout)findViewById(R.id.recent_alerts_list);
		driveImageView = (ImageView)findViewById(R.id.iv_drive);
		logoImageView = (ImageView)findViewById(R.id.iv_bubble);
		transitPlannerImageView = (ImageView)findViewById(R.id.iv_transit_planner);
		dial511ImageView = (ImageView)findViewById(R.id.iv_dial);
		selectedRegionTextView = (TextView)findViewById(R.id.textView2);
		bottomMenuLayout = (LinearLayout)findViewById(R.id.layout_menu);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		homeImageView = (ImageView)findViewById(R.id.iv_home);
		trafficInfoImageView = (ImageView)findViewById(R.id.iv_traffic_info);
		transitInfoImageView = (ImageView)findViewById(R.id.iv_transit_info);
		linksImageView = (ImageView)findViewById(R.id.iv_links);
		twitterImageView = (ImageView)findViewById(R.id.iv_twitter);
		ny511WebView = (WebView)findViewById(R.id.wv_511);
		// JavaScript is enabled because the overlay web view loads configured external pages.
		ny511WebView.getSettings().setJavaScriptEnabled(true);
		ny511ProgressBar = (ProgressBar)findViewById(R.id.pb_511);
		customizeTextView = (TextView)findViewById(R.id.tv_customize);
		customizeButton = (LinearLayout)findViewById(R.id.customize_button);
		customizeButton2 = (LinearLayout)findViewById(R.id.customize_button_2);

		if(TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
			// The transit planner button is hidden for one specific application id.
			transitPlannerImageView.setVisibility(View.GONE);
		}

		customizeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// region selection
	    		Intent intent = new Intent(activity, RegionSelectionNY511Activity.class);
	        	startActivity(intent);
			}
		});
		customizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For that same application id the customize button does nothing; the customize
				// text still opens region selection.
				if(!TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
					// region selection
					Intent intent = new Intent(activity, RegionSelectionNY511Activity.class);
					startActivity(intent);
				}
			}
		});
		driveImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideNY511Layout();
			}
		});
		transitPlannerImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each link button loads a URL from the configuration into the embedded web view;
				// an unset key gives an empty string.
				showWebView(TAConfigurations.getConfigurations().getString("NY511TransitPlannerURL", ""));
			}
		});
		dial511ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dial511();
			}
		});
		homeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHome();
			}
		});
		trafficInfoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWebView(TAConfigurations.getConfigurations().getString("NY511TrafficInfoURL", ""));
			}
		});
		transitInfoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Transit info loads a fixed site for the one specific application id and the
				// configured URL for every other build.
				if(TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")){
					showWebView("https://fl511.com");
				} else {
					showWebView(TAConfigurations.getConfigurations().getString("NY511TransitInfoURL", ""));
				}
			}
		});
		linksImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWebView(TAConfigurations.getConfigurations().getString("NY511LinksURL", ""));
			}
		});
		twitterImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("twitter", "url:" + TAConfigurations.getConfigurations().getString("FDOTTwitterURL", ""));
				showWebView(TAConfigurations.getConfigurations().getString("FDOTTwitterURL", ""));
			}
		});
	    ny511WebView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Loads each followed link in this same view, so navigation stays in the overlay
	            // instead of going to another app.
	            view.loadUrl(url);
	            return false;
	        }
	    });
	    ny511WebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if(progress == 100) {
					// The progress bar shown by showWebView is hidden once the page reports 100
					// percent.
					ny511ProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void showNY511Layout() {
		// While the overlay is up the map is hidden, so location requests drop to balanced power;
		// hideNY511Layout raises them again.
		LocationManager.getInstance(activity, 5).setLocationRequestPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		if(ny511Layout.getVisibility() == View.GONE){
			ny511Layout.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideNY511Layout() {
		// Leaving the overlay shows the map or drive page, which gets high-accuracy location
		// requests.
		LocationManager.getInstance(activity, 5).setLocationRequestPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		if(ny511Layout.getVisibility() == View.VISIBLE){
			ny511Layout.setVisibility(View.GONE);
		}
	}
	
	protected void dial511() {
		// ACTION_DIAL only opens the dialer with 511 filled in; the user still has to place the
		// call.
		Uri number = Uri.parse("tel:511");
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(dialIntent);
	}
	
	protected void showWebView(String url) {
		// The progress bar is shown before loading starts, and the web client hides it once the
		// page completes.
		ny511WebView.setVisibility(View.VISIBLE);
		ny511ProgressBar.setVisibility(View.VISIBLE);
		ny511WebView.loadUrl(url);
	}
	
	protected void showHome() {
		// Hides the web view and its progress bar to go back to the alert list; if no page is
		// open, a toast says the user is already home.
		if(ny511WebView.getVisibility() == View.VISIBLE) {
			ny511WebView.setVisibility(View.GONE);
			ny511ProgressBar.setVisibility(View.GONE);
		} else {
			Toast.makeText(activity, getString(R.string.You_are_on_the_home_page), Toast.LENGTH_SHORT).show();
		}
	}

	/** Closes the drawer or an open map panel, otherwise goes home or asks to shut down. */
    @Override
    public void onBackPressed() {
    	// Each press handles only the first case that applies, checked in this order.
    	if(mDrawerLayout.isDrawerOpen(Gravity.START)) {
    		mDrawerLayout.closeDrawer(mDrawerList);
    	} else {
    		// On the map page, the first visible panel is hidden in a fixed order: nearby places,
    		// magnified map, route details, report traffic, then layers. Each lookup checks that
    		// the fragment's view and the panel exist first.
    		if(pageSelected == 0){
	            // If there is a slideup menu then close it.
    			if(mapViewFragment.getView() != null && mapViewFragment.getView().findViewById(R.id.layout_nearby_places) != null && 
    				mapViewFragment.getView().findViewById(R.id.layout_nearby_places).getVisibility() == View.VISIBLE){
    				ClickStreamV2.logEvent("Map View - [Hide Nearby Places]","Gesture:","Back Button");
    				mapViewFragment.getView().findViewById(R.id.layout_nearby_places).startAnimation(AnimationUtils.loadAnimation(TAContext.getAppContext(),R.anim.exit_to_bottom));
    				mapViewFragment.getView().findViewById(R.id.layout_nearby_places).setVisibility(View.GONE);
    			} else if(mapViewFragment.getView() != null && mapViewFragment.getView().findViewById(R.id.mapMagnifiedLayout) != null &&
    				mapViewFragment.getView().findViewById(R.id.mapMagnifiedLayout).getVisibility() == View.VISIBLE){
    				ClickStreamV2.logEvent("Magnified Map View - [Dismiss]","Gesture:","Back Button");
    				mapViewFragment.getView().findViewById(R.id.mapMagnifiedLayout).setVisibility(View.GONE);
                } else if(mapViewFragment.getView() != null && mapViewFragment.getView().findViewById(R.id.layout_route_details) != null && 
    	        		mapViewFragment.getView().findViewById(R.id.layout_route_details).getVisibility() == View.VISIBLE){
    	        	ClickStreamV2.logEvent("Map View - [Hide Route Details]","Gesture:","Back Button");
    	        	mapViewFragment.getView().findViewById(R.id.layout_route_details).startAnimation(AnimationUtils.loadAnimation(TAContext.getAppContext(), R.anim.exit_to_bottom));
    	        	mapViewFragment.getView().findViewById(R.id.layout_route_details).setVisibility(View.GONE);
    	        } else if(mapViewFragment.getView() != null && mapViewFragment.getView().findViewById(R.id.layout_report_traffic) != null && 
    	        		mapViewFragment.getView().findViewById(R.id.layout_report_traffic).getVisibility() == View.VISIBLE){
    	        	ClickStreamV2.logEvent("Map View - Report Traffic - [Hide...]","Gesture:","Back Button");
    	            mapViewFragment.getView().findViewById(R.id.layout_report_traffic).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_bottom));
    	            mapViewFragment.getView().findViewById(R.id.layout_report_traffic).setVisibility(View.GONE);
    	        } else if(mapViewFragment.getView() != null && mapViewFragment.getView().findViewById(R.id.layout_layers) != null && 
    	        		mapViewFragment.getView().findViewById(R.id.layout_layers).getVisibility() == View.VISIBLE){
    	        	ClickStreamV2.logEvent("Map View - [Layers]","Gesture:","Back Button");
    	        	mapViewFragment.getView().findViewById(R.id.layout_layers).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_bottom));
    	        	mapViewFragment.getView().findViewById(R.id.layout_layers).setVisibility(View.GONE);
    	        } else if((TAConfigurations.getConfigurations().getBoolean("EnableFeature511NY", false) || TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) && ny511Layout.getVisibility() == View.VISIBLE){
    	        	if(ny511WebView.getVisibility() == View.VISIBLE){
    	        		ny511WebView.setVisibility(View.GONE);
    	        	} else {
    	        		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	    			// set title
    	    			alertDialogBuilder.setTitle(getString(R.string.Shut_Down));

    	    			// set dialog message
    	    			alertDialogBuilder
    	    				.setMessage(getString(R.string.Do_you_want_to_shut_down) + " " + TAConfigurations.getConfigurations().getString("BrandName", "TrafficAlert"))
    	    				.setCancelable(false)
    	    				.setPositiveButton(getString(R.string.Shut_Down),new DialogInterface.OnClickListener() {
    	    					public void onClick(DialogInterface dialog,int id) {
    	    						dialog.cancel();
    	    						finish();
    	    					}
    	    				  })
    	    				.setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
    	    					public void onClick(DialogInterface dialog,int id) {
    	    						dialog.cancel();
    	    					}
    	    				});

    	    			// create alert dialog
    	    			AlertDialog alertDialog = alertDialogBuilder.create();

    	    			// show it
    	    			alertDialog.show();
    	        	}
    	        } else {

    	        	// With no panel open on the map, the 511 variants return to the overlay, while
    	        	// other builds ask to shut down.
    	        	if((TAConfigurations.getConfigurations().getBoolean("EnableFeature511NY", false) || TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android"))){
		        		ClickStreamV2.logEvent("Map View - [Home]","Gesture:","Back Button");
						showNY511Layout();
		        	} else {
		        		ClickStreamV2.logEvent("Map View - [Back]","Gesture:","Back Button");
		        		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
						// set title
						alertDialogBuilder.setTitle(getString(R.string.Shut_Down));
		
						// set dialog message
						alertDialogBuilder
							.setMessage(getString(R.string.Do_you_want_to_shut_down) + " " + TAConfigurations.getConfigurations().getString("BrandName", "TrafficAlert"))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.Shut_Down),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									ClickStreamV2.logEvent("Menu - Exit - [Shut Down]");
									dialog.cancel();
									finish();
								}
							  })
							.setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									ClickStreamV2.logEvent("Menu - Exit - [Cancel]");
									dialog.cancel();
								}
							});
						
		
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
		
						// show it
						alertDialog.show();
		        	} 
                }
    		} else {
    			ClickStreamV2.logEvent("Drive Mode - [Back]");
    			// From drive mode, back always returns to the map page instead of leaving.
    			mPager.setCurrentItem(0);
    		}
    	}
    }
    
    /**
     * Wraps a ready-made Dialog so it can be shown through the fragment manager; setDialog must be
     * called before the fragment is shown.
     */
    public static class ErrorDialogFragment extends DialogFragment { 
        private Dialog mDialog = null;
        
        public ErrorDialogFragment() { 
            super();
        } 

        public void setDialog(Dialog dialog) { 
            mDialog = dialog; 
        }

        @Override 
        public Dialog onCreateDialog(Bundle savedInstanceState) { 
            // Returns whatever setDialog stored, which is null if setDialog was never called, for
            // example after the fragment is recreated.
            return mDialog; 
        } 
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process once the activity is destroyed, so every manager and thread
		// started from onCreate stops with it.
		System.exit(0);
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pauses the analytics session; onResume resumes it.
		ClickStreamV2.onPauseSession(this);
		
		// region selection location request
		LocationManager.getInstance(activity, 5).setLocationRequestPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registers this instance as the current activity in TAContext each time it comes to the
		// front.
		TAContext.setCurrentActivity(this);
		
		ClickStreamV2.onResumeSession(this);
		
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notifications with these two ids when the screen comes back; the ongoing
		// notification under its own id stays.
		notificationManager.cancel(111);
		notificationManager.cancel(222);
				
		// open venue details when started with a venue code
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 && getIntent().hasExtra("venueCode") && 
		   getIntent().getStringExtra("venueCode") != null && !getIntent().getStringExtra("venueCode").isEmpty() && 
		   !getIntent().getStringExtra("venueCode").equalsIgnoreCase("undefined")) {
			
			// The venue code is handled only for a fresh launch, not one restored from recents,
			// and only when it is non-empty and not "undefined". The code is then removed from the
			// intent, so later resumes do not open the venue again.
			final Intent intent = new Intent(this, VenueDetailsActivity.class);
			intent.putExtra("Search", 1);
			// The venue is looked up in the stored POI data read under the key "poi", not fetched
			// from the server.
			final GetPoisInfoResponse poisInfoResponse = Utilities.getPoisInfoResponse("poi");
			boolean shouldShowVenue = false;
			for(PoiType poiType : poisInfoResponse.getPOITypes()) {
				// Only the POI type with this code is searched, and a POI matches when its extra
				// attribute under the fixed key equals the venue code, ignoring case.
				if(poiType.getCode() == 10001) {
					for(Poi poi : poiType.getPois()) {
						if(poi.getExtraPOIAttrsHashMap().get("1000101").equalsIgnoreCase(getIntent().getStringExtra("venueCode"))) {
							intent.putExtra("PoiJson", new Gson().toJson(poi));
							shouldShowVenue = true;
							// This break leaves only the inner loop; the outer loop goes on
							// checking the remaining POI types.
							break;
						}
					}
				}
			}
			getIntent().removeExtra("venueCode");
			// If no POI matched, nothing opens, and the code has already been removed from the
			// intent.
			if(shouldShowVenue) {
				startActivity(intent);
			}
		}
		
		// When the overlay is showing, its recent alerts are reloaded on every resume; otherwise
		// location requests go back to high accuracy.
		if(TAConfigurations.getConfigurations().getBoolean("EnableFeature511NY", false) || TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")){
			if(ny511Layout.getVisibility() == View.VISIBLE){
				// region selection location request
				LocationManager.getInstance(activity, 5).setLocationRequestPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				
				// Shows the loading text until the background fetch returns; a null response
				// leaves it showing.
				selectedRegionTextView.setText(R.string.Loading);
				if(recentAlertsList.getChildCount() > 0) {
					// Old rows are removed so each resume rebuilds the list instead of adding to
					// it.
					recentAlertsList.removeAllViews();
				}
	
				// The server call runs on a new thread so it does not block the UI thread; every
				// view change is posted back with runOnUiThread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ArrayList<RegionSelection> regionSelectionResponse;
						if(TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
							// One specific application id fetches its own alert list; every other
							// build asks for alerts in the region code saved in the configuration.
							regionSelectionResponse = ServerDelegate.getFdotAlerts();
						} else {
							regionSelectionResponse = ServerDelegate.getRegions(TAConfigurations.getConfigurations().getString("SelectedRegionCode", ""));
						}
						if(regionSelectionResponse != null){
							MainActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if(TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
										selectedRegionTextView.setVisibility(View.GONE);
									} else {
										// The region label falls back to All Regions when no
										// region name has been saved.
										selectedRegionTextView.setText(TAConfigurations.getConfigurations().getString("SelectedRegionName", "All Regions"));
									}
								}
							});
							if(regionSelectionResponse.size() == 0){
								// An empty list shows a single placeholder row, so the area is
								// never left blank after a successful fetch.
								addMessage(NO_ALERTS);
							} else {
								for(RegionSelection region : regionSelectionResponse){
									addMessage(region.getMessage());
								}
							}
						}
					}
					
					// Creates the row views on the calling thread and posts their setup and
					// insertion to the UI thread, so rows appear in the order the messages arrive.
					private void addMessage(final String text) {
						 final LinearLayout row = new LinearLayout(activity);
						 final ImageView image = new ImageView(activity);
						 final TextView alertText = new TextView(activity);
						 MainActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								 row.setPadding(0, 5, 0, 5);
								 alertText.setText(text);
								 alertText.setPadding(10, 0, 10, 0);
								 alertText.setGravity(Gravity.CENTER_VERTICAL);
								 alertText.setTextColor(Color.GRAY);
								 // A message equal to NO_ALERTS is centred without an icon; every
								 // other message gets the alert icon, left-aligned text, and a
								 // size that depends on the build.
								 if(text.equalsIgnoreCase(NO_ALERTS)){
									 row.setGravity(Gravity.CENTER);
									 alertText.setTextSize(14.0f);
									 alertText.setGravity(Gravity.CENTER);
								 } else {
									 row.setGravity(Gravity.CENTER_VERTICAL);
									 image.setImageResource(R.drawable.ny511_recent_alert);
									 row.addView(image);
									 if(TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
										 alertText.setTextSize(15.0f);
									 } else {
										 alertText.setTextSize(24.0f);
									 }
									 alertText.setGravity(Gravity.LEFT);
								 }
								 row.addView(alertText);
								 recentAlertsList.addView(row);
							}
						});
					}
				}).start();
			} else {
				// region selection location request
				LocationManager.getInstance(activity, 5).setLocationRequestPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			}
		}
	}
	
	/**
	 * Posts the ongoing notification that lets the user reopen the app or shut it down.
	 */
	private void displayAppNotification() {
		Intent exitIntent = new Intent(this, MainActivity.class);
		exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Launching with this extra makes onCreate call finish, which cancels this notification
		// and ends the process.
		exitIntent.putExtra("EXIT", true);
		
		Intent returnIntent = new Intent(this, MainActivity.class);
		returnIntent.setAction(Intent.ACTION_MAIN);
		returnIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// CLEAR_TOP with SINGLE_TOP brings an existing instance back to the front instead of
		// stacking another copy.
		returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// The two request codes differ by one, so the exit and return PendingIntents stay separate
		// and FLAG_UPDATE_CURRENT on one does not overwrite the other.
		PendingIntent piExit = PendingIntent.getActivity(this, (int)System.currentTimeMillis() - 1, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent piReturn = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), returnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder n = new NotificationCompat.Builder(this);
		// Jelly Bean and later get a tap that reopens the app plus a Turn off action button; older
		// versions get no action button, so tapping the notification itself shuts the app down.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
			n.setContentTitle(TAConfigurations.getConfigurations().getString("BrandName", "TrafficAlert"));
			n.setContentText(getString(R.string.App_is_running_Tap_to_open));
			n.setSmallIcon(R.drawable.ta_icon);
			n.setContentIntent(piReturn);
			// Ongoing, so the user cannot swipe the notification away while the app runs.
			n.setOngoing(true);	
			
			n.setPriority(Notification.PRIORITY_MAX);
			
			n.addAction(R.drawable.ic_menu_exit, getString(R.string.Turn_off), piExit);
		} else {
			n.setContentTitle(TAConfigurations.getConfigurations().getString("BrandName", "TrafficAlert"));
			n.setContentText(getString(R.string.App_is_running_Tap_to_turn_off));
			n.setSmallIcon(R.drawable.ta_icon);
			n.setContentIntent(piExit);
			n.setOngoing(true);
			
			n.setPriority(Notification.PRIORITY_MAX);
		}
		
		final NotificationManager notificationManager = (NotificationManager) 
		getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Posted under the same id that the overriding finish cancels.
		notificationManager.notify(9096, n.build());
	}

	/**
	 * The footer made the ListView wrap the adapter, so the MenuListAdapter is taken from the
	 * wrapper before rows are redrawn; the labels themselves are not rebuilt.
	 */
	@Override
	public void updateMenuList() {
		((MenuListAdapter)((HeaderViewListAdapter)mDrawerList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 1616 && resultCode == Activity.RESULT_OK) {
    		// An OK result for request 1616 closes the app through the overriding finish.
    		finish();
    	} else if(requestCode == 1818 && resultCode == Activity.RESULT_OK) {
			// disclaimer
			if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureDisclaimer", false) && TAConfigurations.getConfigurations().getBoolean("EnableDisclaimer", true)){
	        	// disclaimer
	        	Intent intent = new Intent(this, DisclaimerActivity.class);
	    		// After the tutorial, the disclaimer is started for a result if enabled; otherwise
	    		// region selection follows if enabled.
	    		startActivityForResult(intent, 1919);	        		
	    	} else if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false) && TAConfigurations.getConfigurations().getBoolean("EnableRegionSelection", true)){        		
	    		// region selection
	    		Intent intent = new Intent(this, RegionSelectionActivity.class);
	        	startActivity(intent);
	    	}
			// The camera downloader starts after a tutorial even when the disclaimer was just
			// launched, so it can start again after the disclaimer returns.
			if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureRoadCameras", false)){
	    		// start traffic camera downloader service
	    		TrafficCameraManager.getInstance().start();
	    	}
    	} else if(requestCode == 1919 && resultCode == Activity.RESULT_CANCELED) {
    		// Declining the disclaimer closes the app.
    		finish();
    	} else if(requestCode == 1919 && resultCode == Activity.RESULT_OK) {
			if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false) && TAConfigurations.getConfigurations().getBoolean("EnableRegionSelection", true)){        		
	    		// region selection
	    		Intent intent = new Intent(this, RegionSelectionActivity.class);
	        	// An accepted disclaimer leads to region selection when that feature is on.
	        	startActivity(intent);
	    	}
			if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureRoadCameras", false)){
	    		// start traffic camera downloader service
	    		TrafficCameraManager.getInstance().start();
	    	}
    	} else {
    		// Every other result, including a cancelled tutorial, still starts the camera
    		// downloader when its flag is on.
    		if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureRoadCameras", false)){
	    		// start traffic camera downloader service
	    		TrafficCameraManager.getInstance().start();
	    	}
    	}
	}
	
	@Override
	public void finish(){
		// Cancels the ongoing notification and then ends the process, so every finish call here,
		// from the exit dialogs, the back button or a result, shuts the app down completely.
		super.finish();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(9096);
		System.exit(0);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
}
