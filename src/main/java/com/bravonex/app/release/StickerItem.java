package com.bravonex.app.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A sticker on the canvas: a bitmap placed by its centre, scale, rotation and mirror state
 * (pivotType -1 when flipped). The matrix is rebuilt from these on every change, so PhotoView's
 * absolute setRotation and the relative moves give the same result.
 */
public class StickerItem extends BaseItem {

    /** The sticker's catalogue id (digits), or empty for a custom sticker. */
    public String stickerId;
    /** Where the sticker image is read from; delStickerItem removes stickers by it. */
    public String url;
    /** 1, or -1 while the sticker is mirrored. */
    public int pivotType = 1;
    /** A sticker the user made, not one from the catalogue. */
    public boolean isCustom;
    /** The store material the sticker came from (null for custom ones); the save reports count paid ones. */
    public com.bravonex.baselib.resources.BaseResourcesInfo resourceInfo;

    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerItem(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f);
        framePaint.setColor(0xFFFFFFFF);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setBounds();
    }

    private Bitmap getBitmap() {
        if ((bitmap == null || bitmap.isRecycled()) && url != null) {
            bitmap = StickerRepository.getInstance().loadBitmap(url);
            setBounds();
        }
        return bitmap;
    }

    /** Local points of the bitmap's box (see BaseItem), then the matrix. */
    private void setBounds() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        setWidth(w);
        setHeight(h);
        setPoints(new float[]{0, 0, w / 2, 0, w, 0, w, h / 2, w, h, w / 2, h, 0, h, 0, h / 2, w / 2, h / 2});
        updateMatrix();
    }

    /** Rebuilds the matrix: mirror and scale about the bitmap centre, rotate, then move to the centre. */
    public void updateMatrix() {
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

    /** Only the outline, for a canvas that shows items as frames. */
    public void drawFrame(Canvas canvas) {
        if (getBitmap() == null) {
            return;
        }
        updateMatrix();
        float[] p = getCornerPoints();
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        path.lineTo(p[4], p[5]);
        path.lineTo(p[8], p[9]);
        path.lineTo(p[12], p[13]);
        path.close();
        canvas.drawPath(path, framePaint);
    }

    @Override
    public BaseItem duplicate(Context context) {
        StickerItem copy = new StickerItem(context);
        copy.stickerId = stickerId;
        copy.url = url;
        copy.isCustom = isCustom;
        copy.resourceInfo = resourceInfo;
        copy.pivotType = pivotType;
        copy.setCanvasWidth(getCanvasWidth());
        copy.setCanvasHeight(getCanvasHeight());
        copy.setCenterX(getCenterX());
        copy.setCenterY(getCenterY());
        copy.setScale(getScale());
        copy.setRotation(getRotation());
        copy.setAlpha(getAlpha());
        copy.setBitmap(getBitmap());
        return copy;
    }

    /** Lets go of an image read from url; it is read again on the next draw. */
    @Override
    public void refresh() {
        if (url != null) {
            bitmap = null;
        }
    }

    @Override
    public void release() {
        setNeedsRelease(false);
    }
}
