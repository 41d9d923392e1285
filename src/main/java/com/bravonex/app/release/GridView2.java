package com.bravonex.app.release;

import android.content.Context;
import android.widget.ImageView;

/**
 * A photo cell of the grid: shows one picked photo and knows its cell (gridCell), which the
 * canvas's resize handles follow.
 */
public class GridView2 extends ImageView {

    public GridCell gridCell;

    public GridView2(Context context) {
        super(context);
    }

    // --- the photo's placement in its cell, as a grid template gives it ---
    private float imageZoom = 1f;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private int angle;
    private boolean flippedH;
    private boolean flippedV;
    /** True once a placement was set: the photo is then drawn through its own matrix. */
    private boolean placed;
    private final CellImage image = new CellImage();

    /** The photo shown in the cell. */
    public class CellImage {
        /** Zooms the photo in its cell (1 = just covering the cell). */
        public void scale(float zoom) {
            imageZoom = zoom > 0 ? zoom : 1f;
            place();
        }
    }

    public CellImage getImage() {
        return image;
    }

    public void flipVertical() {
        flippedV = !flippedV;
        place();
    }

    public void flipHorizontal() {
        flippedH = !flippedH;
        place();
    }

    public boolean isFlippedHorizontal() {
        return flippedH;
    }

    public boolean isFlippedVertical() {
        return flippedV;
    }

    /** Where the photo's centre lies in the cell, in fractions of the cell (0.5 = the middle). */
    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
        place();
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
        place();
    }

    /** The photo's rotation in its cell, in degrees. */
    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
        place();
    }

    private void place() {
        placed = true;
        setScaleType(ScaleType.MATRIX);
        updatePlacement();
    }

    /** The photo covers the cell, zoomed, mirrored and rotated about its centre, placed at (centerX, centerY). */
    private void updatePlacement() {
        android.graphics.drawable.Drawable drawable = getDrawable();
        int w = getWidth();
        int h = getHeight();
        if (!placed || drawable == null || w == 0 || h == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float cover = Math.max(w / dw, h / dh) * imageZoom;
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postTranslate(-dw / 2f, -dh / 2f);
        matrix.postScale(flippedH ? -cover : cover, flippedV ? -cover : cover);
        matrix.postRotate(angle);
        matrix.postTranslate(centerX * w, centerY * h);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePlacement();
    }

    @Override
    public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
        super.setImageDrawable(drawable);
        updatePlacement();
    }
    // --- end of the template placement ---
}
