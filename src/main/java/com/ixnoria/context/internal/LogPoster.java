package com.ixnoria.context.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnoria.sdk.api.datatype.CallbackType;

import java.io.File;
import java.io.IOException;

/**
 * Singleton that owns one background thread. That thread zips log files and uploads them.
 */
public class LogPoster {	
	final static String TAG=LogPoster.class.getSimpleName();
	private final LogPostThread postThread;
	/**
	 * This class is a singleton
	 */
	private static LogPoster instance=null;
	
	/**
	 * Construct the log poster. Note that this class is a singleton.
	 * The constructor is private and cannot be used outside. 
	 */
	private LogPoster(){
	    LogFileWriter.logWithThread(TAG,"[postlog] constructor.");    				
		//start the background thread
    	postThread=new LogPostThread();    	
    	postThread.start();        
    }
	
	/**
	 * Only the first call creates the instance and starts the thread. Later calls do nothing.
	 */
	public static void init(){
		if (instance==null){
            LogFileWriter.logWithThread(TAG,"[postlog] init.");
			instance = new LogPoster();		
		}		
	}	
	
	
	/**
	 * The thread that zips and uploads the log files
	 */
	private static class LogPostThread extends Thread{
		public LogPostThread(){
			super();
			this.setName(LogPostThread.class.getSimpleName());			
            LogFileWriter.logWithThread(TAG,"[postlog] LogPostManagerThread.constructor().");
		}

		private LogPostHandler handler;      
        
		
		@Override
		/**
		 * Message loop of the background thread
		 */
		public void run() {						
            LogFileWriter.logWithThread(TAG,"[postlog] LogPostManagerThread.run().");
			// Looper.prepare must run before the Handler is created, so the handler binds to this
			// thread's queue and not the caller's.
			Looper.prepare();
			// Assigned on the background thread itself, so it stays null until run() has started.
			handler=new LogPostHandler();
			Looper.loop();
		}
		
		
	}
	
	private static class LogPostHandler extends Handler{
		
		
        private int failedUploadCount=0;
		@Override
		public void handleMessage(Message input) {
			int what=input.what;	 
			switch (what){
			// Message 1 means upload all logs. Its obj may be a ValueListener that receives the
			// result, or null.
			case 1:
                handleUploadAll2(input);
				break;			
			default:
                LogFileWriter.logWithThread(TAG,"[postlog] LogPostManagerThreadHandler: unknown message.");
				break;	
			
			}
			
		}
        

		private void handleUploadAll2(final Message input) {
			LogFileWriter.logWithThread(TAG, "[postlog] handleUploadAll.");			
			final ValueListener listener = (ValueListener) input.obj;
			// Reset for every batch, so the reported status covers only this run.
			failedUploadCount=0; // reset counter
			final String logPath = String.format("%s/",      
			        LogFileWriter.getLogDirectory()  
	                );
			final File directory=new File(logPath);	
			File[] logFiles = directory.listFiles();
			if (logFiles == null) {
				// the log directory does not exist or cannot be read
				logFiles = new File[0];
			}
			
			for (final File logFile:logFiles) {
				if (!logFile.isFile()) {
                    LogFileWriter.logDebug(TAG, String.format("[postlog] not a file, skip. (file=%s)", logFile.getName()));
					continue;
				} 
				else {
					String fileName = logFile.getName();
					// Only files with the "ixnoria_" prefix are handled. Other files in the folder
					// are left alone.
					if (!fileName.startsWith("ixnoria_")) {
                        LogFileWriter.logDebug(TAG,String.format("[postlog] does not start with ixnoria_, skip. (file=%s)",logFile.getName()));
						continue;
					} else if (fileName.endsWith(".log")) {
                        LogFileWriter.logWithThread(TAG,String.format("[postlog] handleUploadAll() handle log file. (file=%s)",logFile.getName()));
						// replace swaps every ".log" in the name, e.g. "ixnoria_error.log" becomes
						// "ixnoria_error.zip".
						String zipFileName = fileName.replace(".log",".zip");
						String logFullFilePath = String.format("%s%s", logPath, fileName);// full path to the source log file
						String zipFullFilePath = String.format("%s%s", logPath, zipFileName);
						try {
							// If zipping fails, the source log is kept and not uploaded.
							ContextUtils.zipFile(logFullFilePath, zipFullFilePath);
                            LogFileWriter.logWithThread(TAG, "[postlog] zip the file.");
                        } catch (IOException ex) {
                            LogFileWriter.logWithThread(TAG,String.format("[postlog] error while ziping log file, skip. (file=%s)",logFile.getName()));
							continue;
						}
						
						// The debug log for the current logDate and "ixnoria_pu.log" are zipped but
						// kept, since they may still be written to. Other logs are deleted once
						// zipped.
						if (fileName.contains(LogFileWriter.getLogDate()) || fileName.equals("ixnoria_pu.log")){  
                            LogFileWriter.logWithThread(TAG,String.format("[postlog] don't delete the log after zip (file=%s).",logFile.getName()));
						   
						} else {
                            LogFileWriter.logWithThread(TAG,String.format("[postlog] delete log after zip (file=%s).",logFile.getName()));
							logFile.delete();
						}			
						// If this upload fails, the zip stays on disk. The ".zip" branch picks it
						// up on the next run.
						uploadZip(zipFullFilePath);
					} else if (fileName.endsWith(".zip")) {
						String zipFileName = fileName;
						String zipFullFilePath = String.format("%s%s", logPath, zipFileName);

                        LogFileWriter.logWithThread(TAG, String.format("[postlog] file is a zip already, upload (file=%s).", logFile.getName()));
						uploadZip(zipFullFilePath);					
					} else {
                        LogFileWriter.logWithThread(TAG, String.format("[postlog] unhandled file extention, skip (file=%s).", logFile.getName()));
					}
				}

			}
			if (listener!=null){
	              LogFileWriter.logWithThread(TAG, String.format("[postlog] has a listener."));              			
			        String status=null;
			        // Any failed upload in this batch reports a null status. Only a fully
			        // successful batch reports "ok".
			        if (failedUploadCount>0)status=null;
			        else status="ok";
			        listener.onValueChanged(CallbackType.POST_LOG_CALLBACK, status);

			}else{
                 LogFileWriter.logWithThread(TAG, String.format("[postlog] has NO listener."));              			
			}
		}

		
		private void uploadZip(String fullFilePath){

            LogFileWriter.logWithThread(TAG, String.format("[postlog] upload file. (name=%s)", fullFilePath));

			File file = new File(fullFilePath);
			// A zip is deleted only after a successful upload.
			boolean isSuccessful = LogUploader.uploadLog(file);
			if (isSuccessful) {
                LogFileWriter.logWithThread(TAG,String.format("[postlog] post successful, delete the zip (file=%s).",fullFilePath));
				file.delete();
			} else {
                LogFileWriter.logWithThread(TAG, String.format("[postlog] post failed, skip deleting (file=%s).", fullFilePath));			
				failedUploadCount++;
			}

	
		}
	
	}
}
