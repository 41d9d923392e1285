package com.bravonex.app.cloud.share;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose picture is shown fitted and centred, and can be pinched (1x to 4x of the fit)
 * and dragged. A pinch or drag by the user sets the manual-zoom flag, which the owner reads and
 * clears.
 */
public class PinchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix userMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float userScale = 1f;
    private float lastX;
    private float lastY;
    private boolean manuallyZoomed;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = Math.max(1f, Math.min(MAX_SCALE, userScale * factor));
                factor = target / userScale;
                userScale = target;
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                manuallyZoomed = true;
                applyMatrix();
                return true;
            }
        });
    }

    public boolean isManuallyZoomed() {
        return manuallyZoomed;
    }

    public void setManuallyZoomed(boolean manuallyZoom) {
        this.manuallyZoomed = manuallyZoom;
    }

    /**
     * Back to the fitted, centred picture.
     */
    public void resetScale() {
        userMatrix.reset();
        userScale = 1f;
        applyMatrix();
    }

    /**
     * Zooms a portrait or square picture (heightOverWidth >= 1) so that its width fills the
     * view: the fitted picture is heightOverWidth times narrower than it is tall, so it is scaled
     * by heightOverWidth around the view's centre (screenWidth and screenHeight bound the view).
     */
    public void zoomToFit(float heightOverWidth, int screenWidth, int screenHeight) {
        int w = getWidth() > 0 ? Math.min(getWidth(), screenWidth) : screenWidth;
        int h = getHeight() > 0 ? Math.min(getHeight(), screenHeight) : screenHeight;
        float fitScale = Math.max(1f, Math.min(MAX_SCALE, heightOverWidth * Math.min(w, h) / (float) h));
        userMatrix.reset();
        userMatrix.postScale(fitScale, fitScale, w / 2f, h / 2f);
        userScale = fitScale;
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (userMatrix == null) {
            return;
        }
        userMatrix.reset();
        userScale = 1f;
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    userMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    manuallyZoomed = true;
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP: {
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * The shown matrix is the fit-centre matrix of the picture followed by the user's zoom and
     * drag.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        float fit = Math.min(vw / dw, vh / dh);
        Matrix m = new Matrix();
        m.setScale(fit, fit);
        m.postTranslate((vw - dw * fit) / 2f, (vh - dh * fit) / 2f);
        m.postConcat(userMatrix);
        setImageMatrix(m);
    }
}
