/*
 * Keeps the cloud-photo token and the album last opened in the "cloud_prefs" preferences; the
 * account identity itself comes from CloudCommonUtils. saveToken stamps the token with the Google
 * id signed in at that moment. Comparing getSavedAccount with getCurrentAccount then tells whether
 * the token belongs to the current account. The album is held in memory by setCurrentAlbum and is
 * written only when saveCurrentAlbum is called.
 */
package com.bravonex.cloudlib.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravonex.baselib.common.TheApplication;
import com.google.photos.types.proto.Album;

/**
 * The cloud-photo account: the Google account signed in (saved by the sign-in screen), the token
 * saved for it, and the album last opened.
 */
public final class CloudPrefs {
    private static final String PREFS = "cloud_prefs";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_EXPIRE = "token_expire";
    private static final String KEY_SAVED_ACCOUNT = "saved_account";
    private static final String KEY_ALBUM_ID = "album_id";
    private static final String KEY_ALBUM_TITLE = "album_title";

    /**
     * Opened lazily by prefs() or eagerly by init. Both read the app context, which must already
     * be set.
     */
    private static SharedPreferences prefs;
    /**
     * Held only in memory, so it is lost with the process unless saveCurrentAlbum ran.
     */
    private static Album currentAlbum;

    private CloudPrefs() {
    }

    public static void init() {
        prefs = TheApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        if (prefs == null) {
            init();
        }
        return prefs;
    }

    /** The id of the Google account signed in now. */
    public static String getCurrentAccount() {
        return CloudCommonUtils.getGoogleId(null);
    }

    /** The account that the saved token belongs to. */
    public static String getSavedAccount() {
        return prefs().getString(KEY_SAVED_ACCOUNT, "");
    }

    public static String getUserId(Context context) {
        return CloudCommonUtils.getGoogleId(context);
    }

    public static String getUserName(Context context) {
        return CloudCommonUtils.getGoogleName(context);
    }

    /**
     * Call this after the Google account is saved. The account written here is whatever
     * getCurrentAccount returns now, or "" if there is none.
     */
    public static void saveToken(String token, long expire) {
        prefs().edit()
                .putString(KEY_TOKEN, token)
                .putLong(KEY_TOKEN_EXPIRE, expire)
                .putString(KEY_SAVED_ACCOUNT, getCurrentAccount())
                .apply();
    }

    public static String getToken() {
        return prefs().getString(KEY_TOKEN, "");
    }

    public static long getTokenExpireTime() {
        // Returns 0 when no token was ever saved, or after clearAccount.
        return prefs().getLong(KEY_TOKEN_EXPIRE, 0L);
    }

    /** Forgets the signed-in account and its token. */
    public static void clearAccount() {
        // The token fields and the Google name, id and email are removed in two separate edits;
        // the id token in CloudCommonUtils stays. Afterwards getCurrentAccount and getSavedAccount
        // both return "".
        prefs().edit().remove(KEY_TOKEN).remove(KEY_TOKEN_EXPIRE).remove(KEY_SAVED_ACCOUNT).apply();
        CloudCommonUtils.saveGoogleAccount(null, null, null, null);
    }

    public static void setCurrentAlbum(Album album) {
        currentAlbum = album;
    }

    public static void saveCurrentAlbum(Context context) {
        // With no album set, nothing is written, and the saved album id and title stay as they
        // were.
        if (currentAlbum != null) {
            prefs().edit()
                    .putString(KEY_ALBUM_ID, currentAlbum.getId())
                    .putString(KEY_ALBUM_TITLE, currentAlbum.getTitle())
                    .apply();
        }
    }
}
