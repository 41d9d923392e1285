package com.bravonex.imagelib.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravonex.baselib.config.Logger;
import com.bravonex.imagelib.filter.ImageFilter;

/**
 * Runs an ImageFilter over a photo.
 */
public class PhotoFilter {
    protected final Context context;
    protected final ImageFilter filter;

    public PhotoFilter(Context context, ImageFilter filter) {
        this.context = context;
        this.filter = filter;
    }

    /**
     * The filtered photo, the photo itself when the filter changes nothing, or null when filtering
     * failed (for example for lack of memory).
     */
    public Bitmap apply(Bitmap bitmap) {
        if (filter == null || bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        try {
            return filter.apply(bitmap);
        } catch (OutOfMemoryError | RuntimeException e) {
            Logger.e("PhotoFilter: filtering failed: " + e);
            return null;
        }
    }
}
