/*
 * Bridges an Observable's notifications to the shared StayTracker singleton, and lets callers
 * attach or remove the stay, potential-stay and location listeners that the tracker reports to.
 */
package com.ixnoria.context.internal;

import android.content.Context;

import com.ixnoria.context.api.AcxLocationManager;
import com.ixnoria.context.api.AcxUserStayManager;
import com.ixnoria.context.core.AccountManager;
import com.ixnoria.context.core.PersonalPlaceManager;

import java.util.Observable;
import java.util.Observer;

/**
 * observes events which indicate a user change status
 * or move to a new state
 * incltding:
 * enter, exit, userstays	
 */
public class StayObserver implements Observer {
		
	private final static String TAG = StayObserver.class.getSimpleName();
	
	private final PersonalPlaceManager contextManager;
	private final StayTracker tracker;
	private final AccountManager accountManager;
	
	public StayObserver(Context appContext, NetworkRunner runner)  {
		// init must run before getInstance, which throws otherwise. Because init keeps the first
		// instance, every observer shares one tracker, and a callback set through any observer
		// replaces one set through another.
		StayTracker.init(appContext, runner);
		this.tracker = StayTracker.getInstance();
		this.contextManager = PersonalPlaceManager.getInstance(runner);
		this.accountManager = AccountManager.getInstance();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Any payload is passed on; the tracker ignores everything except TypedValue2 payloads and
		// Location objects.
		tracker.internalUpdate(data);
	}
	
	public PersonalPlaceManager getContextManager() {
		return this.contextManager;
	}
	
	// callback
	public void setUserStayCallback(AcxUserStayManager.AcxUserStayCallback callback) {
		this.tracker.userStayCallback = callback;
	}
	
	// callback
	public void clearUserStayCallback() {
		// Clearing works because notifyListeners checks each callback for null and skips it.
		this.tracker.userStayCallback = null;
	}
	
	// callback
	public void setPotentialUserStayCallback(AcxLocationManager.AcxPotentialUserStayCallback callback) {
		this.tracker.potentialUserStayCallback = callback;
	}
	
	// callback
	public void clearPotentialUserStayCallback() {
		this.tracker.potentialUserStayCallback = null;
	}

	public void setLocationShifter(LocationChangeListener locationListener) {
		this.tracker.locationShifter = locationListener;
	}
	
	public void clearLocationShifter() {
		this.tracker.locationShifter = null;
	}
}
