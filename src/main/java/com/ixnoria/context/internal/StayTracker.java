/*
 * Turns place updates and raw locations, delivered through internalUpdate, into arrival, departure
 * and user-stay notifications. internalUpdate reads AppFlags to pick one trigger, moves the shared
 * state under the lock and calls notifyListeners. On an arrival it also starts a repeating
 * raw-data upload. Each upload-success broadcast schedules a delayed server fetch of the last user
 * stay on the handler. updateUserStay compares the fetched stay with lastKnownUserStay to confirm
 * or reset the syncing state and to report new stays. init must run before getInstance.
 */
package com.ixnoria.context.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.ixnoria.context.api.AcxLocationManager;
import com.ixnoria.context.api.AcxServiceManager;
import com.ixnoria.context.api.AcxUserStayManager;
import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.api.model.internal.AcxUserStayInternal;
import com.ixnoria.context.core.AppFlags;
import com.ixnoria.context.core.AccountManager;
import com.ixnoria.context.core.ContextStore;
import com.ixnoria.context.core.ContextStore.ContextKeys;
import com.ixnoria.context.core.CoreConfig;
import com.ixnoria.sdk.api.datatype.GeoPoint2;
import com.ixnoria.sdk.api.datatype.Place;
import com.ixnoria.sdk.api.datatype.UserStay;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/*
 * 
 * We only expose userstay data to the caller (if requested)
 * when both realtime or history info matches a user-defined
 * filter.
 * 
 */
public class StayTracker {
	
	/**
	 * A SYNCING state means a realtime arrival or departure was seen and waits for a server user
	 * stay. updateUserStay then turns it into DETECTED or back to UNKNOWN.
	 */
	enum StayState {
		UNKNOWN,
		ARRIVAL_SYNCING,
		DEPARTURE_SYNCING,
		ARRIVAL_DETECTED,
		DEPARTURE_DETECTED
	}
	
	private final static String TAG = StayTracker.class.getSimpleName();

	/* singleton */
	private static StayTracker instance = null;
	/**
	 * Only the first call builds the instance; later calls ignore their context and runner.
	 */
	public static void init(Context context, NetworkRunner runner) {
		if (instance == null) {
			instance = new StayTracker(context, runner);	
		}
	}
	public static StayTracker getInstance() {
		if (instance != null) {
			return instance;
		} else {
            throw new IllegalStateException("not instantiated.");
        }
	}
	
	/* counter for realtime detections */
	private static int consecutiveDetections = 0;
	
	/* thread safe */
	private final Lock lock = new ReentrantLock(); 
	
	protected final String anyPattern = ".*";
	/**
	 * These full-match regexes are applied by updateUserStay to the primary place's name and
	 * category. A stay whose place fails either pattern is not reported.
	 */
	protected String placeNamePattern = ".*";
	protected String placeCategoryPattern = ".*";
	
	/* callbacks */
	protected LocationUpdateListener stayListener = null;
	/**
	 * StayObserver writes these fields directly. notifyListeners skips any that is null, and
	 * locationShifter also gates the Location branch of internalUpdate.
	 */
	protected LocationChangeListener locationShifter = null;  // for location filtering module
	protected AcxUserStayManager.AcxUserStayCallback userStayCallback = null;
	protected AcxLocationManager.AcxPotentialUserStayCallback potentialUserStayCallback = null;
	
	/* track state */
	private volatile StayState state = StayState.UNKNOWN;
	private StayState previousState = StayState.UNKNOWN;
	/**
	 * Each flag is set once that direction has been notified and is cleared by the opposite
	 * trigger. A run of repeated triggers in one direction therefore notifies listeners once.
	 */
	private volatile boolean onArrivalTriggered = false;
	private volatile boolean onDepartureTriggered = false;
	
	/* most recent received userstay */
	protected volatile UserStay lastKnownUserStay = null;
	/* get last user stay from server */
	private Boolean isGettingUserStay = false;
	private final Object gettingUserStayLock = new Object();
	/**
	 * The posted task raises this count before each request, and the upload broadcast resets it to
	 * 0. handleGetLastUserStayError retries only while it is below 3, so at most three attempts
	 * follow each reset.
	 */
	private int retryCount = 0;	
	/* handler, for checking on getting userstays from server periodically */
	private Handler handler = new Handler();
			
