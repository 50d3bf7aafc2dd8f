/*
 * Request body for renaming a route profile. The outer object wraps one Inner, built up front,
 * that holds the phone id, app version, profile id and new name, and callers reach it through
 * getEdit_route_profile_request().
 */
package com.ixbenix.ta.android.json;

public class EditRouteProfileRequest {
	private Inner edit_route_profile_request = new Inner();

	public Inner getEdit_route_profile_request() {
		return edit_route_profile_request;
	}

	public void setEdit_route_profile_request(Inner edit_route_profile_request) {
		this.edit_route_profile_request = edit_route_profile_request;
	}

	public class Inner {
		/**
		 * These fields have package access, so classes in this package can set them directly as
		 * well as through the setters. Inner is non-static, so creating one needs an outer
		 * instance.
		 */
		String phone_id;
		String app_version;
		String profile_id;
		String new_name;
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

		public String getProfile_id() {
			return profile_id;
		}

		public void setProfile_id(String profile_id) {
			this.profile_id = profile_id;
		}

		public String getNew_name() {
			return new_name;
		}

		public void setNew_name(String new_name) {
			this.new_name = new_name;
		}
	}
}
