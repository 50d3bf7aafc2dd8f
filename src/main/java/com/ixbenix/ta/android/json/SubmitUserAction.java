/*
 * Wraps a SubmitUserActionRequest holding a phone id, button name, app version and not-interested
 * reason. The wrapper creates its request eagerly, so callers can fill it through the getter
 * without constructing one.
 */
package com.ixbenix.ta.android.json;

public class SubmitUserAction 
{


	private SubmitUserActionRequest submit_user_action_request = new SubmitUserActionRequest();
	
	public void setSubmit_user_action_request(SubmitUserActionRequest submit_user_action_request) 
	{
		this.submit_user_action_request = submit_user_action_request;
	}
	public SubmitUserActionRequest getSubmit_user_action_request() 
	{
		return submit_user_action_request;
	}
	
	/**
	 * A non-static inner class, so creating one outside the wrapper needs an enclosing instance,
	 * as in wrapper.new SubmitUserActionRequest().
	 */
	public class SubmitUserActionRequest
	{
		String phone_id, buttonname;
		String app_version;
		String notinterestedreason;
		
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
		
		public String getButtonname() {
			return buttonname;
		}
		public void setButtonname(String buttonname) {
			this.buttonname = buttonname;
		}
		public void setNotinterestedreason(String notinterestedreason) {
			this.notinterestedreason = notinterestedreason;
		}
		public String getNotinterestedreason() {
			return notinterestedreason;
		}
	}
	
}
