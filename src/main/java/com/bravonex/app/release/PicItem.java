package com.bravonex.app.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A picked photo placed freely on the canvas (free layout): its image, placed by centre, scale,
 * rotation and mirror state (flipSign -1 when mirrored). Deleting it hands imageItem back to the
 * editor.
 */
public class PicItem extends PlacedBitmapItem {

    public ImageInfo imageItem;

    private Bitmap bitmap;

    public PicItem(Context context, ImageInfo imageItem) {
        super(context);
        this.imageItem = imageItem;
        if (imageItem != null) {
            setName(imageItem.path);
        }
    }

    /** The photo, decoded no larger than the canvas (or 1024 px before the first layout). */
    @Override
    protected Bitmap getBitmap() {
        if ((bitmap == null || bitmap.isRecycled()) && imageItem != null && imageItem.path != null) {
            int max = Math.max(getCanvasWidth(), getCanvasHeight());
            if (max <= 0) {
                max = 1024;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageItem.path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= max) {
                options.inSampleSize *= 2;
            }
            bitmap = BitmapFactory.decodeFile(imageItem.path, options);
            if (bitmap != null) {
                setBox(bitmap.getWidth(), bitmap.getHeight());
            }
        }
        return bitmap;
    }

    @Override
    public BaseItem duplicate(Context context) {
        PicItem copy = new PicItem(context, imageItem);
        copy.flipSign = flipSign;
        copy.setCanvasWidth(getCanvasWidth());
        copy.setCanvasHeight(getCanvasHeight());
        copy.setCenterX(getCenterX());
        copy.setCenterY(getCenterY());
        copy.setScale(getScale());
        copy.setRotation(getRotation());
        return copy;
    }

    /** Frees the decoded photo; it is decoded again on the next draw. */
    @Override
    public void refresh() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public void release() {
        setNeedsRelease(false);
    }
}
