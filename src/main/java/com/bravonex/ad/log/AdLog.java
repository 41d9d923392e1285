/*
 * Writes ad log messages to AppLogger on every call and also to Logcat while logEnabled is true.
 * That flag starts from the ad_logger_enable config value, read once when the class loads, and can
 * be reassigned at runtime.
 */
package com.bravonex.ad.log;

import android.util.Log;

import com.bravonex.ad.config.AdConfig;
import com.bravonex.baselib.config.AppLogger;

public class AdLog {

    public final static boolean adLogEnabled = AdConfig.isAdLoggerEnabled() ;
    public static final String tag = AdLog.class.getSimpleName();

    private static final boolean defaultLogEnabled = AdConfig.isAdLoggerEnabled() ;
    public static boolean logEnabled = defaultLogEnabled;

    /**
     * Ad log
     *
     * @param tag TAG
     * @param msg data
     */
    public static void logInfo(String tag, String msg) {

        AppLogger.log(msg);

        if (logEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void logMessage(String tag, String msg) {

        AppLogger.log(msg);

        if (logEnabled) {
            Log.i(tag, msg);
        }
    }

}
