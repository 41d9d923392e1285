package com.bravonex.baselib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Toast;

import com.bravonex.baselib.R;
import com.bravonex.baselib.cloud.AppInfoDelegate;
import com.bravonex.baselib.common.TheApplication;

/**
 * Network and storage checks with the dialogs that go with them (no network, storage full), plus
 * a double-click guard.
 */
public class DialogUtils {
    /** Free space below this is treated as "storage not available" for downloads. */
    private static final long MIN_FREE_BYTES = 20L * 1024 * 1024;
    private static final long FAST_CLICK_INTERVAL_MS = 1000;
    private static long sLastClickTime;

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(TheApplication.getAppContext());
    }

    /** Whether network work can be done now (there is a connection). */
    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    /** Whether premium ("pro") resources are offered; switched by cloud config, on by default. */
    public static boolean isProEnabled() {
        return AppInfoDelegate.INSTANCE.getCloudConfigIntegerValue(null, "common_control", "pro_resource_enable", 1) == 1;
    }

    /** True when this call comes within a second of the previous one. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClickTime < FAST_CLICK_INTERVAL_MS;
        sLastClickTime = now;
        return fast;
    }

    public static void showActiveToast(Context context) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), R.string.base_click_too_fast, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean canShow(Context context) {
        if (context == null) {
            return false;
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    private static void openWifiSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * "No network" dialog with a settings button and a cancel button. Null listeners fall back to
     * opening the Wi-Fi settings and to closing the dialog.
     */
    public static AlertDialog showNoNetworkDialog(final Context context, DialogInterface.OnClickListener settingsListener,
                                                  DialogInterface.OnClickListener cancelListener) {
        if (!canShow(context)) {
            return null;
        }
        DialogInterface.OnClickListener settings = settingsListener != null ? settingsListener
                : (dialog, which) -> openWifiSettings(context);
        DialogInterface.OnClickListener cancel = cancelListener != null ? cancelListener
                : (dialog, which) -> dialog.dismiss();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.base_network_title)
                .setMessage(R.string.base_network_unavailable)
                .setPositiveButton(R.string.base_network_settings, settings)
                .setNegativeButton(R.string.base_cancel, cancel)
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showNoNetworkDialog(Context context, DialogInterface.OnClickListener settingsListener) {
        return showNoNetworkDialog(context, settingsListener, null);
    }

    public static AlertDialog showNoNetworkDialog(Context context) {
        return showNoNetworkDialog(context, null, null);
    }

    public static AlertDialog showNetworkDialog(Context context) {
        return showNoNetworkDialog(context, null, null);
    }

    /** The no-network dialog whose cancel button and key presses go to the given listeners. */
    public static AlertDialog showNetworkDialog(Context context, DialogInterface.OnClickListener cancelListener,
                                                DialogInterface.OnKeyListener keyListener) {
        return showNetworkErrorDialog(context, null, cancelListener, keyListener);
    }

    public static AlertDialog showNetworkErrorDialog(Context context) {
        return showNoNetworkDialog(context, null, null);
    }

    public static AlertDialog showNetworkErrorDialog(Context context, DialogInterface.OnClickListener settingsListener,
                                                     DialogInterface.OnClickListener cancelListener) {
        return showNoNetworkDialog(context, settingsListener, cancelListener);
    }

    /** As above; the key listener also sees the dialog's key presses (e.g. back). */
    public static AlertDialog showNetworkErrorDialog(Context context, DialogInterface.OnClickListener settingsListener,
                                                     DialogInterface.OnClickListener cancelListener,
                                                     DialogInterface.OnKeyListener keyListener) {
        AlertDialog dialog = showNoNetworkDialog(context, settingsListener, cancelListener);
        if (dialog != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }

    /** Whether external storage is mounted with room for a download. */
    public static boolean isStorageAvailable(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() >= MIN_FREE_BYTES;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static AlertDialog showStorageDialog(Context context) {
        if (!canShow(context)) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.base_storage_unavailable)
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .create();
        dialog.show();
        return dialog;
    }
}
