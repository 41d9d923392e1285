/*
 * Shows a single line of title text centred in a frame. The constructors add one TextView, and
 * both setTitle overloads only pass plain text or a string resource on to it.
 */
package com.bravonex.cloudlib.sns;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Title bar of the SNS screens: a centred title over the bar's width.
 */
public class TitleBarView extends FrameLayout {

    private final TextView titleView;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // Gravity in the layout params centres the wrap-content TextView inside the frame. The
        // TextView's own gravity centres each line of text when the title wraps.
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}
