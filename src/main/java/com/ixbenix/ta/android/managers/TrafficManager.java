/*
 * Keeps the traffic layer, travel time and alerts current by polling the server at the user's
 * location. start() posts a runnable on a main-looper Handler that first runs after two seconds,
 * then every _TrafficMapRefreshRate seconds (default 15), launching a LoadTraffic task each time.
 * The task snapshots the location when it is queued. It requests traffic for the configured
 * condition type, and with EnableFeatureAMA on, for the other type as well. It writes polylines
 * and travel time to shared caches and passes alerts to AlertsManager. After each run,
 * onPostExecute notifies every TrafficListener on the UI thread.
 */
package com.ixbenix.ta.android.managers;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.cache.CurrentTravelTimeMins;
import com.ixbenix.ta.android.json.TrafficResponse;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;

public class TrafficManager {
	
	private static TrafficManager instance;
	
	private Handler handler;
	private ArrayList<TrafficListener> trafficListeners;
	private Location locationWhenCalled;
	
	public static TrafficManager getInstance(){
		if(instance == null){
			synchronized (TrafficManager.class){
				if(instance == null){
					instance = new TrafficManager();
				}
			}
		}
		
		return instance;
	}
	
	public TrafficManager(){
		trafficListeners = new ArrayList<TrafficListener>();
		// The main looper keeps the runnable and the listener callbacks on the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Unlike the camera and incident managers, traffic is fetched whatever activity is current.
	 */
	private void getTraffic(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LoadTraffic().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
		} else {
			new LoadTraffic().execute();
		}
	}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			getTraffic();
			// Seconds times 1000: the default 15 gives 15000 ms, re-read every cycle.
			handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("_TrafficMapRefreshRate", 15) * 1000);
		}
	};
	public void start(){
		if(handler != null){
			if (handler != null)
				handler.postDelayed(runnable, 2 * 1000);
		}
	}
	public void stop(){
		if(handler != null){
		}
	}
	private class LoadTraffic extends AsyncTask<Boolean, Void, Void>{
		
		/**
		 * Position captured on the UI thread just before background work starts; compared with the
		 * position when the results arrive.
		 */
		Location locationWhenCalled;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the thread that calls execute, before doInBackground, so this
			// snapshot is always set before the comparison below.
			locationWhenCalled = CurrentLocation.getInstance().getCurrentLocation();
		}

		@Override
		protected Void doInBackground(Boolean... arg0) {
			TrafficResponse trafficResponse = null;
			TrafficResponse trafficResponseAMA = null;
            try{
                // The location is read again here, so the requests use the newest position; if it
                // is null, getLatitude throws and the catch below leaves both responses null.
                Location l = CurrentLocation.getInstance().getCurrentLocation();

                // With isDriveSelected false, trafficResponse stays null and nothing below is
                // stored or notified apart from the listener call.
                if (TAConfigurations.getConfigurations().getBoolean("isDriveSelected", true)){
                    trafficResponse = ServerDelegate.getTraffic(l.getLatitude(), l.getLongitude(), CurrentRoute.getInstance().isRouteActive(), CurrentRoute.getInstance().getActiveRouteID(),
                            TAConfigurations.getConfigurations().getInt("TypeCondition", 0));
                }

                // request the other condition type as well
                if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false)){
                    // TypeCondition 0 asks for type 1 and any other value asks for type 0, so with
                    // the setting at 0 or 1 the two requests cover both types.
                    if (TAConfigurations.getConfigurations().getInt("TypeCondition", 0) == 0){
                        trafficResponseAMA = ServerDelegate.getTraffic(l.getLatitude(), l.getLongitude(), CurrentRoute.getInstance().isRouteActive(), CurrentRoute.getInstance().getActiveRouteID(), 1);
                    }else{
                        trafficResponseAMA = ServerDelegate.getTraffic(l.getLatitude(), l.getLongitude(), CurrentRoute.getInstance().isRouteActive(), CurrentRoute.getInstance().getActiveRouteID(), 0);
                    }
                }

				if (TAConfigurations.getConfigurations().getBoolean("EnableFeaturePPOI", false)){
					ServerDelegate.getPpoiResponse(new LatLng(l.getLatitude(), l.getLongitude()));
				}

            }catch(Throwable t){}
			
			if(trafficResponse != null){
				if(CurrentRoute.getInstance().isRouteActive()){
					// With a route active, polylines are replaced only for route types other than
					// 1 and 3 and only by a non-empty list, so an empty reply keeps the old lines;
					// with no route the list is replaced even when empty.
					if(CurrentRoute.getInstance().getRouteType() != 1 && CurrentRoute.getInstance().getRouteType() != 3){
						if(trafficResponse.getPolylines().size() > 0)
							CurrentServerResponses.getInstance().setTrafficPolylines(
									new ArrayList<>(trafficResponse.getPolylines()));
					}
				}else{
					// A new ArrayList is built so the cache holds its own list object rather than
					// the response's.
					CurrentServerResponses.getInstance().setTrafficPolylines(
							new ArrayList<>(trafficResponse.getPolylines()));
				}
				
				// use the other condition's travel time when condition type 1 is selected
                if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false)
                        && TAConfigurations.getConfigurations().getInt("TypeCondition", 0) == 1
                        && trafficResponseAMA!=null){

                    CurrentTravelTimeMins.getInstance().setTravelTimeMins(
                            trafficResponseAMA.getTravelTimeMins());

                }else{
                    CurrentTravelTimeMins.getInstance().setTravelTimeMins(
                            trafficResponse.getTravelTimeMins());
                }
				
				if(locationWhenCalled != null){
					// Alerts are processed when the user moved at most 3000 m since the task was
					// queued, or when the bearing from old to new position is 40 degrees or less.
					// bearingTo returns -180 to 180, so any westward bearing also passes; moving 5
					// km due east gives about 90 and skips alerts.
					if(locationWhenCalled.distanceTo(CurrentLocation.getInstance().getCurrentLocation())
																					<= 3000 ||
						locationWhenCalled.bearingTo(CurrentLocation.getInstance().getCurrentLocation())
																					<= 40){

						try {

							// Both responses' alerts go to AlertsManager with false; an exception
							// here is printed and does not stop the listener call.
							AlertsManager.getInstance().processAlerts(trafficResponse.getAlerts(), false);

                            if (trafficResponseAMA!=null) {
                                AlertsManager.getInstance().processAlerts(trafficResponseAMA.getAlerts(), false);
                            }

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after every task, even when nothing was stored.
			fireTrafficChanged(); 
		}
	}
	
	public void addListener(TrafficListener listener){
		if(!trafficListeners.contains(listener)){
			trafficListeners.add(listener);
		}
	}
	public void removeListener(TrafficListener listener){
		trafficListeners.remove(listener);
	}
	private void fireTrafficChanged(){
		for(TrafficListener l : trafficListeners){
			l.trafficChanged();
		}
	}
	
	public interface TrafficListener{
		public void trafficChanged();
	}
}
