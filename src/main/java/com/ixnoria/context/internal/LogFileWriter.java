/*
 * Static logging helpers for the SDK. logDebugFormat and logWithThread build a message and hand it
 * to logDebug, and logError forwards to Android's Log.e. Debug and error file writers are kept in
 * static fields that flushLogs and closeLogs flush and close. Log files sit in a folder derived
 * from external storage plus the name given to setDirectoryName.
 */
package com.ixnoria.context.internal;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static file logger that writes under <external storage>/Ixnoria/<directory name>. Nothing is
 * written to a file until setDirectoryName has been called.
 */
public final class LogFileWriter {
    static String TAG = LogFileWriter.class.getSimpleName();

    /**
     * Locale.US keeps the digits ASCII on any device locale, so dates in file names stay
     * comparable.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.US);

    private static BufferedWriter debugLogWriter = null;
    private static BufferedWriter errorLogWriter = null;

    /**
     * Read once when the class loads, so the storage root stays fixed for the life of the process.
     */
    private static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
 

    private static String logDate = null; // date part of the current debug log file name

    

    /**
     * Name of the log folder below the "Ixnoria" folder on external storage
     */
    private static String logDirectoryName=null;
    

    /**
     * Full file system path to the debug log
     */
    private static String debugLogPath = null;
    
    /**
     * Raised by recordLogFailure each time a log file fails to open or close; nothing in this
     * class resets it.
     */
    private static int errorCount;



    public static void setDirectoryName(String directoryName){
        // Takes effect on the next getLogDirectory call; a writer that is already open keeps
        // writing to its old path.
        logDirectoryName=directoryName;
    }
    
    public static String getLogDate(){
    	return logDate;
    }
    
    public static String getLogDirectory(){
        // For example, a root of "/storage/emulated/0" with the name "myapp" gives
        // "/storage/emulated/0/Ixnoria/myapp".
        return (logDirectoryName!=null)?String.format("%s/%s/%s", externalStorageDir,
                "Ixnoria",
                logDirectoryName):null;
    }
    
    private static void ensureDirectory(String directoryFullPath){
        final File dirFile = new File(directoryFullPath);
        if (!dirFile.exists())
            dirFile.mkdirs(); // Make sure that the sub directory exists
    }
    private static boolean initDebugLog(String dateInFormat) {        
        // logDate and logStartTime are set before the directory check, so getLogDate returns this
        // date even when false is returned.
        logDate = dateInFormat;
        logStartTime = System.currentTimeMillis();
        final String fullDirectoryPath=getLogDirectory();
        if (fullDirectoryPath==null)return false;
        ensureDirectory(fullDirectoryPath);
        {
          // With dateInFormat in the DATE_FORMAT pattern this gives
          // ".../Ixnoria/<dir>/ixnoria_debug_yyyy-MM-dd.log". LogPoster matches these on the
          // "ixnoria_" prefix and the date.
          debugLogPath = String.format("%s/%s%s.log", fullDirectoryPath, "ixnoria_debug_", dateInFormat);
          try {
               // Opening in append mode keeps the earlier entries written on the same date.
               debugLogWriter = new BufferedWriter(new FileWriter(debugLogPath, true /* append */));
           } catch (IOException e) {
               recordLogFailure(String.format(" createDebugLogFile failed: %s", e.toString()));
           }
        }
        return true;
    }
    
    
    public static void logDebugFormat(String tag, String msg, Object... args) {        
        // msg is a format pattern, so a stray percent sign such as in "100%" makes String.format
        // throw an IllegalFormatException.
        String message = String.format(msg, args);
        logDebug(tag, message);
    }
    public static void logDebug(String tag, String msg) {
    	
    }

    public static void logWithThread(String tag, String msg) {
        String threadName = (Thread.currentThread().getName());
        // On thread "main" with msg "start" this gives "{main} start".
        String message = String.format("{%s} %s", threadName,msg);

        logDebug(tag, message);
    }
    
    private static long logStartTime=0;
    
    private static boolean initErrorLog() {
        final String logDirectoryFullPath=getLogDirectory();
        if (logDirectoryFullPath==null)return false;
        ensureDirectory(logDirectoryFullPath);
        {
	        try {
	            // The error log has a fixed name, so entries from every day append to the same
	            // file, unlike the dated debug log.
	            final String fullFileName = String.format("%s/%s", logDirectoryFullPath, "ixnoria_error.log");
	            errorLogWriter = new BufferedWriter(new FileWriter(fullFileName, true /* append */));
	            
	        } catch (IOException e) {
	            recordLogFailure(e.toString());            
	        }
        }
        return true;
    }
    

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
    
    

    /*
     * Methods to flush and close debug log and error log
     */

    public static void flushLogs() {
        // Each writer is flushed on its own, and exceptions are swallowed so that a failure on one
        // does not stop the other.
        if (debugLogWriter != null) {
            try {
                debugLogWriter.flush();
            } catch (Exception ex) {}
        }

        if (errorLogWriter != null) {
            try {
                errorLogWriter.flush();
            } catch (Exception ex) {}
        }
    }

    public static void closeLogs() {
        // Each close catches its own IOException, so the error log is still closed when closing
        // the debug log fails.
        closeDebugLog();
        closeErrorLog();
    }

    private static void closeDebugLog() {
        try {
            if (debugLogWriter != null) {
                debugLogWriter.flush();
                debugLogWriter.close();
                // Clearing the field after closing lets flushLogs and later closeLogs calls skip
                // this writer; if close throws, the field stays set.
                debugLogWriter = null;
            }
          
            
        } catch (IOException e) {
            recordLogFailure(String.format("close debug log failed: %s", e.toString()));            
        }
    }

    private static void closeErrorLog() {
        try {
            if (errorLogWriter != null) {
                errorLogWriter.flush();
                errorLogWriter.close();
                errorLogWriter = null;
            }
        } catch (IOException e) {
            recordLogFailure(String.format("close error log failed: %s", e.toString()));            
        }
    }

    private static void recordLogFailure(String errorMessage) {
        // Only counts failures of the logging itself
        errorCount++;
    }
}
