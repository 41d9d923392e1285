package com.bravonex.app.release;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The editor's decoded photos by ImageInfo.getCacheKey(), so a cell is not decoded again on each
 * redraw. Holds at most an eighth of the heap; the least recently used bitmaps go first.
 */
public class BitmapCache {
    private static final BitmapCache INSTANCE = new BitmapCache();

    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        int maxKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    /** The cached bitmap, or null when there is none or it was recycled meanwhile. */
    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = cache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            cache.remove(key);
            return null;
        }
        return bitmap;
    }

    /** A null bitmap is not stored. */
    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && !bitmap.isRecycled()) {
            cache.put(key, bitmap);
        }
    }

    public void remove(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
