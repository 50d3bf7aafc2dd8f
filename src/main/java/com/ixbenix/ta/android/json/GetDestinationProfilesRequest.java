/*
 * Request body for listing destinations. It wraps one Inner, built up front, with the app version,
 * phone id and only_community_destinations, and callers reach it through
 * getGet_destinations_request().
 */
package com.ixbenix.ta.android.json;

public class GetDestinationProfilesRequest {
	private Inner get_destinations_request = new Inner();

	public void setGet_destinations_request(Inner get_destinations_request) {
		this.get_destinations_request = get_destinations_request;
	}

	public Inner getGet_destinations_request() {
		return get_destinations_request;
	}

	public class Inner {
		private String app_version;
		private String phone_id;
		/**
		 * Kept as a String rather than a boolean, so callers pass text and an unset value is null.
		 */
		private String only_community_destinations;

		public Inner() {
		}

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

		public void setOnly_community_destinations(String only_community_destinations) {
			this.only_community_destinations = only_community_destinations;
		}

		public String getOnly_community_destinations() {
			return only_community_destinations;
		}
	}
}
