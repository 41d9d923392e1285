package com.bravonex.app.common;

/**
 * The tool the user started the current flow from (e.g. 7 free mode, 8 poster), reported as the
 * "tool source" of premium and save events. -1 means none.
 */
public class AppSource {
    private static volatile byte toolSource = -1;

    public static void setSource(byte source) {
        toolSource = source;
    }

    public static byte getToolSource() {
        return toolSource;
    }

    public static byte current() {
        return toolSource;
    }

    public static byte get() {
        return toolSource;
    }

    /** The layout and text panels' names for the same source. */
    public static byte getCurrent() {
        return toolSource;
    }

    public static byte source() {
        return toolSource;
    }
}
