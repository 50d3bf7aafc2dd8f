/*
 * Registers the device with Google Cloud Messaging and keeps the resulting registration ID in
 * private shared preferences, stored with the app version code it was obtained under. It also
 * posts that ID to the app server through ServerDelegate, along with device, region and location
 * details. registerGcm loads any stored ID into regid, then register requests a new ID from the
 * sender, posts it and stores it. unregisterGcm posts the placeholder "n/a" as the ID instead. The
 * single instance keeps the Context given on first use, and getDeviceToken returns regid, which is
 * empty until an ID is loaded or obtained.
 */
package com.ixbenix.ta.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmManager {
  /**
   * Preference keys: the version code is saved next to the ID so that a stored ID can be discarded
   * after the app is updated.
   */
  private final String PROPERTY_REG_ID = "registration_id";
  private final String PROPERTY_APP_VERSION = "appVersion";
  private final String SENDER_ID = "YOUR_GCM_SENDER_ID";
  private GoogleCloudMessaging gcm;
  private Context context;
  /**
   * Starts empty; set from preferences by registerGcm and replaced by each ID that register
   * obtains.
   */
  private String regid;
  private static final String PREFS_NAME = "GCM_CONFIGS";

  private static GcmManager instance;

  private GcmManager(Context context) {
    this.context = context;
    regid = "";
  }

  /**
   * Returns a singleton instance of the GcmManager
   *
   * @return Returns a singleton instance of the GcmManager
   */
  public static GcmManager getInstance(Context context) {

    // Only the first call creates the instance, so only that call's Context is kept; later calls
    // return the same object whatever Context they pass.
    if (instance == null) {
      synchronized (HighwayTrafficManager.class) {
        instance = new GcmManager(context);
      }
    }
    return instance;
  }

  public void registerGcm() {
    Logger.i("gcm", "register gcm...");
    // The client is created here and again lazily in register, so register also works if it runs
    // before this assignment.
    gcm = GoogleCloudMessaging.getInstance(context);
    // Empty when nothing is stored or the app version changed; on success, register below
    // overwrites regid with the newly obtained ID anyway.
    regid = getRegistrationId(context);
    register();
  }

  public void unregisterGcm() {
    Logger.i("gcm", "'unregister' gcm...");
    // Sends "n/a" with the current regions in place of an ID; it neither calls GCM's unregister
    // nor clears the stored ID or regid.
    sendRegistrationIdToBackend("n/a");
  }

  private void register() {
    try {
      if (gcm == null) {
        gcm = GoogleCloudMessaging.getInstance(context);
      }
      // GoogleCloudMessaging.register performs a blocking network call, so registerGcm must be
      // called off the main thread.
      String newRegId = gcm.register(SENDER_ID);
      Logger.i("gcm", "Device registered, new registration ID=" + newRegId);
      Logger.i("gcm", "registration ID empty or changed, need to update server");
      regid = newRegId;
      // The server is told before the ID is stored locally; if register throws IOException,
      // neither step runs and regid keeps its previous value.
      sendRegistrationIdToBackend(regid);
      storeRegistrationId(context, regid);
    } catch (IOException ex) {
      Logger.i("gcm", "Error :" + ex.getMessage());
    }
  }

  public String getDeviceToken() {
    return regid;
  }

  private void storeRegistrationId(Context context, String regId) {
    final SharedPreferences prefs = getGCMPreferences(context);
    // The current versionCode is stored with the ID so that getRegistrationId can compare it on
    // the next registration.
    int appVersion = getAppVersion(context);
    Logger.i("gcm", "Saving regId on app version " + appVersion);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(PROPERTY_REG_ID, regId);
    editor.putInt(PROPERTY_APP_VERSION, appVersion);
    // commit writes synchronously and returns whether it succeeded; that result is not checked.
    editor.commit();
  }
  
  private void sendRegistrationIdToBackend(String registrationId) {
    Logger.d("gcm", "saveRegistrationId");
    // Regions come from the "RegionSelections" setting and are an empty string when it is unset.
    sendRegistrationIdToServer(registrationId, TAConfigurations.getConfigurations().getString("RegionSelections", ""));
  }

  private void sendRegistrationIdToServer(String registrationId, String regions) {
    Logger.i("gcm", "Sending registration ID to my application server");
    // Send the registration ID to the app's server
    String regIdString = toPushNotificationRegistrationIdJSON(registrationId, regions);
    Logger.i("gcm", regIdString);
    Logger.i("gcm", regions);
    // The JSON builder returns null on JSONException, in which case nothing is posted; any
    // exception from the post is printed and swallowed.
    if (regIdString != null) {
      try {
        ServerDelegate.postRegistration(regIdString);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Create a JSON string to represent the registration information
   *
   * @return The JSON string representing the registration information, null on exception
   */
  private static String toPushNotificationRegistrationIdJSON(String registrationId, String regions) {
    String result = null;
    JSONObject pushNotifInfo = new JSONObject();
    JSONObject json = new JSONObject();
    try {
      // The inner object is attached before it is filled; JSONObject stores the reference, so the
      // later puts still appear under "device_push_notification_info_request".
      pushNotifInfo.put("device_push_notification_info_request", json);
      json.put("app_version", TAContext.getAppVersion());
      json.put("device_id", TAContext.getHashedDeviceID());
      json.put("RegistrationInfo1", registrationId);
      json.put("region_id", regions);
      json.put("protocol", "gcm");
      // Without a current location, the coordinates come from the "CityLat" and "CityLon"
      // settings, or from the built-in defaults when those are absent; the key "log" carries the
      // longitude in both branches.
      if(CurrentLocation.getInstance().getCurrentLocation()!= null) {
    	  json.put("lat", CurrentLocation.getInstance().getCurrentLocation().getLatitude());
          json.put("log", CurrentLocation.getInstance().getCurrentLocation().getLongitude());  
      }else {
    	  json.put("lat", TAConfigurations.getConfigurations().getFloat("CityLat", 43.7046f));
    	  json.put("log", TAConfigurations.getConfigurations().getFloat("CityLon", -79.5556f));
      }
      
      result = pushNotifInfo.toString();
    }
    catch (JSONException e) {
      Logger.e(LogManager.LOG_TAG, "Error converting settings");
    }
    return result;
  }

  private String getRegistrationId(Context context) {
    final SharedPreferences prefs = getGCMPreferences(context);
    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
    if (registrationId.isEmpty()) {
      Logger.i("gcm", "Registration not found.");
      registrationId = "";
    }
    else {
      Logger.i("gcm", "Registered already, registrationId:" + registrationId);
      // The Integer.MIN_VALUE default cannot match a real version code, so a missing version entry
      // is treated like a changed version.
      int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
      int currentVersion = getAppVersion(context);
      if (registeredVersion != currentVersion) {
        Logger.i("gcm", "App version changed.");
        registrationId = "";
      }
    }
    return registrationId;
  }

  private int getAppVersion(Context context) {
      try {
          PackageInfo packageInfo = context.getPackageManager()
                  .getPackageInfo(context.getPackageName(), 0);
          return packageInfo.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
          // The lookup is for the app's own package, so the checked exception is rethrown
          // unchecked rather than handled.
          throw new RuntimeException("Could not get package name: " + e);
      }
  }

  private SharedPreferences getGCMPreferences(Context context) {
    SharedPreferences prefs =  context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return prefs;
  }

}
