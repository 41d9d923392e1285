package com.bravonex.app.common;

import android.view.MotionEvent;

/**
 * Two-finger gesture measures: the distance between the first two pointers and the angle of the
 * line through them.
 */
public class MultiTouchHelper {

    private static final MultiTouchHelper INSTANCE = new MultiTouchHelper();

    public static MultiTouchHelper getInstance() {
        return INSTANCE;
    }

    /** Distance in px between pointers 0 and 1; 0 with fewer than two pointers. */
    public float getSpacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Angle in degrees of the line from pointer 1 to pointer 0; 0 with fewer than two pointers. */
    public float getRotation(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
