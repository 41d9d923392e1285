package com.bravonex.app.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A sticker on the canvas: a bitmap placed by its centre, scale, rotation and mirror state
 * (flipSign -1 when flipped). The matrix is rebuilt from these on every change, so PhotoView's
 * absolute setRotation and the relative moves give the same result.
 */
public class StickerItem extends PlacedBitmapItem {

    /** The sticker's catalogue id (digits), or empty for a custom sticker. */
    public String stickerId;
    /** Where the sticker image is read from; delStickerItem removes stickers by it. */
    public String url;
    /** A sticker the user made, not one from the catalogue. */
    public boolean isCustom;
    /** The store material the sticker came from (null for custom ones); the save reports count paid ones. */
    public com.bravonex.baselib.resources.BaseResourcesInfo resourceInfo;

    private Bitmap bitmap;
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

    @Override
    protected Bitmap getBitmap() {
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
        setBox(bitmap.getWidth(), bitmap.getHeight());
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
        copy.flipSign = flipSign;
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

    // --- grid template stickers: what GridTemplateUtilsKt sets on a template's sticker ---
    /** The template layer the sticker sits on. */
    public int viewIndex;
    /** The kind of item (2 = a template's sticker). */
    public int itemType;

    /** The sticker's image file (url). */
    public String getStickerPath() {
        return url;
    }

    public void setStickerPath(String path) {
        url = path;
        bitmap = null;
    }

    /**
     * True: the centre set is in canvas pixels. False: it is in fractions of the canvas (as a
     * template gives it) and is turned into pixels of the canvas size now.
     */
    public void setUseCenter(boolean pixels) {
        if (!pixels) {
            setCenterX(getCenterX() * getCanvasWidth());
            setCenterY(getCenterY() * getCanvasHeight());
        }
        updateMatrix();
    }

    /** 1, or -1 when the sticker is mirrored (flipSign). */
    public int getFlipSign() {
        return flipSign;
    }

    public void setFlipSign(int sign) {
        flipSign = sign < 0 ? -1 : 1;
        updateMatrix();
    }
    // --- end of grid template stickers ---
}
