package com.bravonex.app.data;

import android.content.Context;

import java.io.File;

/**
 * Where the app's backup database lives: a folder of the given name under the app's database
 * directory, made at start-up.
 */
public class BackupDbHelper {
    private static volatile File dbDir;

    public static void initDbPath(Context context, String name) {
        File base = context.getDatabasePath(name).getParentFile();
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dbDir = dir;
    }

    /** The backup database folder, or null before initDbPath. */
    public static File getDbDir() {
        return dbDir;
    }
}
