package com.bravonex.baselib.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.bravonex.baselib.common.FragmentUtils;

/**
 * Facts about the device and this build that reports and feature switches use.
 */
public class DeviceUtils {
    /** One line describing the device: maker, model, Android version and screen. */
    public static String getDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(')');
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            sb.append(", ").append(dm.widthPixels).append('x').append(dm.heightPixels)
                    .append(" @").append(dm.densityDpi).append("dpi");
        }
        return sb.toString();
    }

    /** Whether the device can produce the premium full-HD output. */
    public static boolean isSupported() {
        return VideoUtils.isFullHd();
    }

    /** AlarmManager.OnAlarmListener exists from Android 7.0. */
    public static boolean useAlarmListener() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static int getVersionCode() {
        return FragmentUtils.getVersionCode();
    }
}
