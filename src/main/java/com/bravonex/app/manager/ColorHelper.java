package com.bravonex.app.manager;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Colours given as text by the server ("#RRGGBB", "#AARRGGBB", or without '#').
 */
public final class ColorHelper {
    private ColorHelper() {
    }

    /** The colour, or defaultColor when the text is empty or not a colour. */
    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        String value = color.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
