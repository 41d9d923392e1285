package com.bravonex.app.release;

import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the pixel size of an image file from its header, without decoding the pixels.
 */
public class ImageSizeDecoder {
    private final String path;
    private final BitmapFactory.Options options;
    private Pair<Integer, Integer> size;

    /**
     * options may be null; when given, its other fields (for example inSampleSize) apply to the
     * decode.
     */
    public ImageSizeDecoder(String path, BitmapFactory.Options options) {
        this.path = path;
        this.options = options != null ? options : new BitmapFactory.Options();
    }

    /**
     * Throws when the file is missing or its header cannot be read as an image.
     */
    public void decode() throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(String.valueOf(path));
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        size = new Pair<>(options.outWidth, options.outHeight);
    }

    /**
     * The size read by decode(), or null before a successful decode().
     */
    public Pair<Integer, Integer> getSize() {
        return size;
    }
}
