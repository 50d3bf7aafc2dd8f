/*
 * Process-wide cache of the user's destination, route, community, venue and recent-search lists.
 * The update methods fetch lists from ServerDelegate and replace the cached ones. The
 * addCachedData methods then merge each item with a local JSON file named after its id. Recently
 * searched destinations are kept as a JSON array in TAConfigurations under
 * "RecentlySearchedDestinations": initRecentlySearchedDestinations loads it, and the add and save
 * methods write the whole list back after each change. The instance methods reach the data through
 * getInstance() rather than this.
 */
package com.ixbenix.ta.android.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixnoria.sdk.api.datatype.Place;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.GetDestinationProfilesResponse;
import com.ixbenix.ta.android.json.Poi;
import com.ixbenix.ta.android.json.Profile;
import com.ixbenix.ta.android.json.RouteProfile;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cache of the user's favourite, community and recently searched lists.
 */
public class CurrentFavouriteLists
{
    /**
     * Created lazily by getInstance on first use.
     */
    private static CurrentFavouriteLists instance;

    private ArrayList<DestinationProfile> favouriteDestinations;
    private ArrayList<DestinationProfile> communityFavourites;
    private ArrayList<RouteProfile> favouriteRoutes;
    private ArrayList<Profile> recentSearches;
    private ArrayList<DestinationProfile> recentlySearchedDestinations;
    /**
     * Not created in the constructor, so it stays null until setAlPlacesNameAddress is called.
     */
    private HashMap<Long, Place> alPlacesNameAddress;
    private ArrayList<Poi> venues;

    private boolean isHomeAddressDetected = false;
    private boolean isWorkAddressDetected = false;

    /**
     * Every list starts empty so callers can iterate before any fetch; only the places map starts
     * null.
     */
    private CurrentFavouriteLists()
    {
        favouriteDestinations = new ArrayList<DestinationProfile>();
        communityFavourites = new ArrayList<DestinationProfile>();
        venues = new ArrayList<Poi>();
        favouriteRoutes = new ArrayList<RouteProfile>();
        recentlySearchedDestinations = new ArrayList<DestinationProfile>();
        recentSearches = new ArrayList<Profile>();
    }

    public static CurrentFavouriteLists getInstance()
    {
        if (instance == null)
        {
            instance = new CurrentFavouriteLists();
        }
        return instance;
    }

    public ArrayList<DestinationProfile> getFavouriteDestinations()
    {
        return favouriteDestinations;
    }

    public void setFavouriteDestinations(ArrayList<DestinationProfile> favouriteDestinations)
    {
        this.favouriteDestinations = favouriteDestinations;
    }

    public ArrayList<DestinationProfile> getCommunityFavourites()
    {
        return communityFavourites;
    }

    public void setCommunityFavourites(ArrayList<DestinationProfile> communityFavourites)
    {
        this.communityFavourites = communityFavourites;
    }

    public ArrayList<RouteProfile> getFavouriteRoutes()
    {
        return favouriteRoutes;
    }

    public void setFavouriteRoutes(ArrayList<RouteProfile> favouriteRoutes)
    {
        this.favouriteRoutes = favouriteRoutes;
    }

    public ArrayList<Profile> getRecentSearches()
    {
        return recentSearches;
    }

    public void setRecentSearches(ArrayList<Profile> recentSearches)
    {
        this.recentSearches = recentSearches;
    }

    public ArrayList<DestinationProfile> getRecentlySearchedDestinations()
    {
        return recentlySearchedDestinations;
    }

    public void setRecentlySearchedDestinations(ArrayList<DestinationProfile> recentlySearchedDestinations)
    {
        this.recentlySearchedDestinations = recentlySearchedDestinations;
    }

    /**
     * For each destination, reads "<destination_id>.json" (id 42 gives "42.json") and copies only
     * the cached recent time onto the fetched profile. A missing file (null) leaves the profile as
     * it is. The lock is the current list object, so a list replaced through the setter has a
     * different lock.
     */
    public void addCachedDataToFavouriteDestinations(Context context)
    {
        synchronized (favouriteDestinations)
        {

            for (DestinationProfile destinationProfile : favouriteDestinations)
            {
                String filename = destinationProfile.getDestination_id() + ".json";
                String jsonString = Utilities.readFromFile(context, filename);

                if (jsonString != null)
                {
                    // A new Gson is built for each file found.
                    Gson gson = new GsonBuilder().create();
                    DestinationProfile cachedDestinationProfile = gson.fromJson(jsonString, DestinationProfile.class);
                    destinationProfile.setRecentTime(cachedDestinationProfile.getRecentTime(), false);
                }
            }
        }
    }

    /**
     * Same merge as addCachedDataToFavouriteDestinations, applied to community favourites.
     */
    public void addCachedDataToCommunityFavourites(Context context)
    {
        synchronized (communityFavourites)
        {
            for (DestinationProfile destinationProfile : communityFavourites)
            {
                String filename = destinationProfile.getDestination_id() + ".json";
                String jsonString = Utilities.readFromFile(context, filename);

                if (jsonString != null)
                {
                    Gson gson = new GsonBuilder().create();
                    DestinationProfile cachedDestinationProfile = gson.fromJson(jsonString, DestinationProfile.class);
                    destinationProfile.setRecentTime(cachedDestinationProfile.getRecentTime(), false);
                }
            }
        }
    }

