package com.ixbenix.ta.android.json;

	public class PoisResponse{
		/**
		 * Null until set; no empty array is created here.
		 */
		private Poi[] pois;
		public PoisResponse(){
			
		}
		
		public void setPois(Poi[] pois){
			
			this.pois=pois;
		}
		
		public Poi[] getPois(){
			
			return this.pois;
		}
	}
