package com.bravonex.app.release;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Decoded sticker images by their url, shared by the stickers on the canvas that show the same
 * image. Deleting a sticker drops its image; a sticker still showing it decodes it again.
 */
public class StickerRepository {

    private static final StickerRepository INSTANCE = new StickerRepository();

    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    public static StickerRepository getInstance() {
        return INSTANCE;
    }

    /** The image at url, decoded once; null when it can't be read. */
    public synchronized Bitmap loadBitmap(String url) {
        Bitmap bitmap = bitmaps.get(url);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeFile(url);
            if (bitmap != null) {
                bitmaps.put(url, bitmap);
            }
        }
        return bitmap;
    }

    public synchronized void removeSticker(StickerItem item) {
        if (item != null && item.url != null) {
            bitmaps.remove(item.url);
        }
    }
}
