/*
 * Keeps the SNS login state in two places. One is the profile stored by ProfileManager, whose
 * session token alone decides isLoggedIn. The other is the "sns_login" preferences, holding the
 * login type, last login type, source, time and a logged-in flag. login stores the type and
 * source, then starts the Google or Facebook sign-in activity by class name. clearLoginInfo and
 * the methods that forward to it drop the profile and the stored type and time.
 */
package com.bravonex.cloudlib.sns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.sns.data.ProfileInfo;
import com.bravonex.baselib.util.DialogUtils;
import com.bravonex.cloudlib.sns.data.ProfileManager;
import com.bravonex.cloudlib.sns.login.LoginEventManager;
import com.bravonex.cloudlib.sns.login.LoginType;
import com.bravonex.cloudlib.sns.login.SnsLoginType;

/**
 * Login state of the SNS account: the stored profile (ProfileManager) and the login type and
 * source kept in the "sns_login" preferences.
 */
public class SnsUtils {

    /** Result code the sign-in activities return to their host. */
    public static final int LOGIN_REQUEST_CODE = 13273;

    private static final String PREFS = "sns_login";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_LAST_LOGIN_TYPE = "last_login_type";
    private static final String KEY_LOGIN_SOURCE = "login_source";
    private static final String KEY_LOGIN_TIME = "login_time";
    private static final String KEY_LOGGED_IN = "logged_in";

    /**
     * Opened from the app context on every call, so the context arguments of the methods below
     * play no part in these preferences.
     */
    private static SharedPreferences prefs() {
        return TheApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Logged in means a stored profile with a session token. */
    public static boolean isLoggedIn(Context context) {
        ProfileInfo profile = ProfileManager.getInstance(context).getProfile();
        // A profile whose token is null or "" counts as logged out.
        return profile != null && !TextUtils.isEmpty(profile.getToken());
    }

    public static boolean isLogin(Context context) {
        return isLoggedIn(context);
    }

    /**
     * Records a logout (called once the server was told): drops the stored profile with its
     * session token, and the login type and time.
     */
    public static void setLogin(Context context) {
        clearLoginInfo(context);
    }

    public static void syncLoginState(Context context) {
        boolean loggedIn = isLoggedIn(context);
        // Mirrors isLoggedIn into the preferences flag. The login time is stamped only while
        // logged in and only if none is stored yet, so repeated syncs keep the first time.
        // clearLoginInfo removes the time, so the next login gets a new one.
        SharedPreferences.Editor editor = prefs().edit().putBoolean(KEY_LOGGED_IN, loggedIn);
        if (loggedIn && prefs().getLong(KEY_LOGIN_TIME, 0L) == 0L) {
            editor.putLong(KEY_LOGIN_TIME, System.currentTimeMillis());
        }
        editor.apply();
    }

    /** The logged-in user's avatar address, or null. */
    public static String getIcon() {
        ProfileInfo profile = ProfileManager.getInstance(TheApplication.getAppContext()).getProfile();
        return profile == null ? null : profile.getAvatar();
    }

    public static long getLoginTime() {
        return prefs().getLong(KEY_LOGIN_TIME, 0L);
    }

    public static int getLoginType() {
        // Returns 0 when no login was started, or after the type was cleared.
        return prefs().getInt(KEY_LOGIN_TYPE, 0);
    }

    public static void setLoginType(int loginType) {
        prefs().edit().putInt(KEY_LOGIN_TYPE, loginType).apply();
    }

    public static void clearLoginType(Context context) {
        // Only the type is removed; the source, time, last type and profile stay.
        prefs().edit().remove(KEY_LOGIN_TYPE).apply();
    }

    public static int getLoginState() {
        return getLoginType();
    }

    public static void resetLoginState(Context context) {
        clearLoginType(context);
    }

    public static int getLoginLevel() {
        return getLoginType();
    }

    public static void resetGuestLogin(Context context) {
        clearLoginType(context);
    }

    public static void saveLastLoginType(int loginType) {
        // Kept under its own key, so clearing the login type or the login info leaves it in place.
        prefs().edit().putInt(KEY_LAST_LOGIN_TYPE, loginType).apply();
    }

    public static int getLastLoginType() {
        return prefs().getInt(KEY_LAST_LOGIN_TYPE, 0);
    }

    public static int getLoginSource() {
        return prefs().getInt(KEY_LOGIN_SOURCE, 0);
    }

    /** Drops the stored profile and the login type and time. */
    public static void clearLoginInfo(Context context) {
        // The profile is cleared before the preferences edit, so isLoggedIn is already false by
        // then. The last login type and the source are kept.
        ProfileManager.getInstance(context).clearProfile();
        prefs().edit()
                .remove(KEY_LOGIN_TYPE)
                .remove(KEY_LOGIN_TIME)
                .putBoolean(KEY_LOGGED_IN, false)
                .apply();
    }

    /** Signs the SNS account out (the cloud-photo screens' sign-out). */
    public static void logout() {
        clearLoginInfo(TheApplication.getAppContext());
    }

    public static void signOut(Context context) {
        clearLoginInfo(context);
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when the input method service is unavailable.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    public static boolean isEmailSignUpEnabled() {
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        return DialogUtils.isNetworkAvailable(context);
    }

    public static void onLoginFinish() {
        LoginEventManager.Holder.instance.onLoginFinish();
    }

    /**
     * Starts a provider sign-in. Returns the provider's code when the sign-in screen was
     * started, or -1 when it could not be.
     */
    public static int login(Activity activity, String accountName, LoginType loginType, long targetId, int fromSource) {
        // Returns -1 without touching the preferences when the activity or type is missing.
        // Otherwise the LoginType's code goes to startLogin, which recognises only the Google and
        // Facebook values of SnsLoginType.
        if (activity == null || loginType == null) {
            return -1;
        }
        return startLogin(activity, accountName, loginType.getCode(), fromSource);
    }

    public static int login(Activity activity, String accountName, SnsLoginType loginType, int fromSource, boolean clearPrevious) {
        if (activity == null || loginType == null) {
            return -1;
        }
        // With clearPrevious, the stored type is removed before startLogin writes the new one.
        if (clearPrevious) {
            clearLoginType(activity);
        }
        return startLogin(activity, accountName, loginType.getValue(), fromSource);
    }

    private static int startLogin(Activity activity, String accountName, int loginType, int fromSource) {
        // The type and source are written before the provider check, so they stay stored even when
        // this method returns -1.
        prefs().edit()
                .putInt(KEY_LOGIN_TYPE, loginType)
                .putInt(KEY_LOGIN_SOURCE, fromSource)
                .apply();
        String signInActivity;
        if (loginType == SnsLoginType.Google.INSTANCE.getValue()) {
            signInActivity = "com.bravonex.cloudlib.google.GoogleSignInActivity";
        } else if (loginType == SnsLoginType.Facebook.INSTANCE.getValue()) {
            signInActivity = "com.bravonex.cloudlib.facebook.FacebookSignInActivity";
        } else {
            return -1;
        }
        Intent intent = new Intent();
        // Targets a class by name in the activity's own package. If no such activity is declared,
        // startActivityForResult throws ActivityNotFoundException, and this returns -1.
        intent.setClassName(activity, signInActivity);
        intent.putExtra("page_name", accountName);
        intent.putExtra("login_source", fromSource);
        try {
            // The sign-in result comes back to the activity's onActivityResult under
            // LOGIN_REQUEST_CODE.
            activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            return -1;
        }
        // On success, returns the stored type value, for example SnsLoginType.Google's value,
        // which callers can match against it.
        return loginType;
    }
}
