package com.bravonex.app.common;

import android.media.MediaScannerConnection;

import com.bravonex.baselib.common.TheApplication;

/**
 * Tells the media store about a file the app wrote, so the gallery shows it.
 */
public class MediaScanHelper {
    private static final MediaScanHelper INSTANCE = new MediaScanHelper();

    public static MediaScanHelper getInstance() {
        return INSTANCE;
    }

    public void scanFile(String path) {
        if (path == null) {
            return;
        }
        MediaScannerConnection.scanFile(TheApplication.getAppContext(), new String[]{path}, null, null);
    }
}