    /**
     * Merges more from the cached route file than the destination merges do: recent time, stored
     * polylines, start and destination points, directions and distances.
     */
    public void addCachedDataToFavouriteRoutes(Context context)
    {
        synchronized (favouriteRoutes)
        {
            for (RouteProfile routeProfile : favouriteRoutes)
            {
                String filename = routeProfile.getProfile_id() + ".json";
                String jsonString = Utilities.readFromFile(context, filename);

                if (jsonString != null)
                {
                    Gson gson = new GsonBuilder().create();
                    RouteProfile cachedRouteProfile = gson.fromJson(jsonString, RouteProfile.class);

                    routeProfile.setRecentTime(cachedRouteProfile.getRecentTime(), false);
                    routeProfile.setStoredPolylines(cachedRouteProfile.getStoredPolylines());
                    routeProfile.setStartPoint(cachedRouteProfile.getStartPoint());
                    routeProfile.setDestinationPoint(cachedRouteProfile.getDestinationPoint());
                    routeProfile.setDirections(cachedRouteProfile.getDirections());
                    routeProfile.setDistances(cachedRouteProfile.getDistances());
                }
            }
        }
    }

    /**
     * Parses the stored JSON array; an absent key yields "[]", so the result is an empty list. If
     * parsing gives null, the current list is kept; malformed JSON makes Gson throw.
     */
    public void initRecentlySearchedDestinations()
    {
        ArrayList<DestinationProfile> recentlySearchedDestinations = new ArrayList<DestinationProfile>();

        Gson gson = new Gson();
        recentlySearchedDestinations = gson.fromJson(TAConfigurations.getConfigurations().getString("RecentlySearchedDestinations", "[]"), new TypeToken<List<DestinationProfile>>()
        {
        }.getType());
        if (recentlySearchedDestinations != null)
        {
            CurrentFavouriteLists.getInstance().setRecentlySearchedDestinations(recentlySearchedDestinations);
        }
    }

    /**
     * Replaces the first entry that equals the argument, keeping its position, or otherwise
     * appends it at the end. Then it saves the whole list as JSON, so the stored copy matches
     * memory after every call.
     */
    public void addRecentlySearchedDestinations(DestinationProfile recentlySearchedDestination)
    {
        boolean isNew = true;
        for (int i = 0; i < CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().size(); i++)
        {
            if (recentlySearchedDestination.equals(CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(i)))
            {
                CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().set(i, recentlySearchedDestination);
                isNew = false;
                break;
            }
        }
        if (isNew)
        {
            CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().add(recentlySearchedDestination);
        }

        Gson gson = new Gson();
        TAConfigurations.setString("RecentlySearchedDestinations", gson.toJson(CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations()));

    }

    /**
     * Only updates an existing equal entry; a destination not already in the list is not added,
     * but the list is saved again anyway.
     */
    public void saveRecentlySearchedDestination(DestinationProfile recentlySearchedDestination)
    {
        for (int i = 0; i < CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().size(); i++)
        {
            if (recentlySearchedDestination.equals(CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(i)))
            {
                CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().set(i, recentlySearchedDestination);
                break;
            }
        }

        Gson gson = new Gson();
        TAConfigurations.setString("RecentlySearchedDestinations", gson.toJson(CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations()));
    }

    /**
     * Replaces the favourite destinations with the server response and then merges the cached file
     * data into them. A null response or any exception leaves the previous list in place; the
     * exception is only printed.
     */
    public void updateFavouriteDestinations(Context context, int tries)
    {
        try
        {
            GetDestinationProfilesResponse response = ServerDelegate.getDestinationProfiles(tries);

            if (response != null)
            {
                CurrentFavouriteLists.getInstance().setFavouriteDestinations(response.getUser_destinations());
                CurrentFavouriteLists.getInstance().addCachedDataToFavouriteDestinations(context);
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

    }

    /**
     * Fetches the route profiles before clearing, so a failed fetch keeps the old list. A null
     * result clears the list and then throws in the loop, leaving it empty. Only profiles whose
     * isIs_favorite() returns false are kept, and the cache merge reruns over the whole list after
     * each addition.
     */
    public void updateFavouriteRoutes(Context context, int tries)
    {
        try
        {
            ArrayList<RouteProfile> list = ServerDelegate.getRouteProfiles(3);
            CurrentFavouriteLists.getInstance().getFavouriteRoutes().clear();
            for (RouteProfile profile : list)
            {
                if (!profile.isIs_favorite())
                {
                    CurrentFavouriteLists.getInstance().getFavouriteRoutes().add(profile);
                    CurrentFavouriteLists.getInstance().addCachedDataToFavouriteRoutes(context);
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

    }

    public ArrayList<Poi> getVenues()
    {
        return venues;
    }

    public void setVenues(ArrayList<Poi> venues)
    {
        this.venues = venues;
    }

    /**
     * May return null, because the constructor leaves this map unset.
     */
    public HashMap<Long, Place> getAlPlacesNameAddress()
    {
        return alPlacesNameAddress;
    }

    public void setAlPlacesNameAddress(HashMap<Long, Place> alPlacesNameAddress)
    {
        this.alPlacesNameAddress = alPlacesNameAddress;
    }

    public boolean isHomeAddressDetected()
    {
        return isHomeAddressDetected;
    }

    public void setHomeAddressDetected(boolean isHomeAddressDetected)
    {
        this.isHomeAddressDetected = isHomeAddressDetected;
    }

    public boolean isWorkAddressDetected()
    {
        return isWorkAddressDetected;
    }

    public void setWorkAddressDetected(boolean isWorkAddressDetected)
    {
        this.isWorkAddressDetected = isWorkAddressDetected;
    }

}
