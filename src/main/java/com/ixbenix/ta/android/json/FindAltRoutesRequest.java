/*
 * Request body asking for alternative routes. The outer object wraps one GetFindAltRoutesRequest,
 * built up front, with a route id, profile id, app version and two coordinate pairs prefixed cl_
 * and adj_. Callers fill it through getFind_alt_routes_request() or replace it with the setter.
 */
package com.ixbenix.ta.android.json;

public class FindAltRoutesRequest {
	private GetFindAltRoutesRequest find_alt_routes_request = new GetFindAltRoutesRequest();

	public void setFind_alt_routes_request(GetFindAltRoutesRequest find_alt_routes_request) {
		this.find_alt_routes_request = find_alt_routes_request;
	}

	public GetFindAltRoutesRequest getFind_alt_routes_request() {
		return find_alt_routes_request;
	}

	/**
	 * A non-static class, so a fresh instance needs an outer object, as in outer.new
	 * GetFindAltRoutesRequest(). Unset coordinates stay 0.0, which looks the same as a real zero,
	 * and unset strings stay null.
	 */
	public class GetFindAltRoutesRequest {
		private String route_id;
		private String profile_id;
		private String app_version;
		private double cl_lat, cl_log;
		private double adj_lat, adj_log;


		public GetFindAltRoutesRequest() {
		}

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

		public String getProfile_id() {
			return profile_id;
		}

		public void setProfile_id(String profile_id) {
			this.profile_id = profile_id;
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

		public void setAdj_lat(double adj_lat) {
			this.adj_lat = adj_lat;
		}

		public double getAdj_lat() {
			return adj_lat;
		}

		public void setAdj_log(double adj_log) {
			this.adj_log = adj_log;
		}

		public double getAdj_log() {
			return adj_log;
		}
	}
	
}
