package com.bravonex.imagelib.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A slider over a signed range (for example -1000..1000) that can fill outward from a start
 * point; progress values are in the range, not 0-based.
 */
public class StartPointSeekBar extends SeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(StartPointSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(StartPointSeekBar seekBar);

        void onStopTrackingTouch(StartPointSeekBar seekBar);
    }

    private int minValue = 0;
    private int maxValue = 100;
    private boolean startPointEnabled;
    private OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context) {
        super(context);
        init();
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StartPointSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(StartPointSeekBar.this, progress + minValue, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(StartPointSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(StartPointSeekBar.this);
                }
            }
        });
    }

    /** Sets the value range; the current value is kept when it still fits. */
    public void setRange(int min, int max) {
        int value = getValue();
        minValue = min;
        maxValue = max;
        setMax(max - min);
        setValue(Math.max(min, Math.min(max, value)));
    }

    /** The value in the range set by setRange. */
    public void setValue(int value) {
        super.setProgress(maxValue <= minValue ? 0 : Math.max(minValue, Math.min(maxValue, value)) - minValue);
    }

    public int getValue() {
        return super.getProgress() + minValue;
    }

    /** Sets the value in the range; the same as setValue. */
    @Override
    public synchronized void setProgress(int value) {
        setValue(value);
    }

    public void setStartPointEnabled(boolean enabled) {
        startPointEnabled = enabled;
    }

    public boolean isStartPointEnabled() {
        return startPointEnabled;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
    }
}
