/*
 * Writes messages to logcat under the tag "PG": log, debug and d at debug level, w at warning
 * level, and e, error and logError at error level. The overloads that take a Throwable add its
 * stack trace, and String.valueOf turns a null message into "null".
 */
package com.bravonex.baselib.config;

import android.util.Log;

/**
 * Level-tagged debug log. Plain messages go to logcat at debug level, errors at error level.
 */
public class Logger {
    private static final String TAG = "PG";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg, Throwable t) {
        Log.w(TAG, String.valueOf(msg), t);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
