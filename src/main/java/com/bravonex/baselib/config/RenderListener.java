package com.bravonex.baselib.config;

import android.os.Build;

/**
 * Chooses how periodic background reports are scheduled: from Android 8.0 the system limits
 * background broadcasts and alarms, so JobScheduler is used there.
 */
public class RenderListener {
    public static boolean shouldUseJobScheduler() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
