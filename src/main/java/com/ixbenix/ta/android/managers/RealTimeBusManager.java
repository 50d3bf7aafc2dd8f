/*
 * A singleton that polls for real-time bus data on a repeating main-thread timer, runs each fetch
 * as a background AsyncTask, and then notifies registered listeners on the main thread. start()
 * schedules the first poll one second later, and each run reposts itself. Each task first saves
 * the cached bus coordinates into shared preferences. It then replaces the cache with the new
 * server result.
 */
package com.ixbenix.ta.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixbenix.ta.android.MainActivity;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.RealTimeBus;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import java.util.ArrayList;
import java.util.List;

public class RealTimeBusManager {

    // Interface
    public static interface RealTimeBusListener {
        public void realTimeBusChanged();
    }

    private static RealTimeBusManager instance = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Logger.i("realbus", "real bus job is running");
            getRealTimeBusses();
            // The refresh rate is read in seconds and converted to milliseconds, so the default of
            // 20 gives 20000. Reposting this same runnable is what keeps the loop going.
            handler.postDelayed(this, TAConfigurations.getConfigurations().getInt("_RealTimeBusRefreshRate", 20) * 1000);
        }
    };

    private ArrayList<RealTimeBusListener> realTimeBusListeners = new ArrayList<RealTimeBusListener>();

    /*-- hidden contructor--*/
    private RealTimeBusManager() {

    }

    /*--- singleton ---*/
    public static RealTimeBusManager getInstance() {
        // Created on first use; later calls return the same instance.
        if (instance == null) {
            synchronized (RealTimeBusManager.class) {
                instance = new RealTimeBusManager();
            }
        }

        return instance;
    }

    public void getRealTimeBusses() {
        // No fetch happens unless the current activity is a MainActivity, but the timer keeps
        // reposting either way.
        if ((TAContext.getCurrentActivity() instanceof MainActivity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, plain execute() runs tasks serially on one thread, so the
                // thread pool lets this task run alongside other tasks.
                new LoadRealTimeBusses().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new LoadRealTimeBusses().execute();
            }
        }
    }

    public void start() {
        if (handler != null) {
            handler.postDelayed(runnable, 1000);
        }
    }

    public void stop() {
        if (handler != null) {
        }
    }

    public void addListener(RealTimeBusListener arg) {
        // Duplicates are ignored, so each listener is called at most once per refresh.
        if (!realTimeBusListeners.contains(arg)) {
            realTimeBusListeners.add(arg);
        }
    }

    public void removeListener(RealTimeBusListener arg) {
        realTimeBusListeners.remove(arg);
    }

    private void fireRealTimeBusChanged() {
        // Called from onPostExecute, so listeners run on the main thread in registration order.
        for (RealTimeBusListener arg: realTimeBusListeners) {
            arg.realTimeBusChanged();
        }
    }

    private class LoadRealTimeBusses extends AsyncTask < Void, Void, Void > {
        @Override
        protected Void doInBackground(Void...arg0) {
            try {
                Logger.i("realbus", "LoadRealTimeBuses.....");
                ArrayList<RealTimeBus> RealTimeBusArrayList = null;
                try {
                    java.util.List<RealTimeBus> realTimeBusses =
                            CurrentServerResponses.getInstance().getRealTimeBusses();
                    // These are the coordinates cached before this refresh. For route tag 7 and
                    // bus id 12, the keys are lat_7_12 and lon_7_12.
                    if (realTimeBusses != null) {
                        SharedPreferences sp = TAContext.getAppContext()
                                .getSharedPreferences("SP", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        for (int i = 0; i < realTimeBusses.size(); i++) {
                            RealTimeBus bus = realTimeBusses.get(i);
                            editor.putString("lat_" + bus.getRouteTag() + "_" + bus.getId(), String.valueOf(bus.getLat()));
                            editor.putString("lon_" + bus.getRouteTag() + "_" + bus.getId(), String.valueOf(bus.getLon()));
                        }
                        // commit() writes synchronously, which this background thread can afford.
                        editor.commit();
                    }

                    RealTimeBusArrayList = ServerDelegate.getRealTimeBusesInfo();
                } catch(final Throwable e) {
                    Logger.e("log", e.toString());
                }

                // If saving or fetching threw an exception, the list stays null and the old cache
                // is kept, yet listeners are still notified.
                if (RealTimeBusArrayList != null) {
                    CurrentServerResponses.getInstance().setRealTimeBusses(RealTimeBusArrayList);
                }
            } catch(final Throwable e) {
                Logger.e("log", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Logger.i("realbus", "calling fireRealTimeBusChanged....");
            fireRealTimeBusChanged();
        }
    }
}
