package com.bravonex.app.common;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Leaves breadcrumbs in the crash log, so a later crash report shows what led to it.
 */
public class BugReporter {
    public static void setBugTracker(String message) {
        if (message == null) {
            return;
        }
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void log(String message) {
        setBugTracker(message);
    }
}
