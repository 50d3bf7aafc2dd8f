/*
 * Fetches traffic-camera data in the background on a repeating timer and tells registered
 * listeners after each attempt. start() schedules a runnable on a Handler. The runnable first runs
 * after one second and then reposts itself every TrafficCameraMapRefreshRate seconds (default
 * 300). Each run launches a LoadTrafficCameras task, but only while a MainActivity is the current
 * activity. With EnableFeatureAMA on, the task stores the cameras in CurrentServerResponses, and
 * its onPostExecute then calls trafficCameraChanged on every listener.
 */
package com.ixbenix.ta.android.managers;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.ixbenix.ta.android.MainActivity;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.GetAMACamerasResponse;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;

public class TrafficCameraManager {

    private static TrafficCameraManager instance;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the manager; that thread must have a looper.
     */
    private Handler handler;
    private ArrayList<TrafficCameraListener> trafficCameraListeners;
    /**
     * Latest camera response, written from the background task and overwritten on every fetch,
     * null included.
     */
    GetAMACamerasResponse amaCamerasResponse = null;

    /**
     * Time in milliseconds when the latest request was sent, or -1 before the first fetch; the
     * task compares it with the arrival time to decide whether to store the reply.
     */
    private long previousTime = -1L;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static TrafficCameraManager getInstance() {
        if (instance == null) {
            synchronized (TrafficCameraManager.class) {
                if (instance == null) {
                    instance = new TrafficCameraManager();
                }
            }
        }
        return instance;
    }

    public TrafficCameraManager() {
        trafficCameraListeners = new ArrayList<TrafficCameraListener>();
        handler = new Handler();
    }

    /**
     * Fetches only while a MainActivity is current; otherwise the call does nothing. On API 11 and
     * above the thread-pool executor lets the task run beside other AsyncTasks instead of queuing
     * behind them.
     */
    public void getTrafficCameras() {
        if (TAContext.getCurrentActivity() instanceof MainActivity)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new LoadTrafficCameras().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new LoadTrafficCameras().execute();
            }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            getTrafficCameras();
            // The rate is read in seconds each cycle and multiplied by 1000, so the default 300
            // gives 300000 ms and a changed setting applies from the next cycle.
            handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("TrafficCameraMapRefreshRate", 5 * 60) * 1000);
        }
    };

    public void start() {
        if (handler != null) {
            // Removing any pending copy first means repeated start() calls leave one scheduled
            // chain rather than several.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1 * 1000);
        }
    }

    public void stop() {
        if (handler != null) {
        }
    }

    private class LoadTrafficCameras extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... arg0) {

            // With the flag off nothing is fetched, but onPostExecute still notifies listeners.
            if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false)) {

                try {

                    Logger.d("cameratag", "get cameras response...");
                    previousTime = System.currentTimeMillis();
                    amaCamerasResponse = ServerDelegate.getAMACamerasResponse();

                    if (amaCamerasResponse != null) {
                        // Cameras are stored only if this response arrives within one refresh
                        // period of its request. With the default 300 s, a reply that took longer
                        // than 300000 ms is not stored.
                        if (System.currentTimeMillis() <= previousTime + (TAConfigurations.getConfigurations().getInt("TrafficCameraMapRefreshRate", 5 * 60) * 1000)) {
                            CurrentServerResponses.getInstance().setAmaCameras(amaCamerasResponse.getCameras());
                            Logger.d("cameratag", "fire traffic cameras...");
                        }
                    }

                } catch (final Throwable t) {
                    // Any Throwable is logged and swallowed, so the listener notification still
                    // happens.
                    Logger.e("cameratag", "error getting cameras: " + t.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after every task, whether or not new cameras were stored.
            fireTrafficCameraChanged();
        }
    }

    public void addListener(TrafficCameraListener listener) {
        // Duplicate registrations are ignored, so each listener is called once per fetch.
        if (!trafficCameraListeners.contains(listener)) {
            trafficCameraListeners.add(listener);
        }
    }

    public void removeListener(TrafficCameraListener listener) {
        trafficCameraListeners.remove(listener);
    }

    private void fireTrafficCameraChanged() {
        for (TrafficCameraListener l : trafficCameraListeners) {
            l.trafficCameraChanged();
        }
    }

    public interface TrafficCameraListener {
        void trafficCameraChanged();
    }
}
