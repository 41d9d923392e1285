package com.bravonex.baselib.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bravonex.imagelib.util.BitmapUtils;

/**
 * Decodes picture files at the size they are shown.
 */
public class ImageLoader {

    /**
     * Decodes the file sampled down to about width x height. fill: the result is exactly
     * width x height, the picture scaled to cover it and centre-cropped; otherwise the picture
     * keeps its own shape. mutable: the result can be drawn on. Null when it cannot be decoded.
     */
    public static Bitmap loadBitmap(String path, int width, int height, boolean mutable, boolean fill) {
        Bitmap source;
        try {
            source = BitmapUtils.loadBitmap(path, width, height);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (source == null) {
            return null;
        }
        if (fill && width > 0 && height > 0) {
            Bitmap result;
            try {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                source.recycle();
                return null;
            }
            float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
            new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            source.recycle();
            return result;
        }
        if (mutable && !source.isMutable()) {
            Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
            source.recycle();
            return copy;
        }
        return source;
    }
}
