/*
 * A placeholder view that takes up layout space but shows nothing. The constructor forces a
 * visible instance to invisible, onMeasure sizes it from the suggested minimum dimensions limited
 * by the parent's measure spec, and draw is overridden to paint nothing.
 */
package com.bravonex.baselib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 *    Descirption 代替Space控件的占位View，不可见且不绘制
 */

public class SpaceCompat extends View {

    public SpaceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only a VISIBLE view is switched to INVISIBLE, so a view declared GONE stays GONE and
        // takes no space.
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    public SpaceCompat(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Resolves one axis. UNSPECIFIED keeps the minimum, AT_MOST caps it at the spec size and
     * EXACTLY uses the spec size; for example, a minimum of 40 with AT_MOST 30 gives 30.
     */
    private static int resolveMeasuredSize(int specSize, int measureSpec) {
        int newSpecSize = specSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int measureSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                newSpecSize = Math.min(specSize, measureSize);
                break;
            case MeasureSpec.EXACTLY:
                newSpecSize = measureSize;
                break;
        }
        return newSpecSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveMeasuredSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveMeasuredSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Skips every drawing step, background included, so the view stays blank even if it is made
     * visible later.
     */
    @Override
    public void draw(Canvas canvas) {
        //do nothing
    }
}
