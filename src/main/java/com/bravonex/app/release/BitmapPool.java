package com.bravonex.app.release;

import java.util.Locale;

/**
 * Shared bitmap helpers of the editor. Only the members the built screens call are here so far.
 */
public class BitmapPool {

    /** Decodes a drawable no smaller than size px on its longer side (halving while it stays above); null if it can't. */
    public android.graphics.Bitmap loadBitmap(android.content.Context context, int resId, float size) {
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeResource(context.getResources(), resId, bounds);
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        try {
            return android.graphics.BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** The bitmap scaled by factor (source recycled when recycleSource); null when out of memory. */
    public android.graphics.Bitmap scaleBitmap(android.graphics.Bitmap source, float factor, boolean recycleSource) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int w = Math.max(1, Math.round(source.getWidth() * factor));
        int h = Math.max(1, Math.round(source.getHeight() * factor));
        try {
            android.graphics.Bitmap scaled = android.graphics.Bitmap.createScaledBitmap(source, w, h, true);
            if (recycleSource && scaled != source) {
                source.recycle();
            }
            return scaled;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** A new bitmap, or null when out of memory. */
    public android.graphics.Bitmap createBitmap(int width, int height, android.graphics.Bitmap.Config config) {
        try {
            return android.graphics.Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            return null;
        }
    }

    /** How much smaller than asked this device decodes and draws images: 2 on low-memory devices, else 1. */
    public static int getScaleFactor(android.content.Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice() ? 2 : 1;
    }

    /**
     * Human-readable file size: "512 B", "1.5 KB", "2.3 MB", "1.1 GB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1f KB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1f MB", mb);
        }
        return String.format(Locale.US, "%.1f GB", mb / 1024.0);
    }

    private static final BitmapPool INSTANCE = new BitmapPool();

    /** Decodes a drawable with the options; null when out of memory or undecodable. */
    public android.graphics.Bitmap decodeResource(android.content.Context context, int resId,
                                                  android.graphics.BitmapFactory.Options options, android.graphics.Rect padding) {
        try {
            return android.graphics.BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Decodes an image file with the options; null when out of memory or undecodable. */
    public android.graphics.Bitmap decodeFile(android.content.Context context, String path,
                                              android.graphics.BitmapFactory.Options options, android.graphics.Rect padding) {
        try {
            return android.graphics.BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** The bitmap scaled by factor (the source is recycled when a new one is made); null when out of memory. */
    public android.graphics.Bitmap createScaledBitmap(android.graphics.Bitmap source, float factor) {
        return scaleBitmap(source, factor, true);
    }

    public static BitmapPool getInstance() {
        return INSTANCE;
    }

    /**
     * Decodes the item's picture (its saved copy once there is one, else the picked file), sampled
     * down by powers of two while it still covers maxWidth x maxHeight. With fitInside the result is
     * also scaled down to fit inside those bounds. Null when the file cannot be decoded.
     */
    public android.graphics.Bitmap decodeBitmap(ImageInfo item, int maxHeight, int maxWidth, boolean fitInside) {
        if (item == null) {
            return null;
        }
        android.graphics.Bitmap bitmap;
        try {
            bitmap = com.bravonex.imagelib.util.BitmapUtils.loadBitmap(item.getSourcePath(), maxWidth, maxHeight);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (bitmap != null && fitInside && maxWidth > 0 && maxHeight > 0
                && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            float ratio = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
            android.graphics.Bitmap scaled = android.graphics.Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * ratio)), Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /** Like decodeBitmap; with mutable the result can be drawn on. */
    public android.graphics.Bitmap loadBitmap(ImageInfo item, int maxHeight, int maxWidth, boolean fitInside, boolean mutable) {
        android.graphics.Bitmap bitmap = decodeBitmap(item, maxHeight, maxWidth, fitInside);
        if (bitmap != null && mutable && !bitmap.isMutable()) {
            android.graphics.Bitmap copy = bitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = copy;
        }
        return bitmap;
    }
}
