package com.bravonex.videolib.core;

import com.bravonex.videolib.transition.TransitionType;

import java.io.File;
import java.util.Locale;

/**
 * What each transition needs: whether it can be used now and how many photos it takes.
 */
public final class TransitionUtils {
    /** The themed transitions have one animated slot per photo. */
    private static final int THEMED_MAX_IMAGES = 9;

    private TransitionUtils() {
    }

    /** The themed transitions need their downloaded pack; the others are always there. */
    public static boolean isAvailable(TransitionType type) {
        if (type == null || type == TransitionType.Count) {
            return false;
        }
        if (!isThemed(type)) {
            return true;
        }
        File dir = TransitionDataLoader.getResourceDir(type.name().toLowerCase(Locale.US));
        return dir != null && dir.isDirectory();
    }

    public static boolean hasImageLimit(TransitionType type) {
        return isThemed(type);
    }

    /** The most photos the transition takes (no limit: Integer.MAX_VALUE). */
    public static int getMaxImageCount(TransitionType type) {
        return hasImageLimit(type) ? THEMED_MAX_IMAGES : Integer.MAX_VALUE;
    }

    private static boolean isThemed(TransitionType type) {
        return type == TransitionType.CHRISTMAS || type == TransitionType.ONE_LOVE;
    }
}
