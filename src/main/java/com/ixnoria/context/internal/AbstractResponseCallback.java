/*
 * Turns a raw server reply into either a call to the subclass's handleResponse or an event for a
 * ValueListener. Parse failures, IO errors and thrown exceptions become general errors carrying
 * the exception message. A non-ok status becomes a server error. All events go through dispatch,
 * which does nothing when the listener is null.
 */
package com.ixnoria.context.internal;

import java.io.IOException;

import org.json.JSONObject;

import com.ixnoria.sdk.api.datatype.CallbackType;

public abstract class AbstractResponseCallback implements ResponseCallback {
	
	protected ValueListener  listener=null;

	@Override
	/**
	 * Just report the error message
	 */
	public void onError(Exception e) {
		dispatch(CallbackType.GENERAL_ERROR_CALLBACK,e.getMessage());
		
	}

	@Override
	public void onIoError(IOException e) {
		dispatch(CallbackType.GENERAL_ERROR_CALLBACK,e.getMessage());
	}
	
	public AbstractResponseCallback(ValueListener callback){
		listener=callback;
	}
	
	

	
	public void dispatch(CallbackType event,Object data){		
		if (listener!=null) listener.onValueChanged(event, data);
	}
	
	

	@Override
	public void onResponse(String response) {
		String serverMessage=null;
		JSONObject jsonObj=null;
		try {

			jsonObj = new JSONObject(response);
			// A missing status falls back to "error", so {"status":"OK"} passes but {} is reported
			// as SERVER_ERROR_CALLBACK with "General Server Error!".
			boolean statusOk=jsonObj!=null && jsonObj.optString("status",
			        "error"
					).equalsIgnoreCase("ok");
			if (statusOk){
				handleResponse(jsonObj);	
			}else{
				serverMessage=jsonObj.optString("message","General Server Error!");
				dispatch(CallbackType.SERVER_ERROR_CALLBACK,serverMessage);
			}

		} catch (Exception e) {		
		    // Catches malformed JSON and anything thrown by handleResponse alike; the message sent
		    // may be null.
		    dispatch(CallbackType.GENERAL_ERROR_CALLBACK,e.getMessage());
		} 
		
	}
	

	public abstract void handleResponse(JSONObject jsonObj) throws Exception; 
	
	

}
