package com.bravonex.baselib.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;

/**
 * App-info (version, locale) and fragment helpers.
 */
public class FragmentUtils {

    /**
     * Shows the dialog under the tag unless the manager has already saved its state (showing then
     * would throw). Returns whether the dialog was shown.
     */
    public static boolean showDialog(FragmentManager fm, DialogFragment dialog, String tag) {
        if (fm == null || dialog == null || fm.isStateSaved() || fm.isDestroyed()) {
            return false;
        }
        try {
            dialog.show(fm, tag);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static boolean showDialogFragment(FragmentManager fm, DialogFragment dialog, String tag) {
        return showDialog(fm, dialog, tag);
    }

    public static boolean showDialogFrom(FragmentActivity activity, DialogFragment dialog, String tag) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return showDialog(activity.getSupportFragmentManager(), dialog, tag);
    }

    public static void setImageResource(ImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public static int getVersionCode() {
        if (AppConfig.getProvider() != null) {
            return AppConfig.getVersionCode();
        }
        PackageInfo info = getPackageInfo(TheApplication.getAppContext());
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        if (AppConfig.getProvider() != null) {
            return AppConfig.getVersionName();
        }
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCountry() {
        return formatCountry(Locale.getDefault().getCountry());
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Upper-case country code, "" when unknown. */
    public static String formatCountry(String country) {
        return TextUtils.isEmpty(country) ? "" : country.toUpperCase(Locale.US);
    }

    /** language_COUNTRY, e.g. en_US; only the language when the country is unknown. */
    public static String getLocaleString() {
        Locale locale = Locale.getDefault();
        String country = formatCountry(locale.getCountry());
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    public static String getLocale() {
        return getLocaleString();
    }

    /** Whether both times (ms) fall on the same calendar day in the device's time zone. */
    public static boolean isSameDay(long time1, long time2) {
        java.util.Calendar a = java.util.Calendar.getInstance();
        a.setTimeInMillis(time1);
        java.util.Calendar b = java.util.Calendar.getInstance();
        b.setTimeInMillis(time2);
        return a.get(java.util.Calendar.YEAR) == b.get(java.util.Calendar.YEAR)
                && a.get(java.util.Calendar.DAY_OF_YEAR) == b.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /** The network is connected. */
    public static boolean isNetworkConnected(Context context) {
        return com.bravonex.baselib.util.DialogUtils.isNetworkAvailable(context);
    }

    /**
     * A tap should be dropped: the device is offline (the no-network dialog tells the user) or it
     * repeats a tap within a second.
     */
    public static boolean shouldIgnoreClick(Context context) {
        if (!isNetworkConnected(context)) {
            com.bravonex.baselib.util.DialogUtils.showNoNetworkDialog(context);
            return true;
        }
        return com.bravonex.baselib.util.DialogUtils.isFastClick();
    }

    /** Page performance traces are on when Firebase Performance collects. */
    public static boolean isEnabled() {
        com.google.firebase.perf.FirebasePerformance perf = com.google.firebase.perf.FirebasePerformance.getInstance();
        return perf != null && perf.isPerformanceCollectionEnabled();
    }

    /** Whether an app with this package name is installed. */
    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether some installed activity can handle the intent. */
    public static boolean isInstalled(Context context, android.content.Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** The user-visible name of an installed app; the package name itself when unknown. */
    public static String getAppLabel(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
