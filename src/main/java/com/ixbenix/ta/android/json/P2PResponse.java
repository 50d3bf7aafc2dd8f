/*
 * Wraps a single PromptResponse in the prompt field, which stays null until setPrompt is called.
 */
package com.ixbenix.ta.android.json;

	public class P2PResponse{
		private PromptResponse prompt;
		public P2PResponse(){
			
		}
		
		public void setPrompt(PromptResponse prompt){
			
			this.prompt=prompt;
		}
		
		public PromptResponse getPrompt(){
			
			return this.prompt;
		}
		
	
		
		
		
		
	}
