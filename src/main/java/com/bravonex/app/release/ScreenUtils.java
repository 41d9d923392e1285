package com.bravonex.app.release;

import android.app.Activity;
import android.os.StatFs;

/**
 * Storage checks made before a save.
 */
public class ScreenUtils {
    /** True when the save folder's volume has at least the given number of megabytes free. */
    public static boolean hasFreeSpace(Activity activity, int megabytes) {
        java.io.File dir = new java.io.File(PathUtils.getSavePath(activity));
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return false;
        }
        try {
            StatFs stat = new StatFs(dir.getAbsolutePath());
            return stat.getAvailableBytes() >= megabytes * 1024L * 1024L;
        } catch (IllegalArgumentException e) {
            return dir.getUsableSpace() >= megabytes * 1024L * 1024L;
        }
    }
}
