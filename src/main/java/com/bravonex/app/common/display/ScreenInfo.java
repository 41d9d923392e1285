/*
 * Reports the display's width and height in pixels, read from the context's resource display
 * metrics.
 */
package com.bravonex.app.common.display;

import android.content.Context;

public class ScreenInfo {
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
