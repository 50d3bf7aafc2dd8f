/*
 * Request body for a route search, wrapping one GetFindRoutesRequest built up front. The inner
 * object can carry the origin and destination as address text (o_add, d_add) or as coordinates,
 * along with cl_ coordinates, a route id, the app version, three boolean options and a waypoint
 * list. Every member is a plain accessor, so which of these to fill is left to the caller.
 */
package com.ixbenix.ta.android.json;

import java.util.List;

public class FindRoutesRequest {
	private GetFindRoutesRequest find_routes_request = new GetFindRoutesRequest();


	public void setFind_routes_request(GetFindRoutesRequest find_routes_request) {
		this.find_routes_request = find_routes_request;
	}

	public GetFindRoutesRequest getFind_routes_request() {
		return find_routes_request;
	}

	/**
	 * A non-static inner class; a replacement is built with outer.new GetFindRoutesRequest().
	 */
	public class GetFindRoutesRequest {
		private String o_add,d_add;
		private String app_version;
		private double cl_lat, cl_log;
		/**
		 * Each of these defaults to false when its setter is never called.
		 */
		private boolean supp_cands,no_tolls,no_hwys;
		private String route_id;
		/**
		 * The origin and destination coordinates are Strings, unlike the double cl_lat and cl_log.
		 * They are null when unset, and callers must format them, e.g. String.valueOf(43.5) gives
		 * "43.5".
		 */
		private String o_lat;
		private String o_log;
		private String d_lat;
		private String d_log;
		/**
		 * Null unless setWay_points runs; the list is held by reference, not copied.
		 */
		private List<WayPoints> way_points;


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

		public String getO_add() {
			return o_add;
		}

		public void setO_add(String o_add) {
			this.o_add = o_add;
		}

		public String getD_add() {
			return d_add;
		}

		public void setD_add(String d_add) {
			this.d_add = d_add;
		}

		public String getO_lat() {
			return o_lat;
		}

		public void setO_lat(String o_lat) {
			this.o_lat = o_lat;
		}

		public String getO_log() {
			return o_log;
		}

		public void setO_log(String o_log) {
			this.o_log = o_log;
		}

		public String getD_lat() {
			return d_lat;
		}

		public void setD_lat(String d_lat) {
			this.d_lat = d_lat;
		}

		public String getD_log() {
			return d_log;
		}

		public void setD_log(String d_log) {
			this.d_log = d_log;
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

		public boolean isSupp_cands() {
			return supp_cands;
		}

		public void setSupp_cands(boolean supp_cands) {
			this.supp_cands = supp_cands;
		}

		public void setNo_tolls(boolean no_tolls) {
			this.no_tolls = no_tolls;
		}

		public boolean isNo_tolls() {
			return no_tolls;
		}

		public void setNo_hwys(boolean no_hwys) {
			this.no_hwys = no_hwys;
		}

		public boolean isNo_hwys() {
			return no_hwys;
		}

		/**
		 * waypoint list
		 */
		public void setWay_points(List<WayPoints> way_points) {
			this.way_points = way_points;
		}

		/**
		 * waypoint list
		 */
		public List<WayPoints> getWay_points() {
			return way_points;
		}

	}
}
