package com.bravonex.app.common;

import android.content.Context;

import com.bravonex.baselib.common.TheApplication;

/**
 * User settings the application reads outside the settings screen.
 */
public class AppSettings {
    private static final String PREFS = "app_settings";
    private static final String KEY_DO_NOT_DISTURB = "do_not_disturb";

    /** Whether the user asked not to be disturbed (no foreground reports, no notifications). */
    public static boolean isDoNotDisturb() {
        Context context = TheApplication.getAppContext();
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_DO_NOT_DISTURB, false);
    }

    public static void setDoNotDisturb(boolean value) {
        Context context = TheApplication.getAppContext();
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY_DO_NOT_DISTURB, value).apply();
        }
    }
}
