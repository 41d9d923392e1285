/*
 * Stores the display-language tag in AppPreferences under one key and applies it to an activity's
 * resources. getSetting and setSetting ignore their context argument. applySetting does nothing
 * for an empty tag, so the system language stays.
 */
package com.bravonex.baselib.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.bravonex.baselib.settings.AppPreferences;

import java.util.Locale;

/**
 * The user's display-language setting (a language tag such as "de" or "pt-BR"; empty follows the
 * system), applied to each screen as it is created.
 */
public class SettingsUtils {
    private static final String KEY_LANGUAGE = "app_language";

    public static String getSetting(Context context) {
        return AppPreferences.getInstance().readString(KEY_LANGUAGE, "");
    }

    public static void setSetting(Context context, String languageTag) {
        // A null tag is stored as "", which means the same as following the system.
        AppPreferences.getInstance().writeString(KEY_LANGUAGE, languageTag == null ? "" : languageTag);
    }

    @SuppressWarnings("deprecation")
    public static void applySetting(Activity activity, String languageTag) {
        if (activity == null || TextUtils.isEmpty(languageTag)) {
            return;
        }
        // Parses BCP 47 tags; "pt-BR" gives Portuguese for Brazil.
        Locale locale = Locale.forLanguageTag(languageTag);
        Resources res = activity.getResources();
        // Works on a copy so the resources' current configuration is only replaced through
        // updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
