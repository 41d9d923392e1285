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
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            path = new File(pictures, context.getString(com.bravonex.app.R.string.app_name)).getAbsolutePath();
        }
        return path;
    }
}
