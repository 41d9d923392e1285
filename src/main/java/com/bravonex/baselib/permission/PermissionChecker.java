package com.bravonex.baselib.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Storage permission: whether downloads may be written, and the way to grant it (the app's system
 * settings page, answered under request code 1003).
 */
public class PermissionChecker {
    public static final int REQUEST_CODE_SETTINGS = 1003;

    /** From Android 10 app storage needs no permission; before, WRITE_EXTERNAL_STORAGE. */
    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context);
    }

    /** Opens this app's settings page; the fragment gets onActivityResult(1003) on return. */
    public static void requestPermission(Fragment fragment) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.getContext().getPackageName(), null));
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
        } catch (Exception ignored) {
        }
    }
}
