package com.bravonex.baselib.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads ISO-8601 periods such as "P7D", "P1W" or "P1M2D" without java.time.
 */
public final class DurationParser {
    private static final Pattern PERIOD = Pattern.compile("^P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?$");

    private DurationParser() {
    }

    /** The period in days (a month counts 30, a year 365), or -1 when it is not a period. */
    public static int parseDays(String period) {
        if (period == null) {
            return -1;
        }
        Matcher m = PERIOD.matcher(period.trim().toUpperCase());
        if (!m.matches() || period.trim().length() < 3) {
            return -1;
        }
        return number(m.group(1)) * 365 + number(m.group(2)) * 30 + number(m.group(3)) * 7 + number(m.group(4));
    }

    private static int number(String s) {
        return s == null ? 0 : Integer.parseInt(s);
    }
}
