/*
 * Holds the array of Channels for a media channel configuration, null until setChannels is called.
 */
package com.ixbenix.ta.android.json;

public class ResponseMediaChannelConfig {

	
	private Channels[] channels;
	
	
	
	
	
	public ResponseMediaChannelConfig(){
		
		
	}
	public void setChannels(Channels[] channels){
		
		this.channels=channels;
	}
	
	public Channels[] getChannels(){
		
		return this.channels;
	}
	
	
	
}
