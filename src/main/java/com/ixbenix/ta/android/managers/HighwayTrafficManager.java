/*
 * Downloads major-highway polylines from the server on a background AsyncTask and caches them in
 * CurrentServerResponses. The cache slot, traffic conditions or road conditions, is chosen by the
 * "TypeCondition" setting, and registered listeners are notified on the main thread afterwards.
 * start schedules a runnable on a main-looper handler that forces a download and reschedules
 * itself every "_MjrHwyMapRefreshRate" seconds. A load runs only while MainActivity is the current
 * activity. A non-forced load downloads only when the cached list for the selected type is empty.
 */
package com.ixbenix.ta.android.managers;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixbenix.ta.android.MainActivity;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.HighwayTrafficResponse;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;

public class HighwayTrafficManager {
	
	private static HighwayTrafficManager instance;
	
	public static final int TYPE_TRAFFIC_CONDITIONS = 0;
	public static final int TYPE_ROAD_CONDITIONS = 1;
	
	/**
	 * Bound to the main looper, so the runnable and its rescheduling run on the UI thread
	 * whichever thread calls start.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	
	private ArrayList<MjrHwyTrafficListener> mjrHwyTrafficListeners;
	
	private Runnable runnable =  new Runnable() {
		
		@Override
		public void run() {
			getHighwayTraffic(true);
			// The setting is in seconds: the default 240 becomes a 240000 ms delay, counted from
			// when the load is started, not from when it finishes.
			handler.postDelayed(this, (TAConfigurations.getConfigurations().getInt("_MjrHwyMapRefreshRate", 240))*1000);
		}
	};
	
	public interface MjrHwyTrafficListener {
		public void mjrHwyTrafficChanged();
	}
	
	/**
	 * Returns a singleton instance of the HighwayTrafficManager
	 *
	 * @return Returns a singleton instance of the HighwayTrafficManager
	 */
	public static HighwayTrafficManager getInstance() {

		if (instance == null) {
			synchronized (HighwayTrafficManager.class) {
				instance = new HighwayTrafficManager();
			}
		}
		return instance;
	}
	
	/**
	 * Private constructor.
	 */
	private HighwayTrafficManager() {
		mjrHwyTrafficListeners = new ArrayList<HighwayTrafficManager.MjrHwyTrafficListener>();
	}
	
	public void getHighwayTraffic(boolean forceDownload) {
		// When another activity is in front, no task starts, but the runnable keeps rescheduling,
		// so polling resumes once MainActivity is current again.
		if (TAContext.getCurrentActivity() instanceof MainActivity) {
			if (Build.VERSION.SDK_INT >= 11){
				// On API 11 and later, the thread-pool executor lets this task run alongside other
				// AsyncTasks instead of queuing on the serial default executor.
				new LoadHighwayTraffic().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, forceDownload);
			} else {
				new LoadHighwayTraffic().execute(forceDownload);
			}
		}
	}
	
	private class LoadHighwayTraffic extends AsyncTask<Boolean, Void, Void> 
	{		
		 @Override
	     protected Void doInBackground(Boolean... params) 
		 {
			 HighwayTrafficResponse results = null;
			 // Read once per task, so the fetch decision and the cache slot use the same type; any
			 // value other than 0 or 1 fetches only when forced and stores nothing.
			 int type = TAConfigurations.getConfigurations().getInt("TypeCondition", TYPE_TRAFFIC_CONDITIONS);
			 try {
			// Example: with forceDownload false and type 1, the server is called only if the
			// cached road-condition list is empty; otherwise results stays null and the cache is
			// untouched.
			if(params[0]){
					 results = ServerDelegate.getMajorHwyTraffic();
			}else if(type == TYPE_TRAFFIC_CONDITIONS && CurrentServerResponses.getInstance().getHighwayTrafficConditionPolylines().size() == 0){
					 results = ServerDelegate.getMajorHwyTraffic();
			}else if(type == TYPE_ROAD_CONDITIONS && CurrentServerResponses.getInstance().getHighwayRoadConditionPolylines().size() == 0){
					 results = ServerDelegate.getMajorHwyTraffic();
			 }
			 if(results != null){
				 if(type == TYPE_TRAFFIC_CONDITIONS){
				 	CurrentServerResponses.getInstance().setHighwayTrafficConditionPolylines(null);
				 	CurrentServerResponses.getInstance().setHighwayTrafficConditionPolylines(results.getPolylines());
				 }else if(type == TYPE_ROAD_CONDITIONS){
				 	CurrentServerResponses.getInstance().setHighwayRoadConditionPolylines(null);
				 	CurrentServerResponses.getInstance().setHighwayRoadConditionPolylines(results.getPolylines());
				 }
			 }
		 }catch(Exception e) {
			// Download or caching failures are printed only; onPostExecute still runs and notifies
			// listeners.
			e.printStackTrace();
			}

			 return null;
		 }
		 
		 @Override
		 protected void onPostExecute(Void result)
	  	 {
			 // Runs on the main thread and fires after every load, even when nothing was
			 // downloaded.
			 fireMjrHwyTrafficChanged();
	  	 }
	}
	
	public void start() {
		if(handler != null) {
			handler.postDelayed(runnable, 100);
		}
	}
	
	public void stop() {
		if(handler != null) {
		}
	}
	
	public void addListener(MjrHwyTrafficListener listener) {
		// contains compares with equals, so registering an equal listener twice has no effect.
		if(!mjrHwyTrafficListeners.contains(listener)) {
			mjrHwyTrafficListeners.add(listener);
		}
	}
	
	public void removeListener(MjrHwyTrafficListener listener) {
		mjrHwyTrafficListeners.remove(listener);
	}
	
	private void fireMjrHwyTrafficChanged() {
		for(MjrHwyTrafficListener listener : mjrHwyTrafficListeners) {
			listener.mjrHwyTrafficChanged();
		}
	}

}
