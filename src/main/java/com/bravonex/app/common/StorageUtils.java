/*
 * Reads two device facts for display and feature checks: how much free space shared storage has,
 * formatted as text, and whether the package named by GMAIL_PACKAGE is installed. Both methods are
 * static and keep no state.
 */
package com.bravonex.app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

public class StorageUtils {
    private static final String GMAIL_PACKAGE = "com.google.android.gm";

    /** Free space on the shared storage, formatted for display; "" when it cannot be read. */
    public static String getAvailableStorage(Context context) {
        try {
            File dir = Environment.getExternalStorageDirectory();
            // Falls back to the app's private files folder when shared storage is missing, so a
            // size can still be shown.
            if (dir == null || !dir.exists()) {
                dir = context.getFilesDir();
            }
            StatFs stat = new StatFs(dir.getPath());
            return Formatter.formatFileSize(context, stat.getAvailableBytes());
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isGmailAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GMAIL_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
