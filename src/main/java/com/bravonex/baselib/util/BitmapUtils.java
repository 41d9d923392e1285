package com.bravonex.baselib.util;

import android.graphics.Bitmap;

/**
 * Bitmap size in memory, the unit bitmap caches count in.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Bytes the bitmap's pixels take; 0 for null or recycled bitmaps. */
    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        return bitmap.getAllocationByteCount();
    }
}
