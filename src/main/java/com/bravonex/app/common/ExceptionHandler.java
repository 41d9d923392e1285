package com.bravonex.app.common;

import android.app.Activity;
import android.os.Handler;

import com.bravonex.baselib.config.AppLogger;

/**
 * Logs an unexpected failure of a background job, with the place it happened.
 */
public class ExceptionHandler {
    public static void handle(Activity activity, Handler handler, Throwable t, String where) {
        AppLogger.log(where + ": " + t);
        AppLogger.logException(t);
    }
}
