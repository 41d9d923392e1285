/*
 * Shows a bitmap scaled to the view's width and, when the result is taller than the view, pans it
 * vertically back and forth one pixel per tick. onMeasure reruns setImageBitmap, so scaling
 * happens once both the bitmap and the width are known, in either order. Ticks arrive as messages
 * on a weakly held handler that forwards them to onScrollTick. Position and direction are static,
 * so all instances share them.
 */
package com.bravonex.app.featured;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.baselib.config.DeviceConfig;

import java.lang.ref.WeakReference;

public class ReboundImageView extends ImageView {
    int viewHeight;
    int viewWidth;
    DeviceConfig.Info helper;
    ReboundHandler scrollHandler;
    Thread scrollThread = null;
    int imageWidth = 0;
    int imageHeight = 0;
    private int scrollDelay = 10;
    /**
     * -1 means unset; the first tall image centres it, and because it is static, later bitmaps and
     * other instances continue from the shared position.
     */
    private static int scrollOffset = -1;
    private static boolean reverseScroll = true;
    boolean scrollRunning = false;

    public ReboundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ReboundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setScaleType(ImageView.ScaleType.CENTER);
        helper = DeviceConfig.get(getContext());
        scrollHandler = new ReboundHandler(this);
    }

    public void setSpeed(int speed) {
        // Integer division of 1000 by the speed in pixels: a speed that converts to 100 px gives a
        // delay of 10, and more than 1000 px gives 0.
        this.scrollDelay = 1000 / DensityUtils.dpToPx(getContext(), speed);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm == null) {
            return;
        }
        setScaleType(ScaleType.MATRIX);
        this.imageHeight = bm.getHeight();
        this.imageWidth = bm.getWidth();
        // Before the first measure the width is unknown; onMeasure then scales the bitmap.
        if (this.imageWidth != 0 && this.viewWidth != 0) {
            // Fits the width: a 540x800 bitmap in a 1080x600 view gives a factor of 2.0 and a
            // scaled size of 1080x1600.
            float scaleFactor = ((float) this.viewWidth) / ((float) this.imageWidth);
            this.imageWidth = (int) (((float) this.imageWidth) * scaleFactor);
            this.imageHeight = (int) (((float) this.imageHeight) * scaleFactor);
            Matrix matrix = new Matrix();
            // An image shorter than the view has nothing to pan, so it is stretched with FIT_XY
            // and no offset is set.
            if (this.imageHeight < this.viewHeight) {
                setScaleType(ScaleType.FIT_XY);
                return;
            }
            if (scrollOffset == -1) {
                // Starts in the middle of the overflow: the 1600 px image in a 600 px view begins
                // at offset 500.
                scrollOffset = (this.imageHeight - this.viewHeight) / 2;
            }
            matrix.setScale(scaleFactor, scaleFactor);
            setImageMatrix(matrix);
        }
    }

    // Moves the image one pixel per tick, turning around at the top and bottom edges.
    private void onScrollTick(Message msg) {
        // Ticks do nothing until the view is measured and an offset exists, and only messages
        // whose what is 291 move the image.
        if (this.viewHeight != 0 && this.viewWidth != 0 && scrollOffset != -1 && msg.what == 291) {
            if (reverseScroll) {
                scrollOffset--;
                // The tick that reaches zero only flips direction, so the view turns at offset 1;
                // likewise the bottom turn happens one pixel short of the image's end.
                if (scrollOffset > 0) {
                    scrollTo(0, scrollOffset);
                } else {
                    reverseScroll = false;
                }
            } else {
                scrollOffset++;
                if (scrollOffset + this.viewHeight < this.imageHeight) {
                    scrollTo(0, scrollOffset);
                } else {
                    reverseScroll = true;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spec sizes are stored, and setImageBitmap scales with them; a bitmap set before the
        // first measure is scaled here once the width is known.
        boolean unmeasured = this.viewWidth == 0;
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (unmeasured && this.viewWidth != 0 && getScaleType() == ScaleType.MATRIX && getDrawable() instanceof BitmapDrawable) {
            setImageBitmap(((BitmapDrawable) getDrawable()).getBitmap());
        }
    }

    private static class ReboundHandler extends Handler {
        /**
         * Weak so queued messages do not keep a discarded view alive; ticks for a collected view
         * are dropped.
         */
        private final WeakReference<ReboundImageView> viewRef;

        ReboundHandler(ReboundImageView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.viewRef.get() != null) {
                this.viewRef.get().onScrollTick(msg);
            }
        }
    }
}
