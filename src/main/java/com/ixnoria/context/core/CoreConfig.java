/*
 * Holds process-wide settings as mutable public static fields that other classes read and write
 * directly. CoreServiceManager, for example, rewrites the location fields at run time, and
 * TaskScheduler reads flagN once while building its task list. Every field returns to these
 * defaults whenever the process starts.
 */
package com.ixnoria.context.core;

/**
 * Defines and controls service configuration parameters
 */
public class CoreConfig {

    /**
     * Assigned once in the static initializer below, so the initial service state is ON.
     */
    public static final CoreInfo.ServiceState defaultState;

    static {

        defaultState = CoreInfo.ServiceState.ON;

    }

    public static boolean flagB = true;
    public static boolean flagC = false;
    public static boolean flagD = false;
    public static boolean flagE = false;
    public static boolean flagF = false;
    public static boolean flagG = true;
    public static boolean flagH = false;
    public static boolean locationEnabled = true;
    public static boolean flagJ = false;
    public static boolean flagK = false;
    public static boolean flagL = true;
    public static boolean flagM = false;
    public static boolean flagN = true;
    public static boolean externalLocationDisabled = false;
    public static long shortIntervalMs = 2000;
    public static long longIntervalMs = 10000;
    public static int logLevel = 1;
    public static int locationSampleCount = 1000;
    public static boolean flagT = false;

    public static int uploadIntervalMs = 60 * 1000;
    public static int retryCount = 2;

    public static int maxRetries = 5;
    public static int timeoutMs = 3000;

    /**
     * 0x7530 is 30000 ms. The derived intervals below are therefore 30000 ms, 60000 ms (×2),
     * 150000 ms (×5) and 3,600,000 ms, one hour (×120).
     */
    public static int baseIntervalMs = 0x7530;

    /**
     * These initializers copy baseIntervalMs when the class loads, so changing baseIntervalMs
     * afterwards does not change any of them.
     */
    public static int intervalA = CoreConfig.baseIntervalMs;

    public static int intervalB = CoreConfig.baseIntervalMs * 2;

    public static int intervalC = CoreConfig.baseIntervalMs;

    public static int intervalD = CoreConfig.baseIntervalMs * 2;

    public static int intervalE = CoreConfig.baseIntervalMs;

    public static int intervalF = CoreConfig.baseIntervalMs * 2;

    public static int intervalG = CoreConfig.baseIntervalMs;

    public static int intervalH = CoreConfig.baseIntervalMs;

    public static int longIntervalA = CoreConfig.baseIntervalMs * 120;

    public static int intervalI = CoreConfig.baseIntervalMs;

    public static int intervalJ = CoreConfig.baseIntervalMs * 5;

    /**
     * Plain millisecond spans: 180,000 here, 300,000 for staleMs, 86,400,000 for the day-long
     * values and 1,800,000 for halfHourMs. All of them fit in an int.
     */
    public static int windowMs = 3 * 60 * 1000;


    public static int staleMs = 5 * 60 * 1000;

    public static int dayMs = 24 * 60 * 60 * 1000;

    public static int retentionMs = 24 * 60 * 60 * 1000;
    public static int purgeMs = 24 * 60 * 60 * 1000;
    public static int halfHourMs = 30 * 60 * 1000;


    /**
     * Computed in int arithmetic and then widened to long, giving 60000 ms.
     */
    public static long taskInterval = CoreConfig.baseIntervalMs * 2;
    public static long wifiUpdateInterval = CoreConfig.baseIntervalMs;
    public static boolean cellScanEnabled = true;
    public static boolean locationShiftEnabled = false;
    public static boolean checkExitOnEmptyScan = true;
    public static boolean logWifiProcessingStart = false;

    public static boolean flagQ = false;
    public static boolean flagR = false;
    public static boolean flagS = true;
}
