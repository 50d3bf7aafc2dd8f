/*
 * Polls the server for traffic incidents and tells registered listeners after each attempt.
 * start() posts a runnable on a main-looper Handler. The runnable runs one second later and then
 * reposts itself every _TrafficIncidentRefreshRate seconds (default 60). Each run launches a
 * LoadIncidents task only while a MainActivity is current. The task stores the incident list in
 * CurrentServerResponses, and onPostExecute calls trafficIncidentChanged on each listener on the
 * UI thread.
 */
package com.ixbenix.ta.android.managers;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixbenix.ta.android.MainActivity;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.IncidentsResponse;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;

public class TrafficIncidentManager {
	
	private static TrafficIncidentManager instance;
	
	/**
	 * Bound to the main looper, so the polling runnable runs on the UI thread whichever thread
	 * creates the manager.
	 */
	private Handler handler;
	private ArrayList<TrafficIncidentListener> trafficIncidentListeners;
	
	public static TrafficIncidentManager getInstance(){
		if(instance == null){
			synchronized (TrafficIncidentManager.class){
				instance = new TrafficIncidentManager();
			}
		}
		
		return instance;
	}
	
	private TrafficIncidentManager(){
		trafficIncidentListeners = new ArrayList<TrafficIncidentListener>();
		handler = new Handler(Looper.getMainLooper());
	}
	
	private void getIncidents(){
		if(TAContext.getCurrentActivity() instanceof MainActivity)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new LoadIncidents().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
			} else {
				new LoadIncidents().execute();
			}
	}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			getIncidents();
			// Seconds times 1000: the default 60 gives 60000 ms between fetches, and the setting
			// is re-read every cycle.
			handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("_TrafficIncidentRefreshRate", 1 * 60) * 1000);
		}
	};
	public void start(){
		if(handler != null){
			handler.postDelayed(runnable, 1 * 1000);
		}
	}
	public void stop(){
		if(handler != null){
		}
	}
	private class LoadIncidents extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try{
				IncidentsResponse incidentsResponse = null;
				
				try{
					// A failed request is logged here and leaves the response null, so the check
					// below ends the task.
					incidentsResponse = ServerDelegate.getIncidentsResponse();
				}catch(Throwable t){
					Logger.e("log", t.toString());
				}
				
				// Returning early keeps the previously stored incidents; onPostExecute still
				// notifies listeners.
				if(incidentsResponse == null)
					return null;
				
				CurrentServerResponses.getInstance().setIncidents(
								incidentsResponse.getIncidents()
								);
				
			}catch(Throwable t){
				// Catches anything thrown while reading the incidents from the response or storing
				// them.
				Logger.e("log", t.toString());
			}	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			fireTrafficIncidentChanged(); 
		}
	}
	
	public void addListener(TrafficIncidentListener listener){
		// Duplicate registrations are ignored.
		if(!trafficIncidentListeners.contains(listener)){
			trafficIncidentListeners.add(listener);
		}
	}
	public void removeListener(TrafficIncidentListener listener){
		trafficIncidentListeners.remove(listener);
	}
	private void fireTrafficIncidentChanged(){
		for(TrafficIncidentListener l : trafficIncidentListeners){
			l.trafficIncidentChanged();
		}
	}
	
	public interface TrafficIncidentListener{
		public void trafficIncidentChanged();
	}
}
