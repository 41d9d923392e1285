package com.bravonex.imagelib.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {

    /**
     * Drops the candidate save lengths that exceed the image's longest edge (and maxLength, when
     * positive), so a save never scales the image up. When no candidate is left, the image's own
     * longest edge is used. Unknown image sizes keep the candidates as they are.
     */
    public static Integer[] adjustSaveLengths(Context context, String path, Integer[] lengths, int maxLength) {
        if (lengths == null || path == null) {
            return lengths;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int edge = Math.max(options.outWidth, options.outHeight);
        if (edge <= 0) {
            return lengths;
        }
        if (maxLength > 0) {
            edge = Math.min(edge, maxLength);
        }
        List<Integer> kept = new ArrayList<>();
        for (Integer length : lengths) {
            if (length != null && length <= edge) {
                kept.add(length);
            }
        }
        if (kept.isEmpty()) {
            kept.add(edge);
        }
        return kept.toArray(new Integer[0]);
    }

    /**
     * Writes bitmap into dir/name (dir is created when missing) in the given format at quality 95
     * and returns a Uri other apps can read it through. Throws when the file cannot be written.
     */
    public static android.net.Uri saveBitmap(Context context, android.graphics.Bitmap bitmap, String dir, String name,
                                             android.graphics.Bitmap.CompressFormat format) throws java.io.IOException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new java.io.IOException("no bitmap to save");
        }
        java.io.File folder = new java.io.File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new java.io.IOException("cannot create " + dir);
        }
        java.io.File file = new java.io.File(folder, name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            if (!bitmap.compress(format, 95, out)) {
                throw new java.io.IOException("cannot encode " + file);
            }
        }
        return com.bravonex.cloudlib.common.FileUris.fromFile(file);
    }

    /**
     * Like saveBitmap, but returns the file:// Uri of the written file, whose path the app reads
     * the picture back from.
     */
    public static android.net.Uri saveToFile(Context context, android.graphics.Bitmap bitmap, String dir, String name,
                                             android.graphics.Bitmap.CompressFormat format) throws java.io.IOException {
        saveBitmap(context, bitmap, dir, name, format);
        return android.net.Uri.fromFile(new java.io.File(dir, name));
    }

    /**
     * Decodes the image file, sampled down by powers of two while it stays at least width x height,
     * or returns null when the file cannot be decoded.
     */
    public static android.graphics.Bitmap loadBitmap(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
