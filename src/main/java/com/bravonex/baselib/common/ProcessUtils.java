package com.bravonex.baselib.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * Process helpers: the current process name, and telling whether a saved state was written by an
 * earlier process (the app was killed and restored).
 */
public class ProcessUtils {
    private static final String KEY_PID = "process_utils_pid";

    public static String getCurrentProcessName() {
        String name = AppEnvironment.getCurrentProcessName();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        Context context = TheApplication.getAppContext();
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static void savePid(Bundle outState) {
        if (outState != null) {
            outState.putInt(KEY_PID, Process.myPid());
        }
    }

    /** True when the state was saved by another process than this one. */
    public static boolean isNewProcess(Bundle savedState) {
        if (savedState == null || !savedState.containsKey(KEY_PID)) {
            return false;
        }
        return savedState.getInt(KEY_PID) != Process.myPid();
    }
}
