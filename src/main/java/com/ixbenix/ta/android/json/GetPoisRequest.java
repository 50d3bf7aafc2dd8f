/*
 * Request body for fetching POIs, wrapping one Inner, built up front, under the field
 * get_route_profiles_request and reached through getGet_route_profiles_request().
 */
package com.ixbenix.ta.android.json;

public class GetPoisRequest {

	private Inner get_route_profiles_request = new Inner();


	public Inner getGet_route_profiles_request() {
		return get_route_profiles_request;
	}

	public void setGet_route_profiles_request(Inner get_route_profiles_request) {
		this.get_route_profiles_request = get_route_profiles_request;
	}

	public class Inner {
		/**
		 * These fields have package access, so classes in this package can set them directly.
		 * only_favorites and destination_id are Strings, so an unset value is null rather than
		 * false or empty. Inner is non-static, so a new one needs outer.new Inner().
		 */
		String phone_id;
		String app_version;
		String destination_id;
		String only_favorites;

		public String getDestination_id() {
			return destination_id;
		}

		public void setDestination_id(String destination_id) {
			this.destination_id = destination_id;
		}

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

		public String getOnly_favorites() {
			return only_favorites;
		}

		public void setOnly_favorites(String only_favorites) {
			this.only_favorites = only_favorites;
		}
	}

}
