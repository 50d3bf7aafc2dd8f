package com.ixbenix.ta.android.setup;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.ixbenix.ta.android.TAConfigurations;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static holder for app, device and carrier details; init must run before the getters, or they
 * return null.
 */
public class TAContext {
	private TAContext()
	{}
	private static String appName;
	private static String appVersion;
	private static String deviceName;
	private static String platformVersion;
	private static String carrierName;
	private static String routeTime;
	private static String hashedDeviceID;
	private static Display display;
	private static Activity currentActivity;
	private static Context appContext;
	
	/**
	 * Throws if no device identifier can be obtained, leaving the fields set before that point
	 * already assigned.
	 */
	public static void init(Context _applicationContext) throws Exception
	{
		appContext = _applicationContext;
		PackageManager pm = _applicationContext.getPackageManager();
        try {
             PackageInfo pInfo = pm.getPackageInfo(_applicationContext.getPackageName(), 0);
             appName = pInfo.applicationInfo.loadLabel(pm).toString();
             appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
             appName = "NA";
             appVersion = "NA";
        }
        deviceName = Build.MODEL;
	    // Stored as text, e.g. SDK level 21 becomes "21".
	    platformVersion = ""+Build.VERSION.SDK_INT;
	    TelephonyManager tm = (TelephonyManager)_applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
	    // On a device without the telephony service there is no manager, and the carrier is left
	    // unset.
	    if(tm != null)
	    	carrierName = tm.getNetworkOperatorName();
		updateRouteTime();
		if(! TAConfigurations.getConfigurations().getString("storeVersion", "0.0.1").equals(appVersion))
		{
			// First start of this version: store the settings that ship with it.
			TAConfigurations.loadLocalConfigurations();
			TAConfigurations.setString("storeVersion", appVersion);
		}
		// Last step, so the version and carrier fields are already filled even when this throws.
		hashedDeviceID = Installation.id(_applicationContext);
	}
	
	public static void updateRouteTime()
	{
		// UTC timestamp with a colon before the milliseconds, e.g. "2000-01-01T12:30:05:042".
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSS");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		routeTime = df.format(new Date());
	}

	public static Display getDisplay() {
		// Fetched fresh on each call so the size reflects the current display; requires appContext
		// from init.
		display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display;
	}

	
	/**
	 * @return the appName
	 */
	public static String getAppName() {
		return appName;
	}

	/**
	 * @param _appName the appName to set
	 */
	public static void setAppName(String _appName) {
		appName = _appName;
	}

	/**
	 * @return the appVersion
	 */
	public static String getActualAppVersion() {
		return appVersion;
	}
	
	/**
	 * @return the device, platform, app version, brand tag, carrier and screen size joined by "|"
	 */
	public static String getAppVersion() {
		// A missing carrier is written as the literal text "null", so the field count stays at six
		// either way.
		if(carrierName != null)
			return "ANDROID-"+deviceName + "|" + platformVersion + "|" + appVersion + "|" + TAConfigurations.getConfigurations().getString("BrandTag", "") + "|" + carrierName + "|" + getDisplay().getWidth() + "x" + getDisplay().getHeight();
		return "ANDROID-"+deviceName + "|" + platformVersion + "|" + appVersion + "|" + TAConfigurations.getConfigurations().getString("BrandTag", "") + "|null|" + getDisplay().getWidth() + "x" + getDisplay().getHeight();
	}

	/**
	 * @param _appVersion the appVersion to set
	 */
	public static void setAppVersion(String _appVersion) {
		appVersion = _appVersion;
	}

	/**
	 * @return the deviceName
	 */
	public static String getDeviceName() {
		return deviceName;
	}

	/**
	 * @param _deviceName the deviceName to set
	 */
	public static void setDeviceName(String _deviceName) {
		deviceName = _deviceName;
	}

	/**
	 * @return the platformVersion
	 */
	public static String getPlatformVersion() {
		return platformVersion;
	}

	/**
	 * @param _platformVersion the platformVersion to set
	 */
	public static void setPlatformVersion(String _platformVersion) {
		platformVersion = _platformVersion;
	}

	/**
	 * @return the carrierName
	 */
	public static String getCarrierName() {
		return carrierName;
	}

	/**
	 * @param _carrierName the carrierName to set
	 */
	public static void setCarrierName(String _carrierName) {
		carrierName = _carrierName;
	}

	/**
	 * @return the routeTime
	 */
	public static String getRouteTime() {
		return routeTime;
	}

	/**
	 * @param _routeTime the routeTime to set
	 */
	public static void setRouteTime(String _routeTime) {
		routeTime = _routeTime;
	}

	/**
	 * @return the hashedDeviceID
	 */
	public static String getHashedDeviceID() {
		// Emulator builds, or the EnableSimulator setting, get a "simulator-" prefix; the
		// configured DeviceID suffix is appended in both cases, empty by default.
		if(Build.MODEL.equals("google_sdk") || TAConfigurations.getConfigurations().getBoolean("EnableSimulator", false))
			return "simulator-" + hashedDeviceID + TAConfigurations.getConfigurations().getString("DeviceID", "");
		return hashedDeviceID + TAConfigurations.getConfigurations().getString("DeviceID", "");
	}

	/**
	 * @param _hashedDeviceID the hashedDeviceID to set
	 */
	public static void setHashedDeviceID(String _hashedDeviceID) {
		hashedDeviceID = _hashedDeviceID;
	}

	/**
	 * @return the appContext
	 */
	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * @param _appContext the appContext to set
	 */
	public static void setAppContext(Context _appContext) {
		appContext = _appContext;
	}
	
	/**
	 * @return the currentActivity
	 */
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * @param _currentActivity the currentActivity to set
	 */
	public static void setCurrentActivity(Activity _currentActivity) {
		currentActivity = _currentActivity;
	}
	
}
