/*
 * Request body for editing a saved destination. It is an outer object wrapping one Inner that
 * carries the app version, phone id, destination id and the new name, address and coordinates. The
 * Inner is created up front, so callers fill it through getEdit_destination_request() instead of
 * building one.
 */
package com.ixbenix.ta.android.json;

public class EditDestinationProfileRequest {
	private Inner edit_destination_request = new Inner();

	public void setEdit_destination_request(Inner edit_destination_request) {
		this.edit_destination_request = edit_destination_request;
	}

	public Inner getEdit_destination_request() {
		return edit_destination_request;
	}

	/**
	 * A non-static inner class, so a new instance needs an outer object, as in request.new
	 * Inner(). The double fields read 0.0 when never set, which looks the same as a real zero.
	 */
	public class Inner {
		private String app_version;
		private String phone_id;
		private String destination_id;
		private String new_name;
		private String new_address;
		private double new_lat;
		private double new_log;

		public String getApp_version() {
			return app_version;
		}

		public void setApp_version(String app_version) {
			this.app_version = app_version;
		}

		public String getPhone_id() {
			return phone_id;
		}

		public void setPhone_id(String phone_id) {
			this.phone_id = phone_id;
		}

		public String getDestination_id() {
			return destination_id;
		}

		public void setDestination_id(String destination_id) {
			this.destination_id = destination_id;
		}

		public String getNew_name() {
			return new_name;
		}

		public void setNew_name(String new_name) {
			this.new_name = new_name;
		}

		public String getNew_address() {
			return new_address;
		}

		public void setNew_address(String new_address) {
			this.new_address = new_address;
		}

		public double getNew_lat() {
			return new_lat;
		}

		public void setNew_lat(double new_lat) {
			this.new_lat = new_lat;
		}

		public double getNew_log() {
			return new_log;
		}

		public void setNew_log(double new_log) {
			this.new_log = new_log;
		}
	}
}
