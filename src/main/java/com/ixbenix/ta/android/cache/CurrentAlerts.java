/*
 * Process-wide store of alert playback state. It keeps the last played alert, two lists of alert
 * identifiers, cookie-to-timestamp and id tables. Each identifier list has its own static lock,
 * shared by its add method and its getAndClear method, so a drain swaps in a fresh list without
 * losing a concurrent add. The plain getters and setters do not take these locks and return or
 * replace the live objects.
 */
package com.ixbenix.ta.android.cache;

import com.ixbenix.ta.android.json.TrafficResponse;

import java.util.ArrayList;
import java.util.Hashtable;

public class CurrentAlerts
{
    /**
     * Created lazily by getInstance on first use.
     */
    private static CurrentAlerts instance;
    private TrafficResponse.Alerts lastPlayedAlert;
    private ArrayList<String> playedAlerts = new ArrayList<String>();

    private ArrayList<String> allPlayedAlerts = new ArrayList<String>();
    /**
     * Maps each alert cookie to the time in milliseconds at which setAlertsCookies last saw it.
     */
    private Hashtable<String, Long> alertsCookies = new Hashtable<String, Long>();
    private Hashtable<String, Long> alertsIds = new Hashtable<String, Long>();

    /**
     * Guards playedAlerts in addPlayedAlert and getAndClearPlayedAdIdentifiers;
     * allPlayedAlertsLock does the same for allPlayedAlerts.
     */
    private static Object playedAlertsLock = new Object();
    private static Object allPlayedAlertsLock = new Object();

    private CurrentAlerts()
    {
    }

    public static CurrentAlerts getInstance()
    {
        if (instance == null)
        {
            instance = new CurrentAlerts();
        }
        return instance;
    }

    public TrafficResponse.Alerts getLastPlayedAlert()
    {
        return lastPlayedAlert;
    }

    public void setLastPlayedAlert(TrafficResponse.Alerts lastPlayedAlert)
    {
        this.lastPlayedAlert = lastPlayedAlert;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change the cache.
     */
    public ArrayList<String> getPlayedAlerts()
    {
        return playedAlerts;
    }

    /**
     * Replaces the list outside the lock; a null value is replaced with a new list on the next
     * addPlayedAlert.
     */
    public void setPlayedAlerts(ArrayList<String> playedAlerts)
    {
        this.playedAlerts = playedAlerts;
    }

    public ArrayList<String> getAllPlayedAlerts()
    {
        return allPlayedAlerts;
    }

    public void setAllPlayedAlerts(ArrayList<String> allPlayedAlerts)
    {
        this.allPlayedAlerts = allPlayedAlerts;
    }

    public Hashtable<String, Long> getAlertsCookies()
    {
        return alertsCookies;
    }

    /**
     * Stamps every cookie in the batch with the same current time. Existing cookies are
     * overwritten with the newer time and none are removed. A null alerts object, a null list, or
     * a null cookie is skipped.
     */
    public void setAlertsCookies(TrafficResponse.Alerts _alerts)
    {
        if (_alerts != null)
        {
            TrafficResponse.Alert[] alerts = _alerts.getAlert_list();
            if (alerts != null)
            {
                long time = System.currentTimeMillis();
                for (TrafficResponse.Alert alert : alerts)
                {
                    if (alert.getCookie() != null)
                    {
                        alertsCookies.put(alert.getCookie(), time);
                    }
                }
            }
        }
    }

    /**
     * Appends under the lock, and first recreates the list if a setter left it null.
     */
    public void addPlayedAlert(String identifier)
    {
        synchronized (playedAlertsLock)
        {
            if (playedAlerts == null)
            {
                playedAlerts = new ArrayList<String>();
            }
            playedAlerts.add(identifier);
            return;
        }
    }

    /**
     * Hands the accumulated list to the caller and starts a fresh empty one. Two calls in a row
     * with no add between them return an empty list the second time, or null if
     * setPlayedAlerts(null) was the last change.
     */
    public ArrayList<String> getAndClearPlayedAdIdentifiers()
    {
        synchronized (playedAlertsLock)
        {
            ArrayList<String> returnValue = playedAlerts;
            playedAlerts = new ArrayList<String>();
            return returnValue;
        }
    }

    /**
     * Same lock-guarded append as addPlayedAlert, for the separate allPlayedAlerts list.
     */
    public void addAllPlayedAlert(String identifier)
    {
        synchronized (allPlayedAlertsLock)
        {
            if (allPlayedAlerts == null)
            {
                allPlayedAlerts = new ArrayList<String>();
            }
            allPlayedAlerts.add(identifier);
            return;
        }
    }


    /**
     * Drains allPlayedAlerts the same way getAndClearPlayedAdIdentifiers drains playedAlerts.
     */
    public ArrayList<String> getAndClearAllPlayedAlerts()
    {
        synchronized (allPlayedAlertsLock)
        {
            ArrayList<String> returnValue = allPlayedAlerts;
            allPlayedAlerts = new ArrayList<String>();
            return returnValue;
        }
    }

    public Hashtable<String,Long> getAlertsIds()
    {
        return alertsIds;
    }

    /**
     * Replaces the whole table; the previous table is no longer referenced by this cache.
     */
    public void setAlertsIds(Hashtable<String,Long> alertsIds)
    {
        this.alertsIds = alertsIds;
    }
}
