/*
 * Holds app-wide shared values: two mutable static manager references, a pending intent that
 * starts out null, and fixed string keys for device tokens, subscriptions, the user id and bus
 * arrival alerts.
 */
package com.ixbenix.ta.android;

import android.app.PendingIntent;

import com.ixnoria.context.api.AcxServiceManager;
import com.ixbenix.ta.android.ixnoria.ASEventsManager;

/**
 * An object class for constants
 * 
 */
public class Constants {

	/**
	 * These are not final; they are null until assigned, and are shared by any code that reads
	 * them.
	 */
	public static AcxServiceManager serviceManager;
	public static ASEventsManager asEventsManager;
	
	public static PendingIntent SuperRestartServiceIntent = null;
	
	public static final String DEVICE_TOKEN = "device_token";
	public static final String SUBSCRIBE_ID = "subscribe_id";
	public static final String PREF_KEY_UID = "app_ixnoriaUid";
	
	public static final String BUS_ROUTE_POSITION = "bus_route_position";
	public static final String BUS_ARRIVING_ALERT_MINUTES = "alert_minutes";
	public static final String BUS_ARRIVING_ALERT_ID = "alert_id";
	public static final String BUS_ARRIVING_ALERT_STOP_TAG = "alert_stop_tag";
	public static final String BUS_ARRIVING_ALERT_SEND = "alert_send";
	public static final String POPUP_CROSS_EGLINTON_ALERT = "popup_cross_eglinton_alert";
	
}
