/*
 * Holds one mp3 name for a prompt; unlike Mp3, it is not Serializable.
 */
package com.ixbenix.ta.android.json;

public class PromptMp3 {

	
	private String mp3;

	public void setMp3(String mp3){
		
		this.mp3=mp3;
	}
	
	public String getMp3(){
		
		return this.mp3;
	}
}
