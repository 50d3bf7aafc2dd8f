/*
 * Holds one prompt. The constructor creates an Inner object that carries the prompt text, caller
 * details, two arrays of mp3 entries, duration, callback number and playback settings.
 * Inner.toString renders all of them as one string.
 */
package com.ixbenix.ta.android.json;

public class PromptResponse {

	private Inner prompt;
	
	
	public PromptResponse(){
		
		prompt=new Inner();
	}

	public void setPrompt(Inner prompt){
		
		this.prompt=prompt;
	}
	
	public Inner getPrompt(){
		
		return this.prompt;
	}
	
	
	/**
	 * Non-static inner class; every field is null, or false for auto_play_call_mp3, until set.
	 */
	public class Inner{
		
		private String prompt_id;
		private String text;
		/**
		 * Arrays of PromptMp3 and CallMp3 entries; either may be null, which toString tolerates.
		 */
		private PromptMp3[] prompt_mp3;
		private String caller_id;
		private String caller_image;
		private String screen_id;
		private CallMp3[] call_mp3;
		/**
		 * Kept as a string, so any numeric use of the duration needs parsing by the caller.
		 */
		private String prompt_duration;
		private String caller_callback_number;
		private boolean auto_play_call_mp3;
		private String play_call_mp3_action;
		
	
		public Inner(){
			
		}
		
		public PromptMp3[] getPrompt_mp3() {
			return prompt_mp3;
		}
		public void setPrompt_mp3(PromptMp3[] prompt_mp3) {
			this.prompt_mp3 = prompt_mp3;
		}
		public CallMp3[] getCall_mp3() {
			return call_mp3;
		}
		public void setCall_mp3(CallMp3[] call_mp3) {
			this.call_mp3 = call_mp3;
		}
		public String getPrompt_id() {
			return prompt_id;
		}
		public void setPrompt_id(String prompt_id) {
			this.prompt_id = prompt_id;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public String getCaller_id() {
			return caller_id;
		}
		public void setCaller_id(String caller_id) {
			this.caller_id = caller_id;
		}
		public String getCaller_image() {
			return caller_image;
		}
		public void setCaller_image(String caller_image) {
			this.caller_image = caller_image;
		}
		public String getPrompt_duration() {
			return prompt_duration;
		}
		public void setPrompt_duration(String prompt_duration) {
			this.prompt_duration = prompt_duration;
		}
		public String getCaller_callback_number() {
			return caller_callback_number;
		}
		public void setCaller_callback_number(String caller_callback_number) {
			this.caller_callback_number = caller_callback_number;
		}
		public boolean isAuto_play_call_mp3() {
			return auto_play_call_mp3;
		}
		public void setAuto_play_call_mp3(boolean auto_play_call_mp3) {
			this.auto_play_call_mp3 = auto_play_call_mp3;
		}
		public String getPlay_call_mp3_action() {
			return play_call_mp3_action;
		}
		public void setPlay_call_mp3_action(String play_call_mp3_action) {
			this.play_call_mp3_action = play_call_mp3_action;
		}
		public void setScreen_id(String screenId){
			
			this.screen_id=screenId;
		}
		public String getScreen_id(){
			
			return this.screen_id;
		}
		
		/**
		 * Lists each mp3 name followed by ", ". A null prompt_mp3 or call_mp3 array lists no
		 * names.
		 */
		@Override
		public String toString(){
			// Both start empty so a missing array adds nothing; for example, entries named a and b
			// give "a, b, ".
			String promptMp3="";
			String callMp3="";
			
			if(prompt_mp3!=null)
			for(PromptMp3 pmp3:prompt_mp3){
				
				// An array holding a null entry throws NullPointerException here; a null name
				// appends the text null.
				promptMp3+=pmp3.getMp3()+", ";
			
			}
			
			if(this.call_mp3!=null)
			for(CallMp3 cmp3:this.call_mp3){
				
				callMp3+=cmp3.getMp3()+", ";
				
			}
			
			
			// Each label is followed by a newline and then its value; null fields print as null,
			// and each pair is joined to the next by ", ".
			String returnValue="Prompt object: "+"prompt_id = \n"+prompt_id +", text = \n"+
							   text+", prompt_mp3 = \n"+promptMp3+", caller_id = \n"+caller_id+", caller_image = \n"+caller_image+
							    ", call_mp3 = \n"+callMp3+", prompt_duration = \n"+prompt_duration+", caller_callback_number = \n"+caller_callback_number+
							    ", auto_play_call_mp3 = \n"+auto_play_call_mp3+", play_call_mp3_action = \n"+play_call_mp3_action+
							    ", screen_id = \n"+screen_id;
			
			return returnValue;
		}
		
		
	}
	
 
	
}
