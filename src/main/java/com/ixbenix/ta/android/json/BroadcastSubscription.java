/*
 * ServerDelegate parses both the "channels" and "subscriptions" arrays into this one type. An int
 * key missing from an entry's json reads as 0.
 */
package com.ixbenix.ta.android.json;

/**
 * A broadcast channel, with the id of the user's subscription record for it.
 */
public class BroadcastSubscription {
	private int id;
	private int channelId;
	private String name;
	private String description;

	public int getId() {
		return id;
	}

	public int getChannelId() {
		return channelId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
