package com.bravonex.app.release;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The photo save options the user picked in the save dialog: resolution (normal, high, max) and
 * format (JPEG by default, or PNG).
 */
public class DeviceUtils {
    static final String PREFS = "photo_save_options";
    static final String KEY_RESOLUTION = "save_resolution";
    static final String KEY_FORMAT = "save_format";

    public static final int RESOLUTION_NORMAL = 0;
    public static final int RESOLUTION_HIGH = 1;
    public static final int RESOLUTION_MAX = 2;

    public static final String FORMAT_JPG = "jpg";
    public static final String FORMAT_PNG = "png";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True for high and max resolution. */
    public static boolean isHighResolutionSave(Context context) {
        return prefs(context).getInt(KEY_RESOLUTION, RESOLUTION_NORMAL) >= RESOLUTION_HIGH;
    }

    public static boolean isMaxResolutionSave(Context context) {
        return prefs(context).getInt(KEY_RESOLUTION, RESOLUTION_NORMAL) == RESOLUTION_MAX;
    }

    /** The photo format the user picked: FORMAT_JPG (default) or FORMAT_PNG. */
    public static String getSaveOption(Context context) {
        return prefs(context).getString(KEY_FORMAT, FORMAT_JPG);
    }

    /** True when photos are saved as JPEG, the default format. */
    public static boolean isDefaultPhotoFormat(Context context) {
        return FORMAT_JPG.equals(prefs(context).getString(KEY_FORMAT, FORMAT_JPG));
    }

    /**
     * The long-side size a photo save starts from: 2048 at max resolution, else 1660 (the first
     * candidate the save tries, see ImageClientProxyImplement.getSaveLengths).
     */
    public static int getSaveResolution(Context context) {
        return isMaxResolutionSave(context) ? 2048 : 1660;
    }

    static final String KEY_VIDEO_QUALITY = "save_video_quality";

    /** The video save quality the user picked: "low", "medium" (default), "high" or "1080p". */
    public static String getSaveVideoQuality(Context context) {
        return prefs(context).getString(KEY_VIDEO_QUALITY, "medium");
    }

    public static void setSaveVideoQuality(Context context, String quality) {
        prefs(context).edit().putString(KEY_VIDEO_QUALITY, quality).apply();
    }

    /** Screens at least 600 dp on their short side. */
    public static boolean isTablet(android.app.Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** True when the save folder lies on the device's primary (built-in) storage. */
    public static boolean isPrimaryStorage(Context context) {
        String root = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        return PathUtils.getSavePath(context).startsWith(root);
    }

    /** True when no save can start: the shared storage is not mounted writable. */
    public static boolean isSaveBlocked(Context context) {
        return !android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /** Devices with at least 3 GB of memory search the save size from the largest step down. */
    public static boolean isHighEndDevice(Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem >= 3L * 1024 * 1024 * 1024;
    }

    /** Counts finished saves. */
    public static void onSaveFinished(Context context) {
        SharedPreferences p = prefs(context);
        p.edit().putInt(KEY_SAVE_COUNT, p.getInt(KEY_SAVE_COUNT, 0) + 1).apply();
    }

    static final String KEY_SAVE_COUNT = "save_count";
}
