package com.bravonex.imagelib.save;

import android.content.Context;

import com.bravonex.app.release.DeviceUtils;
import com.bravonex.imagelib.storage.StoragePaths;

/**
 * Where and how edited pictures are saved, as the user set it in the save dialog.
 */
public class SaveSettings {
    public static final int FORMAT_JPG = 0;
    public static final int FORMAT_PNG = 1;

    /** The folder saved pictures go to. */
    public static String getSaveDir(Context context) {
        return StoragePaths.getSaveDirectory(context);
    }

    /** FORMAT_PNG when the user picked PNG, else FORMAT_JPG (the default). */
    public static int getSaveFormat(Context context) {
        return DeviceUtils.isDefaultPhotoFormat(context) ? FORMAT_JPG : FORMAT_PNG;
    }
}
