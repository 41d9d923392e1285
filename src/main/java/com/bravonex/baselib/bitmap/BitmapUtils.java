package com.bravonex.baselib.bitmap;

import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.File;

/**
 * Bitmap helpers that work on files without decoding the pixels.
 */
public class BitmapUtils {

    /**
     * Width and height of the image stored in file, read from its header; null when the file is
     * missing or is not an image BitmapFactory can read.
     */
    public static Pair<Integer, Integer> getBitmapSize(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new Pair<>(options.outWidth, options.outHeight);
    }
}
