package com.bravonex.app.release;

import android.app.Activity;
import android.os.StatFs;

/**
 * Storage checks made before a save.
 */
public class ScreenUtils {
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mov", ".mkv", ".webm", ".avi", ".m4v"};

    /** True when the path names a video file (by its extension). */
    public static boolean isVideo(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(java.util.Locale.US);
        for (String extension : VIDEO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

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
