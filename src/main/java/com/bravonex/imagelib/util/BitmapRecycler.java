package com.bravonex.imagelib.util;

import android.graphics.Bitmap;

/**
 * Frees bitmap memory at once instead of waiting for the garbage collector.
 */
public class BitmapRecycler {

    /** Recycles bitmap unless it is null or already recycled. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
