/*
 * Carries an incidents request made of an app version and a language code. Both sit in one nested
 * object that the constructor creates, so callers can fill it at once.
 */
package com.ixbenix.ta.android.json;

public class IncidentsRequest {
	private GetIncidentsRequest get_incidents_request;

	public IncidentsRequest() {
		get_incidents_request = new GetIncidentsRequest();
	}

	public GetIncidentsRequest getGet_incidents_request() {
		return get_incidents_request;
	}

	public void setGet_incidents_request(
			GetIncidentsRequest get_incidents_request) {
		this.get_incidents_request = get_incidents_request;
	}

	/**
	 * Non-static inner class: constructing one outside needs an IncidentsRequest instance.
	 */
	public class GetIncidentsRequest {
		private String app_version;
		private String languageCode;

		public String getApp_version() {
			return app_version;
		}

		public void setApp_version(String app_version) {
			this.app_version = app_version;
		}

		public String getLanguageCode() {
			return languageCode;
		}

		public void setLanguageCode(String languageCode) {
			this.languageCode = languageCode;
		}

	}
}
