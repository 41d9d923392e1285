package com.bravonex.baselib.common;

/**
 * BuildConfig-style view of the build information registered in AppConfig.
 */
public class BuildConfigHelper {
    public static boolean isDebug() {
        return AppConfig.isDebugBuild();
    }

    public static String getVersionName() {
        return AppConfig.getVersionName();
    }
}
