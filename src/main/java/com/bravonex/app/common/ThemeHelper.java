package com.bravonex.app.common;

import android.graphics.Canvas;

/**
 * Drawing choices that depend on the canvas: outlines are drawn as single lines on a software
 * canvas, and as one closed path on a hardware-accelerated one.
 */
public class ThemeHelper {

    private static final ThemeHelper INSTANCE = new ThemeHelper();

    public static ThemeHelper getInstance() {
        return INSTANCE;
    }

    public boolean canDrawLines(Canvas canvas) {
        return canvas != null && !canvas.isHardwareAccelerated();
    }
}
