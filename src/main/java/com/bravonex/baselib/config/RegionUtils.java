package com.bravonex.baselib.config;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Region facts from the SIM (mobile country code) with the locale as fallback.
 */
public class RegionUtils {
    /** The SIM operator's mobile country code, "" when there is none. */
    public static String getMccString(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm == null ? null : tm.getSimOperator();
            return op != null && op.length() >= 3 ? op.substring(0, 3) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** Mainland-China users: SIM country code 460, or a zh-CN locale when there is no SIM. */
    public static boolean isChinaVersion(Context context) {
        String mcc = getMccString(context);
        if (!TextUtils.isEmpty(mcc)) {
            return "460".equals(mcc);
        }
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
