package com.bravonex.imagelib.filter;

import android.graphics.Bitmap;

/**
 * A filter that can be run over a picture.
 */
public interface ImageFilter {
    /**
     * Returns the filtered picture: a new bitmap, or the source itself when the filter leaves it as
     * it is. The source is not changed.
     */
    Bitmap apply(Bitmap source);
}
