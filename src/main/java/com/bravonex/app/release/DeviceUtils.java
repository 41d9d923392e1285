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

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True for high and max resolution. */
    public static boolean isHighResolutionSave(Context context) {
        return prefs(context).getInt(KEY_RESOLUTION, RESOLUTION_NORMAL) >= RESOLUTION_HIGH;
    }

    public static boolean isMaxResolutionSave(Context context) {
        return prefs(context).getInt(KEY_RESOLUTION, RESOLUTION_NORMAL) == RESOLUTION_MAX;
    }

    /** True when photos are saved as JPEG, the default format. */
    public static boolean isDefaultPhotoFormat(Context context) {
        return FORMAT_JPG.equals(prefs(context).getString(KEY_FORMAT, FORMAT_JPG));
    }
}
