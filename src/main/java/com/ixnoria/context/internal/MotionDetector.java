/*
 * Turns accelerometer readings into a rolling 20-slot motion history and publishes changes in the
 * motion and movement states to observers. Sensor callbacks run on a dedicated HandlerThread and
 * push each reading into a 600-slot circular buffer. Once at least 3 s have passed since the last
 * run, detectMove2 is posted to workHandler. It summarises the readings added since its previous
 * run through computeStats, classifies them, shifts the history, and turns weighted sums over the
 * history into AppFlags values. The static lastMotionState, lastMovementState and lastMotionTime
 * carry over across instances, and notifications are sent only when a value changes.
 */
package com.ixnoria.context.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.AppFlags;
import com.ixnoria.context.core.CoreConfig;
import com.ixnoria.context.core.CoreInfo.ServiceState;
import com.ixnoria.context.core.ObserverRegistry;

import java.util.List;
import java.util.Observable;

/**
 * To capture motion data and detecting user's movement.
 *
 */
public class MotionDetector extends Observable implements SensorEventListener {

	/**
	 * Incremented on every detectMove2 run.
	 */
	private static int detectCount = 0;
	private static int unusedCounter = 0;	
	/**
	 * Seconds since the epoch of the last run whose weighted motion reached 11; seeded by the
	 * constructor and returned by detectMove2.
	 */
	private static int lastMotionTime = 0;
	/**
	 * Last MOVEMENT value sent to observers; updateMovement and stop compare against it so only
	 * changes are sent.
	 */
	private static int lastMovementState = 0;
	/**
	 * Starts at 3 (unknown), so detectMove2 sends its first MOTION notification only once the last
	 * five slots are mostly something other than 3.
	 */
	private static int lastMotionState = 3;
	private static MotionDetector instance = null;

	private SensorManager sensorManager;
	private float accelX = 0, accelY = 0, accelZ = 0, accelMagnitude = 0;
	private float proximity = 10;
	// the last time that detectMove() got called
	private long lastSampleTime = 0;
	// the time of the first accelerometer event
	private long firstSampleTime = 0;
	// time passed between the last two detectMove() calls
	private long sampleDuration = 0;
	/**
	 * Index 19 holds the newest state; values are 0 still, 1 and 2 moving, 3 unknown, 4
	 * orientation change. Every slot is seeded with 3 by the constructor.
	 */
	private int[] motionHistory = new int[20];
	private int[] motionFlags = new int[20];
	//holds x,y,z used in detectMove2
	private float prevX = 0, prevY = 0, prevZ = 9.8F;
	/**
	 * When false, readings are still buffered but detectMove2 is never posted.
	 */
	private boolean sensing = true;
	/**
	 * Read and written only while runningLock is held, which makes start and stop idempotent.
	 */
	private Boolean running = false;
	private final Object runningLock = new Object();
	private AcxCoreService coreService;
	//looper and handler for sensor events handling
	private Looper sensorLooper = null;
	/**
	 * Passed to registerListener so sensor callbacks are delivered on the listener thread's looper
	 * rather than the caller's.
	 */
	private Handler sensorHandler = null;
	//the handler that runs detectMove2()
	private Handler workHandler;
	private SensorReading latestReading;
	/**
	 * Filled by onSensorChanged, read in ranges by detectMove2, and emptied by the runnable posted
	 * from stop.
	 */
	private CircularBuffer<SensorReading> readingBuffer=new CircularBuffer<SensorReading>(600);
	/**
	 * Buffer head at the end of the previous detectMove2 run; starting at -1 makes the first range
	 * begin at 0.
	 */
	private int lastBufferIndex=-1;

