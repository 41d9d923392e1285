/*
 * Builds premium-plan analytics records, sends them through reportAsync and passes the same values
 * to PurchaseEventLogger. Every static report overload fills in defaults and chains to the
 * ten-argument one, which reads purchase_prediction_and from remote config before it builds the
 * event. The constructor captures a splash countdown and a page label. toString works out pay_pop,
 * feature and position from source when it runs, so pay_pop reflects ProStatus at serialization
 * time rather than at construction.
 */
package com.bravonex.baselib.analytics.grid;

import com.bravonex.baselib.config.AppConfig;
import com.bravonex.baselib.config.ProStatus;
import com.bravonex.baselib.config.PurchaseEventLogger;
import com.bravonex.baselib.config.RemoteConfigHelper;

public class GridPremiumPlanEvent extends GridEvent {
    private byte operation;
    private byte source;
    private String maUid;
    private byte maCat;
    private byte toolSource;
    private int stayTime;
    private String skuAnnual;
    private String skuMonthly;
    private int errorCode;
    private byte firebaseConfig;
    private byte pageSwitch = 0;
    private String splashUrl;
    private int splashCountdown;

    public GridPremiumPlanEvent(byte operation, byte source, String maUid, byte maCat, byte toolSource
            , int stayTime, String skuAnnual, String skuMonthly, int errorCode, byte firebaseConfig, byte pageSwitch) {
        this.operation = operation;
        this.source = source;
        this.maUid = maUid;
        this.maCat = maCat;
        this.toolSource = toolSource;
        this.stayTime = stayTime;
        this.skuAnnual = skuAnnual;
        this.skuMonthly = skuMonthly;
        this.errorCode = errorCode;
        this.firebaseConfig = firebaseConfig;
        // The 999 default must be set before the source check so that non-splash sources still
        // report a value; for example, source 5 keeps 999, while source 18 takes
        // ProStatus.getSplashCountdown().
        splashCountdown = 999;
        this.pageSwitch = pageSwitch;
        if (source == 16 || source == 17 || source == 18 || source == 19 || source == 20 || source == 21 || source == 27) {
            splashCountdown = ProStatus.getSplashCountdown();
        }
        // The pay CTA index picks the label: 0, 1 and 2 map to page_a, page_b and page_c, and any
        // other value, such as -1, gives error.
        int payCta = AppConfig.INSTANCE.getPayCta();
        switch (payCta) {
            case 0:
                splashUrl = "page_a";
                break;
            case 1:
                splashUrl = "page_b";
                break;
            case 2:
                splashUrl = "page_c";
                break;
            default:
                splashUrl = "error";
        }
    }

    @Override
    public String getEventName() {
        return "grid_premium_plan";
    }

    @Override
    public String toString() {
        // The pairs come out in this fixed order; pay_pop, feature and position are computed here,
        // so one instance can print a different pay_pop if ProStatus changes between calls.
        return "operation=" + operation + '&'
                + "source=" + source + '&'
                + "ma_uid=" + maUid + '&'
                + "ma_cat=" + maCat + '&'
                + "tool_source=" + toolSource + '&'
                + "staytime=" + stayTime + '&'
                + "sku_annual=" + skuAnnual + '&'
                + "sku_monthly=" + skuMonthly + '&'
                + "errorcode=" + errorCode + '&'
                + "firebase_config=" + firebaseConfig + '&'
                + "pay_pop=" + payPopFlag() + '&'
                + "splash_url=" + splashUrl + '&'
                + "splash_countdown=" + splashCountdown + '&'
                + "feature=" + featureCode(source) + '&'
                + "position=" + positionCode(source) + '&'
                + "page_switch=" + pageSwitch;
    }

    /**
     * Shortest form: toolSource is -1, and the chain then adds stayTime 0, empty SKUs, pageSwitch
     * 0 and errorCode 0.
     */
    public static void report(byte operation, byte source, String maUid, byte maCat) {
        report(operation, source, maUid, maCat, (byte) -1);
    }

    public static void report(byte operation, byte source, String maUid, byte maCat, byte toolSource) {
        // This nine-argument call resolves to the stayTime overload because the sixth argument is
        // an int literal.
        report(operation, source, maUid, maCat, toolSource, 0, "", "", (byte) 0);
    }

    /**
     * Unlike the next overload, this one takes no errorCode, so it reports errorCode 0 through the
     * stayTime overload.
     */
    public static void report(byte operation, byte source, String maUid, byte maCat, byte toolSource, String skuAnnual, String skuMonthly, byte pageSwitch) {
        report(operation, source, maUid, maCat, toolSource, 0, skuAnnual, skuMonthly, pageSwitch);
    }

    public static void report(byte operation, byte source, String maUid, byte maCat, byte toolSource, String skuAnnual, String skuMonthly, int errorCode, byte pageSwitch) {
        report(operation, source, maUid, maCat, toolSource, 0, skuAnnual, skuMonthly, errorCode, pageSwitch);
    }

    public static void report(byte operation, byte source, String maUid, byte maCat, byte toolSource, int stayTime, String skuAnnual, String skuMonthly, byte pageSwitch) {
        report(operation, source, maUid, maCat, toolSource, stayTime, skuAnnual, skuMonthly, 0, pageSwitch);
    }

    public static void report(byte operation, byte source, String maUid, byte maCat, byte toolSource, int stayTime, String skuAnnual, String skuMonthly, int errorCode, byte pageSwitch) {
        // getLong returns a long that is cut down to its low byte (300 becomes 44), and that same
        // byte goes to both the event and the logger.
        byte firebaseConfig = (byte) RemoteConfigHelper.getInstance().getLong("purchase_prediction_and");
        // reportAsync is called before the logger; the logger receives toolSource and the other
        // arguments but not pageSwitch.
        new GridPremiumPlanEvent(operation, source, maUid, maCat, toolSource, stayTime, skuAnnual, skuMonthly, errorCode, firebaseConfig, pageSwitch).reportAsync();
        PurchaseEventLogger.getInstance().logPremiumPlan(operation, source, maUid, maCat, toolSource, stayTime, skuAnnual, skuMonthly, errorCode, firebaseConfig);
    }

    public static void report(byte source, byte maCat, byte toolSource) {
        // Operation 11 with an empty maUid; reportSecondary differs only in using operation 1.
        report((byte) 11, source, "", maCat, toolSource);
    }

    public static void reportSecondary(byte source, byte maCat, byte toolSource) {
        report((byte) 1, source, "", maCat, toolSource);
    }

    /***
     // 付费入口有没有弹窗
     ***/
    private byte payPopFlag() {
        // Only the splash sources consult ProStatus, whose int value is cut to a byte; every other
        // source reports 0.
        switch (source) {
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 27:
                return (byte) ProStatus.getPayPop();
            default:
                return 0;
        }
    }

    /**
     * Groups source codes into feature codes 1 to 9; a source that matches no case, such as 8 or
     * 0, keeps -1, which casts to byte -1 and prints as -1.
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

        return (byte) featureCode;
    }

    /**
     * Maps source codes to position codes 1 to 10, with -1 as the default; source 26 is the only
     * case that also depends on the maCat field.
     */
    private byte positionCode(byte source) {
        int positionCode = -1;

        switch (source) {
            case 26:
                // There is no break when maCat is 1, 3, 5 or 7, so control falls through into the
                // position 4 group; source 26 with maCat 3 gives 4, while maCat 2 gives 6.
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

            // These are the same splash sources that drive splashCountdown and pay_pop.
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
