package com.bravonex.app.release;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where saved photos go: the folder the user picked, or the app's folder under Pictures.
 */
public class PathUtils {
    private static final String KEY_SAVE_PATH = "save_path";

    public static String getSavePath(Context context) {
        String path = context.getApplicationContext()
                .getSharedPreferences(DeviceUtils.PREFS, Context.MODE_PRIVATE)
                .getString(KEY_SAVE_PATH, null);
        if (path == null || path.isEmpty()) {
            path = getDefaultSavePath(context);
        }
        return path;
    }

    /** The app's folder under Pictures. */
    public static String getDefaultSavePath(Context context) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, context.getString(com.bravonex.app.R.string.app_name)).getAbsolutePath();
    }

    /** Saves go to the given folder from now on. */
    public static void setSavePath(Context context, String path) {
        context.getApplicationContext().getSharedPreferences(DeviceUtils.PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_SAVE_PATH, path).apply();
    }

    /** The editor's scratch folder for files made during a save; created when missing. */
    public static String getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "grid_temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
