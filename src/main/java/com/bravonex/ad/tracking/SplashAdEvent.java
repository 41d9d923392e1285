/*
 * Collects the outcome of a splash ad as small numeric codes and reports them once per process
 * through the shared instance. Setters narrow ints to bytes. toString renders every field as
 * key=value pairs joined by &.
 */
package com.bravonex.ad.tracking;

import com.bravonex.baselib.config.Logger;

public class SplashAdEvent extends AdEvent {

    static SplashAdEvent instance;
    final String tableName = "grid_android_splash_ad";
    /**
     * Starting codes, used unless a setter changes them; adSource, impResult and impFailReason
     * have no setter.
     */
    byte adSource = 1;
    byte reqResult = 3;
    byte reqFailReason = 0;
    byte impResult = 2;
    byte impFailReason = 0;
    byte userAction = 4;

    boolean reported = false;

    public static SplashAdEvent getInstance() {
        if (instance == null) {
            instance = new SplashAdEvent();
        }

        return instance;
    }

    public void setReqFailReason(int failReason) {
        // The cast keeps only the low 8 bits, so 300 becomes 44.
        reqFailReason = (byte) failReason;
    }

    public void setReqResult(int reqResult) {
        this.reqResult = (byte) reqResult;
    }

    public void setUserAction(int userAction) {
        this.userAction = (byte) userAction;
    }

    @Override
    public String toString() {
        String eventStr =
                "ad_source=" + adSource +
                        "&req_result=" + reqResult +
                        "&req_fail_reason=" + reqFailReason +
                        "&imp_result=" + impResult +
                        "&imp_fail_reason=" + impFailReason +
                        "&user_action=" + userAction;

        return eventStr;
    }

    @Override
    public void report() {
        // reported is set before sending, so later calls are ignored even if no reporter was
        // available on the first one.
        if (!reported) {
            Logger.log("table name:" + getTableName() + " data:" + toString());
            reported = true;
            super.report();
        }
    }

    @Override
    public String getTableName() {
        return tableName;
    }
}
