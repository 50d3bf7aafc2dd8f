/*
 * Holds one mp3 string; unlike Time_Saving_Mp3s, it is not Serializable.
 */
package com.ixbenix.ta.android.json;

public class StatusMP3s
{
	private String mp3;
	
	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}
	public String getMp3() {
		return mp3;
	}
}
