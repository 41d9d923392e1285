/*
 * Decides from one request() call whether the caller may go ahead with a permission. An activity
 * that is missing or finishing counts as a refusal. A permission already held reports success at
 * once, and so does storage on Android 10 and later through PermissionChecker. Otherwise a dialog
 * with the hint text lets the user choose. Each path ends in one callback method, and nothing runs
 * when the callback is null.
 */
package com.bravonex.baselib.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.bravonex.baselib.R;

/**
 * Asks for a permission with an explanation first: granted already -> onGranted; otherwise a
 * dialog shows the hint, and the user either goes on to grant it (onRequest) or declines
 * (onDenied).
 */
public class PermissionRequest {
    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        void onRequest();
    }

    private final Activity activity;
    private final int hintResId;
    /**
     * source is only stored here; getSource hands it back unchanged.
     */
    private final byte source;

    public PermissionRequest(Activity activity, int hintResId, byte source) {
        this.activity = activity;
        this.hintResId = hintResId;
        this.source = source;
    }

    public byte getSource() {
        return source;
    }

    public void request(final PermissionCallback callback, String permission) {
        if (callback == null) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            callback.onDenied();
            return;
        }
        // The second test lets WRITE_EXTERNAL_STORAGE pass on Android 10 and later, where
        // PermissionChecker treats storage as writable even though the system may report the
        // permission as not granted.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
                || (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && PermissionChecker.hasPermission(activity))) {
            callback.onGranted();
            return;
        }
        // onRequest only signals the user's choice, and the actual grant is left to the callback.
        // Pressing back or touching outside cancels the dialog, and that counts as a denial.
        new AlertDialog.Builder(activity)
                .setMessage(hintResId)
                .setPositiveButton(R.string.base_network_settings, (dialog, which) -> callback.onRequest())
                .setNegativeButton(R.string.base_cancel, (dialog, which) -> callback.onDenied())
                .setOnCancelListener(dialog -> callback.onDenied())
                .show();
    }
}
