package com.bravonex.baselib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

/**
 * Small shared helpers: density conversion and safe activity starts.
 */
public class AsyncRunner {
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    /** Starts the activity; returns false when nothing can handle the intent. */
    public static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /** Same as startActivity (the name the share screens use). */
    public static boolean startActivitySafely(Context context, Intent intent) {
        return startActivity(context, intent);
    }

    /** A result intent is invalid when it is missing or carries no extras. */
    public static boolean isInvalid(Intent data) {
        return data == null || data.getExtras() == null;
    }
}
