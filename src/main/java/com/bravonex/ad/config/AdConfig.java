/*
 * Exposes the ad module's tuning values as typed static getters. Each getter names a section
 * through one of the MODULE_ constants, a key and a default. getString and getInt ask the provider
 * held by AdConfigHolder for the value. They fall back to the default when no provider is
 * registered. Nothing is cached here, so every call asks the provider again.
 */
package com.bravonex.ad.config;

import com.bravonex.ad.core.AdConfigHolder;
import com.bravonex.ad.core.AdConfigProvider;

/**
 * Ad config
 */
@SuppressWarnings("CanBeFinal")
public class AdConfig {
    public final static String MODULE_INTERSTITIAL_AD = "interstitial_ad";
    public final static String MODULE_PRERESULTPAGE_AD = "preresultpage_ad";
    public final static String MODULE_AD_SWITCH = "ad_switch";
    public final static String MODULE_SOCIAL = "social";
    public final static String MODULE_AD_LOGGER = "ad_logger_section";

    public static int getRequestTimeOut() {
        return getInt(MODULE_INTERSTITIAL_AD, "request_time_out", 3);
    }

    public static int getSplashOn() {
        return getInt(MODULE_INTERSTITIAL_AD, "splash_on", 5);
    }

    public static boolean isAdLoggerEnabled() {
        return getInt(MODULE_AD_LOGGER, "ad_logger_enable", 0) == 1;
    }

    public static boolean isFilterOn() {
        return getInt(MODULE_INTERSTITIAL_AD, "filter_on", 1) == 1;
    }

    public static String getFilterList() {
        return getString(MODULE_INTERSTITIAL_AD, "filter_list",
                "http://cdn.example/static/res/fixed/50/splash_blocked2.txt");
    }

    public static int[] getAdFunctions() {
        // Parses a comma-separated list of integers, so "1,3" gives {1, 3}. If an entry fails to
        // parse, the loop stops and that slot and every later one stay 0, so "1,x,3" gives {1, 0,
        // 0}.
        String str = getString(MODULE_PRERESULTPAGE_AD, "ad_function", "0");
        String[] arr = str.split(",");
        int[] func = new int[arr.length];
        try {
            for (int i = 0; i < arr.length; i++) {
                func[i] = Integer.parseInt(arr[i]);
            }
        } catch (Exception e) {
        }
        return func;
    }

    /**
     * Check if the ad card is switched on in the result page
     *
     * @return true if ad card is on
     */
    public static boolean isResultCardAdEnabled() {
        // The key holds an avoid switch, so the result is inverted: 1 turns the card off, and any
        // other value, including the default 0, leaves it on.
        return getInt(MODULE_PRERESULTPAGE_AD, "result_ad_card_avoid_switch", 0) != 1;
    }

    public static boolean isEditPageMainRequest() {
        // Also inverted: true while editpage_req_main is 0, which is the default.
        return getInt(MODULE_AD_SWITCH, "editpage_req_main", 0) == 0;
    }

    public static int getNuAvoidAll() {
        return getInt(MODULE_AD_SWITCH, "nu_avoid_all", 48);
    }

    public static boolean isSelectPageCardOn() {
        return getInt(MODULE_AD_SWITCH, "selectpage_card_switch", 0) == 1;
    }

    public static boolean isSocialAdOn() {
        return getInt(MODULE_SOCIAL, "ad_switch", 0) == 1;
    }

    private static String getString(String module, String key, String defCol) {
        AdConfigProvider provider = AdConfigHolder.getConfigProvider();
        return provider == null ? defCol : provider.getString(module, key, defCol);
    }

    public static int getInt(String module, String key, int defCol) {
        AdConfigProvider provider = AdConfigHolder.getConfigProvider();
        return provider == null ? defCol : provider.getInt(module, key, defCol);
    }
}
