package com.bravonex.imagelib.storage;

import android.content.Context;

import com.bravonex.app.release.PathUtils;

/**
 * Folders the image features write to.
 */
public class StoragePaths {

    /** The folder saved pictures go to: the user's chosen save folder (see PathUtils). */
    public static String getSaveDirectory(Context context) {
        return PathUtils.getSavePath(context);
    }
}
