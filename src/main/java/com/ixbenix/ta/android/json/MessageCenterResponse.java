/*
 * One element of the "messages" array in the message-centre reply; the date stays the server's
 * text and is never parsed here.
 */
package com.ixbenix.ta.android.json;

/**
 * A message of the message centre; its type is "global_notification" or "advanced_monitoring".
 */
public class MessageCenterResponse {
	private String date;
	private String msg;
	private String type;

	public String getDate() {
		return date;
	}

	public String getMsg() {
		return msg;
	}

	public String getType() {
		return type;
	}
}
