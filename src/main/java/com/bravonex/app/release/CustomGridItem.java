package com.bravonex.app.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.bravonex.app.common.MultiTouchHelper;

/**
 * A cell of a custom grid as a canvas item: a box of the given size placed by centre, scale and
 * rotation, showing its photo centre-cropped inside. In grid lock mode (gridEditing) touches pan
 * and pinch the photo inside the box; applyEdit keeps that change, leaving lock mode without it
 * drops it.
 */
public class CustomGridItem extends PlacedBitmapItem {

    private final ImageInfo imageItem;
    private final float cellWidth;
    private final float cellHeight;

    private Bitmap bitmap;
    /** Places the photo inside the box; editMatrix is the change being made in lock mode. */
    private final Matrix imageMatrix = new Matrix();
    private final Matrix editMatrix = new Matrix();

    private float lastX;
    private float lastY;
    private float lastSpacing;

    public CustomGridItem(Context context, ImageInfo imageItem, RectF cell) {
        super(context);
        this.imageItem = imageItem;
        this.cellWidth = cell.width();
        this.cellHeight = cell.height();
        if (imageItem != null) {
            setName(imageItem.path);
        }
        setBox(cellWidth, cellHeight);
        setCenterX(cell.centerX());
        setCenterY(cell.centerY());
        updateMatrix();
    }

    public ImageInfo getImageItem() {
        return imageItem;
    }

    public int getFlipSign() {
        return flipSign;
    }

    @Override
    protected Bitmap getBitmap() {
        if ((bitmap == null || bitmap.isRecycled()) && imageItem != null && imageItem.path != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageItem.path, opts);
            int sample = 1;
            // Keeps at least twice the cell's size: the save draws this bitmap scaled up to the output.
            while (opts.outWidth / (sample * 4) >= Math.max(cellWidth, 1f)
                    && opts.outHeight / (sample * 4) >= Math.max(cellHeight, 1f)) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(imageItem.path, opts);
            if (bitmap != null && imageMatrix.isIdentity()) {
                // centre crop into the box, the first time
                float scale = Math.max(cellWidth / bitmap.getWidth(), cellHeight / bitmap.getHeight());
                imageMatrix.setScale(scale, scale);
                imageMatrix.postTranslate((cellWidth - bitmap.getWidth() * scale) / 2f,
                        (cellHeight - bitmap.getHeight() * scale) / 2f);
                editMatrix.set(imageMatrix);
            }
        }
        return bitmap;
    }

    @Override
    public void setGridEditing(boolean gridEditing) {
        super.setGridEditing(gridEditing);
        editMatrix.set(imageMatrix);
    }

    /** Keeps the pan and zoom made in lock mode. */
    public void applyEdit() {
        imageMatrix.set(editMatrix);
    }

    /** Lock mode: one finger pans the photo inside the box, two fingers zoom it. */
    public void handleTouch(MotionEvent event) {
        Matrix inverse = new Matrix();
        getMatrix().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        int action = event.getActionMasked();
        if (event.getPointerCount() >= 2) {
            float spacing = MultiTouchHelper.getInstance().getSpacing(event);
            if (action == MotionEvent.ACTION_MOVE && lastSpacing > 0) {
                float f = spacing / lastSpacing;
                editMatrix.postScale(f, f, cellWidth / 2f, cellHeight / 2f);
            }
            lastSpacing = spacing;
        } else if (action == MotionEvent.ACTION_MOVE) {
            editMatrix.postTranslate(p[0] - lastX, p[1] - lastY);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            lastSpacing = 0;
        }
        lastX = p[0];
        lastY = p[1];
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bmp = getBitmap();
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        updateMatrix();
        canvas.save();
        canvas.concat(getMatrix());
        canvas.clipRect(0, 0, cellWidth, cellHeight);
        canvas.drawBitmap(bmp, isGridEditing() ? editMatrix : imageMatrix, paint);
        canvas.restore();
    }

    @Override
    public BaseItem duplicate(Context context) {
        CustomGridItem copy = new CustomGridItem(context, imageItem, new RectF(0, 0, cellWidth, cellHeight));
        copy.flipSign = flipSign;
        copy.setCenterX(getCenterX());
        copy.setCenterY(getCenterY());
        copy.setScale(getScale());
        copy.setRotation(getRotation());
        copy.imageMatrix.set(imageMatrix);
        copy.editMatrix.set(imageMatrix);
        copy.updateMatrix();
        return copy;
    }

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
