package com.bravonex.baselib.config;

import android.util.Log;

/**
 * The app's log: plain messages go to logcat under one tag, and exceptions are logged with their
 * stack trace (the reporting and logging names callers use are the same sink).
 */
public class AppLogger {
    private static final String TAG = "PhotoGrid";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** An error message (the template loader's name). */
    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(Throwable t) {
        logException(t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, t == null ? "null exception" : String.valueOf(t.getMessage()), t);
    }

    public static void logThrowable(Throwable t) {
        logException(t);
    }

    public static void logError(Throwable t) {
        logException(t);
    }

    public static void reportException(Throwable t) {
        logException(t);
    }

    public static void report(Throwable t) {
        logException(t);
    }

    public static void reportError(Throwable t) {
        logException(t);
    }
}
