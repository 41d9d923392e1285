package com.bravonex.app.release;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a strip of images: orientation 1 puts the tiles side by side, any other stacks them. Each
 * tile is realWidth x realHeight (the image centre-cropped into it), with gaps between the tiles and
 * around them, on a white canvas; the strip is written to the save folder.
 */
public class RequestTask {

    private final Activity activity;
    private final int width;
    private final int height;
    private final ImageInfo[] images;
    private final int realWidth;
    private final int realHeight;
    private final int orientation;
    private final ProgressHandler uiHandler;

    private int gapX;
    private int gapY;
    private float maxSide = Float.MAX_VALUE;

    public RequestTask(Activity activity, int width, int height, ImageInfo[] images, int realWidth,
                       int realHeight, int orientation, int storageMode, ProgressHandler uiHandler) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.images = images;
        this.realWidth = realWidth;
        this.realHeight = realHeight;
        this.orientation = orientation;
        this.uiHandler = uiHandler;
    }

    /** Gaps in pixels, and the longest tile side the device may draw (the strip shrinks to fit). */
    public void configure(int gapX, int gapY, float maxSide) {
        this.gapX = gapX;
        this.gapY = gapY;
        this.maxSide = maxSide;
    }

    /** {"0", path} when written; {"2", message} when the file could not be written. */
    public String[] execute() {
        float s = Math.min(1f, maxSide / Math.max(realWidth, realHeight));
        Bitmap out = Bitmap.createBitmap(Math.round(width * s), Math.round(height * s), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.scale(s, s);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < images.length; i++) {
            float left = orientation == 1 ? gapX + i * (realWidth + gapX) : gapX;
            float top = orientation == 1 ? gapY : gapY + i * (realHeight + gapY);
            RectF tile = new RectF(left, top, left + realWidth, top + realHeight);
            Bitmap src = images[i] != null && images[i].path != null ? BitmapFactory.decodeFile(images[i].path) : null;
            if (src != null) {
                canvas.drawBitmap(src, GridRenderer.centreCrop(src, tile), tile, paint);
                src.recycle();
            }
            if (uiHandler != null) {
                uiHandler.update(10 + 80 * (i + 1) / images.length, 1);
            }
        }
        File folder = new File(PathUtils.getSavePath(activity));
        folder.mkdirs();
        boolean png = !DeviceUtils.isDefaultPhotoFormat(activity);
        File file = new File(folder, "Pixfold_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        try (FileOutputStream os = new FileOutputStream(file)) {
            if (!out.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, os)) {
                return new String[]{"2", "Could not write " + file.getAbsolutePath()};
            }
        } catch (IOException e) {
            return new String[]{"2", e.getMessage()};
        } finally {
            out.recycle();
        }
        return new String[]{"0", file.getAbsolutePath()};
    }
}
