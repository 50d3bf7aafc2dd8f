/*
 * Carries a master-options request whose nested field names match the keys in the JSON example:
 * app_version, phone_id and optiontype, wrapped under get_master_options_request.
 */
package com.ixbenix.ta.android.json;

/**
 * 
request = { "get_master_options_request" :
{ "app_version" : " ta_<platform>_<major>.<minor>.<revision>",
  "phone_id" : " ",
  "optiontype" : "version"
}
}
 *
	 */
	public class MasterOptionsRequest{
		private GetMasterOptionsRequest get_master_options_request;
		public MasterOptionsRequest(){
			// Creating the inner object here means getGet_master_options_request() returns an
			// object ready to fill.
			get_master_options_request=new GetMasterOptionsRequest();
		}
		
		/**
		 * Replaces the whole inner object, discarding any values set on the previous one.
		 */
		public void setSubmit_user_action_request(GetMasterOptionsRequest get_master_options_request){
			this.get_master_options_request=get_master_options_request;
		}
		public GetMasterOptionsRequest getGet_master_options_request(){
			return this.get_master_options_request;
		}
		
		public class GetMasterOptionsRequest{
			String app_version;
			String phone_id;
			String optiontype;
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
			public String getOptiontype() {
				return optiontype;
			}
			public void setOptiontype(String optiontype) {
				this.optiontype = optiontype;
			}
			
			
		}
		
		
	}