	/**
	 * Gets the last motion status detected by motion detector.
	 * @return the 20 latest motion states as digits, newest first;
	 * all 0 in stable connected wifi state, all 3 (unknown) when no recent samples
	 */
	public String getMotionString(){
		StringBuilder builder = new StringBuilder();
		// lastSampleTime is still 0 before the first sample, so the elapsed time is huge and the
		// unknown branch is taken.
		long duration=System.currentTimeMillis()-this.lastSampleTime;
		// A stable connected-wifi state reports "00000000000000000000" regardless of the history.
		if (CoreConfig.flagS && AcxCoreService.getGpsState() == ServiceState.STABLE_CWIFI){
			for (int i=19; i >= 0; i--)
				builder.append(0);
		} else if (duration > CoreConfig.intervalC/2){
			// keep space, Pattern will do special handling 
			for (int i=19; i >= 0; i--)
				builder.append(3);
			// Stale samples with flagJ set restart the listener thread and sensor registration.
			if (CoreConfig.flagJ){
				this.stop();
				this.start();	
				AppFlags.countStop();
			}
		} else{
			// Reads from index 19 down, so the newest state comes first in the string.
			for (int i=19; i >= 0; i--)
				builder.append(motionHistory[i]);
		}
		return builder.toString();
	}

	/**
	 * Returns null only when no instance exists yet and gpsService is null; a later call reuses
	 * the first service passed in.
	 */
	public static synchronized MotionDetector getInstance(AcxCoreService gpsService)
	{
		if(instance == null) {
			if (gpsService == null)
				return null;
			instance = new MotionDetector(gpsService);
			instance.addObserver(ObserverRegistry.getInstance());
			// new Handler() binds to the calling thread's Looper, so detectMove2 and the runnable
			// posted by stop run on that thread.
			instance.workHandler =new Handler();
		}
		return instance;
	}

	// use the internal means to register the sensor
	private MotionDetector(AcxCoreService gpsService) {
		coreService=gpsService;
		sensing = true;
		start();
		// Stored in seconds, not milliseconds, to match the value detectMove2 returns.
		lastMotionTime = (int) (System.currentTimeMillis() / 1000L);
		for (int i = 0; i < motionHistory.length; i++){
			motionHistory[i] = 3;
			motionFlags[i] = 3;
		}
	}

	private void registerSensor(){
		int speed = SensorManager.SENSOR_DELAY_GAME;
        
		sensorManager =
            (SensorManager) coreService.context.getSystemService(Context.SENSOR_SERVICE);
		// Only the accelerometer is registered here, so proximity stays at its default unless
		// proximity events are delivered by some other registration.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				speed, sensorHandler);
		AppFlags.motionSensorReady.set(true);

		LogFileWriter.logDebug("ALMotionSensor", "Motion sensor registered + | speed="+speed);
	}

	/**
	 * Clearing instance lets the next getInstance build a new detector, but the static state
	 * fields keep their values.
	 */
	public void destroy(){
		this.stop();
		instance = null;
	}
	
