/*
 * An in-memory bitmap cache for Volley's ImageLoader that evicts the least recently used entries
 * once the total bitmap bytes exceed maxSize.
 */
package com.bravonex.app.imagecache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Default implementation of ImageCache interface.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmapSize(key, bitmap);
    }

    /**
     * Counts bytes as row stride times height, so a 100x100 ARGB_8888 bitmap counts 400 × 100 =
     * 40000 toward maxSize.
     */
    protected int bitmapSize(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
