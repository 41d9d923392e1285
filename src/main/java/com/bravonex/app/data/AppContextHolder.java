package com.bravonex.app.data;

import android.content.Context;

/**
 * Holds the base context from attachBaseContext, for code that runs before the Application's
 * onCreate has set TheApplication up.
 */
public class AppContextHolder {
    private static volatile Context baseContext;

    public static void attach(Context context) {
        baseContext = context;
    }

    public static Context get() {
        return baseContext;
    }
}
