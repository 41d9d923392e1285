package com.bravonex.baselib.config;

import com.bravonex.app.iab.IabUtils;
import com.bravonex.baselib.cloud.AppInfoDelegate;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.baselib.common.TheApplication;

/**
 * Premium state and the premium-page switches. isPro() is the billing state; every other value is
 * read from cloud config at each call, so it follows the latest cloud values.
 */
public class ProStatus {
    private static final String PREMIUM = "premiumplan";

    private static String str(String section, String key, String def) {
        return AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, section, key, def);
    }

    private static int num(String section, String key, int def) {
        return AppInfoDelegate.INSTANCE.getCloudConfigIntegerValue(null, section, key, def);
    }

    public static boolean isPro() {
        return IabUtils.isPremiumUser();
    }

    /** Seconds the splash premium page counts down before it may be closed. */
    public static int getSplashCountdown() {
        return num(PREMIUM, "splash_countdown", 0);
    }

    /** Whether the splash premium page pops up (1) or not (0). */
    public static int getPayPop() {
        return num(PREMIUM, "splash_pay_pop", 0);
    }

    public static String getSurveyUrl() {
        return str(PREMIUM, "survey_url", "");
    }

    public static String getMonthlySkuId() {
        return str(PREMIUM, "splash_month_id", "com.bizny.app.premium_monthly");
    }

    /** 0 no trial, 1 trial on the yearly plan, 2 trial on the monthly plan. */
    public static int getTrialState() {
        return num(PREMIUM, "trial_state", 0);
    }

    public static String getYearlyPageUrl() {
        return str(PREMIUM, "yearly_page_url", "");
    }

    public static String getMonthlyPageUrl() {
        return str(PREMIUM, "monthly_page_url", "");
    }

    public static boolean isMonthlyPageEnabled() {
        return num(PREMIUM, "monthly_page_enable", 0) == 1;
    }

    /** 0 none, 1 buy the yearly plan at once, 2 buy the monthly plan at once. */
    public static int getAutoPurchaseType() {
        return num(PREMIUM, "auto_purchase_type", 0);
    }

    public static boolean shouldShowLanding() {
        return num(PREMIUM, "splash_landing", 0) == 1;
    }

    /** True when update checking is on and the cloud names a newer version than this build. */
    public static boolean isUpdateAvailable() {
        if (!AppConfig.INSTANCE.isUpdateDialogCheckEnabled()) {
            return false;
        }
        return compareVersions(AppConfig.INSTANCE.getAppUpdateCloudVersion(),
                FragmentUtils.getVersionName(TheApplication.getAppContext())) > 0;
    }

    public static boolean isEmailSignUpEnabled() {
        return num("login", "email_sign_up_enable", 1) == 1;
    }

    public static boolean isRecaptchaEnabled() {
        return num("login", "recaptcha_enable", 0) == 1;
    }

    public static boolean isNewLoginEnabled() {
        return num("login", "new_login_enable", 1) == 1;
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parse(pa[i]) : 0;
            int vb = i < pb.length ? parse(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
