package com.bravonex.baselib.release;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.settings.AppPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * GDPR consent state and the device id that reports carry.
 * Consent: the settings toggler forces it off (state 1) or on (state 2); otherwise a user in a
 * GDPR region has consented once the terms were accepted, and everyone else has consented.
 */
public class GdprCheckUtils {
    private static final String KEY_TERMS_ACCEPTED = "gdpr_terms_accepted";

    /** EU, EEA and UK country codes. */
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
            "GB", "CH"));

    private static Context sContext;
    private static String sAid;

    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
        sAid = null;
        getAid();
    }

    private static Context context() {
        return sContext != null ? sContext : TheApplication.getAppContext();
    }

    public static boolean isGdprRegion() {
        String country = null;
        Context context = context();
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    country = tm.getSimCountryIso();
                }
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country != null && GDPR_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }

    public static void setTermsAccepted(boolean accepted) {
        AppPreferences.getInstance().writeBoolean(KEY_TERMS_ACCEPTED, accepted);
    }

    /**
     * The terms-update prompt covers the whole screen on a first launch (nothing of the app was
     * used yet); users who already used the app get the footer variant over the home screen.
     */
    public static boolean shouldShowFullScreenDialog(Context context) {
        return com.bravonex.baselib.user.FirstLaunchState.getInstance().isFirstLaunch();
    }

    public static boolean isConsentGiven() {
        switch (AppPreferences.getInstance().getGdprSettingsTogglerState()) {
            case 1:
                return false;
            case 2:
                return true;
            default:
                return !isGdprRegion() || AppPreferences.getInstance().readBoolean(KEY_TERMS_ACCEPTED, false);
        }
    }

    public static boolean isConsentGranted() {
        return isConsentGiven();
    }

    public static boolean hasConsent() {
        return isConsentGiven();
    }

    public static boolean canShowPersonalizedAds() {
        return isConsentGiven();
    }

    /** The Android id of the device, "" when it cannot be read. */
    public static String getAid() {
        if (sAid == null) {
            Context context = context();
            if (context == null) {
                return "";
            }
            String id = null;
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {
            }
            sAid = id == null ? "" : id;
        }
        return sAid;
    }

    public static String getAndroidId() {
        return getAid();
    }

    public static String getAndroidID() {
        return getAid();
    }

    /** The last character of the Android id (used to bucket users), "" when there is none. */
    public static String getTailAid() {
        String aid = getAid();
        return aid.isEmpty() ? "" : aid.substring(aid.length() - 1);
    }
}
