/*
 * Runs a transit route search between two points and publishes the result.
 * startGettingRouteSelectionsThread cancels any pending driving or transit search, clears the
 * stored route selections and checks connectivity. When given an activity, it also clears the
 * previous route polylines and markers, then starts a GetTransitRouteSelectionOperation. That task
 * waits a second and decodes transit directions between the two coordinates. On success it stores
 * the routes in CurrentServerResponses and calls routeUpdated on each listener; on failure it
 * closes a current RouteFinderActivity with a message. The running task is held in a field, with a
 * getter and setter, so other code can cancel or replace it.
 */
package com.ixbenix.ta.android.managers;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.RouteFinderActivity;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.cache.CurrentMapObjects;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.ResponseRouteSelection;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.InternetUtilities;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.MapUtilities;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;

public class TransitRouteManager {

    private static TransitRouteManager instance;

    private ArrayList<TransitRouteListener> transitRouteListeners;
    /**
     * The most recent search task, or null before the first search; cancelled whenever a new
     * search starts.
     */
    private AsyncTask<String, Void, String> transitRouteSelectionOperation;

    public AsyncTask<String, Void, String> getTransitRouteSelectionOperation() {
        return transitRouteSelectionOperation;
    }

    public void setTransitRouteSelectionOperation(AsyncTask<String, Void, String> transitRouteSelectionOperation) {
        this.transitRouteSelectionOperation = transitRouteSelectionOperation;
    }

    public static TransitRouteManager getInstance() {
        if (instance == null) {
            instance = new TransitRouteManager();
        }
        return instance;
    }

    public TransitRouteManager() {
        transitRouteListeners = new ArrayList<TransitRouteListener>();
    }

    public void startGettingRouteSelectionsThread(DestinationProfile start, DestinationProfile finish) {
        // Passing no activity leaves the map objects untouched and shows any connectivity dialog
        // on the current activity.
        startGettingRouteSelectionsThread(null, start, finish);
    }

