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

    /** Runs block when value is not null and returns its result; null when value is null. */
    public static <R> R ifNotNull(Object value, kotlin.jvm.functions.Function0<R> block) {
        return value != null ? block.invoke() : null;
    }

    /** Runs block when result (what ifNotNull returned) is null, i.e. when ifNotNull's block did not run. */
    public static void otherwise(Object result, kotlin.jvm.functions.Function0<?> block) {
        if (result == null) {
            block.invoke();
        }
    }

    /** Runs block when value is null. */
    public static void ifNull(Object value, kotlin.jvm.functions.Function0<?> block) {
        if (value == null) {
            block.invoke();
        }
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

    /**
     * A value is invalid when it is missing, or is an activity that is finishing or destroyed.
     */
    public static boolean isInvalid(Object value) {
        if (value instanceof Intent) {
            return isInvalid((Intent) value);
        }
        if (value instanceof android.app.Activity) {
            android.app.Activity activity = (android.app.Activity) value;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return value == null;
    }

    /** A result intent is invalid when it is missing or carries no extras. */
    public static boolean isInvalid(Intent data) {
        return data == null || data.getExtras() == null;
    }
}
