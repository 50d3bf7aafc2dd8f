/*
 * Holds relative API endpoint paths and two key names; the fields aren't final, so any code can
 * reassign them at runtime.
 */
package com.ixbenix.ta.android.utilities;

public class APIResource
{
	public static String URL_AUTHENTICATION = "api/authenticate";
	public static String URL_DIRECTION = "api/direction/ta";
	public static String URL_INCIDENT_LIST = "api/incidents/get_list"; 
	public static String URL_REGISTER_DEVICE = "api/push/device_register";
	public static String KEY_APP_ID = "appId";
	public static String KEY_RESPONSE_TIMESTAMP = "responseTimeStamp";
}
