package com.bravonex.videolib.util;

import java.util.Locale;

/**
 * Time labels of the video screens, and the longest clip the trim screen keeps.
 */
public final class TimeFormatter {

    /** The longest range the trim screen lets the user keep, in ms (the "trim to 15 s" tip). */
    private static final long MAX_DURATION_MS = 15000L;

    /** Default label style: the largest time a label must fit, here minutes and seconds. */
    private static final long DEFAULT_STYLE_MS = 60L * 60L * 1000L - 1L;

    public enum TimeFormat {
        /** Seconds with one decimal, e.g. "0:12.3". */
        PRECISE_TO_DECISECOND,
        /** Whole seconds, e.g. "0:12". */
        PRECISE_TO_SECOND
    }

    private TimeFormatter() {
    }

    public static long getMaxDuration() {
        return MAX_DURATION_MS;
    }

    public static long getDefaultStyle() {
        return DEFAULT_STYLE_MS;
    }

    /**
     * Formats timeMs for a label. The layout fits the larger of minMs and styleMs: hours are shown
     * only when that reaches an hour. Negative times show as 0.
     */
    public static String format(long timeMs, long minMs, long styleMs, TimeFormat format) {
        long t = Math.max(0L, timeMs);
        long fit = Math.max(minMs, styleMs);
        long hours = t / 3600000L;
        long minutes = (t / 60000L) % 60L;
        long seconds = (t / 1000L) % 60L;
        long tenths = (t / 100L) % 10L;
        String text;
        if (fit >= 3600000L || hours > 0) {
            text = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            text = String.format(Locale.US, "%d:%02d", t / 60000L, seconds);
        }
        if (format == TimeFormat.PRECISE_TO_DECISECOND) {
            text = text + "." + tenths;
        }
        return text;
    }

    /** A clip length for thumbnails, e.g. 75000 ms gives "01:15". */
    public static String formatDuration(long durationMs) {
        long totalSeconds = Math.max(0L, durationMs) / 1000L;
        long hours = totalSeconds / 3600L;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (totalSeconds / 60L) % 60L, totalSeconds % 60L);
        }
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60L, totalSeconds % 60L);
    }

    /** A position as "HH:mm:ss.SSS", the form media tools take a start time in. */
    public static String format(long timeMs) {
        long t = Math.max(0L, timeMs);
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                t / 3600000L, (t / 60000L) % 60L, (t / 1000L) % 60L, t % 1000L);
    }
}
