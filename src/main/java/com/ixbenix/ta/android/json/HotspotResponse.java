/*
 * Holds a hotspot reply: an outer object whose single field wraps an array of Hotspots. Both stay
 * null until set.
 */
package com.ixbenix.ta.android.json;

	public class HotspotResponse{
		private Get_hotspot_response get_hotspot_response;
		public HotspotResponse(){
			
		}
		
		public void setGet_hotspot_response(Get_hotspot_response get_hotspot_response){
			
			this.get_hotspot_response=get_hotspot_response;
		}
		
		public Get_hotspot_response getGet_hotspot_response(){
			
			return this.get_hotspot_response;
		}
		
		/**
		 * Static nested class, so it can be created without an enclosing HotspotResponse.
		 */
		public static class Get_hotspot_response{
			
			private Hotspots[] hotspots;
			
			public Get_hotspot_response(){
				
			}
			
			public void setHotspots(Hotspots[] hotspots){
				
				this.hotspots=hotspots;
			}
			
			public Hotspots[] getHotspots(){
				
				return this.hotspots;
			}
		}
		
		
	}
