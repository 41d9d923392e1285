package com.bravonex.baselib.common;

import android.app.Application;
import android.content.Context;

/**
 * Holds the running Application so that code without a Context of its own can reach it.
 * PhotoGridApplication calls init() first thing in onCreate and terminate() in onTerminate.
 */
public class TheApplication {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static void terminate() {
        sApplication = null;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getAppContext() {
        return sApplication == null ? null : sApplication.getApplicationContext();
    }
}
