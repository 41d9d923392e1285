/*
 * Draws a horizontal seek bar whose filled section runs from the position of value 0 to the thumb,
 * so when the range spans zero the fill grows either way from that point. The position is kept in
 * normalizedValue as a fraction from 0 to 1. Touch handling turns an x coordinate into that
 * fraction, onDraw turns it back into pixels, and listeners get it mapped linearly into
 * minValue..maxValue. A press jumps the thumb to the touch point and later moves follow the active
 * pointer. The change listener fires during the gesture; on release the done listener is used if
 * set, else the change listener.
 */
package com.bravonex.app.videoedit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bravonex.app.R;

public class StartPointSeekBar extends View {
    /**
     * The unpressed thumb bitmap also sets the view's height and the horizontal inset of the
     * track.
     */
    private final Bitmap thumbBitmap;
    private final Bitmap pressedThumbBitmap;

    private final float thumbHalfWidth;
    private final float thumbHalfHeight;

    private double minValue;
    private double maxValue;
    /**
     * Thumb position as a fraction of the track, kept in 0..1 by touch input and by the range
     * check in setProgress.
     */
    private double normalizedValue = 0;

    /**
     * Equal to half the thumb width, so a thumb centred at either end of the track still lies
     * fully inside the view.
     */
    final private float horizontalPadding;

    /**
     * X of the last down event, used as the origin for the touch-slop test before a drag starts.
     */
    private float touchX;
    private boolean dragging;
    private boolean touchingThumb;
    private int activePointerId = 255;
    private boolean notifyOnChange = true;
    private int touchSlop;

    private final int trackColor;
    private final int progressColor;
    private final static int accentColor = Color.argb(255, 51, 181, 229);

    private final float trackHeight;

    /**
     * Static, so every instance shares one Paint; onDraw sets its color before each rectangle it
     * draws.
     */
    final private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnSeekBarValueChangeListener changeListener;
    private OnSeekBarChangeDoneListener doneListener;

    public StartPointSeekBar(Context context) {
        this(context, null);
    }

    public void setOnSeekBarChangeDoneListener(OnSeekBarChangeDoneListener l) {
        doneListener = l;
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StartPointSeekBar, defStyle, 0);
        // Attributes are read by styleable index; when a thumb drawable is absent the default
        // slider thumb resource is used.
        Drawable normalThumb = array.getDrawable(11);

        if (normalThumb == null) {
            normalThumb = getResources().getDrawable(R.drawable.btn_slidebar_thumb);
        }

        // The cast requires a BitmapDrawable; any other drawable type throws ClassCastException
        // here.
        thumbBitmap = ((BitmapDrawable) normalThumb).getBitmap();

        Drawable pressedThumb = array.getDrawable(12);

        if (pressedThumb == null) {
            pressedThumb = getResources().getDrawable(R.drawable.btn_slidebar_thumb);
        }

        pressedThumbBitmap = ((BitmapDrawable) pressedThumb).getBitmap();

        // The range defaults to -100..100, which puts value 0 at the track centre.
        minValue = array.getFloat(8, -100);
        maxValue = array.getFloat(6, 100);

        trackColor = array.getColor(2, Color.GRAY);
        progressColor = array.getColor(3, accentColor);

        thumbHalfWidth = 0.5f * thumbBitmap.getWidth();
        thumbHalfHeight = 0.5f * thumbBitmap.getHeight();

        // Default track thickness is 30% of half the thumb height, truncated: a 40px thumb gives
        // 20 * 0.3 = 6px.
        trackHeight = array.getDimensionPixelSize(4, (int) (thumbHalfHeight * 0.3f));

        array.recycle();

