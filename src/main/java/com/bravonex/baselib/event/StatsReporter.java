/*
 * Sends an event name and its '&'-joined key=value string to InfocReporter. Before each send it
 * refreshes shared public data: uptime in seconds, a premium flag and the channel. It then parses
 * the string into ContentValues and passes the delayed flag as InfocReporter's third argument.
 */
package com.bravonex.baselib.event;

import android.content.ContentValues;

import com.base.infoc.InfocReporter;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.baselib.common.DebugFlags;
import com.bravonex.baselib.common.TheApplication;

public class StatsReporter {
    /**
     * sync=true reaches InfocReporter with false as the third argument, and sync=false with true.
     */
    public static void report(String str, String str2, boolean sync) {
        if (sync) {
            reportNow(str, str2);
        } else {
            reportDelayed(str, str2);
        }
    }

    static void reportNow(String str, String str2) {
        addCommonFields();
        InfocReporter.report(str, toContentValues(str, str2), false);
    }

    static void reportDelayed(String str, String str2) {
        addCommonFields();
        InfocReporter.report(str, toContentValues(str, str2), true);
    }

    /**
     * Runs before every report, so each event goes out with current common fields. "uptime" is
     * wall-clock time in whole seconds since the epoch, and "premium" is "1" or "0".
     */
    private static void addCommonFields() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uptime", Long.toString(System.currentTimeMillis() / 1000));
        contentValues.put("premium", IabUtils.isPremiumUser() ? "1" : "0");
        contentValues.put("channel", DebugFlags.getChannel());
        InfocReporter.setPublicData(TheApplication.getAppContext(), contentValues, false);
    }

    // Parses "key=value&key2=value2" into content values.
    private static ContentValues toContentValues(String str, String str2) {
        ContentValues contentValues = new ContentValues();
        for (String str3 : str2.split("&")) {
            int indexOf = str3.indexOf("=");
            // Splits each piece at its first '=': "a=b=c" gives key a and value "b=c". A piece
            // with no '=', or with '=' first, becomes the whole key with an empty value: "b" gives
            // b with "", "=x" gives key "=x" with "". A repeated key keeps its last value.
            contentValues.put(indexOf > 0 ? str3.substring(0, indexOf) : str3, (indexOf <= 0 || str3.length() <= indexOf + 1) ? "" : str3.substring(indexOf + 1));
        }
        return contentValues;
    }
}
