/*
 * Builds a reroute request. The constructor creates the nested GetReRouteRequest, which callers
 * fill with a route id, app version, profile id, language code and three coordinate pairs:
 * off_route, cl and d.
 */
package com.ixbenix.ta.android.json;

public class RequestReRoute {
	// Inner class
	private GetReRouteRequest reroute_request;

	public RequestReRoute() {

		reroute_request = new GetReRouteRequest();
	}

	public GetReRouteRequest getReroute_request() {
		return reroute_request;
	}

	public void setReroute_request(GetReRouteRequest reroute_request) {
		this.reroute_request = reroute_request;
	}

	/**
	 * Non-static inner class, reached through getReroute_request().
	 */
	public class GetReRouteRequest {

		private String route_id;
		private String app_version;
		/**
		 * profile_id is a long and the coordinates are doubles, so unset values read as 0 and 0.0
		 * rather than null.
		 */
		private long profile_id;
		private double off_route_lat;
		/**
		 * Each _log field pairs with the _lat field of the same prefix; set both, since an unset
		 * one stays 0.0.
		 */
		private double off_route_log;
		private double cl_lat;
		private double cl_log;
		private double d_lat;
		private double d_log;
		private String languageCode;

		
		public String getRoute_id() {
			return route_id;
		}

		public void setRoute_id(String route_id) {
			this.route_id = route_id;
		}

		public String getApp_version() {
			return app_version;
		}

		public void setApp_version(String app_version) {
			this.app_version = app_version;
		}

		public long getProfile_id() {
			return profile_id;
		}

		public void setProfile_id(long profile_id) {
			this.profile_id = profile_id;
		}

		public double getOff_route_lat() {
			return off_route_lat;
		}

		public void setOff_route_lat(double off_route_lat) {
			this.off_route_lat = off_route_lat;
		}

		public double getOff_route_log() {
			return off_route_log;
		}

		public void setOff_route_log(double off_route_log) {
			this.off_route_log = off_route_log;
		}

		public double getCl_lat() {
			return cl_lat;
		}

		public void setCl_lat(double cl_lat) {
			this.cl_lat = cl_lat;
		}

		public double getCl_log() {
			return cl_log;
		}

		public void setCl_log(double cl_log) {
			this.cl_log = cl_log;
		}

		public String getLanguageCode() {
			return languageCode;
		}

		public void setLanguageCode(String languageCode) {
			this.languageCode = languageCode;
		}

		public double getD_lat() {
			return d_lat;
		}

		public void setD_lat(double d_lat) {
			this.d_lat = d_lat;
		}

		public double getD_log() {
			return d_log;
		}

		public void setD_log(double d_log) {
			this.d_log = d_log;
		}
		

	}
}
