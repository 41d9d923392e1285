package com.bravonex.app.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A bitmap placed on the canvas by its centre, scale, rotation and mirror state (flipSign -1 when
 * mirrored), as stickers and freely placed photos are. The matrix is rebuilt from these on every
 * change, so PhotoView's absolute setRotation and the relative moves give the same result.
 */
public abstract class PlacedBitmapItem extends BaseItem {

    /** 1, or -1 while the item is mirrored. */
    public int flipSign = 1;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    protected PlacedBitmapItem(Context context) {
        super(context);
    }

    /** The bitmap to draw, or null while there is none. */
    protected abstract Bitmap getBitmap();

    /** Local points of a w x h box (see BaseItem), then the matrix. */
    protected void setBox(float w, float h) {
        setWidth(w);
        setHeight(h);
        setPoints(new float[]{0, 0, w / 2, 0, w, 0, w, h / 2, w, h, w / 2, h, 0, h, 0, h / 2, w / 2, h / 2});
        updateMatrix();
    }

    /** Rebuilds the matrix: mirror and scale about the bitmap centre, rotate, then move to the centre. */
    public void updateMatrix() {
        getMatrix().reset();
        getMatrix().postTranslate(-getBaseWidth() / 2f, -getBaseHeight() / 2f);
        getMatrix().postScale(getScale() * flipSign, getScale());
        getMatrix().postRotate(getRotation());
        getMatrix().postTranslate(getCenterX(), getCenterY());
        updateBounds();
    }

    public void flip() {
        flipSign = -flipSign;
        updateMatrix();
    }

    // Mirrored, the box's corners change sides: the tool buttons stay where they look to be.
    @Override
    public float[] getTopLeftOffset(int w, int h) {
        return flipSign == -1 ? offsetByHalf(getMappedPoints()[4], getMappedPoints()[5], w, h) : super.getTopLeftOffset(w, h);
    }

    @Override
    public float[] getTopRightOffset(int w, int h) {
        return flipSign == -1 ? offsetByHalf(getMappedPoints()[0], getMappedPoints()[1], w, h) : super.getTopRightOffset(w, h);
    }

    @Override
    public float[] getBottomRightOffset(int w, int h) {
        return flipSign == -1 ? offsetByHalf(getMappedPoints()[12], getMappedPoints()[13], w, h) : super.getBottomRightOffset(w, h);
    }

    @Override
    public float[] getBottomLeftOffset(int w, int h) {
        return flipSign == -1 ? offsetByHalf(getMappedPoints()[8], getMappedPoints()[9], w, h) : super.getBottomLeftOffset(w, h);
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

}
