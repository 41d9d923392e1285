/*
 * Builds premium-plan analytics records, sends them through reportAsync and passes them to
 * PurchaseEventLogger. Static report overloads fill in defaults and chain to the ten-argument
 * form, which reads purchase_prediction_and from remote config and the current mode from
 * StatsState. The constructor captures a splash countdown and, for splash sources, a splash_url
 * string looked up from cloud config under premiumplan. toString adds feature and position codes
 * worked out from source and maCat.
 */
package com.bravonex.baselib.analytics.vido;

import com.bravonex.baselib.config.ProStatus;
import com.bravonex.baselib.config.PurchaseEventLogger;
import com.bravonex.baselib.config.RemoteConfigHelper;
import com.bravonex.baselib.cloud.AppInfoDelegate;

public class VidoPremiumPlanEvent extends BaseStats {
    private String skuAnnual;
    private String skuMonthly;
    private byte act;
    private byte source;
    private String maUid;
    private byte maCat;
    private byte keyfeature;
    private int stayTime;
    private int errorCode;
    private byte firebaseConfig;
    private String splashUrl;
    private int splashCountdown;
    private byte pageSwitch = 0;

    public VidoPremiumPlanEvent(byte act, byte source, String maUid, byte maCat
            , byte keyfeature, int stayTime, String skuAnnual, String skuMonthly, int errorCode, byte firebaseConfig, byte pageSwitch) {
        this.act = act;
        this.source = source;
        this.maUid = maUid;
        this.maCat = maCat;
        this.keyfeature = keyfeature;
        this.stayTime = stayTime;
        this.skuAnnual = skuAnnual;
        this.skuMonthly = skuMonthly;
        this.errorCode = errorCode;
        this.firebaseConfig = firebaseConfig;
        // Set to 999 first so that non-splash sources still carry a value; sources 16 to 21 and 27
        // replace it with ProStatus.getSplashCountdown() at construction.
        splashCountdown = 999;
        this.pageSwitch = pageSwitch;
        if (source == 16 || source == 17 || source == 18 || source == 19 || source == 20 || source == 21 || source == 27) {
            splashCountdown = ProStatus.getSplashCountdown();
        }

        // Each splash source reads its own cloud key, and only source 16 passes a non-empty final
        // argument; any other source, such as 5, stores an empty splash_url.
        switch (source) {
            case 16:
                splashUrl = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_a_url1", "splash_premium_a_layout");
                break;
            case 17:
                splashUrl = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_b_url2", "");
                break;
            case 18:
                splashUrl = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_c_url3", "");
                break;
            case 19:
                splashUrl = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_d_url4", "");
                break;
            case 20:
                splashUrl = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_e_url5", "");
                break;
            case 21:
                splashUrl = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_f_url6", "");
                break;
            case 27:
                splashUrl = AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "splash_g_url7", "");
                break;
            default:
                splashUrl = "";
        }

    }

    @Override
    public String getEventName() {
        return "vido_premium_plan";
    }

    @Override
    public String toString() {
        // feature and position are computed on each call from the source and maCat fields; unlike
        // the grid event's order, they come right after source.
        return "act=" + act + '&'
                + "source=" + source + '&'
                + "feature=" + featureCode(source) + '&'
                + "position=" + positionCode(source) + '&'
                + "ma_uid=" + maUid + '&'
                + "ma_cat=" + maCat + '&'
                + "keyfeature=" + keyfeature + '&'
                + "staytime=" + stayTime + '&'
                + "sku_annual=" + skuAnnual + '&'
                + "sku_monthly=" + skuMonthly + '&'
                + "splash_url=" + splashUrl + '&'
                + "errorcode=" + errorCode + '&'
                + "splash_countdown=" + splashCountdown + '&'
                + "page_switch=" + pageSwitch;
    }

    /**
     * Shortest form: keyfeature is -1, and the chain then adds stayTime 0, empty SKUs, pageSwitch
     * 0 and errorCode 0.
     */
    public static void report(byte act, byte source, String maUid, byte maCat) {
        report(act, source, maUid, maCat, (byte) -1);
    }

    public static void report(byte act, byte source, String maUid, byte maCat, byte keyfeature) {
        // This call resolves to the stayTime overload because the sixth argument is an int
        // literal.
        report(act, source, maUid, maCat, keyfeature, 0, "", "", (byte) 0);
    }

    public static void report(byte act, byte source, String maUid, byte maCat, byte keyfeature, String skuAnnual, String skuMonthly, byte pageSwitch) {
        report(act, source, maUid, maCat, keyfeature, 0, skuAnnual, skuMonthly, pageSwitch);
    }

    /**
     * Keeps errorCode and sets stayTime to 0.
     */
    public static void report(byte act, byte source, String maUid, byte maCat, byte keyfeature, String skuAnnual, String skuMonthly, int errorCode, byte pageSwitch) {
        report(act, source, maUid, maCat, keyfeature, 0, skuAnnual, skuMonthly, errorCode, pageSwitch);
    }

    public static void report(byte act, byte source, String maUid, byte maCat, byte keyfeature, int stayTime, String skuAnnual, String skuMonthly, byte pageSwitch) {
        report(act, source, maUid, maCat, keyfeature, stayTime, skuAnnual, skuMonthly, 0, pageSwitch);
    }

    public static void report(byte act, byte source, String maUid, byte maCat, byte keyfeature, int stayTime, String skuAnnual, String skuMonthly, int errorCode, byte pageSwitch) {
        // The long is cut down to its low byte, so 300 becomes 44; the event and the logger get
        // that same byte.
        byte firebaseConfig = (byte) RemoteConfigHelper.getInstance().getLong("purchase_prediction_and");

        // The event's keyfeature field takes this mode value; the keyfeature argument goes only to
        // the logger.
        byte currentMode = StatsState.getCurrentMode();

        new VidoPremiumPlanEvent(act, source, maUid, maCat, currentMode, stayTime, skuAnnual, skuMonthly, errorCode, firebaseConfig, pageSwitch).reportAsync();
        // The logger gets no pageSwitch and runs after reportAsync has been called.
        PurchaseEventLogger.getInstance().logPremiumPlan(act, source, maUid, maCat, keyfeature, stayTime, skuAnnual, skuMonthly, errorCode, firebaseConfig);
    }

    public static void report(byte source, byte maCat, byte keyfeature) {
        // Act 11 with an empty maUid; reportSecondary uses act 1.
        report((byte) 11, source, "", maCat, keyfeature);
    }

    public static void reportSecondary(byte source, byte maCat, byte keyfeature) {
        report((byte) 1, source, "", maCat, keyfeature);
    }

    /**
     * The same grouping as the grid event: feature codes 1 to 9, and -1 for a source that matches
     * no case, such as 8.
     */
    private byte featureCode(byte source) {
        int featureCode = -1;
        switch (source) {
            case 1:
            case 22:
            case 26:
            case 23:
            case 24:
            case 28:
            case 29:
            case 33:
            case 47:
            case 48:
            case 53:
            case 54:
            case 55:
            case 39:
            case 43:
            case 44:
            case 38:
            case 42:
            case 71:
            case 72:
            case 70:
            case 73:
                featureCode = 2;
                break;

            case 2:
            case 4:
            case 12:
            case 30:
            case 9:
            case 32:
            case 34:
            case 25:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 27:
            case 66:
            case 67:
                featureCode = 1;
                break;

            case 3:
            case 50:
            case 7:
            case 37:
            case 35:
            case 57:
            case 5:
            case 52:
                featureCode = 3;
                break;

            case 36:
            case 45:
            case 63:
            case 64:
                featureCode = 4;
                break;

            case 6:
            case 10:
            case 11:
                featureCode = 5;
                break;

            case 56:
                featureCode = 6;
                break;
            case 58:
            case 59:
                featureCode = 7;
                break;
            case 60:
                featureCode = 8;
                break;

            case 65:
                featureCode = 9;
                break;
        }

        // The cast keeps the value, since every code here fits in a byte.
        return (byte) featureCode;
    }

    /**
     * Position codes 1 to 10, with -1 as the default; source 26 is the only case that also reads
     * maCat.
     */
    private byte positionCode(byte source) {
        int positionCode = -1;

        switch (source) {
            case 26:
                // There is no break for maCat 1, 3, 5 or 7, so control falls into the position 4
                // group; source 26 with maCat 7 gives 4, and with maCat 4 gives 6.
                if (maCat != 1 && maCat != 3 && maCat != 5 && maCat != 7) {
                    positionCode = 6;
                    break;
                }
            case 3:
            case 36:
            case 9:
            case 29:
            case 28:
            case 5:
            case 55:
            case 47:
            case 65:
            case 54:
            case 48:
            case 53:
            case 50:
            case 33:
            case 24:
            case 42:
            case 11:
            case 45:
            case 64:
            case 63:
            case 56:
            case 58:
            case 59:
                positionCode = 4;
                break;
            case 4:
            case 7:
            case 52:
                positionCode = 7;
                break;
            case 1:
            case 23:
            case 22:
            case 43:
                positionCode = 6;
                break;
            case 30:
            case 12:
            case 2:
            case 32:
            case 66:
            case 67:
            case 70:
            case 71:
            case 72:
            case 73:
                positionCode = 2;
                break;
            case 6:
            case 13:
            case 14:
            case 35:
                positionCode = 5;
                break;
            case 37:
            case 38:
            case 39:
                positionCode = 9;
                break;

            case 10:
            case 60:
            case 44:
            case 57:
                positionCode = 3;
                break;

            case 34:
                positionCode = 10;
                break;

            case 25:
                positionCode = 8;
                break;

            // These are the same seven sources that read the splash countdown and a cloud
            // splash_url.
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 27:
                positionCode = 1;
                break;

        }

        return (byte) positionCode;
    }
}
