/*
 * Fetches the user's personal places and Wi-Fi database from the server through a network runner
 * and caches them for local lookup. Each fetch reads the account's user id and token, queues a GET
 * and returns at once. The returned flag reports only whether an account object was obtained, and
 * the response is parsed later in the callback. Places go into a cache keyed by place id that
 * answers nearby-place queries within 180 m; Wi-Fi entries go into a static map under two keys.
 */
package com.ixnoria.context.core;

import android.location.Location;
import android.os.Bundle;

import com.ixnoria.context.api.model.internal.AcxAccount;
import com.ixnoria.context.internal.AbstractResponseCallback;
import com.ixnoria.context.internal.LogFileWriter;
import com.ixnoria.context.internal.NearbyPoi;
import com.ixnoria.context.internal.NetworkRunner;
import com.ixnoria.sdk.api.datatype.Place;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPlaceManager {
    private final String tag = PersonalPlaceManager.class.getSimpleName();
    /**
     * Resolved when the singleton is built, so AccountManager.initialize must have run before the
     * first getInstance here, or construction throws.
     */
    private AccountManager accountManager = AccountManager.getInstance();
    protected NetworkRunner runner;

    private static PersonalPlaceManager instance = null;

    protected PlaceCache placeCache;
    /**
     * Static and shared; each Wi-Fi response replaces both lists under the keys "siginature" and
     * "correction".
     */
    public static HashMap<String, Object> wifiDbCache= new HashMap<String, Object>();

    private PersonalPlaceManager(NetworkRunner runner) {
        this.runner = runner;
        placeCache = new PlaceCache();
    }

    /**
     * Later calls ignore their runner argument and return the first instance.
     */
    public static PersonalPlaceManager getInstance(NetworkRunner runner) {
        if (instance == null) {
            instance = new PersonalPlaceManager(runner);
        }
        return instance;
    }

    /**
     * Any exception from getAccount becomes a null result, which the fetch methods report as
     * false.
     */
    private AcxAccount fetchAccount() {
        AcxAccount e = null;
        try {
            e = accountManager.getAccount();
        } catch(Exception f) {
            LogFileWriter.logWithThread(tag, "[account] error: " + f.getMessage());
        }
        return e;
    }

    public boolean fetchPersonalPlaces() {
        boolean status = true;
        AcxAccount userAccount = fetchAccount();
        if (userAccount == null) {
            status = false;
        } else {

            long userId = userAccount.getUserId();
            String token = userAccount.getToken();

            if (instance != null) {
                Bundle parameters = new Bundle();
                parameters.putString("userId", "" + userId);
                parameters.putString("token", token);
                //define url
                String url = "/user/" + userId + "/place/personal/get/";
                LogFileWriter.logDebug(tag, "personal place url: " + url);

                // send network request through network runner
                runner.enqueueRequest(url, parameters, "GET", new AbstractResponseCallback(null) {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        LogFileWriter.logWithThread(tag, "[al_network] Personal Places: response=" + response);
                        // A missing or non-array places field leaves the map empty, and the empty
                        // map still replaces the cache.
                        JSONArray poiArr = response.optJSONArray("places");
                        Map<String, NearbyPoi> ppList = new HashMap<String, NearbyPoi>();
                        if (poiArr != null) {
                            for (int i = 0; i < poiArr.length(); i++) { // Walk through the Array.
                                JSONObject p = null;
                                try {
                                    p = poiArr.getJSONObject(i);
                                    Place tmpPlace = Place.fromJson(p);
                                    NearbyPoi tmpPersonalPlace = new NearbyPoi();
                                    tmpPersonalPlace.setPoi(tmpPlace);
                                    // Keyed by the place id as a string, so a repeated id keeps
                                    // the last entry.
                                    String tmpKeyString = Long.toString(tmpPlace.getId());

                                    ppList.put(tmpKeyString, tmpPersonalPlace);
                                } catch (JSONException e) {
                                    LogFileWriter.logError(tag, "pp json error: " + e.getMessage());
                                    // A malformed entry empties everything collected so far, but
                                    // the loop goes on, so the result holds only the places after
                                    // the last bad entry.
                                    ppList.clear();
                                }
                            }
                        }

                        if (placeCache != null) {
                            // Swapping the map also resets the remembered position, so the next
                            // lookup searches the new places.
                            placeCache.setPlaces(ppList);
                            LogFileWriter.logDebug(tag, "updated Personal AcxPlace " + placeCache.getPlaceCount());
                        }
                    }
                });
            }
        }
        return status;
    }

    public boolean fetchWifiDb() {
        boolean status = true;
        AcxAccount userAccount = fetchAccount();
        if (userAccount == null) {
            status = false;
        } else {

            long userId = userAccount.getUserId();
            String token = userAccount.getToken();

            if (instance != null) {
                Bundle parameters = new Bundle();
                parameters.putString("userId", "" + userId);
                parameters.putString("token", token);
                // define url
                String url = "/user/" + userId + "/wifidb/";
                LogFileWriter.logDebug(tag, "personal place url: " + url);

                // send network request through network runner
                runner.enqueueRequest(url, parameters, "GET", new AbstractResponseCallback(null) {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        LogFileWriter.logDebug(tag, "Personal WiFi DB: response=" + response);
                        // Each entry is a map of poiId, latE6, lngE6 and a JSONArray of MAC
                        // addresses; unlike personal places, a bad entry is simply skipped.
                        ArrayList<HashMap<String, Object>> poi_wifi_correction = new ArrayList<HashMap<String, Object>>();
                        ArrayList<HashMap<String, Object>> poi_wifi_siginature = new ArrayList<HashMap<String, Object>>();

                        JSONArray jsonArray = response.optJSONArray("poi_wifi_correction");
                        int i = 0;
                        if (jsonArray != null) {
                            for (i = 0; i < jsonArray.length(); i++) { // Walk through the Array.
                                JSONObject item = null;
                                try {
                                    item = jsonArray.getJSONObject(i);

                                    HashMap<String, Object> tmp = new HashMap<String, Object>();

                                    tmp.put("poiId", item.getInt("poi_id"));
                                    tmp.put("latE6", item.getInt("latE6"));
                                    tmp.put("lngE6",item.getInt("lngE6"));

                                    // array of mac address
                                    tmp.put("mac", item.getJSONArray("mac"));
                                    poi_wifi_correction.add(tmp);
                                } catch (JSONException e) {
                                    LogFileWriter.logError(tag, "poi_wifidb error: " + e.getMessage());
                                }
                            }
                        }


                        jsonArray = response.optJSONArray("poi_wifi_siginature");
                        if (jsonArray != null) {
                            for (i = 0; i < jsonArray.length(); i++) { // Walk through the Array.
                                JSONObject item = null;
                                try {
                                    item = jsonArray.getJSONObject(i);

                                    HashMap<String, Object> tmp = new HashMap<String, Object>();

                                    tmp.put("poiId", item.getInt("poi_id"));
                                    tmp.put("latE6", item.getInt("latE6"));
                                    tmp.put("lngE6",item.getInt("lngE6"));

                                    // array of mac address
                                    tmp.put("mac",item.getJSONArray("mac"));
                                    poi_wifi_siginature.add(tmp);
                                } catch (JSONException e) {
                                    LogFileWriter.logError(tag, "poi_wifidb error: " + e.getMessage());
                                }
                            }
                        }

                        System.gc();

                        // A missing array in the response stores an empty list under its key.
                        wifiDbCache.put("siginature", poi_wifi_siginature);
                        wifiDbCache.put("correction", poi_wifi_correction);

                        LogFileWriter.logDebug(tag, "Personal WiFi DB: results="+wifiDbCache);
                    }
                });
            }
        }
        return status;
    }

    Place findNearbyPlace(Location currentLocation)
    {
        return placeCache.findNearbyPlace(currentLocation);
    }


    /**
     * The map swap, count and search share the cache's monitor, so a search never runs against a
     * map being replaced. The last searched position and its result are remembered for exact
     * repeats.
     */
    class PlaceCache
    {
        private Map<String, NearbyPoi> places = null;
        double lastLatitude = 0.0;
        double lastLongitude = 0.0;
        Place lastPlace = null;
        public PlaceCache() {
            places = new HashMap<String, NearbyPoi>();
            lastLongitude = 0.0;
            lastLatitude = 0.0;
        }

        public synchronized void setPlaces(Map<String, NearbyPoi> newDB) {
            if (newDB != null) {
                this.places = newDB;
                lastLatitude = 0.0;
                lastLongitude = 0.0;
            }
        }

        public synchronized int getPlaceCount() {
            int size = 0;
            if (places != null) {
                size = places.size();
            }

            return size;
        }

        public synchronized Place findNearbyPlace(final Location currentLocation) {
            Place nearByPlace = null;

            boolean isSkipDBCheck = false; // skip db check if it's close to previous db hit location, and it's not 0

            // An exact repeat of the last searched position skips the search and returns the
            // earlier result.
            if ((lastLatitude == currentLocation.getLatitude()) && (lastLongitude == currentLocation.getLongitude())) {
                LogFileWriter.logDebug(tag, "close to previous");
                isSkipDBCheck = true;
            }

            // 0,0 also means "no previous search", so a query at exactly 0,0 is always searched.
            if ((lastLatitude == 0.0) && (lastLongitude == 0.0)) {
                LogFileWriter.logDebug(tag, "close to zero");
                isSkipDBCheck = false;
            }
            if (places == null || isSkipDBCheck) {
                return isSkipDBCheck ? lastPlace : nearByPlace;
            }

            Set<Map.Entry<String, NearbyPoi>> s = places.entrySet();
            Iterator<Map.Entry<String, NearbyPoi>> it = s.iterator();

            while (it.hasNext()) {
                Map.Entry<String, NearbyPoi> m = it.next();
                Place tmpPlace = m.getValue().getPoi();

                // Converts E6 integers back to degrees, e.g. latE6 37774900 becomes 37.7749.
                double startLatitude = ((double)tmpPlace.getLatE6()) / 1000000;
                double startLongitude = ((double)tmpPlace.getLngE6()) / 1000000;

                if (currentLocation == null) {
                    continue;
                }

                float[] results = new float[5];

                // results[0] receives the distance in meters; the extra slots leave room for the
                // bearings.
                Location.distanceBetween(startLatitude, startLongitude, currentLocation.getLatitude(), currentLocation.getLongitude(), results);

                // The first place under 180 m wins; HashMap iteration order is unspecified, so
                // with several places in range the result need not be the closest one.
                if (results[0] < 180.0F) {
                    nearByPlace = tmpPlace;
                    LogFileWriter.logDebug(tag, "Found nearby personal place " + tmpPlace.getName() + " "+ tmpPlace.getId());
                    break;
                }
            }

            // Recorded even when nothing was found, so repeating the same position next time
            // returns the same result.
            lastPlace = nearByPlace;
            lastLatitude = currentLocation.getLatitude();
            lastLongitude = currentLocation.getLongitude();

            return nearByPlace;
        }
    }

}