    public void startGettingRouteSelectionsThread(FragmentActivity activity, DestinationProfile start, DestinationProfile finish) {

        // cancel the ongoing route selection operation if any
        if (RouteManager.getInstance().getRouteSelectionOperation() != null) {
            RouteManager.getInstance().getRouteSelectionOperation().cancel(true);
        }
        if (TransitRouteManager.getInstance().getTransitRouteSelectionOperation() != null) {
            // cancel(true) interrupts the worker thread, so a task still in its one-second sleep
            // wakes, and the isCancelled check before the request skips the directions call;
            // AsyncTask then skips onPostExecute.
            TransitRouteManager.getInstance().getTransitRouteSelectionOperation().cancel(true);
        }
        // A new search drops the routes the last one found: those held are the newest search's,
        // which the route finder that the search opens lists at once.
        CurrentServerResponses.getInstance().setRouteSelections(null);

        // remove last route instructions
        if (activity != null) {

            // Without connectivity the method returns after the dialog, with the selections
            // already cleared and no search running.
            if (!InternetUtilities.hasInternetConnectivity()) {
                Utilities.showInternetConnectionDialog(activity);
                return;
            }

            MapUtilities.clearPolylines(activity, CurrentMapObjects.getInstance().getRouteSelectionPolylines());
            MapUtilities.clearMarker(activity, CurrentMapObjects.getInstance().getStartMarker());
            MapUtilities.clearMarker(activity, CurrentMapObjects.getInstance().getEndMarker());

        } else {

            if (!InternetUtilities.hasInternetConnectivity()) {
                Utilities.showInternetConnectionDialog(TAContext.getCurrentActivity());
                return;
            }

        }

        // Cancels this object's own pending task before the field is replaced.
        if (transitRouteSelectionOperation != null) {
            transitRouteSelectionOperation.cancel(true);
        }

        try {
            // The task constructor reads the cached current location, so a null start or finish
            // needs that location to be present.
            transitRouteSelectionOperation = new GetTransitRouteSelectionOperation(start, finish);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                transitRouteSelectionOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                transitRouteSelectionOperation.execute();
            }
        } catch (StackOverflowError t) {
            t.printStackTrace();
        }
    }

    private class GetTransitRouteSelectionOperation extends AsyncTask<String, Void, String> {
        Location currentLocation;
        private ResponseRouteSelection responseRouteSelection;

        double startLat, startLog, destinationLat, destinationLog;

        private GetTransitRouteSelectionOperation(DestinationProfile start, DestinationProfile destination) {
            currentLocation = CurrentLocation.getInstance().getCurrentLocation();
            // Each coordinate falls back in turn: no profile uses the current location, otherwise
            // a non-zero actual value wins over the plain one. With actual_lat 0 and lat 51.05 the
            // result is 51.05; with actual_lat 51.04 it is 51.04 whatever lat holds.
            startLat = start == null ? currentLocation.getLatitude() : start.getActual_lat() != 0 ? start.getActual_lat() : start.getLat();
            startLog = start == null ? currentLocation.getLongitude() : start.getActual_log() != 0 ? start.getActual_log() : start.getLog();
            destinationLat = destination == null ? currentLocation.getLatitude() : destination.getActual_lat() != 0 ? destination.getActual_lat() : destination.getLat();
            destinationLog = destination == null ? currentLocation.getLongitude() : destination.getActual_log() != 0 ? destination.getActual_log() : destination.getLog();
            Logger.d("transittag", "search new transit route...");
        }

        @Override
        protected String doInBackground(String... arg0) {

            // A task cancelled before it starts skips both the pause and the request.
            if (isCancelled())
                return "executed";

            try {
                // During this one-second pause, a newer search can cancel the task before any
                // directions request is made.
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Logger.d("transittag", "getTransitRouteSelections...");
            getTransitRouteSelections(startLat, startLog, destinationLat, destinationLog);
            return "executed";

        }

        private void getTransitRouteSelections(double userLat, double userLng, double desLat, double desLng) {
            if (isCancelled())
                return;
            // Runs on the worker thread; the result is kept on the task and read by onPostExecute
            // on the UI thread.
            this.responseRouteSelection = Utilities.getTransitDirectionsDecoded(new LatLng(userLat, userLng), new LatLng(desLat, desLng));
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Success needs a non-null response, an empty error code and at least one route;
            // anything else counts as failure.
            if (this.responseRouteSelection != null && this.responseRouteSelection.getErrorCode().isEmpty() && this.responseRouteSelection.getRoutes().size() > 0) {

                // Only the first route gets a closing arrival instruction plus a 0 km length, so
                // both of its lists grow by one and keep their pairing by index.
                this.responseRouteSelection.getRoutes().get(0).getLegsInstructions()
                        .add(TAContext.getAppContext().getResources().getString(R.string.Arrive_at_your_destination));
                this.responseRouteSelection.getRoutes().get(0).getLegsLengthsKM().add(0d);

                CurrentServerResponses.getInstance().setRouteSelections(responseRouteSelection);
                fireTransitRouteChanged(responseRouteSelection);

            } else if (TAContext.getCurrentActivity() instanceof RouteFinderActivity) {
                // A failure is shown, and the route finder closed, only when a RouteFinderActivity
                // is current; otherwise a failed search passes silently.
                Toast.makeText(TAContext.getAppContext(), TAContext.getAppContext().getString(R.string.No_transit_route_found_for_this_destination), Toast.LENGTH_LONG).show();
                TAContext.getCurrentActivity().finish();
            }

        }

    }

    public void addListener(TransitRouteListener _listener) {
        // Duplicate registrations are ignored.
        if (!transitRouteListeners.contains(_listener)) {
            transitRouteListeners.add(_listener);
        }
    }

    public void removeListener(TransitRouteListener _listener) {
        transitRouteListeners.remove(_listener);
    }

    private void fireTransitRouteChanged(ResponseRouteSelection responseRouteSelection) {
        // Each listener receives the same response object that was just cached.
        for (TransitRouteListener l : transitRouteListeners) {
            l.routeUpdated(responseRouteSelection);
        }
    }

    public interface TransitRouteListener {
        public void routeUpdated(ResponseRouteSelection destinationsList);
    }

}
