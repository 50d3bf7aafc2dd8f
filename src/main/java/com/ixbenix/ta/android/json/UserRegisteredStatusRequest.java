/*
 * Wraps a GetUserRegisteredStatusRequest carrying a phone id and app version. The wrapper creates
 * the request eagerly, so callers can fill it through the getter.
 */
package com.ixbenix.ta.android.json;

public class UserRegisteredStatusRequest 
{


	private GetUserRegisteredStatusRequest get_user_registered_status_request = new GetUserRegisteredStatusRequest();
	
	public void setGet_app_config_request(GetUserRegisteredStatusRequest get_user_registered_status_request) 
	{
		this.get_user_registered_status_request = get_user_registered_status_request;
	}
	public GetUserRegisteredStatusRequest getGet_user_registered_status_request() 
	{
		return get_user_registered_status_request;
	}
	
	/**
	 * A non-static inner class, so building one outside the wrapper needs an enclosing instance;
	 * the wrapper's setter replaces the eagerly created one.
	 */
	public class GetUserRegisteredStatusRequest
	{
		String phone_id;
		String app_version;
		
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
	}
	
}