        horizontalPadding = thumbHalfWidth;

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Minimum finger travel before a move without an active drag turns into one.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Only the bounds change: normalizedValue is kept, so the thumb stays where it is and now
     * reports a different value, and no redraw is requested.
     */
    public void setRange(double minValue, double maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the bar asks for 200px; its height is the thumb height, reduced
        // to the spec size when that is smaller.
        int mw = 200;
        int mh = thumbBitmap.getHeight();
        int measureWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? mw : MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? mh : Math.min(mh, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the event goes to other handlers.
        if (!isEnabled()) {
            return false;
        }

        int pointerIndex;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            // The most recently added pointer becomes the active one, and its x is saved as the
            // drag origin.
            case MotionEvent.ACTION_DOWN:
                // 开始滑动
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                pointerIndex = event.findPointerIndex(activePointerId);
                touchX = event.getX(pointerIndex);

                // isTouchOnThumb accepts every x, so each press takes this branch and the thumb
                // jumps to the press position.
                if (isTouchOnThumb(touchX)) {
                    touchingThumb = true;
                } else {
                    touchingThumb = false;
                    return super.onTouchEvent(event);
                }

                setPressed(true);
                invalidate();

                // 开始拖动
                startDrag();
                updateValueFromTouch(event);
                // Stops a scrolling parent from taking over the horizontal moves that follow.
                disallowParentIntercept();

                // 回调函数
                if (notifyOnChange && changeListener != null) {
                    changeListener.onOnSeekBarValueChange(this, normalizedToValue(normalizedValue));
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Moves in a gesture that did not start on the thumb are ignored.
                if (!touchingThumb) {
                    break;
                }

                if (dragging) {
                    // 如果正在拖动，则更新进度
                    updateValueFromTouch(event);
                } else {
                    // 如果没有拖动但有滑动，检查滑动距离是否超出ta，一旦超出启动拖动
                    pointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(pointerIndex);
                    // Until the pointer travels more than touchSlop from touchX the value stays
                    // put; once it does, the drag starts at the current x.
                    if (Math.abs(x - touchX) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        startDrag();
                        updateValueFromTouch(event);
                        disallowParentIntercept();
                    }
                }

                // Called for every move of a thumb gesture, even when the value has not changed.
                if (notifyOnChange && changeListener != null) {
                    changeListener.onOnSeekBarValueChange(this, normalizedToValue(normalizedValue));
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    updateValueFromTouch(event);
                    stopDrag();
                    setPressed(false);
                } else {
                    // With no drag in progress, a short start, update and stop pass still moves
                    // the thumb to the release position.
                    startDrag();
                    updateValueFromTouch(event);
                    stopDrag();
                }

                touchingThumb = false;
                invalidate();

                // On release only one listener hears the final value: the done listener if set,
                // else the change listener.
                if (doneListener != null) {
                    doneListener.onSeekBarValueChangeDone(this, normalizedToValue(normalizedValue));
                } else if (changeListener != null) {
                    changeListener.onOnSeekBarValueChange(this, normalizedToValue(normalizedValue));
                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A new pointer takes over, and its x becomes the slop origin.
                final int index = event.getPointerCount() - 1;
                touchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel keeps the value reached so far; it only ends the drag and the pressed
                // state.
                if (dragging) {
                    stopDrag();
                    setPressed(false);
                }

                invalidate();
                break;
        }

        // Every action that reaches the switch consumes the event, including ignored moves.
        return true;
    }

    private void handlePointerUp(MotionEvent event) {
        // Index of the pointer that went up, unpacked from the action bits.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // If the active pointer lifted, another one of the first two pointers takes over:
            // index 0 hands off to 1, and any other index hands off to 0.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Reads x from the active pointer and stores its fraction along the track.
     */
    private void updateValueFromTouch(MotionEvent event) {
        int pointerIndex;
        pointerIndex = event.findPointerIndex(activePointerId);
        final float x = event.getX(pointerIndex);
        setNormalizedValue(xToNormalized(x));
    }

    private double xToNormalized(float x) {
        // A view no wider than the two insets has no usable track, so every x maps to 0.
        if (0 >= getWidth() - 2 * horizontalPadding) {
            return 0;
        } else {
            // Clamped to 0..1: with width 240 and inset 20 the track is 200px, so x = 120 gives
            // (120 - 20) / 200 = 0.5 and x = 300 gives 1.
            return Math.min(1, Math.max(0, (x - horizontalPadding) / (getWidth() - 2 * horizontalPadding)));
        }
    }

    private double normalizedToValue(double normalized) {
        // Linear map: with range -100..100, 0.5 gives -100 + 0.5 * 200 = 0.
        return minValue + normalized * (maxValue - minValue);
    }

    private double valueToNormalized(double value) {
        // A zero-width range would divide by zero, so it maps to 0.
        if (0 == maxValue - minValue) {
            return 0;
        }
        return (value - minValue) / (maxValue - minValue);
    }

    private void setNormalizedValue(double value) {
        // Only the lower bound is clamped here; the touch path passes values already capped at 1.
        normalizedValue = Math.max(0, value);
        invalidate();
    }

    public void setProgress(double progress) {
        double normalized = valueToNormalized(progress);
        // Values outside minValue..maxValue throw IllegalArgumentException and leave the thumb
        // unchanged; valid ones move it without notifying any listener.
        if (progress > maxValue || progress < minValue) {
            throw new IllegalArgumentException("Value should be in the middle of max and min value");
        }
        normalizedValue = normalized;
        invalidate();
    }

    void startDrag() {
        dragging = true;
    }

    void stopDrag() {
        dragging = false;
    }

    private float normalizedToX(double normalized) {
        return (float) (horizontalPadding + normalized * (getWidth() - 2 * horizontalPadding));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float bgHorWidth = getWidth() - 2 * horizontalPadding;
        final float bgVerHeight = trackHeight;

        // The track is centred vertically, trackHeight thick, and spans the width between the two
        // insets.
        RectF bgRect = new RectF(horizontalPadding, 0.5f * (getHeight() - bgVerHeight), bgHorWidth + horizontalPadding, 0.5f * (getHeight() + bgVerHeight));

        paint.setColor(trackColor);
        canvas.drawRect(bgRect, paint);

        // 绘制进度
        if (normalizedToX(valueToNormalized(0)) < normalizedToX(normalizedValue)) {
            bgRect.left = normalizedToX(valueToNormalized(0));
            bgRect.right = normalizedToX(normalizedValue);
        } else {
            bgRect.right = normalizedToX(valueToNormalized(0));
            bgRect.left = normalizedToX(normalizedValue);
        }

        // bgRect now runs between the x of value 0 and the thumb x, in whichever order they fall:
        // with range -100..100 value 0 sits at fraction 0.5, so a thumb at 0.8 fills rightward
        // from the centre and one at 0.2 fills leftward.
        paint.setColor(progressColor);
        canvas.drawRect(bgRect, paint);

        // The pressed bitmap is shown while a thumb gesture is active.
        drawThumb(normalizedToX(normalizedValue), touchingThumb, canvas);
    }

    private void drawThumb(float x, boolean pressed, Canvas canvas) {
        Bitmap thumb = pressed ? pressedThumbBitmap : thumbBitmap;
        // The bitmap is centred on x horizontally and on the view's mid-height vertically.
        canvas.drawBitmap(thumb, x - thumbHalfWidth, 0.5f * getHeight() - thumbHalfHeight, paint);
    }

    private boolean isTouchOnThumb(float touchx) {
        return true;
    }

    public void setOnSeekBarChangeListener(OnSeekBarValueChangeListener l) {
        this.changeListener = l;
    }

    public interface OnSeekBarValueChangeListener {
        void onOnSeekBarValueChange(StartPointSeekBar seekBar, double value);
    }

    public interface OnSeekBarChangeDoneListener {
        void onSeekBarValueChangeDone(StartPointSeekBar bar, double value);
    }
}
