package com.bravonex.app.common;

import android.app.Activity;

import com.bravonex.app.R;
import com.bravonex.baselib.common.ToastUtils;

/**
 * Toasts for failed or doubtful saves. An int message is an error code shown with the failure text.
 */
public class ToastHelper {
    public static void showError(Activity activity) {
        ToastUtils.show(activity, R.string.save_failed);
    }

    public static void showError(Activity activity, String message) {
        ToastUtils.show(activity, message != null ? message : activity.getString(R.string.save_failed));
    }

    public static void showError(Activity activity, int code) {
        ToastUtils.show(activity, activity.getString(R.string.save_failed) + " (" + code + ")");
    }

    public static void showWarning(Activity activity, String message) {
        if (message != null) {
            ToastUtils.show(activity, message);
        }
    }
}
