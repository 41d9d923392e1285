package com.bravonex.app.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A picked photo placed freely on the canvas (free layout): its image, placed by centre, scale,
 * rotation and mirror state (pivotType -1 when mirrored). Deleting it hands imageItem back to the
 * editor.
 */
public class PicItem extends BaseItem {

    public ImageInfo imageItem;
    /** 1, or -1 while the photo is mirrored. */
    public int pivotType = 1;

    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public PicItem(Context context, ImageInfo imageItem) {
        super(context);
        this.imageItem = imageItem;
        if (imageItem != null) {
            setName(imageItem.path);
        }
    }

    /** The photo, decoded no larger than the canvas (or 1024 px before the first layout). */
    private Bitmap getBitmap() {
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
                float w = bitmap.getWidth();
                float h = bitmap.getHeight();
                setWidth(w);
                setHeight(h);
                setPoints(new float[]{0, 0, w / 2, 0, w, 0, w, h / 2, w, h, w / 2, h, 0, h, 0, h / 2, w / 2, h / 2});
                updateMatrix();
            }
        }
        return bitmap;
    }

    private void updateMatrix() {
        getMatrix().reset();
        getMatrix().postTranslate(-getBaseWidth() / 2f, -getBaseHeight() / 2f);
        getMatrix().postScale(getScale() * pivotType, getScale());
        getMatrix().postRotate(getRotation());
        getMatrix().postTranslate(getCenterX(), getCenterY());
        updateBounds();
    }

    public void flip() {
        pivotType = -pivotType;
        updateMatrix();
    }

    // Mirrored, the box's corners change sides: the tool buttons stay where they look to be.
    @Override
    public float[] getTopLeftOffset(int w, int h) {
        return pivotType == -1 ? offsetByHalf(getMappedPoints()[4], getMappedPoints()[5], w, h) : super.getTopLeftOffset(w, h);
    }

    @Override
    public float[] getTopRightOffset(int w, int h) {
        return pivotType == -1 ? offsetByHalf(getMappedPoints()[0], getMappedPoints()[1], w, h) : super.getTopRightOffset(w, h);
    }

    @Override
    public float[] getBottomRightOffset(int w, int h) {
        return pivotType == -1 ? offsetByHalf(getMappedPoints()[12], getMappedPoints()[13], w, h) : super.getBottomRightOffset(w, h);
    }

    @Override
    public float[] getBottomLeftOffset(int w, int h) {
        return pivotType == -1 ? offsetByHalf(getMappedPoints()[8], getMappedPoints()[9], w, h) : super.getBottomLeftOffset(w, h);
    }

    @Override
    public void translate(float deltaX, float deltaY) {
        setCenterX(getCenterX() + deltaX);
        setCenterY(getCenterY() + deltaY);
        updateMatrix();
    }

    @Override
    public void rotate(float deltaR) {
        setRotation(getRotation() + deltaR);
        updateMatrix();
    }

    @Override
    public boolean handleScale(float scaleFactor) {
        setScale(getScale() * scaleFactor);
        updateMatrix();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bmp = getBitmap();
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        updateMatrix();
        paint.setAlpha(getAlpha());
        canvas.drawBitmap(bmp, getMatrix(), paint);
    }

    @Override
    public BaseItem duplicate(Context context) {
        PicItem copy = new PicItem(context, imageItem);
        copy.pivotType = pivotType;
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
