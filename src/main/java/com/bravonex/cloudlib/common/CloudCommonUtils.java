/*
 * Keeps cloud-account data in the "cloudlib_accounts" preferences: the Google account's name, id
 * and email, its id token, and a Flickr user's details with its token and token secret. Every
 * method goes through prefs, which accepts a null context and then uses the app context, so the
 * token methods need no context. Writes use apply, so reads in the same process see them at once.
 */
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
    private static final String KEY_FLICKR_USER_ID = "flickr_user_id";
    private static final String KEY_FLICKR_USER_NAME = "flickr_user_name";
    private static final String KEY_FLICKR_REAL_NAME = "flickr_real_name";
    private static final String KEY_FLICKR_ICON_URL = "flickr_icon_url";
    private static final String KEY_FLICKR_TOKEN = "flickr_token";
    private static final String KEY_FLICKR_TOKEN_SECRET = "flickr_token_secret";

    private CloudCommonUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // Either way the same preferences file is opened. When context is null, the app-wide
        // context must already be set.
        Context ctx = context != null ? context.getApplicationContext() : TheApplication.getAppContext();
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The email of the Google account last signed in with, or "". */
    public static String getLastLoginMail(Context context) {
        // A missing key reads as "" here and in the other getters.
        return prefs(context).getString(KEY_GOOGLE_EMAIL, "");
    }

    public static void saveGoogleAccount(Context context, String displayName, String id, String email) {
        // A null argument removes that key, because SharedPreferences treats putString with null
        // as remove. CloudPrefs.clearAccount passes all nulls, after which getGoogleId and
        // getGoogleName return "".
        prefs(context).edit()
                .putString(KEY_GOOGLE_NAME, displayName)
                .putString(KEY_GOOGLE_ID, id)
                .putString(KEY_GOOGLE_EMAIL, email)
                .apply();
    }

    public static String getGoogleId(Context context) {
        return prefs(context).getString(KEY_GOOGLE_ID, "");
    }

    public static String getGoogleName(Context context) {
        return prefs(context).getString(KEY_GOOGLE_NAME, "");
    }

    /**
     * The id token is stored apart from the account fields, so saveGoogleAccount, even with nulls,
     * leaves it in place.
     */
    public static void saveGoogleIdToken(String idTokenData) {
        prefs(null).edit().putString(KEY_GOOGLE_ID_TOKEN, idTokenData).apply();
    }

    public static String getGoogleIdToken() {
        return prefs(null).getString(KEY_GOOGLE_ID_TOKEN, "");
    }

    /** The signed-in Flickr user (id, user name, real name, buddy icon URL); nulls clear it. */
    public static void saveFlickrUserInfo(Context context, String userId, String userName, String realName, String iconUrl) {
        prefs(context).edit()
                .putString(KEY_FLICKR_USER_ID, userId)
                .putString(KEY_FLICKR_USER_NAME, userName)
                .putString(KEY_FLICKR_REAL_NAME, realName)
                .putString(KEY_FLICKR_ICON_URL, iconUrl)
                .apply();
    }

    /**
     * The token and its secret are written in two separate edits, one per call.
     */
    public static void saveFlickrToken(Context context, String token) {
        prefs(context).edit().putString(KEY_FLICKR_TOKEN, token).apply();
    }

    public static void saveFlickrTokenSecret(Context context, String tokenSecret) {
        prefs(context).edit().putString(KEY_FLICKR_TOKEN_SECRET, tokenSecret).apply();
    }
}
