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
}
