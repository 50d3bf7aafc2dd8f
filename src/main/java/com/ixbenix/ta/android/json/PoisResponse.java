package com.ixbenix.ta.android.json;

	public class PoisResponse{
		/**
		 * Null until set; no empty array is created here.
		 */
		private Pois[] pois;
		public PoisResponse(){
			
		}
		
		public void setPois(Pois[] pois){
			
			this.pois=pois;
		}
		
		public Pois[] getPois(){
			
			return this.pois;
		}
	}
