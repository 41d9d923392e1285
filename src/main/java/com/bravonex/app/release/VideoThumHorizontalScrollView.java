package com.bravonex.app.release;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bravonex.baselib.hlistview.AbsHListView;

/**
 * The row of video thumbnails under the trim and edit screens. The user cannot scroll it while
 * the host reports playback as active.
 */
public class VideoThumHorizontalScrollView extends AbsHListView {

    public interface OnHSChangeListener {
        boolean isPlaybackActive();
    }

    private int thumbnailNum;
    private OnHSChangeListener hsChangeListener;

    public VideoThumHorizontalScrollView(Context context) {
        super(context);
    }

    public VideoThumHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoThumHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThumnailNum(int num) {
        thumbnailNum = num;
    }


    public void setOnHSChangeListener(OnHSChangeListener listener) {
        hsChangeListener = listener;
    }

    /** Same as setSelectionFromLeft: item index with its left edge offset px from the left. */
    public void scrollToPosition(int index, int offset) {
        setSelectionFromLeft(index, offset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hsChangeListener != null && hsChangeListener.isPlaybackActive()) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
