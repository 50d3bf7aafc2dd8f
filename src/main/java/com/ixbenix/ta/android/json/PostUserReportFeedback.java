/*
 * Builds a user report feedback message. The Inner object carries the app version, device id,
 * caller id and report type as strings. The constructor creates Inner, so the getter returns an
 * object ready to fill.
 */
package com.ixbenix.ta.android.json;

public class PostUserReportFeedback{
	
	private Inner user_report_feedback;
	public PostUserReportFeedback(){
		
		this.user_report_feedback=new Inner();
	}
	
	public Inner getUser_report_feedback(){
		
		return this.user_report_feedback;
	}
	
	public void setUser_report_feedback(Inner user_report_feedback){
		
		this.user_report_feedback=user_report_feedback;
	}
	

	/**
	 * Non-static, so each instance is tied to an enclosing PostUserReportFeedback; all four fields
	 * stay null until set.
	 */
	public class Inner{
		private String app_version;
		private String device_id;
		private String caller_id;
		private String report_type;
		
		
		
		public Inner(){
			
		}
		
		public String getApp_version(){
			
			return this.app_version;
		}
		
		public void setApp_version(String value){
			
			this.app_version=value;
		}
		
		public String getDevice_id(){
			
			return this.device_id;
		}
		
		public void setDevice_id(String value){
			
			this.device_id=value;
		}
		
		public String getCaller_id(){
			
			return this.caller_id;
		}
		
		public void setCaller_id(String value){
			
			this.caller_id=value;
		}
		
		public String getReport_type(){
			
			return this.report_type;
		}
		
		public void setReport_type(String value){
			
			this.report_type=value;
		}
		
	}

}
