package com.bravonex.cloudlib.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravonex.baselib.common.TheApplication;

/**
 * The cloud library's saved account data: the Google account last signed in with and its id token.
 */
public final class CloudCommonUtils {
    private static final String PREFS = "cloudlib_accounts";
    private static final String KEY_GOOGLE_NAME = "google_name";
    private static final String KEY_GOOGLE_ID = "google_id";
    private static final String KEY_GOOGLE_EMAIL = "google_email";
    private static final String KEY_GOOGLE_ID_TOKEN = "google_id_token";

    private CloudCommonUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        Context ctx = context != null ? context.getApplicationContext() : TheApplication.getAppContext();
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The email of the Google account last signed in with, or "". */
    public static String getLastLoginMail(Context context) {
        return prefs(context).getString(KEY_GOOGLE_EMAIL, "");
    }

    public static void saveGoogleAccount(Context context, String displayName, String id, String email) {
        prefs(context).edit()
                .putString(KEY_GOOGLE_NAME, displayName)
                .putString(KEY_GOOGLE_ID, id)
                .putString(KEY_GOOGLE_EMAIL, email)
                .apply();
    }

    public static void saveGoogleIdToken(String idTokenData) {
        prefs(null).edit().putString(KEY_GOOGLE_ID_TOKEN, idTokenData).apply();
    }

    public static String getGoogleIdToken() {
        return prefs(null).getString(KEY_GOOGLE_ID_TOKEN, "");
    }
}
