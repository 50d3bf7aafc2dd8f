/*
 * Holds one mp3 string; it is Serializable because Routes keeps a list of these.
 */
package com.ixbenix.ta.android.json;

import java.io.Serializable;

public class Time_Saving_Mp3s implements Serializable
{
	private String mp3;
	
	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}

	public String getMp3() {
		return mp3;
	}
}
