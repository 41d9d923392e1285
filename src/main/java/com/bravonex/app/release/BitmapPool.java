package com.bravonex.app.release;

import java.util.Locale;

/**
 * Shared bitmap helpers of the editor. Only the members the built screens call are here so far.
 */
public class BitmapPool {

    /** How much smaller than asked this device decodes and draws images: 2 on low-memory devices, else 1. */
    public static int getScaleFactor(android.content.Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice() ? 2 : 1;
    }

    /**
     * Human-readable file size: "512 B", "1.5 KB", "2.3 MB", "1.1 GB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1f KB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1f MB", mb);
        }
        return String.format(Locale.US, "%.1f GB", mb / 1024.0);
    }
}
