/*
 * Builds and sends bizny_premium_plan events. Every static send helper fills in defaults and ends
 * in sendFull. sendFull reads a remote prediction flag and the current function from StatsContext,
 * reports the event, and also passes the values to PurchaseEventLogger. For splash sources the
 * constructor reads a countdown from ProStatus and a per-source splash layout key from cloud
 * config. toString derives the feature and position codes from the source when it runs, using two
 * lookup tables.
 */
package com.bravonex.baselib.analytics.event;

import com.bravonex.baselib.cloud.AppInfoDelegate;
import com.bravonex.baselib.config.ProStatus;

public class PremiumPlanEvent extends BaseEvent {
    private byte act;
    private byte featureFlag;
    private byte keyFeature;
    private byte maCat;
    private String maUid;
    private byte pageSwitch = 0;
    private byte source;
    private int splashCountdown;
    private String splashUrl;
    private int stayTime;

    private String skuAnnual;

    private String skuMonthly;

    private int errorcode;

    @Override
    public String getEventName() {
        return "bizny_premium_plan";
    }

    public PremiumPlanEvent(byte act, byte source, String maUid, byte maCat, byte keyFeature, int stayTime, String skuAnnual, String skuMonthly, int errorcode, byte featureFlag, byte pageSwitch) {
        this.act = act;
        this.source = source;
        this.maUid = maUid;
        this.maCat = maCat;
        this.keyFeature = keyFeature;
        this.stayTime = stayTime;
        this.skuAnnual = skuAnnual;
        this.skuMonthly = skuMonthly;
        this.errorcode = errorcode;
        this.featureFlag = featureFlag;
        // 999 is what non-splash sources report as splash_countdown.
        this.splashCountdown = 999;
        this.pageSwitch = pageSwitch;

        // Splash sources report their countdown and the configured splash layout.
        String splash_url;
        // Only sources 16 to 21 and 27 read the countdown; these are the same sources that
        // getPosition maps to 1.
        if (source == 16 || source == 17 || source == 18 || source == 19 || source == 20 || source == 21 || source == 27) {
            this.splashCountdown = ProStatus.getSplashCountdown();
        }
        // Source 27 is handled before the switch, which covers 16 to 21. Source 16 passes
        // "splash_premium_a_layout" as the last argument, while the others pass an empty string.
        if (source == 27) {
            splash_url = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_g_url7", "");
        } else {
            switch ((int) source) {
                case 16:
                    splash_url = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_a_url1", "splash_premium_a_layout");
                    break;
                case 17:
                    splash_url = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_b_url2", "");
                    break;
                case 18:
                    splash_url = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_c_url3", "");
                    break;
                case 19:
                    splash_url = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_d_url4", "");
                    break;
                case 20:
                    splash_url = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_e_url5", "");
                    break;
                case 21:
                    splash_url = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_f_url6", "");
                    break;
                // Every other source reports an empty splash_url without querying cloud config.
                default:
                    splash_url = "";
                    break;
            }
        }
        this.splashUrl = splash_url;
    }

    @Override
    public String toString() {
        // feature and position are not stored; they are recomputed from source, and for position
        // also maCat, on each call.
        return "act=" + ((int) this.act) + "&source=" + ((int) this.source) + "&feature=" + ((int) getFeature(this.source)) + "&position=" + ((int) getPosition(this.source)) + "&ma_uid=" + this.maUid + "&ma_cat=" + ((int) this.maCat) + "&keyfeature=" + ((int) this.keyFeature) + "&staytime=" + this.stayTime + "&sku_annual=" + this.skuAnnual + "&sku_monthly=" + this.skuMonthly + "&splash_url=" + this.splashUrl + "&errorcode=" + this.errorcode + "&splash_countdown=" + this.splashCountdown + "&page_switch=" + ((int) this.pageSwitch);
    }

    /**
     * The shortest form. It sets keyFeature to -1, stayTime to 0, both SKUs to empty strings and
     * pageSwitch to 0, and goes through sendWithKeyFeature and sendWithStayTime.
     */
    public static void send(byte act, byte source, String maUid, byte maCat) {
        sendWithKeyFeature(act, source, maUid, maCat, (byte) -1);
    }

    public static void sendWithKeyFeature(byte act, byte source, String maUid, byte maCat, byte keyFeature) {
        sendWithStayTime(act, source, maUid, maCat, keyFeature, 0, "", "", (byte) 0);
    }

    /**
     * Same as sendWithKeyFeature but keeps the caller's SKU labels and pageSwitch; stayTime stays
     * 0.
     */
    public static void sendWithLabels(byte act, byte source, String maUid, byte maCat, byte keyFeature, String skuAnnual, String skuMonthly, byte pageSwitch) {
        sendWithStayTime(act, source, maUid, maCat, keyFeature, 0, skuAnnual, skuMonthly, pageSwitch);
    }

    /**
     * The only helper that carries a nonzero errorcode; stayTime is fixed at 0.
     */
    public static void sendWithErrorCode(byte act, byte source, String maUid, byte maCat, byte keyFeature, String skuAnnual, String skuMonthly, int errorcode, byte pageSwitch) {
        sendFull(act, source, maUid, maCat, keyFeature, 0, skuAnnual, skuMonthly, errorcode, pageSwitch);
    }

