/*
 * Runs a fixed list of periodic tasks one after another on each tick and stops them together. The
 * list is built once in the constructor. run() walks it in insertion order, timing each task, and
 * onStop() stops every task and then destroys the shared MotionDetector. The time of the last
 * completed pass is exposed through isIntervalElapsed.
 */
package com.ixnoria.context.core;

import com.ixnoria.context.internal.CoreHelperTask;
import com.ixnoria.context.internal.DeviceSyncTask;
import com.ixnoria.context.internal.ExternalLocationTask;
import com.ixnoria.context.internal.IdleCounterTask;
import com.ixnoria.context.internal.LocationRefreshTask;
import com.ixnoria.context.internal.LogFileWriter;
import com.ixnoria.context.internal.MotionDetector;
import com.ixnoria.context.internal.NetworkHeartbeatTask;
import com.ixnoria.context.internal.PeriodicTask;
import com.ixnoria.context.internal.PermissionCheckTask;
import com.ixnoria.context.internal.PostLogUploadTask;
import com.ixnoria.context.internal.RawDataFlushTask;
import com.ixnoria.context.internal.RawDataUploadTask;
import com.ixnoria.context.internal.ScannerTask;
import com.ixnoria.context.internal.ServiceTickTask;
import com.ixnoria.context.internal.SettingsCheckTask;
import com.ixnoria.context.internal.WifiContextTask;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class TaskScheduler extends PeriodicTask {
	
	private ArrayList<PeriodicTask> tasks;
	private MotionDetector dataStore;
	private AtomicReference<Long> lastRunTime;
    private AcxCoreService coreService;

    private LocationRefreshTask uploader;

    /**
     * Field initializers run after the superclass constructor, so this task receives the service
     * value that PeriodicTask's constructor left. It joins the list only when CoreConfig.flagN is
     * true.
     */
    public ExternalLocationTask locationTask = new ExternalLocationTask(service);
		
	public TaskScheduler(AcxCoreService coreService) {
		super(coreService);
		incrementRunCount();
        this.coreService = coreService;
	}
	
	/**
	 * CoreConfig.flagN is read only here, so changing it later does not swap between the external
	 * location task and the heartbeat task.
	 */
	private void incrementRunCount() {	
		
		dataStore = MotionDetector.getInstance(service);
		tasks = new ArrayList<PeriodicTask>();

        uploader = new LocationRefreshTask(service);
        uploader.isIntervalElapsed();

		tasks.add(new ScannerTask(service));
		tasks.add(new ServiceTickTask(service));
		tasks.add(new WifiContextTask(service));
		tasks.add(new IdleCounterTask(service));
        if( CoreConfig.flagN){
            tasks.add( locationTask );
        } else {
            tasks.add(new NetworkHeartbeatTask(service));
        }
        tasks.add(new CoreHelperTask(service));
        tasks.add(new RawDataUploadTask(service));

        tasks.add(new DeviceSyncTask(service));
        tasks.add(new PermissionCheckTask(service));
        tasks.add(new RawDataFlushTask(service));

        tasks.add(uploader);
        tasks.add(new PostLogUploadTask(service));
        tasks.add(new SettingsCheckTask(service));

		lastRunTime = new AtomicReference<Long>();
		// Initialized at construction, so isIntervalElapsed returns a real timestamp before the
		// first run.
		lastRunTime.set(System.currentTimeMillis());

        LogFileWriter.logDebug(tag, "@@@ ALALarmHandler init");
	}

	@Override
	public void run() {
        LogFileWriter.logWithThread(tag, "[al_network] Run Tasks");
		for(int i = 0; i<tasks.size(); i++) {
            long t1 = System.currentTimeMillis();
			tasks.get(i).run();
            long t = System.currentTimeMillis()-t1;

            // Durations are logged only when the state's ordinal comes after OFF in declaration
            // order and the task took over 1000 ms. For example, a 1500 ms task at HOT is logged
            // as long running.
            int state = AcxCoreService.getGpsState().ordinal();
            if( state > CoreInfo.ServiceState.OFF.ordinal() ) {
                if (t > 1000) {
                    LogFileWriter.logDebug(tasks.get(i).getClass().getSimpleName(), " ## long running task: " + t + "ms at state: " + state);
                } else if (t > 10000) {
                    LogFileWriter.logDebug(tasks.get(i).getClass().getSimpleName(), " ## super long running task: " + t + "ms at state: " + state);
                }

            }

		}
		// Set only after the whole list has run, so a task that throws leaves the previous
		// timestamp in place.
		lastRunTime.set(System.currentTimeMillis()); 
	}

	@Override
	public void onStop() {
		for(int i = 0; i<tasks.size(); i++) {
			tasks.get(i).onStop();
		}
		dataStore.destroy();
	}
	
	/**
	 * Returns the wall-clock time in ms of the last finished run, not a boolean.
	 */
	public Long isIntervalElapsed() {
		return lastRunTime.get();		
	}
	
}
