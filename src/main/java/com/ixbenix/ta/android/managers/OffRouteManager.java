/*
 * Requests a re-route for the active route two seconds after start, running the server call on a
 * background AsyncTask. The response is then stored in CurrentServerResponses and passed to every
 * registered listener on the main thread. The runnable does not reschedule itself, so each start
 * call produces one request. If the active route ID is not a number, the server is not called and
 * listeners receive null.
 */
package com.ixbenix.ta.android.managers;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.ResponseReRoute;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;

public class OffRouteManager {
	
	private static OffRouteManager instance;
		
	/**
	 * Bound to the main looper, so the delayed runnable runs on the UI thread, which is where an
	 * AsyncTask is started from here.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private ArrayList<OffRouteListener> offRouteListeners;
	
	private Runnable runnable =  new Runnable() {
		
		@Override
		public void run() {
			findReRoute();
		}
	};
	
	/**
	 * Returns a singleton instance of the OffRouteManager
	 *
	 * @return Returns a singleton instance of the OffRouteManager
	 */
	public static OffRouteManager getInstance() {
		
		if (instance == null) {
			// The second check inside the lock stops a thread that waited on the lock from
			// replacing an instance created while it waited.
			synchronized (OffRouteManager.class) {
				if (instance == null) {
					instance = new OffRouteManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Private constructor.
	 */
	private OffRouteManager() {
		offRouteListeners = new ArrayList<OffRouteManager.OffRouteListener>();
	}
	
	public interface OffRouteListener {
		/**
		 * Fired when a re-route response has been loaded.
		 */
		public void offRoute(ResponseReRoute response);
	}
	
	private void findReRoute() {
		if(Build.VERSION.SDK_INT >= 11){
	       	// On API 11 and later, the thread-pool executor lets this task run alongside other
	       	// AsyncTasks instead of queuing on the serial default executor.
	       	new LoadReRoute().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new LoadReRoute().execute();
		}
	}

	private class LoadReRoute extends AsyncTask<Boolean, Void, ResponseReRoute> {
		/**
		 * Kept as a field that starts as null, so the value returned after a NumberFormatException
		 * is null.
		 */
		ResponseReRoute response;
		 @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
		 
		 @Override
	     protected ResponseReRoute doInBackground(Boolean... params) 
		 {
			 try {
				 // Long.parseLong throws NumberFormatException for a null or non-numeric route ID;
				 // that is the only exception handled in this method.
				 response = ServerDelegate.findReRoute(Long.parseLong(CurrentRoute.getInstance().getActiveRouteID()),
						 CurrentRoute.getInstance().getDestinationPoint());
			 } catch(NumberFormatException e) {
				 Logger.i("exceptiontag", e.getMessage());
			 }
			 return response;
		 }
		 
		 @Override
		 protected void onPostExecute(ResponseReRoute response)
	  	 {
			 // The cache is updated before listeners are called, so a listener reading
			 // CurrentServerResponses sees the same response, including null.
			 CurrentServerResponses.getInstance().setReRouteSelection(response);
			 fireOffRoute(response);
	  	 }
	}
	
	public void start() {
		if(handler != null) {
			if(handler != null) {
				// One request after a 2000 ms delay; start must be called again for a further
				// check.
				handler.postDelayed(runnable, 2000);
			}
		}
	}
	
	public void stop() {
		if(handler != null) {
		}
	}
	
	public void addListener(OffRouteListener listener) {
		// contains compares with equals, so an equal listener is only added once.
		if(!offRouteListeners.contains(listener)) {
			offRouteListeners.add(listener);
		}
	}
	
	public void removeListener(OffRouteListener listener) {
		offRouteListeners.remove(listener);
	}
	
	private void fireOffRoute(ResponseReRoute response) {
		// Called from onPostExecute, so listeners run on the main thread in the order they were
		// added.
		for(OffRouteListener listener : offRouteListeners) {
			listener.offRoute(response);
		}
	}
}
