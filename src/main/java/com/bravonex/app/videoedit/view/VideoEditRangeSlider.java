/*
 * Draws a trimming frame over a horizontal strip and lets the user drag its two edges to choose
 * part of a clip. The edges live in offsetLow and offsetHigh as pixel x positions that include the
 * left edgePadding, and callers get them converted to percentages of contentWidth. onMeasure
 * derives the strip geometry and the smallest and largest allowed frame widths from the listener's
 * total duration, so the listener must be set before the first measure. A touch move places one
 * edge and pushes the other to keep the width within those limits. Each redraw reports the range
 * back unless it was last set through setProgressLow or setProgressHigh.
 */
package com.bravonex.app.videoedit.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.collection.LruCache;

import com.bravonex.app.R;
import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.baselib.util.BitmapUtils;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.videolib.util.TimeFormatter;

import java.math.BigDecimal;

public class VideoEditRangeSlider extends View {

    private static final int[] STATE_DEFAULT = new int[0];
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed, android.R.attr.state_window_focused};

    /**
     * Pixel width of the longest allowed selection, min(maxDuration, duration) scaled onto
     * contentWidth and set in onMeasure.
     */
    private int maxRangeWidth = 0;
    private int sliderHeight, halfThumbWidth, edgePadding, strokeWidth;
    /**
     * Edge x positions in pixels, padding included; an edge equal to edgePadding sits at the left
     * end of the content.
     */
    private double offsetLow = 0, offsetHigh = 0;
    private int screenWidth = 0;
    private long duration = 0;
    private Paint leftMaskPaint, rightMaskPaint, linePaint, bgPaint, indicatorPaint;
    private int contentWidth = 0;
    private float downX = 0,lastX = 0, lastY = 0, pendingDelta = 0;
    private int dragHandle = 0;
    private Bitmap handleBitmap;//两端的柄
    private boolean offsetsInitialized = false;
    /**
     * Percent positions, 0 to 100, used to place the edges on the first measure and by the
     * setProgress methods.
     */
    private double lowPercent = 0.0, highPercent = 100.0;
    /**
     * Set by setProgressLow and setProgressHigh; while true, onDraw skips onRangeChanged until the
     * next press clears it.
     */
    private boolean programmaticChange = false;
    private LruCache<String, Bitmap> bitmapCache;
    private RangeChangeListener listener;
    private Context context;
    /**
     * Cell size and cell count of the strip; thumbWidth and thumbHeight hold real values only
     * after onMeasure.
     */
    private int thumbWidth,thumbHeight,thumbnailCount = 15;
    /**
     * Pixel width of the shortest allowed selection, min(minDuration, duration) scaled onto
     * contentWidth and set in onMeasure.
     */
    private  float pixelsPerMs = 0f;

    private boolean rangeSlideEnabled = true;

    private int handleHalfSize = 0;

    private Paint dimPaint;

    /**
     * Display width; the right dim area ends edgePadding short of it.
     */
    private int rightBound = 0;

    /**
     * Shortest and longest selectable lengths, in the same units as the listener's total duration;
     * changes reach the pixel limits only at the next measure.
     */
    private long minDuration;// 最小时长
    private long maxDuration;// 最大时长

    public VideoEditRangeSlider(Context context) {
        this(context, null);
    }

    public VideoEditRangeSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditRangeSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        edgePadding = DensityUtils.dpToPx(TheApplication.getAppContext(),18);
        strokeWidth = DensityUtils.dpToPx(TheApplication.getAppContext(),4);
        handleHalfSize = DensityUtils.dpToPx(TheApplication.getAppContext(),10);

        minDuration = 3000;
        maxDuration = TimeFormatter.getMaxDuration();
        rightBound = DensityUtils.getScreenWidth(TheApplication.getAppContext());

        Resources res = getResources();
        screenWidth = res.getDisplayMetrics().widthPixels;
        bgPaint = new Paint();
        bgPaint.setColor(res.getColor(R.color.bg_circle_app));
        linePaint = new Paint();
        linePaint.setColor(res.getColor(R.color.vh_green_300));
        linePaint.setStrokeWidth(strokeWidth);
        leftMaskPaint = new Paint();
        leftMaskPaint.setColor(Color.parseColor("#1d1d1d"));
        rightMaskPaint = new Paint();
        rightMaskPaint.setColor(Color.parseColor("#bb1d1d1d"));
        indicatorPaint = new Paint();
        indicatorPaint.setColor(Color.RED);
        indicatorPaint.setStrokeWidth(5);

        float percent = 0.15f;
        // The LRU cache may hold up to 15% of the maximum heap, each entry counted by
        // BitmapUtils.getBitmapSize.
        final int maxMemory = Math.round(percent * Runtime.getRuntime().maxMemory());
        bitmapCache = new LruCache<String, Bitmap>(maxMemory) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return BitmapUtils.getBitmapSize(bitmap);
            }

        };

        dimPaint = new Paint();
        dimPaint.setColor(res.getColor(R.color.vh_black_60pa));
        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_handle);
    }

    public void setMinDuration(long minDuration){
        this.minDuration = minDuration;
    }

    public void setMaxDuration(long maxDuration){
        this.maxDuration = maxDuration;
    }

    /*
    设置缩略图的张数
     */
    public void setThumbnailNum(int num){
        // Takes effect at the next measure, where the strip width is divided among this many
        // cells.
        thumbnailCount = num;
    }

    public void putThumbnail(String key, Bitmap bmp) {
        // Null bitmaps are ignored; storing one triggers a redraw.
        if (bmp != null){
            bitmapCache.put(key,bmp);
            invalidate();
        }

    }

    public int getThumWidth(){
        return thumbWidth;
    }

    public int getThumHeight(){
        return thumbHeight;
    }

    public void setRangeSlideVisible(boolean visible){
        // false turns off dragging and makes onDraw show the playback indicator instead.
        rangeSlideEnabled = visible;
        refresh();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the spec size in every mode; the height is the spec size only for EXACTLY,
        // else 100.
        int measuredWidth = resolveSize(widthMeasureSpec);
        int finalHeight = resolveExactSize(heightMeasureSpec);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the strip width is taken from the resolved height rather than the
            // width.
            screenWidth = finalHeight;
        } else {
            screenWidth = measuredWidth;
        }

        // Integer division leaves a remainder past the strip: width 1080, padding 54 and 15 cells
        // give 972 / 15 = 64, so contentWidth is 960 and 12px stay unused before the right
        // padding.
        thumbWidth = (screenWidth - 2*edgePadding)/thumbnailCount;
        thumbHeight = DensityUtils.dpToPx(TheApplication.getAppContext(),50);
        // Rounded down to an even number, so 151 becomes 150.
        thumbHeight = thumbHeight - thumbHeight%2;//must be even number
        sliderHeight = thumbHeight;
        halfThumbWidth = thumbWidth/2;
        contentWidth = thumbnailCount * thumbWidth;
        // Requires a listener: the total duration it returns sets both width limits below.
        duration = listener.getTotalDuration();

        // With duration 30000, minDuration 3000 and contentWidth 960, the shortest selection is
        // 3000 * 960 / 30000 = 96px; a clip shorter than minDuration makes it the whole content
        // width.
        pixelsPerMs = (float) Math.min(minDuration, duration) * contentWidth / duration;
        // Likewise, maxDuration 15000 gives 480px, and a clip shorter than maxDuration caps it at
        // contentWidth.
        maxRangeWidth = (int) ((float) Math.min(maxDuration,duration)*contentWidth/duration);

        // Runs once, so later measures keep the user's edges; the defaults 0 and 100 put the edges
        // at both content ends, then the right edge is pulled in to respect maxRangeWidth.
        if (!offsetsInitialized) {
            offsetLow = roundTo2Decimals((lowPercent / 100.0) * contentWidth)+ edgePadding;
            offsetHigh = roundTo2Decimals((highPercent / 100.0) * contentWidth)+ edgePadding;
            if (offsetHigh > offsetLow+maxRangeWidth){
                offsetHigh = offsetLow+maxRangeWidth;
            }

            // Reports the starting range to the listener in both pixel and percent form.
            if (listener != null){
                listener.onOffsetsChanged((int) offsetLow, (int) offsetHigh);
                double leftPercent = pixelToPercent(offsetLow);
                double rightPercent = pixelToPercent(offsetHigh);
                listener.onRangeChanged(this, (float) leftPercent, (float) rightPercent, (int) offsetLow, (int) offsetHigh);
            }

            offsetsInitialized = true;
        }

        setMeasuredDimension(measuredWidth, thumbHeight);
    }

    private int resolveSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        return size;
    }

    private int resolveExactSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // Only an EXACTLY spec is used; AT_MOST and UNSPECIFIED fall back to 100px.
        if (mode == MeasureSpec.AT_MOST) {
            return 100;
        } else {
            if (mode == MeasureSpec.EXACTLY) {
                return size;
            }
        }
        return 100;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (listener == null) return;

        //画出两侧的两条竖线
        canvas.drawLine((float) offsetLow+4, 0, (float) offsetLow+4, sliderHeight, linePaint);
        canvas.drawLine((float) offsetHigh-4, 0, (float) offsetHigh-4, sliderHeight, linePaint);

        canvas.drawLine((float) offsetLow + 4, strokeWidth / 2, (float) offsetHigh - 4, strokeWidth / 2, linePaint);
        canvas.drawLine((float) offsetLow + 4, sliderHeight - strokeWidth / 2, (float) offsetHigh - 4, sliderHeight - strokeWidth / 2, linePaint);

        // In display-only mode a red line marks the listener's progress fraction within the frame:
        // progress 0.25 with edges at 100 and 500 gives 100 + 0.25 * 400 = 200.
        if (!rangeSlideEnabled){
            float progress = listener.getHandleProgress();
            float indicatorOffset = progress * (float) (offsetHigh - offsetLow) + (float) offsetLow;
            canvas.drawLine(indicatorOffset, strokeWidth / 2, indicatorOffset, sliderHeight - strokeWidth / 2, indicatorPaint);
        }

        // Masks: solid over the left padding, translucent past the content's right end, and dim
        // over the unselected parts on either side of the frame.
        canvas.drawRect(0,0,edgePadding,sliderHeight, leftMaskPaint);
        canvas.drawRect(contentWidth+ edgePadding,0,screenWidth,sliderHeight, rightMaskPaint);
        canvas.drawRect(edgePadding,0,(float) offsetLow,sliderHeight, dimPaint);
        canvas.drawRect((float) offsetHigh,0,rightBound - edgePadding,sliderHeight, dimPaint);

        // Each handle bitmap is scaled into a square of side 2 * handleHalfSize centred on its
        // vertical line.
        if (handleBitmap != null && !handleBitmap.isRecycled()) {

            canvas.drawBitmap(handleBitmap, null,
                    new RectF((float) (offsetLow + 4 - handleHalfSize),
                            sliderHeight / 2 - handleHalfSize, (float) (offsetLow + 4 + handleHalfSize),
                            sliderHeight / 2 + handleHalfSize), null);

            canvas.drawBitmap(handleBitmap, null,
                    new RectF((float) (offsetHigh - 4 - handleHalfSize),
                            sliderHeight / 2 - handleHalfSize, (float) (offsetHigh - 4 + handleHalfSize),
                            sliderHeight / 2 + handleHalfSize), null);
        }

        // Every redraw, including those from putThumbnail or refresh, reports the range unless the
        // last change was programmatic; contentWidth 0 means the view has not been measured yet.
        if (contentWidth != 0 ){
            double leftPercent = pixelToPercent(offsetLow);
            double rightPercent = pixelToPercent(offsetHigh);
            if (listener != null && !programmaticChange) {
                listener.onRangeChanged(this, (float) leftPercent, (float) rightPercent, (int) offsetLow, (int) offsetHigh);
            }
        }
    }

    private double pixelToPercent(double offsets){
        // Offset 294 with padding 54 and contentWidth 960 gives 240 * 100 / 960 = 25.0.
        return roundTo2Decimals((offsets-edgePadding)*100/contentWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;
        // Returning false lets events pass through when there is no listener or dragging is off.
        if (listener == null || !rangeSlideEnabled) return false;
        // A clip with a total duration below 3000 swallows the touch without moving anything.
        if (duration < 3000) return true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onDragStart();
                // A user press clears programmaticChange so onDraw reports ranges again.
                programmaticChange = false;
            }

            dragHandle = hitTestHandle(event);
            downX = event.getX();
            refresh();
            // A press away from the handles leaves handled false, so the rest of that gesture is
            // not delivered here; every other code returns true and keeps receiving moves.
            if (dragHandle == 6) {
                if (listener != null) {
                    listener.onDragging(true);
                }
            } else {
                handled = true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only codes 1 and 2 move an edge; moves after a press that got code 0 or 5 just
            // redraw.
            boolean isLeft = dragHandle == 1;
            boolean isRight = dragHandle == 2;

            if (isLeft) {
                // Left of the padding, the left edge pins to the content start and the right edge
                // is pulled in if the frame would exceed maxRangeWidth.
                if (event.getX() < 0 || event.getX() <= edgePadding){
                    offsetLow = edgePadding;
                    if (offsetHigh - offsetLow > maxRangeWidth) {
                        offsetHigh = offsetLow + maxRangeWidth;
                    }
                } else {
                    // Past the last position that still leaves the shortest width, both edges pin
                    // to the content end: with contentWidth 960, padding 54 and a 96px minimum,
                    // the left edge stops at 918 and the right at 1014.
                    if (event.getX() >= contentWidth - pixelsPerMs + edgePadding) {
                        offsetLow = contentWidth - pixelsPerMs + edgePadding;
                        offsetHigh = offsetLow + pixelsPerMs;
                    } else {
                        double newLeft = roundTo2Decimals(event.getX());
                        offsetLow = newLeft;
                        // Keeps the frame between the minimum and maximum widths by moving the
                        // right edge along with the left one, when there is room for it.
                        if (offsetHigh - offsetLow <= pixelsPerMs) {
                            if (offsetLow <= contentWidth - pixelsPerMs + edgePadding) {
                                offsetHigh = offsetLow + pixelsPerMs;
                            }
                        } else if ((offsetHigh - offsetLow >= maxRangeWidth)) {
                            if (offsetLow <= contentWidth - maxRangeWidth + edgePadding) {
                                offsetHigh = offsetLow + maxRangeWidth;
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onDragging(true);
                }
                handled = true;

            } else if (isRight) {
                // Mirrors the left-handle rules: the right edge cannot go below padding plus the
                // shortest width, and there the left edge resets to the content start.
                if (event.getX() < pixelsPerMs + edgePadding) {
                    offsetHigh = pixelsPerMs + edgePadding;
                    offsetLow = edgePadding;
                } else {
                    // Beyond the content end the right edge pins there, and the left edge is
                    // pulled in to respect maxRangeWidth.
                    if (event.getX() > contentWidth + edgePadding) {
                        offsetHigh = contentWidth + edgePadding;
                        if (offsetHigh - offsetLow > maxRangeWidth) {
                            offsetLow = offsetHigh - maxRangeWidth;
                        }
                    } else {
                        offsetHigh = roundTo2Decimals(event.getX());
                        // Pushes the left edge to keep the frame between the minimum and maximum
                        // widths, when there is room for it.
                        if (offsetHigh - offsetLow <= pixelsPerMs) {
                            if (offsetHigh >= pixelsPerMs + edgePadding) {
                                offsetLow = offsetHigh - pixelsPerMs;
                            }
                        } else if (offsetHigh - offsetLow >= maxRangeWidth) {
                            if (offsetHigh >= maxRangeWidth + edgePadding) {
                                offsetLow = offsetHigh - maxRangeWidth;
                            }
                        }
                    }
                }

                if (listener != null) {
                    // false tells the listener the right handle is moving; the left branch passes
                    // true.
                    listener.onDragging(false);
                }
                handled = true;

            }

            refresh();

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Ends the gesture for the listener; the returned value stays false.
            if (listener != null){
                listener.onDragEnd();
            }
        }

        return handled;
    }

    // 1: low handle, 2: high handle, 6: inside the slider away from the handles,
    // 0: elsewhere inside the slider, 5: outside the slider
    public int hitTestHandle(MotionEvent event) {
        // Handle zones extend one cell width to each side of an edge; the left test runs first, so
        // where the zones overlap the left handle wins.
        if (event.getY() >= 0 && event.getY() <= sliderHeight && event.getX() >= offsetLow-halfThumbWidth*2 && event.getX() <= offsetLow + halfThumbWidth*2 ) {
            return 1;
        } else if (event.getY() >= 0 && event.getY() <= sliderHeight && event.getX() >= offsetHigh-halfThumbWidth*2 && event.getX() <= offsetHigh+ halfThumbWidth*2 ) {
            return 2;
        } else if ((event.getX() >= 0 && event.getX() <= screenWidth && event.getY() >= 0 && event.getY() <= sliderHeight)){
            if (event.getX() >= offsetLow+ halfThumbWidth && event.getX() <= offsetHigh- halfThumbWidth && event.getY() >=0 && event.getY() <= sliderHeight ){
                return 6;
            } else if (event.getX() >=0 && event.getX() < offsetLow && event.getY() >=0 && event.getY() <= sliderHeight ){
                return 6;
            } else if (event.getX() > offsetHigh && event.getX() < screenWidth - edgePadding&& event.getY() >=0 && event.getY() <= sliderHeight ){
                return 6;
            } else {
                return 0;
            }
        } else {
            return 5;
        }
    }

    public void refresh(){
        invalidate();
    }

    public void setProgressLow(float progress){
        lowPercent = progress;
        // The offset is a percent of contentWidth plus padding; before the first measure
        // contentWidth is 0, so the offset is just the padding, and lowPercent is kept for
        // onMeasure to place the edge.
        offsetLow = roundTo2Decimals((lowPercent / 100.0) * contentWidth)+ edgePadding;
        programmaticChange = true;
        refresh();
    }

    public void setProgressHigh(float progress){
        highPercent = progress;
        offsetHigh = roundTo2Decimals((highPercent / 100.0) * contentWidth)+ edgePadding;
        programmaticChange = true;
        refresh();
    }

    public int getOffsetLow(){
        return (int) offsetLow;
    }

    public int getOffsetHigh(){
        return (int) offsetHigh;
    }

    public void setOnSeekBarChangeListener(RangeChangeListener l) {
        this.listener = l;
    }

    private static double roundTo2Decimals(double d) {
        // new BigDecimal(double) takes the exact binary value and HALF_UP rounds it to 2 places:
        // 64.125 is exact in binary and becomes 64.13.
        return new BigDecimal(d)
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    /**
     * Callbacks and data source for the slider; onMeasure needs getTotalDuration, and onDraw needs
     * getHandleProgress when dragging is off.
     */
    public interface RangeChangeListener {

        void onDragStart();
        void onDragEnd();
        void onRangeChanged(VideoEditRangeSlider rangeSeekBar, float leftPin, float rightPin, int offsetLow, int offsetHigh);
        void onOffsetsChanged(int offsetLow, int offsetHigh);
        /**
         * isLowHandle is true for left-handle moves and for a press away from the handles.
         */
        void onDragging(boolean isLowHandle);
        float getHandleProgress();
        long getTotalDuration();
    }

}
