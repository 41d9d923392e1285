package com.bravonex.app.videoedit.backgroud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swipes can be limited to one direction (a page whose own list scrolls
 * sideways keeps the other direction for itself). RIGHT lets the finger move right (to the
 * previous page) only.
 */
public class BgViewPager extends ViewPager {

    public enum SwipeDirection {
        ALL,
        LEFT,
        RIGHT,
        NONE
    }

    private SwipeDirection direction = SwipeDirection.ALL;
    private float downX;

    public BgViewPager(Context context) {
        super(context);
    }

    public BgViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.direction = direction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isAllowed(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isAllowed(event) && super.onTouchEvent(event);
    }

    private boolean isAllowed(MotionEvent event) {
        if (direction == SwipeDirection.ALL) {
            return true;
        }
        if (direction == SwipeDirection.NONE) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - downX;
            if (direction == SwipeDirection.RIGHT) {
                return dx > 0;
            }
            return dx < 0;
        }
        return true;
    }
}
