/*
 * Holds string keys shared across the code: two preference keys and one intent extra name.
 */
package com.ixbenix.ta.android.ixnoria;

public class ASConstant {
	public static final String PREF_KEY_UID = "app_ixnoriaUid";
	public static final String PREF_KEY_NOTIFICATION_SWITCH = "notification_switch";

	public static final String INTENT_EXTRA_PLACE_SUGGESTION = "ExtraPlaceSuggestion";
}
