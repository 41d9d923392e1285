/*
 * A seek bar with a value offset and a floating label. The values shown and reported are the bar's
 * progress plus bias, and setSeekBarProgress subtracts bias before storing. While the user drags,
 * the label area is shown and kept centred over the thumb, then hidden on release, and each event
 * is forwarded to the SeekBarListener.
 */
package com.bravonex.app.videoedit.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravonex.app.R;

public class FilterSeekBarView extends LinearLayout {

    public interface SeekBarListener {
        void onStartDrag();

        void onProgress(int progress);

        void onStopDrag(SeekBar seekBar);
    }

    private Context context;
    private RelativeLayout infoArea;
    private SeekBar seekBar;
    private TextView tipView;
    private SeekBarListener listener;
    /**
     * Offset between the bar's 0-based progress and the value used outside; for example, bias -50
     * with max 100 lets callers work in -50 to 50, and setSeekBarProgress(0) puts the thumb at 50.
     */
    private int bias = 0;
    /**
     * Horizontal inset in pixels, used when placing the label; taken from R.dimen.cloudlib_dp30.
     */
    private int sideMargin;

    public FilterSeekBarView(Context context) {
        this(context, null);
    }

    public FilterSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterSeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);

        float padding = getResources().getDimension(R.dimen.cloudlib_dp30);
        sideMargin = (int) padding;
    }

    public void setSeekBarInferface(SeekBarListener listener) {
        this.listener = listener;
    }

    public void setSeekBarMax(int max) {
        if (seekBar != null) {
            seekBar.setMax(max);
        }
    }

    public void setSeekBarProgress(int progress) {
        if (seekBar != null) {
            // The bias must be set before this call, since it is applied only at the moment the
            // progress is stored.
            seekBar.setProgress(progress - bias);
        }
    }

    public int getSeekBarProgress() {
        if (seekBar != null) {
            // Returns the raw bar progress, without the bias added back.
            return seekBar.getProgress();
        } else {
            return 0;
        }

    }

    public void setSeekBarBias(int bias) {
        this.bias = bias;
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.filter_seekbar, this, true);
        seekBar = view.findViewById(R.id.gallevio_imagelib_seek_bar);
        seekBar.setOnSeekBarChangeListener(createSeekBarListener());
        tipView = view.findViewById(R.id.seekbar_text_tip);
        infoArea = view.findViewById(R.id.seekbar_info_area);
    }

    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value given to the label and the listener is shifted by bias, while the
                // placement below uses the raw progress.
                int currProgress = progress + bias;
                if (infoArea != null) {
                    tipView.setText(String.valueOf(currProgress));
                    // 让提示区域跟随滑块的位置居中显示
                    int middle = (seekBar.getRight() - seekBar.getLeft() - sideMargin * 2) * seekBar.getProgress() /
                        seekBar.getMax() + (seekBar.getLeft() + sideMargin);
                    // The label's centre follows the thumb across the bar minus sideMargin on each
                    // side. With left 0, width 600, sideMargin 30, progress 50 and max 100, middle
                    // is 540 * 50 / 100 + 30 = 300, and the label's x is 300 minus half its width.
                    infoArea.setX(middle - infoArea.getWidth() / 2);
                }
                if (listener != null) {
                    listener.onProgress(currProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (infoArea != null) {
                    // The label is visible only between touch start and touch stop.
                    infoArea.setVisibility(VISIBLE);
                }

                if (listener != null) {
                    listener.onStartDrag();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (infoArea != null) {
                    infoArea.setVisibility(GONE);
                }

                if (listener != null) {
                    listener.onStopDrag(seekBar);
                }
            }
        };
    }

}
