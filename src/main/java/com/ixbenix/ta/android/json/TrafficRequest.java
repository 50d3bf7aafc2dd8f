/*
 * Builds a traffic request in which the wrapper eagerly creates one Inner. Inner carries the route
 * id, app version, position, locale, prompt, profile data, played alerts, options, queries and
 * protocol numbers. Query, Alert, PlayedAlert and Options are small value types that fill Inner's
 * arrays. Every nested class is a non-static inner class, so instances made outside TrafficRequest
 * need an enclosing TrafficRequest, as in request.new Inner().
 */
package com.ixbenix.ta.android.json;

public class TrafficRequest
{

	/**
	 * Created at construction, so getGet_traffic_request never yields null unless null is passed
	 * to the setter.
	 */
	private Inner get_traffic_request = new Inner();

	public Inner getGet_traffic_request() {
		return get_traffic_request;
	}
	public void setGet_traffic_request(Inner get_traffic_request) {
		this.get_traffic_request = get_traffic_request;
	}

	public class Query
	{
		/**
		 * order is an int that defaults to 0, so queries left unset all share the same order
		 * value.
		 */
		private int order;
		private String text;
		
		public int getOrder() {
			return order;
		}
		public void setOrder(int order) {
			this.order = order;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		
		
	}
	
	/**
	 * Alert carries both an id and an alert_identifier, while PlayedAlert below carries only an
	 * id; Inner holds an array of each in separate fields.
	 */
	public class Alert
	{
		private String id;
		private String alert_identifier;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getAlert_identifier() {
			return alert_identifier;
		}
		public void setAlert_identifier(String alert_identifier) {
			this.alert_identifier = alert_identifier;
		}
		public TrafficResponse.MP3[] getBody_mp3() {
			return null;
		}
		public Object getIdentifier() {
			return null;
		}
	}
	public class PlayedAlert
	{
		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
	public class Options
	{
		/**
		 * A primitive boolean, so it reads false unless set; Inner holds Options as an array
		 * rather than a single object.
		 */
		private boolean gas_prices;
		public void setGas_prices(boolean gas_prices) {
			this.gas_prices = gas_prices;
		}
		public boolean isGas_prices() {
			return gas_prices;
		}
		
	}
	public class Inner
	{
		private String route_id;
		private String app_version;
		/**
		 * lat and log are primitive doubles, so an Inner that is never given a position reports
		 * 0.0 for both rather than null.
		 */
		private double lat;
		private double log;

		private String locale;
		private PromptResponse prompt;
		private String profile_id;
		private boolean profile_activated;
		private Point[] profile_points;
		private PlayedAlert[] all_played_alerts;
		private Options[] options;
		
		private Query[] q;
		
		/**
		 * The primitive fields here (ALLOW_P2P, resp_ver, type and profile_activated) read false
		 * or 0 until set, while the object and array fields read null.
		 */
		private boolean ALLOW_P2P;
		private int resp_ver;
		private int type;
		
		private Alert[] played_alerts;

		public Alert[] getPlayed_alerts() {
			return played_alerts;
		}
		public void setPlayed_alerts(Alert[] played_alerts) {
			this.played_alerts = played_alerts;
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
		public double getLat() {
			return lat;
		}
		public void setLat(double lat) {
			this.lat = lat;
		}
		public double getLog() {
			return log;
		}
		public void setLog(double log) {
			this.log = log;
		}
		public String getProfile_id() {
			return profile_id;
		}
		public void setProfile_id(String profile_id) {
			this.profile_id = profile_id;
		}
		public PlayedAlert[] getAll_played_alerts() {
			return all_played_alerts;
		}
		public void setAll_played_alerts(PlayedAlert[] playedAlert) {
			this.all_played_alerts = playedAlert;
		}
		public Query[] getQ() {
			return q;
		}
		public void setQ(Query[] q) {
			this.q = q;
		}
		public void setProfile_points(Point[] profile_points) {
			this.profile_points = profile_points;
		}
		public Point[] getProfile_points() {
			return profile_points;
		}
		public void setOptions(Options[] options) {
			this.options = options;
		}
		public Options[] getOptions() {
			return options;
		}
		public void setALLOW_P2P(boolean aLLOW_P2P) {
			// The parameter differs from the field only by case, so the assignment needs no this
			// qualifier.
			ALLOW_P2P = aLLOW_P2P;
		}
		public boolean isALLOW_P2P() {
			return ALLOW_P2P;
		}
		public void setPrompt(PromptResponse prompt) {
			this.prompt = prompt;
		}
		public PromptResponse getPrompt() {
			return prompt;
		}
		public int getResp_ver() {
			return resp_ver;
		}
		public void setResp_ver(int resp_ver) {
			this.resp_ver = resp_ver;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getLocale() {
			return locale;
		}
		public void setLocale(String locale) {
			this.locale = locale;
		}
		public boolean isProfile_activated() {
			return profile_activated;
		}
		public void setProfile_activated(boolean profile_activated) {
			this.profile_activated = profile_activated;
		}
	}
}