	/* time window to keep checking for the returned userstay */
	private final long maxUploadWindowMillis = 10L * 60 * 1000;
	private final long uploadIntervalMillis = 3L * 60 * 1000;
	/**
	 * Holds the elapsed-realtime start of the current arrival upload window, or -1 when none is
	 * running. startArrivalUpload and stopArrivalUpload use its sign as an on/off switch.
	 */
	private long arrivalUploadStartMillis = -1;
	/**
	 * Registered only while an arrival upload window is open. Each upload-success broadcast resets
	 * the retry budget and, when the result is "upload", fetches the last stay one minute later.
	 */
	private BroadcastReceiver uploadCompletedReceiver = new BroadcastReceiver() {
		@Override	
        public void onReceive(Context context, Intent intent) {
			/* upload completed, start getting stay */
			String result = intent.getExtras().getString("result");
			
			instance.retryCount = 0;
			if (result.equals("upload")) {
				LogFileWriter.logWithThread(TAG, "[rawdata][arrival] upload and trigger success, get last stays.");
			
				/* schedule task for getting stay */
				scheduleGetLastUserStay(60 * 1000);
			} else {
				LogFileWriter.logWithThread(TAG, "[rawdata][arrival] no need to get last stays.");
			}
			
			// Example: the window opened at minute 0. A broadcast at minute 6 gives end 10 and
			// next 9, so the receiver stays registered. At minute 8, next is 11, past 10, so it
			// unregisters.
			long end = arrivalUploadStartMillis + maxUploadWindowMillis;
			long next = SystemClock.elapsedRealtime() + uploadIntervalMillis;
			if (end < next) {			
				/* current upload time window passed, then stop getting stays */
				LogFileWriter.logWithThread(TAG, "[rawdata][arrival] stop getting last stay after upload.");
				unregisterUploadReceiver();
			} else {
				LogFileWriter.logWithThread(TAG, "[rawdata][arrival] get last stay after next upload.");
			}
	    }
	};
	
	/* app context */
	private final Context appContext;
	
	/* rest api */
	protected NetworkRunner runner;	
	
	/* account manager */
	private AccountManager accountManager;
	
	/* time of last departure */
	protected volatile long lastDepartureTimeMillis;
	
	private StayTracker(Context context, NetworkRunner runner) {
		appContext = context;
		this.runner = runner;
		accountManager = AccountManager.getInstance();
	}
	
