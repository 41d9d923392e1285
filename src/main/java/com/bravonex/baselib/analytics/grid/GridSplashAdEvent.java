/*
 * Splash advertisement analytics record holding an action code, an ad source name and a not-shown
 * reason, written as act, ad_source and noshow_type pairs under grid_splash_main_ad.
 */
package com.bravonex.baselib.analytics.grid;

public class GridSplashAdEvent extends GridEvent {
    //操作类型
    public static byte ACT_NONE = 0;
    public static byte ACT_1 = 1;
    public static byte ACT_2 = 2;
    public static byte ACT_3 = 3;
    public static byte ACT_4 = 4;
    public static byte ACT_5 = 5;
    public static byte ACT_6 = 6;
    public static byte ACT_7 = 7;

    //未展开原因
    public static byte NOSHOW_TYPE_1 = 1;
    public static byte NOSHOW_TYPE_2 = 2;
    public static byte NOSHOW_TYPE_3 = 3;
    public static byte NOSHOW_TYPE_4 = 4;
    public static byte NOSHOW_TYPE_5 = 5;

    private byte act;//操作类型
    private String adSource;
    private byte noshowType;//未展开原因

    /**
     * Values are stored as given and need not match the public constants; a null adSource prints
     * as the text null.
     */
    public GridSplashAdEvent(byte act, String adSource, byte noshowType) {
        this.act = act;
        this.adSource = adSource;
        this.noshowType = noshowType;
    }

    @Override
    public String getEventName() {
        return "grid_splash_main_ad";
    }

    @Override
    public String toString() {
        return "act=" + act +
                '&' + "ad_source=" + adSource +
                '&' + "noshow_type=" + noshowType;
    }
}
