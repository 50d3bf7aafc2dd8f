/*
 * Holds a master-options reply in the shape of the JSON example: a wrapper, an options array, and
 * for each option an optionid and a phone string.
 */
package com.ixbenix.ta.android.json;

/**
 * Json Get_master_options_response e.g.
 * {"get_master_options_response":{"options":[{"optionid":"android.master_options.version","phone":"31"}]}}
 */
public class MasterOptionsResponse{
	private Get_master_options_response get_master_options_response;
	public MasterOptionsResponse(){
		
	}
	
	public void setGet_master_options_response(Get_master_options_response get_master_options_response){
		
		this.get_master_options_response=get_master_options_response;
	}
	
	public Get_master_options_response getGet_master_options_response(){
		
		return this.get_master_options_response;
	}
	
	public static class Get_master_options_response{
		
		/**
		 * Null until setOptions is called, so callers reading getOptions() need to handle null.
		 */
		private Options[] options;
		
		public Get_master_options_response(){
			
		}
		
		public void setOptions(Options[] options){
			
			this.options=options;
		}
		
		public Options[] getOptions(){
			
			return this.options;
		}
		/**
		 * Each Options entry pairs an optionid with a phone value, both kept as strings, as in the
		 * example where phone is a quoted number.
		 */
		public static class Options{
			private String optionid;
			private String phone;
			public Options(){
				
			}
			
			public void setOptionid(String optionid){
				
				this.optionid=optionid;
			}
			
			public String getOptionid(){
				
				return this.optionid;
			}
			public void setPhone(String phone){
				
				this.phone=phone;
			}
			
			public String getPhone(){
				
				return this.phone;
			}
		}
	}
}
