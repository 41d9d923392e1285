package com.bravonex.app.common;

import android.app.Activity;

import com.bravonex.baselib.config.AppLogger;

/**
 * Logs an app event by its code, with the screen it happened on. When finishScreen is true the
 * screen cannot go on after the event and is closed.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void report(String code, Activity activity, boolean finishScreen) {
        AppLogger.log("[EventLogger] event " + code + " in "
                + (activity == null ? "null" : activity.getClass().getName()));
        if (finishScreen && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
