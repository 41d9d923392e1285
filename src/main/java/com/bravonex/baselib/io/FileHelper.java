package com.bravonex.baselib.io;

import android.content.Context;
import android.os.Environment;

import com.bravonex.baselib.common.TheApplication;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileHelper {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** The app's directory on external storage, or its internal files directory when none. */
    public static File getExternalDir() {
        Context context = TheApplication.getAppContext();
        if (context == null) {
            return Environment.getExternalStorageDirectory();
        }
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
