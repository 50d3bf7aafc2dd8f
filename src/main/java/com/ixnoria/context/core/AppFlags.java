/*
 * Holds process-wide state shared by the core service parts as static fields, mostly
 * AtomicBooleans that different threads set and read, plus plain counters, timestamps and provider
 * names. resetAllFlags puts the in-memory flags back to start values and reloads seven of them
 * from default SharedPreferences. saveFlags writes those same seven, plus the current centroid, so
 * a save followed later by a reset carries them across a restart. countAlarm keeps a run count of
 * consecutive on or off alarms, and shouldRunController turns those runs into a held alarmActive
 * state when it decides whether the controller should run.
 */
package com.ixnoria.context.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnoria.context.internal.LogFileWriter;
import com.ixnoria.sdk.api.datatype.GeoPoint2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AppFlags is a class used to record the status of Ixnoria applications.
 *
 * It allows the controller to easily get the state of the applications and
 * make decisions based on it.
 */
public class AppFlags {
	/**
	 * Each AtomicBoolean starts false, and a value set on one thread is visible to the others.
	 */
	public static AtomicBoolean wakeupPending = new AtomicBoolean();
	public static AtomicBoolean stationary = new AtomicBoolean();
	public static AtomicBoolean movementDetected = new AtomicBoolean();
	public static AtomicBoolean gpsEnabled = new AtomicBoolean();
	public static AtomicBoolean wifiExit = new AtomicBoolean();
	public static AtomicBoolean wifiEntrance = new AtomicBoolean();

	public static AtomicBoolean poiDetected = new AtomicBoolean();
	public static AtomicBoolean enterPoi = new AtomicBoolean();
	public static AtomicBoolean leavingPoi = new AtomicBoolean();
	public static AtomicBoolean userStayActive = new AtomicBoolean();
	public static AtomicBoolean newVisitPending = new AtomicBoolean();

	public static AtomicBoolean ignoreLocation = new AtomicBoolean();

	public static AtomicBoolean clusterPending = new AtomicBoolean();
	public static AtomicBoolean serviceStopped = new AtomicBoolean();
	public static AtomicBoolean rawDataRetry= new AtomicBoolean();
	public static AtomicBoolean pendingFlagP = new AtomicBoolean();
	public static AtomicBoolean pendingFlagQ = new AtomicBoolean();
	public static AtomicBoolean pendingFlagR = new AtomicBoolean();

	public static AtomicBoolean detectingPoi = new AtomicBoolean();
	public static AtomicBoolean goodPointsCluster = new AtomicBoolean();
	public static AtomicBoolean updateUserStay = new AtomicBoolean();
	public static AtomicBoolean flagV = new AtomicBoolean();
	public static AtomicBoolean runControllerNow = new AtomicBoolean();
	
	public static AtomicBoolean motionSensorReady = new AtomicBoolean();
	public static AtomicBoolean nearPersonalPlace = new AtomicBoolean();
	/**
	 * Unlike the AtomicBoolean fields, this and the plain fields below have no cross-thread
	 * visibility guarantee.
	 */
	public static boolean longArrivalWait = false;

	public static AtomicBoolean flagX = new AtomicBoolean();
	public static AtomicBoolean flagY = new AtomicBoolean();
	
	public static boolean flagZ = false;
	public static boolean flagA = false;
	public static int lastState = -1;
	public static int stateCount = 0;
	public static int aliveCount = 0;
	public static long detectionStartTime = 0;
	public static long lastUpdateTime=0;
	
	public static AtomicBoolean flagG = new AtomicBoolean();
	public static AtomicBoolean flagH = new AtomicBoolean();
	public static String lastProvider = "";
	public static String providerName = "Unknown";
	
	// ALARMSTUFF
	private static int alarmOnCount = 0;
	private static int alarmOffCount = 0;
	/**
	 * Changed only when a run count passes its CoreConfig threshold in shouldRunController, or set
	 * to true by resetAllFlags. Between the thresholds it keeps its last value.
	 */
	private static boolean alarmActive = false;
	
	public static AtomicBoolean refreshMyList = new AtomicBoolean();
	
	////////////////////// GPSTEST //////////
	private static int startCount = 0;
	private static int stopCount = 0;
	public static void countStart() { startCount++; }
	public static void countStop() { stopCount++; }
	
	public static AtomicBoolean flagL = new AtomicBoolean();
	public static AtomicBoolean forceQuit = new AtomicBoolean();
	public static AtomicBoolean stopService = new AtomicBoolean();
	
