/*
 * Pairs an int attribute code with a string value for extra point-of-interest data, and lists the
 * known codes as String constants. Because code is an int and the constants are Strings, matching
 * needs a conversion: Integer.parseInt(EXTRA_RADIUS) gives 10, or String.valueOf(getCode()) can be
 * compared with equals.
 */
package com.ixbenix.ta.android.json;

public class ExtraPoiAttr {

	// ALERT related attrs
	public static final String EXTRA_BG_COLOR = "1";
	public static final String EXTRA_ALERT_TITLE = "2";
	public static final String EXTRA_ALERT_DESC = "3";
	public static final String EXTRA_ALERT_DISMISSAL_TIME = "4";
	public static final String EXTRA_SPONSOR_TEXT = "5";
	public static final String EXTRA_SPONSOR_ICON = "6";
	public static final String EXTRA_HEADER_MP3 = "7";
	public static final String EXTRA_BODY_MP3 = "8";
	public static final String EXTRA_FOOTER_MP3 = "9";
	public static final String EXTRA_RADIUS = "10";
	public static final String EXTRA_START_TIME = "11";
	public static final String EXTRA_END_TIME = "12";
	public static final String EXTRA_DAYS = "13";

	/**
	 * Stands alone between the alert codes 1 to 13 and the parking codes 30 to 33.
	 */
	public static final String EXTRA_TYPE = "22";

	// PARKING related attrs
	public static final String EXTRA_ENTER_LOT_FROM = "30";
	public static final String EXTRA_NUMBER_OF_SPACES = "31";
	public static final String EXTRA_FREE_SPACES = "32";
	public static final String EXTRA_TRANSIT = "33";

	// ADDITIONAL CARLOT SPECIFIC attrs
	public static final String EXTRA_VENUE_CODE = "1000101";
	public static final String EXTRA_ALT_VENUE_NAME = "1000102";
	public static final String EXTRA_CAR_LOT_LOCATION = "1000103";
	public static final String EXTRA_PARKING_LAT = "1000104";
	public static final String EXTRA_PARKING_LON = "1000105";
	public static final String EXTRA_PARK_AND_RIDE = "1000106";
	public static final String EXTRA_PARKING_COST = "1000107";
	public static final String EXTRA_ACCESSIBILITY = "1000108";
	public static final String EXTRA_ACCESSIBILITY_LINK = "1000109";
	public static final String EXTRA_PDF_NAME = "1000110";
	public static final String EXTRA_PARKING_AVAILABLE = "1000111";
	public static final String EXTRA_PARK_AND_RIDE_DESCRIPTION = "1000112";
	public static final String EXTRA_DROP_OFF_ALLOWED = "1000113";

	public static final String EXTRA_ROAD_CLOSURE_RADIUS = "2000101";

	
	private int code;
	/**
	 * Stored as text for every code, so numeric attributes such as EXTRA_PARKING_LAT must be
	 * parsed by whoever reads them.
	 */
	private String value;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	
	
	
}
