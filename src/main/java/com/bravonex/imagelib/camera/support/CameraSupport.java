/*
 * Answers through one shared instance whether the package manager reports any camera at all,
 * front, back or external; the check runs again on each call and gives false while the application
 * context is null.
 */
package com.bravonex.imagelib.camera.support;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bravonex.baselib.common.TheApplication;

/**
 * Whether this device has a camera the camera features can use.
 */
public final class CameraSupport {
    private static final CameraSupport INSTANCE = new CameraSupport();

    private CameraSupport() {
    }

    public static CameraSupport getInstance() {
        return INSTANCE;
    }

    public boolean isSupported() {
        Context context = TheApplication.getAppContext();
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