    /**
     * Sends errorcode 0. Every helper except sendWithErrorCode reaches sendFull through this
     * method.
     */
    public static void sendWithStayTime(byte act, byte source, String maUid, byte maCat, byte keyFeature, int stayTime, String skuAnnual, String skuMonthly, byte pageSwitch) {
        sendFull(act, source, maUid, maCat, keyFeature, stayTime, skuAnnual, skuMonthly, 0, pageSwitch);
    }

    public static void sendFull(byte act, byte source, String maUid, byte maCat, byte keyFeature, int stayTime, String skuAnnual, String skuMonthly, int errorcode, byte pageSwitch) {
        // The remote long is cut down to a byte, so 300 becomes 44.
        byte prediction = (byte) (int) com.bravonex.baselib.config.RemoteConfigHelper.getInstance().getLong("purchase_prediction_and");

        // The event's keyfeature field always comes from StatsContext.getFunction(), not from the
        // keyFeature argument.
        byte currentKeyFeature = StatsContext.getFunction();
        new PremiumPlanEvent(act, source, maUid, maCat, currentKeyFeature, stayTime, skuAnnual, skuMonthly, errorcode, prediction, pageSwitch).reportAsync();
        // The logger receives the caller's keyFeature argument rather than the StatsContext value,
        // and it gets no pageSwitch.
        com.bravonex.baselib.config.PurchaseEventLogger.getInstance().logPremiumPlan(act, source, maUid, maCat, keyFeature, stayTime, skuAnnual, skuMonthly, errorcode, prediction);
    }

    /**
     * Act code 11 with an empty maUid; sendExitPage below uses act code 1 in the same way.
     */
    public static void sendEntryPage(byte source, byte maCat, byte keyFeature) {
        sendWithKeyFeature((byte) 11, source, "", maCat, keyFeature);
    }

    public static void sendExitPage(byte source, byte maCat, byte keyFeature) {
        sendWithKeyFeature((byte) 1, source, "", maCat, keyFeature);
    }

    /**
     * Maps a source to a position code. Splash sources map to 1, and unlisted sources, such as 8,
     * map to -1. Source 26 alone also depends on maCat: 1, 3, 5 or 7 give 4, and any other
     * category gives 6. So source 26 with maCat 3 yields 4, and with maCat 2 yields 6.
     */
    private byte getPosition(byte source) {
        switch (source) {
            case 1:
            case 22:
            case 23:
            case 43:
                return (byte) 6;
            case 2:
            case 12:
            case 30:
            case 32:
            case 66:
            case 67:
            case 70:
            case 71:
            case 72:
            case 73:
                return (byte) 2;
            case 3:
            case 5:
            case 9:
            case 11:
            case 24:
            case 28:
            case 29:
            case 33:
            case 36:
            case 42:
            case 45:
            case 47:
            case 48:
            case 50:
            case 53:
            case 54:
            case 55:
            case 56:
            case 58:
            case 59:
            case 63:
            case 64:
            case 65:
                return (byte) 4;
            case 4:
            case 7:
            case 52:
                return (byte) 7;
            case 6:
            case 13:
            case 14:
            case 35:
                return (byte) 5;
            case 10:
            case 44:
            case 57:
            case 60:
                return (byte) 3;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 27:
                return (byte) 1;
            case 25:
                return (byte) 8;
            case 26:
                byte category = this.maCat;
                if (category == 1 || category == 3 || category == 5 || category == 7) {
                    return (byte) 4;
                }
                return (byte) 6;
            case 34:
                return (byte) 10;
            case 37:
            case 38:
            case 39:
                return (byte) 9;
            default:
                return (byte) -1;
        }
    }

    /**
     * Maps a source to a feature code, with -1 for any source not listed. For example, source 22
     * gives feature 2 (and position 6), while source 8 gives -1 here and in getPosition.
     */
    private byte getFeature(byte source) {
        switch (source) {
            case 1:
            case 22:
            case 23:
            case 24:
            case 26:
            case 28:
            case 29:
            case 33:
            case 38:
            case 39:
            case 42:
            case 43:
            case 44:
            case 47:
            case 48:
            case 53:
            case 54:
            case 55:
            case 70:
            case 71:
            case 72:
            case 73:
                return (byte) 2;
            case 2:
            case 4:
            case 9:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 25:
            case 27:
            case 30:
            case 32:
            case 34:
            case 66:
            case 67:
                return (byte) 1;
            case 3:
            case 5:
            case 7:
            case 35:
            case 37:
            case 50:
            case 52:
            case 57:
                return (byte) 3;
            case 6:
            case 10:
            case 11:
                return (byte) 5;
            case 36:
            case 45:
            case 63:
            case 64:
                return (byte) 4;
            case 56:
                return (byte) 6;
            case 58:
            case 59:
                return (byte) 7;
            case 60:
                return (byte) 8;
            case 65:
                return (byte) 9;
            default:
                return (byte) -1;
        }
    }
}
