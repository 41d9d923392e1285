package com.bravonex.baselib.ui.anim;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Small view animations.
 */
public class ViewAnimHelper {
    private static final long DURATION_MS = 300;

    /** Fades the view in while it slides from the given offset (px) to its place. */
    public static void translateIn(View view, float fromX, float fromY) {
        if (view == null) {
            return;
        }
        view.setTranslationX(fromX);
        view.setTranslationY(fromY);
        view.setAlpha(0f);
        view.animate().translationX(0f).translationY(0f).alpha(1f)
                .setDuration(DURATION_MS).setInterpolator(new DecelerateInterpolator()).start();
    }
}
