/*
 * Builds a find-routes request. The constructor creates the nested GetFindRoutesRequest, which
 * holds origin and destination addresses and coordinates, a cl coordinate pair, three option
 * flags, optional way points and a language code.
 */
package com.ixbenix.ta.android.json;

import java.util.List;

public class RequestRouteSelection {
	// Inner class
	private GetFindRoutesRequest find_routes_request;

	public RequestRouteSelection() {

		find_routes_request = new GetFindRoutesRequest();
	}

	public void setFind_routes_request(GetFindRoutesRequest find_routes_request) {
		this.find_routes_request = find_routes_request;
	}

	public GetFindRoutesRequest getFind_routes_request() {
		return find_routes_request;
	}

	/**
	 * Non-static inner class; get it through getFind_routes_request() or build it from an
	 * enclosing instance.
	 */
	public class GetFindRoutesRequest {

		private String route_id;
		private String app_version;
		private String o_add;
		private String d_add;
		/**
		 * Origin and destination coordinates are strings, unlike the double cl_lat and cl_log.
		 * Callers convert numbers to text before setting them, and an unset one stays null.
		 */
		private String o_lat;
		private String o_log;
		private String d_lat;
		private String d_log;
		/**
		 * Primitive doubles, so unset cl values read as 0.0.
		 */
		private double cl_lat;
		private double cl_log;
		/**
		 * These three flags default to false when not set.
		 */
		private boolean supp_cands;
		private boolean no_tolls;
		private boolean no_hwys;
		/**
		 * Stored as given, not copied; the list stays null unless setWay_points is called.
		 */
		private List<WayPoints> way_points;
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
			this.no_tolls=no_tolls;
			
		}
		
		public boolean isNo_tolls(){
			return no_tolls;
		}


		public void setNo_hwys(boolean no_hwys) {
			this.no_hwys=no_hwys;
			
		}
		public boolean isNo_hwys(){
			return no_hwys;
		}


		public void setWay_points(List<WayPoints> way_points) {
			this.way_points = way_points;
		}


		public List<WayPoints> getWay_points() {
			return way_points;
		}


		public String getLanguageCode() {
			return languageCode;
		}


		public void setLanguageCode(String languageCode) {
			this.languageCode = languageCode;
		}

	}
}
