/*
 * Serializable holder for one mp3 name, which the constructor sets through setMp3.
 */
package com.ixbenix.ta.android.json;

import java.io.Serializable;

public class Mp3 implements Serializable {
	private String mp3;

	public Mp3(String mp3Name) {
		super();
		setMp3(mp3Name);
	}

	public String getMp3() {
		return mp3;
	}

	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}


}
