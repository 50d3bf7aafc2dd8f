/*
 * Wraps a hotspot request body, an app_version and a phone_id, in the nested shape shown in the
 * JSON example, with field names matching its keys.
 */
package com.ixbenix.ta.android.json;

/**
 * Hotspot request JSON
	 * json structure e.g.
	 * { "get_hotspot_request" : { "app_version" : "...", "phone_id" : "..." } }
	 */
	public class HotspotRequest{
		/**
		 * Created when the field is initialised, so the getter returns a ready object unless the
		 * setter is passed null.
		 */
		private GetHotspotRequest get_hotspot_request=new GetHotspotRequest();
		public HotspotRequest(){
			
		}
		
		public void setGet_hotspot_request(GetHotspotRequest get_hotspot_request){
			this.get_hotspot_request=get_hotspot_request;
		}
		public GetHotspotRequest getGet_hotspot_request(){
			return this.get_hotspot_request;
		}
		
		public class GetHotspotRequest{
			private String app_version;
			private String phone_id;
			public void setApp_version(String app_version){
				this.app_version=app_version;
			}
			public String getApp_version(){
				return this.app_version;
			}
			
			public void setPhone_id(String phone_id){
				this.phone_id=phone_id;
			}
			public String getPhone_id(){
				return this.phone_id;
			}
			
		}
	}
