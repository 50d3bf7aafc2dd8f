/*
 * Reply to a destination edit, carrying the affected destination id and an error message; both are
 * null until their setters run.
 */
package com.ixbenix.ta.android.json;

public class EditDestinationProfileResponse {
	private String destination_id;
	private String error_msg;
	
	public String getDestination_id() {
		return destination_id;
	}
	
	public void setDestination_id(String destination_id) {
		this.destination_id = destination_id;
	}
	
	public String getError_msg() {
		return error_msg;
	}
	
	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}
}