	private void unregisterSensor(){
		// The null check makes repeated unregister calls harmless.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
			AppFlags.motionSensorReady.set(false);
		}
	}

	/**
	 * Synchronized on this, the same monitor onSensorChanged holds, so the buffer and sample
	 * fields are not changed mid-run.
	 */
	public synchronized int detectMove2()
	{
		detectCount++;
		
		float[] reading=new float[10];
		List<SensorReading> readingList;
		// Takes only the readings added after the previous run's head, then stores the current
		// head for the next run.
		int start=lastBufferIndex+1;
		int end=readingBuffer.getHead();
		lastBufferIndex=end;
		readingList=readingBuffer.getRange(start, end);
		// reading is filled in the layout computeStats documents; -1 means fewer than two usable
		// readings.
		float sd=computeStats(readingList, reading);
		boolean nocallback=false;
	
		// With no data the new slots become 3 and ignoreLocation is cleared.
		if (sd==-1){
			nocallback=true;
			AppFlags.ignoreLocation.set(false);
		}

		// One history slot per 3 s elapsed, rounded. For example, 3000 ms gives 1, 4400 ms gives
		// round(1.47) = 1, and 7600 ms gives round(2.53) = 3.
		int offset = Math.round(1.0F * sampleDuration / 3000.0F);
		// A gap under 1500 ms rounds to 0, so at least one slot is always advanced.
		if (offset < 1){
			LogFileWriter.logError("ALMotionSensor", "offset<1 in detectMove(): "+offset+", duration="+sampleDuration);
			offset = 1;
		}
		
		// shift motion history by the number of elapsed intervals
		for (int i = 0; i < 20 - offset; i++)
		{
			// Drops the offset oldest entries and moves the rest toward index 0.
			motionHistory[i] = motionHistory[i + offset];
		}

		//compute currentMotion
		int currentMotion=3;
		if (nocallback){
			currentMotion=3;
		} else{
			//compute the moving distance between the last two mean acceleration vectors
			float distanceSquare=0;
			// Euclidean distance between this window's mean acceleration vector and the previous
			// one; the initial (0, 0, 9.8) is gravity on a device lying flat.
			distanceSquare=(reading[5]-prevX)*(reading[5]-prevX);
			distanceSquare+=(reading[6]-prevY)*(reading[6]-prevY);
			distanceSquare+=(reading[7]-prevZ)*(reading[7]-prevZ);
			float relativeDistance=(float) Math.sqrt(distanceSquare);
			// Updated only when there was data, so a gap compares against the last real window.
			prevX=reading[5];
			prevY=reading[6];
			prevZ=reading[7];
			//if the relative distance is larger than .3, consider it as moving the phone
			if (relativeDistance/(reading[4]+0.000001f)>0.3F){
				currentMotion=4;
			} else{
				
			//the relative variance = (sd of reading)/(mean of reading)
			float relative=Math.abs(reading[0]/(reading[4]+0.000001f));
			if (relative<=0.02F){
				currentMotion=0;
			} else if (relative>0.02F && relative<=0.1F){
				currentMotion=2;
			} else{
				currentMotion=1;
			}
			}
		}
		
		// update motion history with current motion, offset is to indicate how many new data points
		// skipped, set them to current motion
		for (int i = 19; i >= (20 - offset); i--)
		{
			// Needed when offset exceeds 20, since the loop bound then goes negative.
			if (i >= 0)
				motionHistory[i] = currentMotion;
		}
		
		int t=(int) (System.currentTimeMillis()/ 1000L);

		float cumulativeWeightedMotion = 0; 
		float cumulativeWeightedDrivingMotion = 0;
		float cumulativeWeightedPoiMotion = 0;
		int poiTriggerFlag=0;

		int unknownFlagFlag=0;
		boolean pendingFlagQ = true;
		int slowingFlagFlag=0;
		    // Per slot, cumulativeWeightedMotion adds 0 for state 0, 1 for states 1, 2 and 3, and
		    // 0.5 for state 4. The driving and POI sums add 1 for state 0 (2.25 under OFF2), 1 for
		    // state 1, 4 for state 2, 0 for state 3 and -7 for state 4. pendingFlagQ stays true
		    // only if every slot is 0 or 3.
		    for (int n=0;n<20;n++) {
			if (motionHistory[n]==3){
				unknownFlagFlag=unknownFlagFlag+1;
			}
			
			if ((motionHistory[n]!=3)&&(motionHistory[n]!=0)) {
				pendingFlagQ=false; //for gps offing
			}
		    if ((motionHistory[n]==1)||(motionHistory[n]==4)){
		    	slowingFlagFlag++;
		    } else if (motionHistory[n]==2){
		    	slowingFlagFlag=slowingFlagFlag+2;
		    }

		    if (motionHistory[n] < 3) {
		    	if (motionHistory[n] > 0) cumulativeWeightedMotion += 1.0F;
			    cumulativeWeightedDrivingMotion += (float)motionHistory[n];
			    cumulativeWeightedPoiMotion += (float)motionHistory[n];
		    	if ((AcxCoreService.getGpsState() == ServiceState.OFF2)&&(motionHistory[n]==0)){
		    		//give the silence motion same weight as the local motion
		    		cumulativeWeightedDrivingMotion=(float)(cumulativeWeightedDrivingMotion+1.25);
		    		cumulativeWeightedPoiMotion=cumulativeWeightedPoiMotion+1.25F;
		    	}
		    } else {
		    	cumulativeWeightedMotion += (5 - motionHistory[n])/2.0F;
		    	if (motionHistory[n]==4){
			    	cumulativeWeightedDrivingMotion=cumulativeWeightedDrivingMotion-7f;
			    	cumulativeWeightedPoiMotion=cumulativeWeightedPoiMotion-7f;
		    	}
		    }
		    if (motionHistory[n]==0){
		    	cumulativeWeightedDrivingMotion=cumulativeWeightedDrivingMotion+1f;
		    	cumulativeWeightedPoiMotion=cumulativeWeightedPoiMotion+1f;
		    } else if (motionHistory[n]==2){
		    	cumulativeWeightedDrivingMotion=cumulativeWeightedDrivingMotion+2;
		    	cumulativeWeightedPoiMotion=cumulativeWeightedPoiMotion+2f;
		    	poiTriggerFlag=poiTriggerFlag +1;
		    }
		}
		// True only when the whole history has no moving or orientation-change slot.
		AppFlags.pendingFlagQ.set(pendingFlagQ);
		// now we need to confirm the motion pattern from history for robust motion detection
		int[] mhist=new int[5];
		// mhist must be a zeroed array of length 5; it receives the histogram of the five newest
		// slots.
		int current_ms=mostFrequentMotion(mhist);
		if ((current_ms != lastMotionState) &&  (current_ms != 3)){
			// Observable only delivers notifyObservers after setChanged, so each notification
			// needs this call first.
			setChanged();
			int data_ms = current_ms;
			TypedValue2 ms_payload = new TypedValue2(ContextType.MOTION, data_ms );
			notifyObservers(ms_payload);		
			lastMotionState = current_ms;
		}
		// update movement based on GPS state and last movement state
		updateMovement(current_ms, coreService);
		
		// more than 16 of the 20 points are unknown, considered as no data
		if (unknownFlagFlag > 16){
			// More than 16 of the 20 slots unknown counts as no data and suppresses the alarm
			// logic below.
			AppFlags.newVisitPending.set(true);
		} else{
			AppFlags.newVisitPending.set(false);
		}
	
		// For example, three slots of state 2, or six slots of state 1 or 4.
		if (slowingFlagFlag>=6){
			AppFlags.pendingFlagP.set(true);
		} else AppFlags.pendingFlagP.set(false);

		// Alarm handling runs only when the history holds enough known data.
		if (!AppFlags.newVisitPending.get()){
			long currentTime=System.currentTimeMillis();
			if (AppFlags.pendingFlagP.get()){
				if (AcxCoreService.getGpsState() == ServiceState.OFF)
					triggerAlarm();
			} else if (AcxCoreService.getGpsState() == ServiceState.OFF){
				AppFlags.countAlarm(false);
				// Unless flagF is set, the network listener is cleared only after 600000 ms (10
				// min) since stateTimestamp, which triggerAlarm sets.
				if (!CoreConfig.flagF && currentTime-coreService.stateTimestamp>600000L && coreService.isNetworkRegistered())
					coreService.clearNetworkListener();
			}
		}

		// For example, ten slots of state 2 give 40, which sets the flag, while twenty slots of
		// state 0 give only 20.
		if (cumulativeWeightedDrivingMotion>=38){
			AppFlags.clusterPending.set(true);
		} else AppFlags.clusterPending.set(false);
			
		if ((cumulativeWeightedPoiMotion>=38) || (mhist[2]>0 && mhist[0]+mhist[2]>=15)){
			AppFlags.serviceStopped.set(true);
		} else AppFlags.serviceStopped.set(false);

		// True when more than 12 of the 20 slots are state 2; with GPS off this also raises an
		// alarm.
		if (poiTriggerFlag>12){
			if(AcxCoreService.getGpsState() == ServiceState.OFF)
				triggerAlarm();
			AppFlags.rawDataRetry.set(true);
		} else{
			AppFlags.rawDataRetry.set(false);
		}
			
		// Unknown slots count 1 each, so a history of all 3s scores 20 and counts as motion, while
		// all 0s scores 0.
		if (cumulativeWeightedMotion>=11){
			AppFlags.ignoreLocation.set(false);
			lastMotionTime=t;
		} else{
			//no significant movement is detected, consider it as no_movement
			AppFlags.ignoreLocation.set(true);
		}
		// Unchanged from the previous run unless the threshold above was met.
		return lastMotionTime;	
	}

	/**
	 * Update current movement status based on movement 
	 * detection and GPS status.
	 */
	private void updateMovement(int ms_pred, AcxCoreService mService){
		// MOVEMENT values follow the GPS state: OFF2 gives 3; ON, ON2 and WALK give 2 for motion 1
		// or 2 and 1 otherwise; WAKEUP gives 2 for any non-zero motion; every other state gives 1.
		int mvs;
		ServiceState service_state = AcxCoreService.getGpsState();
		if (service_state == ServiceState.OFF2){
			mvs=3;
			if (mvs != lastMovementState){
				setChanged();
				TypedValue2 mvs_payload = new TypedValue2(ContextType.MOVEMENT, mvs);
				notifyObservers(mvs_payload);
				lastMovementState = mvs;
			}
		}
		else if (service_state == ServiceState.ON || service_state == ServiceState.ON2
				  || service_state == ServiceState.WALK) {
			if (ms_pred==2){
				mvs=2;
				if (mvs != lastMovementState){
					setChanged();
					TypedValue2 mvs_payload = new TypedValue2(ContextType.MOVEMENT, mvs);
					notifyObservers(mvs_payload);
					lastMovementState = mvs;
				}
			} else if (ms_pred==1) {
				mvs=2;
				if (mvs != lastMovementState){
					setChanged();
					TypedValue2 mvs_payload = new TypedValue2(ContextType.MOVEMENT, mvs);
					notifyObservers(mvs_payload);
					lastMovementState = mvs;
				}
			} else {
				mvs = 1;
				if (mvs != lastMovementState){
					setChanged();
					TypedValue2 mvs_payload = new TypedValue2(ContextType.MOVEMENT, mvs);
					notifyObservers(mvs_payload);
					lastMovementState = mvs;
				}
			} 
		} else if(service_state == ServiceState.WAKEUP) {
			// movement during wake up phase
			if (ms_pred!=0) {
				// In WAKEUP a still prediction sends nothing, so the previous movement value stays
				// in force.
				mvs=2;
				if (mvs != lastMovementState){
					setChanged();
					TypedValue2 mvs_payload = new TypedValue2(ContextType.MOVEMENT, mvs);
					notifyObservers(mvs_payload);
					lastMovementState = mvs;
				}
			}
			//else no new data required
		} else {
			mvs=1;
			if (mvs != lastMovementState){
				setChanged();
				TypedValue2 mvs_payload = new TypedValue2(ContextType.MOVEMENT, mvs);
				notifyObservers(mvs_payload);
				lastMovementState = mvs;
			}
		}
	}

	/**
	 * Counts the five newest slots by state value. Because the comparison is strict, ties go to
	 * the lower value: [0,0,1,1,3] returns 0, while [0,2,2,0,2] returns 2.
	 */
	public int mostFrequentMotion(int[] mhist){
		for (int j=19;j>=15;j--){
			mhist[motionHistory[j]] +=1;
		}
		int hist_max=0;
		int ind_max=-1;
		for(int i=0;i<5;i++){
			if(mhist[i]>hist_max) {
				hist_max=mhist[i];
				ind_max=i;
			}
		}
		return ind_max;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	/**
	 * Counts an alarm and, when allowed, starts network listening and runs the controller.
	 */
	private void triggerAlarm() {
		// The alarm is counted on every call, even when nothing is started.
		AppFlags.countAlarm(true);
		if (!CoreConfig.flagF && AppFlags.shouldRunController()
				&& !coreService.isNetworkRegistered()){
			coreService.startNetworkListening();
			LogFileWriter.logDebug("MotionSensor", "turn on alarm by motion");
			coreService.runControllerNow();
			// Marks when listening began, so detectMove2 can clear the listener after 10 min.
			coreService.stateTimestamp = System.currentTimeMillis();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		long now ;
		// Shares the monitor with detectMove2 so a reading is never added while a run reads the
		// buffer.
		synchronized (this) {
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				now = System.currentTimeMillis();
				accelX = event.values[0];
				accelY = event.values[1];
				accelZ = event.values[2];
				// Close to 9.8 when the device is at rest.
				accelMagnitude = (float) Math.sqrt(accelX * accelX + accelY * accelY + accelZ * accelZ);
				latestReading= new SensorReading(now, accelX, accelY, accelZ, accelMagnitude, proximity);
				readingBuffer.add(latestReading);
				if (sensing){
					// The first event seeds both timestamps, so the first run is posted at least 3
					// s later.
					if (lastSampleTime==0)
						lastSampleTime=now;
					if (firstSampleTime ==0)
						firstSampleTime=now;
					// For example, events at 0 ms and 3020 ms set sampleDuration to 3020, which
					// yields offset 1.
					if (now-lastSampleTime>=3000L){
						sampleDuration=now-lastSampleTime;
						lastSampleTime=now;
						workHandler.post(new Runnable(){
							@Override
							public void run() {
								// Catching here keeps an exception in the analysis from
								// propagating out of the runnable; it is logged instead.
								try {
									detectMove2();
								} catch (Exception e) {
									LogFileWriter.logError("ALMotionSensor", "Thread of detectMove() has a crash !!!"+e.getMessage());
								}
							}
						});
					}
				}
			} else if (sensor.getType() == Sensor.TYPE_PROXIMITY){
				proximity=event.values[0];
			}
		}

	}
	
	/**
	 * Fills result with: 0 the sd of the magnitude, 1 to 3 the unnormalised squared-deviation sums
	 * for x, y and z, 4 the mean magnitude, 5 to 7 the mean x, y and z, and 8 and 9 zero. The
	 * newest reading supplies only its timestamp and is left out of the sums.
	 */
	private float computeStats(List<SensorReading> srList, float[] result){
		int numReadings=srList.size();
		// Fewer than two readings leave nothing to average, so -1 is returned.
		if (numReadings<2) return -1;
		long latest=srList.get(numReadings-1).time;
		int totalWeight=0;
		float meanAccelX=0,meanAccelY=0,meanAccelZ=0;
		float meanProximity=0;
		float meanAccelMagnitude=0;
		long tempLatest=latest;
		for (int i=numReadings-2;i>=0;i--){
			SensorReading reading=srList.get(i);
			if (reading==null) continue;
			long time=reading.time;
			int weight=(int)(tempLatest-time);
			// Every reading weighs 1, so totalWeight ends up as the count of non-null readings and
			// the means are plain averages.
			weight=1;
			//skip current updates in case sensor stopped updating
			if (weight<0){
				LogFileWriter.logError("ALAnalyzer", "weight<0 in analyzeSensorReadings");
				continue;
			}
			totalWeight += weight;
			tempLatest=time;

			meanAccelX += reading.accelX;
			meanAccelY += reading.accelY;
			meanAccelZ += reading.accelZ;
			meanAccelMagnitude += reading.accelMagnitude;
		}
		//no usable readings
		if (totalWeight==0)
			return -1;
		meanAccelX=meanAccelX/totalWeight;
		meanAccelY=meanAccelY/totalWeight;
		meanAccelZ=meanAccelZ/totalWeight;
		meanAccelMagnitude=meanAccelMagnitude/totalWeight;
		
		float sdAccelX=0,sdAccelY=0,sdAccelZ=0,sdAccelMagnitude=0;
		float sdProximity=0;
		// A second pass is needed because the deviations depend on the means from the first pass.
		for (int i=numReadings-2;i>=0;i--){
			SensorReading reading=srList.get(i);
			if (reading==null) {
				LogFileWriter.logDebug("ALDetector", "reading is null at "+i+"/"+numReadings);
				continue;
			}
			long time=reading.time;
			sdAccelX += (reading.accelX - meanAccelX)*(reading.accelX - meanAccelX);
			sdAccelY += (reading.accelY - meanAccelY)*(reading.accelY - meanAccelY);
			sdAccelZ += (reading.accelZ - meanAccelZ)*(reading.accelZ - meanAccelZ);
			sdAccelMagnitude += (reading.accelMagnitude - meanAccelMagnitude)*(reading.accelMagnitude - meanAccelMagnitude);
		}
		if (sdAccelMagnitude<0)	{
			LogFileWriter.logDebug("ALAnalyzer", "sd is NaN in analyzeSensorReadings");
			return -1;
		}
		if (totalWeight==0){
			LogFileWriter.logDebug("ALAnalyzer", "totalW=0 in analyzeSensorReadings");
			return -1;
		}
		
		// Population sd. For example, magnitudes 9.7 and 9.9 give a mean of 9.8, a sum of squares
		// of 0.02, and an sd of sqrt(0.01) = 0.1.
		result[0] = (float)Math.sqrt(sdAccelMagnitude / totalWeight);
		result[1] = sdAccelX;
		result[2] = sdAccelY;
		result[3] = sdAccelZ;
		result[4] = meanAccelMagnitude;
		result[5] = meanAccelX;
		result[6] = meanAccelY;
		result[7] = meanAccelZ;
		result[8] = sdProximity;
		result[9] = meanProximity;
		// Returns the sum of squared magnitude deviations rather than the sd; the caller only
		// tests it against -1.
		return sdAccelMagnitude;
	}
	
	//start listening to the accelerometer
	public void start(){
		// A new listener thread is created on each start, and stop quits its looper.
		synchronized(runningLock){
			if (!running.booleanValue()) {
				// sensor events are handled on a separate thread, not the UI thread
				HandlerThread sensorListenerThread = new HandlerThread("SensorListenerThread");
				sensorListenerThread.start();
				// getLooper waits until the new thread's looper is ready, so the Handler below is
				// bound to a live looper.
				sensorLooper = sensorListenerThread.getLooper();
				sensorHandler = new Handler(sensorLooper);
				registerSensor();
				running=true;
			}
		}
	}
	
	public void stop(){
		synchronized (runningLock) {
			if (running.booleanValue()) {
				unregisterSensor();
				if (sensorLooper != null) {
					// Quitting ends the listener thread's loop, so no further callbacks are
					// handled there.
					sensorLooper.quit();
					sensorLooper = null;
				}
				sensorHandler = null;
				running = false;
				// Trigger the notification for motions.
				// When sensor event handling loop is stopped, we need to trigger message to Controller
				// otherwise, Controller can still be in old state
				workHandler.post(new Runnable(){
					@Override
					public void run() {
						int current_ms=3;
						if (current_ms != lastMotionState){
							setChanged();
							Integer data_ms = current_ms;
							TypedValue2 ms_payload = new TypedValue2(ContextType.MOTION, data_ms );
							notifyObservers(ms_payload);		
							lastMotionState = current_ms;
						}
						int current_mvs =0;
						if (current_mvs != lastMovementState){
							setChanged();
							Integer data_mvs = current_mvs;
							TypedValue2 mvs_payload = new TypedValue2(ContextType.MOVEMENT, data_mvs );
							notifyObservers(mvs_payload);		
							lastMovementState = current_mvs;
						}
						// Discards the readings collected while the listener was running.
						readingBuffer.reset();
					}
				});
			} 
		}
	}
}
