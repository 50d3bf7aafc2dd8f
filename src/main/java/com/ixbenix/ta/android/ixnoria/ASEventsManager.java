package com.ixbenix.ta.android.ixnoria;

/**
 * The type of Constants.asEventsManager, the location SDK's event manager as the app keeps it;
 * nothing in the app assigns that field or calls a member of it.
 */
public class ASEventsManager {
}
