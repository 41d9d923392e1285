package com.bravonex.baselib.ui.util;

import android.view.View;

/** View helpers. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Moves the view by dx, dy pixels from where its layout puts it. */
    public static void offset(View view, int dx, int dy) {
        view.setTranslationX(view.getTranslationX() + dx);
        view.setTranslationY(view.getTranslationY() + dy);
    }
}
