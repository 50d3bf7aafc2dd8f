/*
 * Builds a route-profile request. A wrapper holds one Inner object with three strings:
 * app_version, phone_id and only_favorites. The constructor creates Inner, so callers can fill it
 * through getGet_route_profiles_request() straight away.
 */
package com.ixbenix.ta.android.json;

public class GetRouteProfilesRequest {

	private Inner get_route_profiles_request;
	
	public GetRouteProfilesRequest(){
		
		get_route_profiles_request = new Inner();
		
		
	}

	public Inner getGet_route_profiles_request() {
		return get_route_profiles_request;
	}

	public void setGet_route_profiles_request(Inner get_route_profiles_request) {
		this.get_route_profiles_request = get_route_profiles_request;
	}

	/**
	 * Non-static inner class, so a new Inner can only be made through an enclosing
	 * GetRouteProfilesRequest instance.
	 */
	public class Inner{
		String app_version;
		String phone_id;
		String only_favorites;
		
		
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
