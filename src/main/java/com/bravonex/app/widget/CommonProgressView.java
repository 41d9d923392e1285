/*
 * Overlays its parent with a dimmed, touch-absorbing layer holding a spinner and a text label.
 * show fixes the current type and the starting label. setProgress then updates the label only
 * while that type is shown. hide just makes the layer gone again.
 */
package com.bravonex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravonex.app.R;

/**
 * A blocking progress overlay: a spinner with a label, and for a save the percentage done.
 */
public class CommonProgressView extends FrameLayout {

    public enum ProgressType {
        LOADING,
        SAVING
    }

    private final TextView label;
    private ProgressType type = ProgressType.LOADING;

    public CommonProgressView(Context context) {
        this(context, null);
    }

    public CommonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Consuming clicks keeps touches from reaching the views underneath while the overlay is
        // visible.
        setClickable(true);
        setBackgroundColor(0x99000000);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(context));
        label = new TextView(context);
        label.setTextColor(0xffffffff);
        label.setGravity(Gravity.CENTER);
        box.addView(label);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts hidden until show is called.
        setVisibility(View.GONE);
    }

    public void show(ProgressType type) {
        this.type = type;
        // LOADING shows only the spinner, with an empty label.
        label.setText(type == ProgressType.SAVING ? getContext().getString(R.string.video_saving) : "");
        setVisibility(View.VISIBLE);
    }

    /** For SAVING the first value is the percentage done. */
    public void setProgress(ProgressType type, int... values) {
        // Progress sent for a type other than the one shown, such as SAVING while LOADING is up,
        // is ignored.
        if (type != this.type) {
            return;
        }
        // For example, setProgress(SAVING, 42) puts 42 into the saving-percent string; a call with
        // no values leaves the label unchanged.
        if (type == ProgressType.SAVING && values != null && values.length > 0) {
            label.setText(getContext().getString(R.string.video_saving_percent, values[0]));
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
