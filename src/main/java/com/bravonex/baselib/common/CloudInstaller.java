/*
 * Sends install, rating and subscription links to Google Play as view intents. isSupported checks
 * whether the Play package is installed. install and openStoreRating pin the intent to Play only
 * when it is. If no activity handles the intent, install retries with the package cleared, and
 * openStoreRating retries with the https web listing. isCloudUrl accepts market: links and
 * play.google.com links under /store/apps.
 */
package com.bravonex.baselib.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Hands app-install ("cloud") links to Google Play: market:// links and Play Store web links.
 */
public class CloudInstaller {
    /**
     * Used both to probe whether Play is installed and to pin intents to it.
     */
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /** Whether Google Play is installed on the device. */
    public static boolean isSupported(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Flag 0 asks for no extra package details; a missing package throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isCloudUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if ("market".equals(uri.getScheme())) {
            return true;
        }
        String host = uri.getHost();
        String path = uri.getPath();
        // Only host and path are checked, so http and https both pass; "/store/apps/details?id=x"
        // is true, "/store/account/subscriptions" is false.
        return "play.google.com".equals(host) && path != null && path.startsWith("/store/apps");
    }

    /**
     * Opens the link in Google Play (in the browser when Play is missing). The referrer, when
     * given, is appended to the link.
     */
    public static boolean install(Activity activity, String url, String referrer, boolean newTask) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!TextUtils.isEmpty(referrer) && uri.getQueryParameter("referrer") == null) {
            uri = uri.buildUpon().appendQueryParameter("referrer", referrer).build();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (isSupported(activity)) {
            // Pinning hands the intent straight to Play; when Play is missing it stays open to any
            // handler, such as a browser for a web link.
            intent.setPackage(PLAY_STORE_PACKAGE);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Clearing the package lets any app handle the same URI; if nothing does, for example
            // a market: link with no store, the result is false.
            intent.setPackage(null);
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e2) {
                return false;
            }
        }
    }

    /** Opens this app's listing in Google Play (in the browser when Play is missing) to rate it. */
    public static boolean openStoreRating() {
        Context context = TheApplication.getAppContext();
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // The application context is not an activity, so starting an activity from it needs a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isSupported(context)) {
            intent.setPackage(PLAY_STORE_PACKAGE);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            try {
                // The same listing as a web link, which a browser can open when no market: handler
                // exists.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } catch (ActivityNotFoundException e2) {
                return false;
            }
        }
    }

    /** Opens Google Play's subscription page for this app. */
    public static boolean openSubscriptionManagement(Activity activity) {
        if (activity == null) {
            return false;
        }
        // For example, package com.example gives ".../subscriptions?package=com.example"; the
        // intent is not pinned to Play.
        Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions").buildUpon()
                .appendQueryParameter("package", activity.getPackageName()).build();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
