/*
 * Receives Android location callbacks and hands each new fix to the service's worker thread as a
 * message. Duplicate fixes are dropped first, GPS fixes are also cached in ExternalLocationTask,
 * and provider changes only log status.
 */
package com.ixnoria.context.core;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;

import com.ixnoria.context.internal.ContextType;
import com.ixnoria.context.internal.ExternalLocationTask;
import com.ixnoria.context.internal.LogFileWriter;
import com.ixnoria.context.internal.TypedValue2;

import java.util.Observable;

class LocationCallbackObserver extends Observable implements
		LocationListener {
	private AcxCoreService service;
	private static final String logTag = LocationCallbackObserver.class
			.getSimpleName();
	/**
	 * Must be set through setCheckinType before the first fix arrives, because onLocationChanged
	 * reads its name and ordinal.
	 */
	private AcxCoreService.LocationSource checkinType;
	
	public LocationCallbackObserver(AcxCoreService service) {
		this.service = service;
		
	    setChanged();
		TypedValue2 flagChangedArg=new TypedValue2(ContextType.MOVEMENT,0);
		notifyObservers(flagChangedArg);
	}
	
	public void setCheckinType(AcxCoreService.LocationSource mType) {
		this.checkinType = mType;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null || service == null ) {
			return;
		}
		
		// The duplicate check runs before updateLastLocation, so the next fix is compared against
		// this one.
		if (service.isSameAsLast(location)) {
			return;
		}
		
		LogFileWriter.logDebug(logTag, "location " + location.getProvider());
		service.updateLastLocation(location);
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			ExternalLocationTask.setCachedLocation(location);
		}
		
		LogFileWriter.logDebug(logTag, "[autocheckin] [onLocationChanged] type:" + this.checkinType.name());
		sendLocationMessage(location);
	}

	private void sendLocationMessage(Location location) {
		Message msgToWorkerThread = new Message();
		msgToWorkerThread.what = 1;
		msgToWorkerThread.obj = location;
		// The source travels as its enum ordinal, so reordering the LocationSource constants
		// changes what arg1 means to the receiver.
		msgToWorkerThread.arg1 = this.checkinType.ordinal();
		service.sendWorkerMessage(msgToWorkerThread);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Both enable and disable only trigger a provider status log.
	 */
	@Override
	public void onProviderEnabled(String provider) {
		service.logProviderStatus();
	}

	@Override
	public void onProviderDisabled(String provider) {
		service.logProviderStatus();
	}
}