	/**
	 * Any key that saveFlags never wrote reads back as false, so on a first start every restored
	 * flag begins false.
	 */
	public static void resetAllFlags(Context context) {
		detectingPoi.set(false);
		stationary.set(false);
		movementDetected.set(false);
		gpsEnabled.set(false);
		poiDetected.set(false);
		enterPoi.set(false);
		leavingPoi.set(false);
		newVisitPending.set(false);
		ignoreLocation.set(false);
		clusterPending.set(false);
		serviceStopped.set(false); 
		userStayActive.set(false);
		flagX.set(false);
		flagL.set(false);
		flagV.set(true);  // default set to true.
		pendingFlagP.set(false);
		runControllerNow.set(false); 
		
		stateCount = 0;
		alarmOnCount = 0;
		alarmOffCount = 0;
		// Starting true lets the GPS-off gate in shouldRunController allow runs until a long
		// enough run of off alarms turns it false.
		alarmActive = true;
		pendingFlagQ.set(false);
		rawDataRetry.set(false);
		flagY.set(false);
		
		flagG.set(false);
		flagH.set(false);
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		forceQuit.set(shared.getBoolean("FLAG_FORCE_QUIT", false));
		stopService.set(shared.getBoolean("FLAG_STOP_SERVICE", false));
		refreshMyList.set(shared.getBoolean("FLAG_REFRESH_MYLIST", false));
		wifiExit.set(shared.getBoolean("WIFI_EXIT", false));
		wifiEntrance.set(shared.getBoolean("WIFI_ENTRANCE", false));
		// The stored value is read once for the debug log and read again when it is applied, both
		// times from the same key.
		boolean tmpUpdateUserStay = shared.getBoolean("UPDATE_USERSTAY", false);
		LogFileWriter.logDebug("ALFlags", "[rawdataretry] resetAllFlags: updateUserStay=" + tmpUpdateUserStay);
		updateUserStay.set(shared.getBoolean("UPDATE_USERSTAY", false));
		goodPointsCluster.set(shared.getBoolean("GOOD_POINTS_CLUSTER", false));
	}
	
	/**
	 * save flags.
	 */
	public static void saveFlags(AcxCoreService service) {
		// The centroid's double coordinates are narrowed to float before they are stored. Each
		// value then goes through its own edit and a synchronous commit().
		GeoPoint2 currnetLoc = ContextStore.getCentroid();
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(service.context);
		shared.edit().putFloat("LAST_ARRIVAL_LAT", (float)currnetLoc.getLatitude()).commit();
		shared.edit().putFloat("LAST_ARRIVAL_LNG", (float)currnetLoc.getLongitude()).commit();
		shared.edit().putBoolean("FLAG_FORCE_QUIT", forceQuit.get()).commit();
		shared.edit().putBoolean("FLAG_STOP_SERVICE", stopService.get()).commit();
		shared.edit().putBoolean("FLAG_REFRESH_MYLIST", refreshMyList.get()).commit();
		shared.edit().putBoolean("WIFI_EXIT", wifiExit.get()).commit();
		shared.edit().putBoolean("WIFI_ENTRANCE", wifiEntrance.get()).commit();
		LogFileWriter.logDebug("ALFlags", "[rawdataretry] saveFlags: updateUserStay=" + updateUserStay.get());
		shared.edit().putBoolean("UPDATE_USERSTAY", updateUserStay.get()).commit();
		shared.edit().putBoolean("GOOD_POINTS_CLUSTER", goodPointsCluster.get()).commit();
	}
	
	/**
	 * count alarm.
	 */
	public static void countAlarm(boolean on) {
		// Each call extends one streak and zeroes the other. For example, on, on, off leaves
		// alarmOnCount 0 and alarmOffCount 1.
		if (on) {
			alarmOnCount++;
			alarmOffCount = 0;
		} else {
			alarmOffCount++;
			alarmOnCount = 0;
		}
	}
	
	/**
	 * return if controller should be run.
	 */
	public static boolean shouldRunController() {
		// The alarmActive update runs before any early return, so every call applies the current
		// streaks. Both tests are strict: if retryCount were 3, the fourth consecutive on alarm
		// would be the first to set alarmActive.
		long currTime = System.currentTimeMillis(); 
		if (alarmOnCount > CoreConfig.retryCount) {
			alarmActive = true;
		}
		if (alarmOffCount > CoreConfig.maxRetries) {
			alarmActive = false;
		}
		
		// The explicit request is checked first and overrides every other condition.
		if(AppFlags.runControllerNow.get()){
			LogFileWriter.logDebug("ALFlags", "RUN_CONTROLLER_RIGHT_AWAY");
			return true;
		}
		// Within fifteen minutes of detectionStartTime the controller always runs. The result
		// depends on detectionStartTime being set when detection starts: at its initial 0, the
		// window has already passed.
		if (AppFlags.detectingPoi.get()) {
			// 15 minutes detection time.
			if (currTime - detectionStartTime < 900000L) {
				LogFileWriter.logDebug("ALFlags", "DETECTING_POI time: " + (currTime - detectionStartTime) );
				return true;
			}
		}
		CoreInfo.ServiceState gpsState = AcxCoreService.getGpsState();
		// Only when GPS is at or below OFF and goodPointsCluster is set does the held alarmActive
		// decide. In every other case the method returns true.
		if (gpsState.getValue() <= CoreInfo.ServiceState.OFF.getValue() && goodPointsCluster.get()) {
			return alarmActive;
		}
		return true;
	}
}