	/* get last user stay from server */
	private void scheduleGetLastUserStay(long delay) {
		// Locks on its own object, not on the Boolean in the field, which each assignment swaps.
		synchronized(gettingUserStayLock) {					
			// If a fetch is already pending, the call only logs. The response, error and
			// missing-user paths clear the flag, which allows a new schedule.
			if (!isGettingUserStay) {
				isGettingUserStay = true;
				LogFileWriter.logWithThread(TAG, "[rawdata][arrival] schedule get last user stay.");
								
				/* schedule get last user stay task */
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs on the looper of the thread that constructed the tracker, since the
						// Handler is created then. The count is raised before the request so the
						// error path sees this attempt.
						instance.retryCount++;
						getLastStayAndUpdate();
					}
				}, delay);
				
			} else {
				LogFileWriter.logWithThread(TAG, "[rawdata][arrival] already getting last user stay.");
			}
		}
	}
	
	/**
	 * Returns -1 when the account or its id can't be read. getLastStayAndUpdate treats any
	 * negative id as no account and skips the request.
	 */
	private long getUserId() {
		long userId = -1L;
		try {
			userId = accountManager.getAccount().getUserId();
		} catch (Exception e) {
			LogFileWriter.logWithThread(TAG, "[account] get user ID error: " + e.getMessage());
		}
		return userId;
	}
	
	private String getToken() {
		String token = "";
		try {
			token = accountManager.getAccount().getToken();
		} catch (Exception e) {
			LogFileWriter.logWithThread(TAG, "[account] get token error: " + e.getMessage());
		}
		return token;
	}
	
	private void getLastStayAndUpdate() {
		synchronized(gettingUserStayLock) {
			LogFileWriter.logWithThread(TAG, "[rawdata][arrival] get last stay and update.");
				
			// get user id and token
			long userId = getUserId();
			String token = getToken();
			
            // With no valid user id no request is made, and isGettingUserStay is cleared so a later
            // schedule call can try again.
            if (userId < 0) {
                LogFileWriter.logWithThread(TAG, "[rawdata,arrival,account] failed retrieving userId, abort.");
                isGettingUserStay = false;
            } else {
            	final AcxServiceManager.AcxServerCallback<AcxUserStayInternal> callback = 
                	new AcxServiceManager.AcxServerCallback<AcxUserStayInternal>() {

                	@Override	
        			public void onSuccess(AcxUserStayInternal lastUserStay) {
        				handleUserStay(lastUserStay);
        			}
        			
        			private void handleUserStay(AcxUserStayInternal lastUserStay) {
        				handleGetLastUserStayResponse(lastUserStay);
        			}
        			
        			@Override
        			public void onError(AcxError error) {
        				handleGetLastUserStayError(error.getMessage());
        			}
                };
                
                // The request is asynchronous. isGettingUserStay stays set for the whole round
                // trip until the response or error handler clears it.
                UserStayRestApi.getLastUserStay(userId, token, callback);
            }
		}		
	}
			
	private void handleGetLastUserStayResponse(
			     	AcxUserStayInternal lastUserStay) {
		// Clearing the flag first lets a later broadcast or retry schedule another fetch, even
		// when this response is null.
		isGettingUserStay = false;
		
		if (lastUserStay != null) {
			UserStay us = UserStay.fromUserStay(lastUserStay);

			// After a realtime departure, a server stay starting within five minutes of the known
			// one is dropped. Every other stay, including those in the arrival states, goes
			// straight to updateUserStay.
			if (state == StayState.DEPARTURE_SYNCING &&
			    lastKnownUserStay != null) {
		
				/* check if new userstay is detected after departure */
				if (!isSameStay(lastKnownUserStay, us)) {
					/* a new userstay */
					LogFileWriter.logWithThread(
						TAG,
						"[rawdata][arrival] handleGetLastUserStayResponse: a new userstay.");
					updateUserStay(us, lastUserStay);
			    } else {
			    	/* not a new one */
			    	LogFileWriter.logWithThread(TAG,
			    			"[rawdata][arrival] handleGetLastUserStayResponse: not a new userstay.");
			    }
			} else {
				/* during arrival */
				if (lastKnownUserStay == null) {
					LogFileWriter.logWithThread(
						TAG,
						"[rawdata][arrival] handleGetLastUserStayResponse: lastKnownUserStay is null.");
				} else {
					LogFileWriter.logWithThread(
						TAG,
						"[rawdata][arrival] handleGetLastUserStayResponse: not DEPARUTRE_SYCN state.");
				}
			
				updateUserStay(us, lastUserStay);
			}
		} else {
			LogFileWriter.logWithThread(
				TAG,
				"[rawdata][arrival] handleGetLastUserStayResponse: lastUserStay is null or empty.");
		}
	}
	
	private void handleGetLastUserStayError(String errorMsg) {
		LogFileWriter.logWithThread(
			TAG,
			"[rawdata][arrival] getUserStaysByStartTime, error=" + errorMsg);
		
		isGettingUserStay = false;
		
		// Because retryCount rises before each attempt, failures on attempts 1 and 2 schedule
		// another try in a minute, and a failure on attempt 3 stops.
		if (instance.retryCount < 3) {
			LogFileWriter.logWithThread(TAG, "[rawdata][arrival] retry.");
			/* schedule task for getting stay */
			long delayMillis = 60 * 1000;
			scheduleGetLastUserStay(delayMillis);
		} else {
			LogFileWriter.logWithThread(TAG, "[rawdata][arrival] stop retrying.");
		}
	}
	
	/**
	 * Runs from the server callback while internalUpdate may run on another thread, so shared
	 * state is changed under the same lock. A stay without a primary place never sets
	 * metadata_hit, so it is never reported, and notifyListeners never reads a null place id.
	 */
	private void updateUserStay(UserStay us, AcxUserStayInternal au) {
		
		// stay detected, stop poi detection
		AppFlags.detectingPoi.set(false);
		
		lock.lock();
		
		try {
			StringBuilder sb = new StringBuilder();
			
			/* check metadata (name and category) for any filtering */
			boolean metadata_hit = false;
			Place place = us.getPrimaryPlace();
			if (place != null) {
				if (matchesPattern(placeNamePattern, place.getName()) &&
				    matchesPattern(placeCategoryPattern, place.getCategory())) {
					metadata_hit = true;
				}
			}
			
			// For the first stay there is nothing to compare with. The syncing state is not
			// confirmed here; it is only reset when the stay lies near the arrival point.
			if (lastKnownUserStay == null) {
				/* 1st detection */				
				sb.append("N");
				
				/* only when metadata matched */
				if (metadata_hit) {
					notifyListeners(ContextKeys.USER_STAY, us, au);
					sb.append("1");
				}
				
				/* reset the state (arrival/departure) when the stay is
				 * close to the arrival location
				 */
				GeoPoint2 arrLocation = ContextStore.getArrivalPoint();
				if (arrLocation != null) {
					double arr_lat = arrLocation.getLatitude();
					double arr_lon = arrLocation.getLongitude();
					// Stay coordinates are microdegrees; for example, 31234567 becomes 31.234567.
					double us_lat = us.getLatE6() / 1e6;
					double us_lon = us.getLngE6() / 1e6;
					float[] result = new float[5];
					Location.distanceBetween(arr_lat, arr_lon, us_lat, us_lon, result);
					// result[0] is the distance in metres. A stay within 480 m of the arrival
					// point returns the state to UNKNOWN.
					if (result[0] < 480) {
						resetState();
					}
				} else {
					LogFileWriter.logError(TAG, "arrival location is null when updating user stay");
				}
				
			} else {
				/* 2nd detection */
				sb.append("F");
				
				boolean sameDetectionTime = isSameStay(us, lastKnownUserStay);  // time
				boolean samePlace         = isSamePlace(us, lastKnownUserStay); // place id
				
				// In ARRIVAL_SYNCING, a different start time sets ARRIVAL_DETECTED and the same
				// start time resets to UNKNOWN. DEPARTURE_SYNCING is the reverse, and other states
				// are left unchanged.
				if (state == StayState.ARRIVAL_SYNCING) {
					sb.append("A");
					
					if (sameDetectionTime) {
						resetState();
						sb.append("0");
					} else {
						state = StayState.ARRIVAL_DETECTED;
						sb.append("1");
					}
				} else if (state == StayState.DEPARTURE_SYNCING) {
					sb.append("D");
					
					if (sameDetectionTime) {
						state = StayState.DEPARTURE_DETECTED;
						sb.append("0");
					} else {
						resetState();
						sb.append("1");
					}
				}
				
				/* when metadata matched */
				if ((!sameDetectionTime || !samePlace) && metadata_hit) {
					// A stay is reported only when its time or place differs from the last stay,
					// its metadata matched, and it starts no earlier than the last departure.
					if (isStayAfterLastDeparture(us)) {
						notifyListeners(ContextKeys.USER_STAY, us, au);
					}
				}
			}
			
			// The stay is stored even when it isn't reported, so the next comparison is against
			// the newest server stay.
			lastKnownUserStay = us; // update
			
		} finally {
			lock.unlock();
		}
	}
	
	private void resetState() {
		state = StayState.UNKNOWN;
		// reset detection counter
		consecutiveDetections = 0;
	}
	
	private void registerUploadReceiver() {
		/* wait for completion of raw data upload */
		LogFileWriter.logWithThread(
			TAG,
			"[rawdata][arrival] register upload completed broadcast receiver.");
		LocalBroadcastManager.getInstance(appContext).registerReceiver(
                uploadCompletedReceiver,
                new IntentFilter("com.ixnoria.sdk.storage.rawdata.UPLOAD_RAWDATA_SUCCESS"));
	}
	
	private void unregisterUploadReceiver() {
		LogFileWriter.logWithThread(
			TAG,
			"[rawdata][arrival] unregister upload success broadcast receiver.");
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(uploadCompletedReceiver);
	}
		
	/* increase upload frequency after an arrival event */
	private void startArrivalUpload() {
		// Only the first arrival of a window starts uploads. Repeats leave the running schedule
		// alone until stopArrivalUpload sets the start back to -1.
		if (arrivalUploadStartMillis < 0) {
			LogFileWriter.logWithThread(TAG, "[rawdata][arrival] Start arrival upload.");
			
			arrivalUploadStartMillis = SystemClock.elapsedRealtime();
							
			// time permitted for upload next time
			long nextTimeInMillis = SystemClock.elapsedRealtime() + 135 * 1000;
			// With these values the repeating request starts at 2:15 and recurs every 3:00 until
			// the 10:00 end.
			long endTimeInMillis = SystemClock.elapsedRealtime() + maxUploadWindowMillis;
			
            LocationRequest request = new LocationRequest.LocationRequestBuilder()
            	.setCallerType(RawDataManager.CallerType.PLACE_ARRIVAL)
            	.setRepeating()
            	.setHighPriority()
            	.setStartTime(nextTimeInMillis)
            	.setInterval(uploadIntervalMillis)
            	.setEndTime(endTimeInMillis)
            	.build();
	
            RawDataManager.getInstance().scheduleRepeatingUpload(request);
			
            registerUploadReceiver();
		} else {
			LogFileWriter.logWithThread(
				TAG,
				"[rawdata][arrival] Start arrival upload, already started.");
		}
	}
	
	/* exit, stop uploading raw data */
	private void stopArrivalUpload() {
		if (arrivalUploadStartMillis >= 0) {
			LogFileWriter.logWithThread(TAG, "[rawdata][arrival] Stop arrival upload.");
			
			unregisterUploadReceiver();
			arrivalUploadStartMillis = -1;
			
			RawDataManager.getInstance().cancelRepeatingUpload();
			
		} else {
			LogFileWriter.logWithThread(
				TAG,
				"[rawdata][arrival] Stop arrival upload, already stopped.");
		}
	}
	
	protected void internalUpdate(Object arg) {
		// TypedValue2 payloads drive the state machine, and Location objects go to
		// locationShifter. Anything else is ignored.
		if (arg instanceof TypedValue2) {
			TypedValue2 tv = (TypedValue2) arg;
			
			if (tv.type != ContextType.PLACE) {
				LogFileWriter.logWithThread(
						TAG, "[internal] internalUpdate: skip, payload.type=" + tv.type.name());
				return;
			} 
		
			/* arrival/departure updates may come from different threads */
			lock.lock();
				
			// distilled states from raw input
			boolean triggerArrival = false;
			boolean triggerDeparture = false;
			boolean triggerUserStay = false;
			
			// The updateUserStay flag overrides the cluster flag, so exactly one trigger is true
			// per call.
			if (AppFlags.goodPointsCluster.get()) {
				triggerArrival = true;
			} else {
				triggerDeparture = true;
			}
			
			if (AppFlags.updateUserStay.get()) {
				triggerArrival = false;
				triggerDeparture = false;
				triggerUserStay = true;
			}
			
			LogFileWriter.logWithThread(TAG, "[internal] internalUpdate: state=" + state);
			
			/* handle states */
			LogFileWriter.logWithThread(TAG,
					String.format("[internal] triggerArrival=%b triggerDeparture=%b triggerUserStay=%b",
							triggerArrival, triggerDeparture, triggerUserStay));
			LogFileWriter.logWithThread(TAG,
					String.format("[internal] onArrivalTriggered=%b onDepartureTriggered=%b",
							onArrivalTriggered, onDepartureTriggered));
			
			try {
				StringBuilder sb = new StringBuilder();
				
				// A user-stay trigger only restarts the arrival counter; it changes no state and
				// notifies nobody.
				if (triggerUserStay) {
					sb.append("U");
					
					//reset detection number
					consecutiveDetections = 0;
					
				} else if (triggerArrival && !triggerDeparture) {
					sb.append("A");
					
					/* arrival event can override previous departure event */
					onDepartureTriggered = false;
					
					// Example: state ARRIVAL_DETECTED with counter 0. Three more arrivals raise it
					// to 1, 2 and 3, and the third resets to UNKNOWN, so the next arrival
					// re-enters ARRIVAL_SYNCING. Repeats during ARRIVAL_SYNCING are not counted.
					if (state == StayState.ARRIVAL_DETECTED
				        || state == StayState.ARRIVAL_SYNCING) {
						/* arrival already triggered before, no need to double trigger user */
							
						sb.append("0 [" + consecutiveDetections + "]");
						if (state == StayState.ARRIVAL_DETECTED) {
							++consecutiveDetections;
							/* reset state after 3 repeated arrivals */
							if (consecutiveDetections >= 3) {
								resetState();
							}
						}
					} else {
						
						state = StayState.ARRIVAL_SYNCING;
						
						// An arrival is announced only once until a departure trigger clears the
						// flag, even if the state was reset in between.
						if (!onArrivalTriggered) {
							/* previous arrival had no departure: report one first */
							if (previousState == StayState.ARRIVAL_DETECTED) {
								// Keeps notifications paired when the last one sent was an
								// arrival.
								notifyListeners(ContextKeys.DEPARTURE,
										null, null);
								
								LogFileWriter.logDebug(
									TAG,
									"arrival: " + triggerArrival +
									", departure: true (match)" + 
									", stay: " + triggerUserStay);
							}
							
							/* notify */
							notifyListeners(ContextKeys.ARRIVAL, null, null);
							
							previousState = StayState.ARRIVAL_DETECTED;
							onArrivalTriggered = true;
							
							sb.append("T");
						}
												
						sb.append("1");
						
						/* for frequently uploading raw data when at the place */
						LogFileWriter.logDebug(TAG, "[rawdata][realtime] ENTER, schedule a raw data upload.");
						// Called on every entry into ARRIVAL_SYNCING, but it opens a window only
						// if none is running.
						startArrivalUpload();
					}
						
				} else if (triggerDeparture && !triggerArrival) {
					sb.append("D");
					
					/* departure event can override previous arrival event */
					onArrivalTriggered = false;
					
					/* reset detection number */
					consecutiveDetections = 0;
					
					/* stop repeating upload */
					LogFileWriter.logDebug(TAG, "[rawdata][realtime] EXIT, cancel uploads.");
					// Every departure trigger closes the upload window, including a repeated one.
					stopArrivalUpload();
				
					if (state == StayState.DEPARTURE_DETECTED
				        || state == StayState.DEPARTURE_SYNCING) {
						
						sb.append("0");
						
					} else {
						
						state = StayState.DEPARTURE_SYNCING;
											
						if (!onDepartureTriggered) {
							/* notify */
							notifyListeners(ContextKeys.DEPARTURE, null, null);
							
							previousState = StayState.DEPARTURE_DETECTED;
							onDepartureTriggered = true;
							
							sb.append("T");
							
							// This wall-clock value in milliseconds is compared by
							// isStayAfterLastDeparture against stay start times in seconds.
							lastDepartureTimeMillis = System.currentTimeMillis();
						}
						
						sb.append("1");
					}
				}
				
			} finally {
				lock.unlock();
			}		
		} else if (arg instanceof Location) {
			
			// Without a listener the location is dropped. The listener gets the original and a
			// copy, and the finally block still calls it if the copy step throws.
			if (locationShifter != null) {
				Location loc = (Location) arg;

				Location clonedLoc = new Location(loc);
				
				double lat = loc.getLatitude();
				double lng = loc.getLongitude();
				
				try {
					if (CoreConfig.locationShiftEnabled) {
						
						/* only shift inside the rough bounds of mainland China */
						if (lat < 50 && lat > 30 && lng < 125 && lng > 105) {					
							double[] olng = new double[1];
							double[] olat = new double[1];
							clonedLoc.setLatitude(olat[0]);
							clonedLoc.setLongitude(olng[0]);
							LogFileWriter.logDebug(TAG, "location shift: " + lat + "," + lng + " => " + olat[0] + "," + olng[0]);
						}
					}
					
				} catch (Exception e) {
					LogFileWriter.logDebug(TAG, e.getMessage());
				} finally {
					locationShifter.onLocationChanged(loc, clonedLoc);
				}
			}
		}
	}
	
	/**
	 * check whether two user stays are essentially same in terms of detection time
	 */
	private boolean isSameStay(UserStay us1, UserStay us2) {
		return ((us1 != null && us2 != null) ?
			    isSameDetectionTime(us1, us2) : false);
	}
	
	/**
	 * check whether two user stays are same in terms of place id
	 */
	private boolean isSamePlace(UserStay us1, UserStay us2) {
		// Also false when either stay is null or lacks a primary place.
		return ((us1 != null && us2 != null &&
			   us1.getPrimaryPlace() != null && us2.getPrimaryPlace() != null) ?
			   us1.getPrimaryPlace().getId() == us2.getPrimaryPlace().getId() : false);
	}
	
	/**
	 * check whether current stay is after or equal to a previous departure
	 */
	private boolean isStayAfterLastDeparture(UserStay us) {
		// Example: a departure at 5,000,000 ms becomes 5000 s, so a stay starting at 4900 fails
		// and one starting at 5000 passes. Before any departure the field is 0.
		return (us.getStartTime() >= lastDepartureTimeMillis / 1000.0d);
	}
	
	/**
	 * check whether two stays are detected within predefined time range
	 * (consider they are same)
	 */
	private boolean isSameDetectionTime(UserStay us1, UserStay us2) {
		// The threshold is 300 in start-time units, the seconds assumed above. Starts of 1000 and
		// 1250 differ by 250 and match; 1000 and 1300 do not.
		long timeThres = 5 * 60;	// 5 minutes
		return (Math.abs(us1.getStartTime() - us2.getStartTime()) < timeThres);
	}
		
	private void notifyListeners(ContextKeys key,
			                     UserStay userstay,
			                     AcxUserStayInternal internalUserstay) {

		// Coordinates come from the stored arrival point, falling back to the stored centroid when
		// the point is null or fails the near-zero check.
		GeoPoint2 loc2 = ContextStore.getArrivalPoint();
		if (loc2 == null || (loc2.getLatitude() < 1E-6 && loc2.getLongitude() < 1E6)) {
			// fall back
			loc2 = ContextStore.getCentroid();
		}

		if (key == ContextKeys.ARRIVAL) {
			LogFileWriter.logWithThread(TAG, "[realtime] arrival.");
			
			if (stayListener != null) {
				stayListener.onLocationChanged(loc2.getLatitude(), loc2.getLongitude());
			}
			if (potentialUserStayCallback != null) {
				potentialUserStayCallback.onArrival(loc2.getLatitude(), loc2.getLongitude());	
			}
			
			// record event
			PlaceRecorder.getInstance().recordArrival(loc2.getLatitude(), loc2.getLongitude());
			
			ContextStore.addEvent(System.currentTimeMillis(), ContextKeys.ARRIVAL);

		} else if (key == ContextKeys.DEPARTURE) {
			LogFileWriter.logWithThread(TAG, "[realtime] departure.");
			
			// For a departure, the point takes the last known server stay's coordinates when one
			// exists.
			UserStay pre_us = instance.lastKnownUserStay;
			if (pre_us != null) {
				loc2.setLatitude(pre_us.getLatE6() / 1e6);
				loc2.setLongitude(pre_us.getLngE6() / 1e6);
			}
			
			if (stayListener != null) {
				stayListener.onPositionChanged(loc2.getLatitude(), loc2.getLongitude());
			}
			
			if (potentialUserStayCallback != null) {
				potentialUserStayCallback.onDeparture(loc2.getLatitude(), loc2.getLongitude());			
			}
			
			// record event
			PlaceRecorder.getInstance().recordDeparture(loc2.getLatitude(), loc2.getLongitude());
			
			ContextStore.addEvent(System.currentTimeMillis(), ContextKeys.DEPARTURE);
			
		} else if (key == ContextKeys.USER_STAY) {
			LogFileWriter.logWithThread(TAG, "[realtime] update userstay.");
			
			/* stay listener */
			if (stayListener != null) {
				stayListener.onDataUpdate(userstay);
			}
			
			/* stay callback */
			if (userStayCallback != null) {
				// USER_STAY callers must pass both stays. updateUserStay does, and its metadata
				// check guarantees the primary place read below is non-null.
				userStayCallback.onUserStayUpdate(internalUserstay.getUserStay());
			}
			
			// record event
			PlaceRecorder.getInstance().recordUserStay(internalUserstay.getUserStay());
			
			ContextStore.addEvent(System.currentTimeMillis(), ContextKeys.USER_STAY, userstay.getStayId() + "," + userstay.getPrimaryPlace().getId());
		}
	}
	
	/* regex matching */
	private boolean matchesPattern(String regex, String input) {
		// Pattern.matches requires the whole input to match, so the pattern Home rejects "Home
		// Office".
		return Pattern.matches(regex, input);
	}

}
