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

    /** Whether the rating prompt uses the Play-style dialog (1) rather than the promotion one. */
    public static boolean useGpRatingDialog() {
        return num("popup_update", "pg_rate_gp_dialog", 1) == 1;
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

    // Ad policy for the result page and full-screen ads (cloud section "ad_policy").
    private static final String AD = "ad_policy";

    /** 1 to 3: AdMob interstitial and native path; any other value: Facebook interstitial. */
    public static int getAdMode() {
        return num(AD, "ad_mode", 1);
    }

    /** Whether ads may be promoted to this user: never for premium users, else the cloud switch. */
    public static boolean isPromoEnabled() {
        return !isPro() && num(AD, "promo_enable", 1) == 1;
    }

    /** Interstitials a day at most; 0 means no limit. */
    public static int getDailyShowLimit() {
        return num(AD, "daily_show_limit", 3);
    }

    /** 1: the native self-promotion view inside the activity; else the AdMob interstitial. */
    public static int getInterstitialStyle() {
        return num(AD, "interstitial_style", 0);
    }

    /** Result pages to pass between two interstitials. */
    public static int getResultAdMaxCount() {
        return num(AD, "result_ad_max_count", 2);
    }

    /** Saves a day before the first interstitial. */
    public static int getSessionLimit() {
        return num(AD, "session_limit", 1);
    }

    public static boolean isResultSessionEnabled() {
        return num(AD, "leave_result_enable", 1) == 1;
    }

    /** Leave-result interstitials a day at most; 0 means no limit. */
    public static int getLeaveResultMaxShows() {
        return num(AD, "leave_result_max_shows", 3);
    }

    /** Leave-result attempts skipped between two shown ones. */
    public static int getSampleRate() {
        return num(AD, "leave_result_sample_rate", 0);
    }

    /** Saves a day that must be passed before a leave-result ad; 0 means none. */
    public static int getDailyCap() {
        return num(AD, "leave_result_daily_cap", 0);
    }

    public static int getNativeAdSwitch() {
        return num(AD, "native_ad_switch", 0);
    }

    /** Frequency cap of the picker's interstitial (premium gate): on/off, daily limit (0 none), saves between, triggers before. */
    public static boolean isAdFrequencyEnabled() {
        return num(AD, "selector_ad_enable", 0) == 1;
    }

    public static int getAdDailyLimit() {
        return num(AD, "selector_ad_daily_limit", 3);
    }

    public static int getAdIntervalLimit() {
        return num(AD, "selector_ad_interval", 2);
    }

    public static int getAdTriggerLimit() {
        return num(AD, "selector_ad_trigger", 1);
    }

    /** The same cap for the alternative (interstitial) ad. */
    public static boolean isAltAdFrequencyEnabled() {
        return num(AD, "selector_alt_ad_enable", 0) == 1;
    }

    public static int getAltAdDailyLimit() {
        return num(AD, "selector_alt_ad_daily_limit", 3);
    }

    public static int getAltAdIntervalLimit() {
        return num(AD, "selector_alt_ad_interval", 2);
    }

    public static int getAltAdTriggerLimit() {
        return num(AD, "selector_alt_ad_trigger", 1);
    }

    /** With both caps on: 1 interstitial first, 2 premium gate first, else neither. */
    public static int getAdGateMode() {
        return num(AD, "selector_ad_gate_mode", 1);
    }

    /** Whether the photo save dialog may show its native ad card (cloud switch, on by default). */
    public static boolean isProActive() {
        return num(AD, "save_dialog_ad", 1) == 1;
    }

    /** JSON with title, description and cta of the self-promotion ad. */
    public static String getNativeAdJson() {
        return str(AD, "native_ad_json", "");
    }

    public static String getNativeAdIconUrl() {
        return str(AD, "native_ad_icon_url", "");
    }

    public static String getNativeAdCoverUrl() {
        return str(AD, "native_ad_cover_url", "");
    }

    /** Icon of the home "wow filter" tool tile; empty keeps the tile's icon font. */
    public static String getWowFilterIconUrl() {
        return str("home", "wow_filter_icon_url", "");
    }

    // Result (share) page switches, read from cloud config like the others.
    private static final String RESULT_PAGE = "resultpage";

    /** Share-target row of the result page: 0 default, 1 "HD" header, 2 "friends" header. */
    public static int getVariant() {
        return num(RESULT_PAGE, "share_variant", 0);
    }

    /** Result page layout: 1 turns the remove-ads button into a share button; 0 default. */
    public static int getLayoutMode() {
        return num(RESULT_PAGE, "layout_mode", 0);
    }

    /** Prefix of the result page's own preference keys, so each config keeps its own counters. */
    public static String getKeyPrefix() {
        return str(RESULT_PAGE, "key_prefix", RESULT_PAGE);
    }
}
