/*
 * Abstract frame layout that puts the subclass's main view full-size inside itself and turns
 * touches into its own translation and uniform scale. Each event reaches a ScaleGestureDetector
 * first; one-finger moves then shift it by the raw screen delta.
 */
package com.bravonex.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A sticker container: it holds the view that getMainView gives, and the user moves it with one
 * finger and scales it with two.
 */
public abstract class StickerView extends FrameLayout {

    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getMainView runs inside this constructor, before subclass fields are initialised, so it
        // must not rely on them.
        addView(getMainView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale compounds on the current scaleX, e.g. 1.5 times a factor of 1.2 gives 1.8.
                // The same value goes to scaleY, so the aspect ratio is kept.
                float scale = getScaleX() * detector.getScaleFactor();
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    /** The view the sticker shows. */
    public abstract View getMainView();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The view moves only with one finger outside a scale gesture. NaN is set when a
                // second finger lifts, which skips the first move after it, so the remaining
                // finger does not make the view jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && !Float.isNaN(lastX)) {
                    setTranslationX(getTranslationX() + event.getRawX() - lastX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                lastX = Float.NaN;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
