package com.bravonex.baselib.common;

import android.text.TextUtils;

/**
 * Process and build-kind facts of the running app. The process name is set by the Application in
 * attachBaseContext; a process whose name carries a ':' suffix is a sub-process.
 */
public class AppEnvironment {
    private static volatile String sProcessName;

    public static void setProcessName(String processName) {
        sProcessName = processName;
    }

    public static String getCurrentProcessName() {
        return sProcessName;
    }

    public static boolean isSubProcess() {
        return !TextUtils.isEmpty(sProcessName) && sProcessName.contains(":");
    }

    public static boolean isReleaseBuild() {
        return !AppConfig.isDebugBuild() && !AppConfig.isBetaBuild() && !AppConfig.isInternalBuild()
                && AppConfig.isReleaseChannel();
    }

    public static boolean isTestBuild() {
        return AppConfig.isDebugBuild() || AppConfig.isInternalBuild();
    }

    public static boolean isReleaseFlagBuild() {
        return !AppConfig.isDebugBuild() && (AppConfig.isBetaBuild() || !AppConfig.isReleaseChannel());
    }
}
