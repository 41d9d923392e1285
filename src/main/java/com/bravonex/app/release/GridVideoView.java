/*
 * Shows one video inside a grid cell, with an ImageView overlay (swapImage) that holds a still
 * frame until the first video frame renders and is reused for screenshots. showBitmap places the
 * video in one of three ways: letterbox fit, center crop, or rescaling a saved transform to a new
 * cell size. translateVideo, addRotation and the saveStartRect/scaleVideo pair then adjust the
 * video's position, rotation and scale. They write the resulting offset, scale or rotation into
 * the shared VideoData (item.brushMask), so the stored transform and the on-screen texture stay in
 * step. Player events reach the owner through Listener.
 */
package com.bravonex.app.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravonex.app.R;
import com.bravonex.app.infoc.editor.FinalSaveReport;
import com.bravonex.app.infoc.gridplus.GridFinalSaveInfoc;
import com.bravonex.baselib.config.Logger;
import com.bravonex.cloudlib.sns.videolist.widget.ExoTextureVideoView;
import com.bravonex.cloudlib.sns.videolist.widget.TextureVideoView;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class GridVideoView extends RelativeLayout {

    private ExoTextureVideoView videoView;

    private ImageView swapImage;

    private Listener listener;

    /**
     * Set once the first video frame has rendered; getScreenShot uses it to decide whether to hide
     * the overlay again after capturing.
     */
    private boolean started;

    private View videoBg;

    public boolean selected;

    /**
     * The still frame shown in swapImage; updateSwapMatrix reads its width and height, so a bitmap
     * must have been passed to showBitmap first.
     */
    public Bitmap bitmap;

    private int fitWidth;

    private int fitHeight;

    /**
     * Last factor from frame pixels to cell pixels, written by the fit and center-crop paths.
     */
    private float fitScale = 1;


    private View contentView;

    public ImageInfo item;

    public GridCell layout;

    public int index;

    public int slot;

    public int viewWidth;

    public int viewHeight;

    /**
     * With the full constructor this is the same object as item.brushMask, so writes through
     * either name are seen by both.
     */
    public VideoData videoInfo;

    /**
     * True places the whole frame inside the cell; false uses center crop (fitVideoSize).
     */
    public boolean fitMode;

    public boolean keepRatio;

    public String videoPath;

    public int frameCount;

    public float startX;

    public float startY;

    public float pivotX;

    public float pivotY;

    /**
     * Only set and cleared inside showBitmap to pick the rescale path.
     */
    private boolean rescaling = false;

    /**
     * Cell size at the end of the previous showBitmap; used to rescale a saved transform when the
     * cell size changes, and zero until the first call.
     */
    private int lastWidth = 0;

    private int lastHeight = 0;

    boolean ready = true;

    public interface Listener {

        void onPrepared(GridVideoView sticker);

        void onFinished(String path);

        void onFailed();
    }

    public GridVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GridVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Requires item.brushMask to be non-null, since its fitFlag is read here; the item's pan
     * offsets are reset to zero for the new view.
     */
    public GridVideoView(Context context, ImageInfo item, GridCell layout,
            int viewWidth, int viewHeight, boolean keepRatio, int slot,
            int index, String path, int frameCount) {
        super(context);
        this.item = item;
        this.layout = layout;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.keepRatio = keepRatio;
        this.slot = slot;
        this.index = index;
        this.videoPath = path;
        videoInfo = item.brushMask;
        fitMode = videoInfo.fitFlag;
        this.frameCount = frameCount;
        pivotX = 0;
        pivotY = 0;
        item.offsetX = 0;
        item.offsetY = 0;
        initView();
    }

    /**
     * The XML constructors leave videoInfo null, hence the guard before logging.
     */
    private void initView() {
        if (videoInfo != null)
        Log.d("GridVideoView" + hashCode(), "VideoGrid  initView video.offsetLeft: "
                        + videoInfo.offsetLeft + ", video.offsetTop:" + videoInfo.offsetTop
                        + ", video.scale = " + videoInfo.scale + ", video.width = "
                        + videoInfo.width + ", video.height = " + videoInfo.height);
        setWillNotDraw(false);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflater returns the root, so contentView is this view
        // itself.
        contentView = inflater.inflate(R.layout.layout_video_grid, this, true);
        videoBg = contentView.findViewById(R.id.video_bg);
        videoView = contentView.findViewById(R.id.grid_video_view);
        // FIT_XY is only the starting mode; showBitmap replaces it with FIT_CENTER, CENTER_CROP or
        // CENTER.
        videoView.setScaleType(TextureVideoView.ScaleMode.FIT_XY);
        videoView.setVideoGrid(true);
        swapImage = contentView.findViewById(R.id.video_swap_img);
    }

    /**
     * Shows the overlay so the cell is not blank while the player prepares; ready is false until
     * playback completes, and onCompletion sets it back to true.
     */
    public void loadVideo() {
        if (videoView == null)
            return;
        if (swapImage != null) {
            swapImage.setVisibility(View.VISIBLE);
        }
        item.brushMask.ready = false;
        // The path is captured once, so onFinished reports the file this call loaded even if
        // brushMask.path changes later.
        final String path = item.brushMask.path;
        videoView.setVideoPath(path);
        videoView.setLooping(false);
        videoView.setMediaPlayerCallback(new ExoTextureVideoView.MediaPlayerCallback() {
            @Override
            public void onPrepared() {
                if (listener != null) {
                    listener.onPrepared(GridVideoView.this);
                }
            }

            @Override
            public boolean onError(Exception e) {
                if (listener != null) {
                    listener.onFailed();
                }
                return false;
            }

            @Override
            public void onCompletion() {
                item.brushMask.ready = true;
                if (listener != null) {
                    listener.onFinished(path);
                }
            }

            // Once real frames appear, the overlay is hidden, the stored mute state is applied to
            // the player and whether the file has an audio track is recorded.
            @Override
            public boolean onRenderedFirstFrame() {
                hideSwapImage();
                // 判断当前是否是禁音状态
                togglePlayback();

                item.brushMask.hasAudio = videoView.hasAudioTrack();
                started = true;
                return true;
            }

            @Override
            public void onBufferingUpdate(int percent) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }
        });
    }

    /**
     * Hides the overlay 200 ms later on the main thread, so the first video frame is on screen
     * before the still frame goes away; the subscription is not kept, so the hide cannot be
     * cancelled.
     */
    public void hideSwapImage() {
        Observable.just(swapImage).delay(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ImageView>() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ImageView imageView) {
                        hideView(imageView);
                    }

                    public void hideView(ImageView view) {
                        if (view != null) {
                            view.setVisibility(INVISIBLE);
                        }
                    }

                });
    }

    /**
     * The playback wrappers below skip a missing player and log any exception instead of throwing
     * it.
     */
    public void pauseVideo() {
        try {
            if (videoView != null)
                videoView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startVideo() {
        try {
            if (videoView != null) {
                videoView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopVideo() {
        try {
            if (videoView != null) {
                videoView.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeVideo() {
        try {
            if (videoView != null)
                videoView.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLooping(boolean loop) {
        if (videoView != null)
            videoView.setLooping(loop);
    }



    public void updateLayout(GridCell cell, int viewWidth, int viewHeight,
                             int slot, int index, int frameCount) {
        this.layout = cell;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.slot = slot;
        this.index = index;
        this.frameCount = frameCount;
    }

    /**
     * The deltas add to the current translation. The stored offset is the centered position plus
     * that translation, e.g. cell width 400, texture width 600 and translationX 50 give offsetLeft
     * (400-600)/2+50 = -50. The export-pending flags are raised so a later save knows the layout
     * changed.
     */
    public void translateVideo(float transLeft, float transTop) {
        videoView.setTranslationX(videoView.getTranslationX() + transLeft);
        videoView.setTranslationY(videoView.getTranslationY() + transTop);

        videoInfo.offsetLeft =
                (viewWidth - videoView.getVideoSizeWidth()) / 2 + (int) videoView.getTranslationX();
        videoInfo.offsetTop =
                (viewHeight - videoView.getVideoSizeHeight()) / 2 + (int) videoView.getTranslationY();
        GridFinalSaveInfoc.isExportPending = true;
        FinalSaveReport.isExportPending = true;
        videoInfo.dirty = true;
    }

    /**
     * Takes the rescale path when a saved transform differs from the default (scale 1, zero
     * offsets, zero rotation) and calculateFitMode is false; otherwise it resets to fit or center
     * crop. A null or recycled bitmap is stored but nothing else is done.
     */
    public void showBitmap(Bitmap bitmap, boolean calculateFitMode) {
        this.bitmap = bitmap;
        if (bitmap == null|| bitmap.isRecycled()) {
            return;
        }
        swapImage.setImageBitmap(this.bitmap);
        float r1 = (float) viewWidth / viewHeight;
        float r2 = (float) bitmap.getWidth() / bitmap.getHeight();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = 1;
        if ((videoInfo.scale != 1
                || videoInfo.offsetLeft != 0
                || videoInfo.offsetTop != 0 || videoInfo.rotation != 0)
                && !calculateFitMode) {
            rescaling = true;
            if(lastWidth != 0 && lastHeight != 0) {
                // If the width is unchanged the height ratio is used, otherwise the width ratio,
                // e.g. 300x400 growing to 600x400 gives scale 2. On the first call scale stays 1
                // and the last size is set to the current one, so the offset math below divides by
                // the same size.
                scale =  lastWidth == viewWidth ? (float)viewHeight / lastHeight : (float)viewWidth / lastWidth;
            }else {
                lastHeight = viewHeight;
                lastWidth = viewWidth;
            }
        } else {
            rescaling = false;
        }

        if (rescaling) {
            rescaling = false;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    viewWidth, viewHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setScaleType(TextureVideoView.ScaleMode.CENTER);
            videoView.setLayoutParams(layoutParams);

            float oldscale = videoInfo.scale;
            videoInfo.scale = videoInfo.scale * scale;
            int scaledWidth = (int) Math.ceil(videoInfo.width * videoInfo.scale);
            int scaledHeight = (int) Math.ceil(videoInfo.height * videoInfo.scale);
            if (scaledWidth != 0 && scaledHeight != 0) {
                videoView.updateVideoTransform(viewWidth, viewHeight, scaledWidth, scaledHeight);

                // Keeps the video's center at the same relative place in the cell. Example:
                // offsetLeft 10, width 200, old scale 1, cell 300 to 600 wide, new scale 2: center
                // 110 becomes 220, minus half the new width 200, giving offsetLeft 20.
                videoInfo.offsetLeft =
                        (videoInfo.offsetLeft + videoInfo.width * oldscale / 2) * viewWidth / lastWidth - videoInfo.width * videoInfo.scale / 2;
                videoInfo.offsetTop =
                        (videoInfo.offsetTop + videoInfo.height * oldscale / 2) * viewHeight / lastHeight - videoInfo.height * videoInfo.scale / 2;

                // CENTER mode centers the texture, so translation is the stored offset minus that
                // centered position, rounded up.
                int tx = (int) Math.ceil(videoInfo.offsetLeft - (viewWidth - scaledWidth) / 2.0f);
                int ty = (int) Math.ceil(videoInfo.offsetTop - (viewHeight - scaledHeight) / 2.0f);

                videoView.setTranslationX(tx);
                videoView.setTranslationY(ty);
                rotateVideo(videoInfo.rotation);
            }
        } else {
            int boxWidth;
            int boxHeight;
            int fWidth;
            int fHeight;
            if (fitMode) {
                // The cell being wider than the frame means height is the limiting side.
                if (r1 > r2) {
                    fitScale = (float) viewHeight / bitmap.getHeight();
                    boxWidth = (int) (width * fitScale);
                    boxHeight = viewHeight;
                    fWidth = boxWidth;
                    fHeight = boxHeight;
                } else {
                    fitScale = (float) viewWidth / bitmap.getWidth();
                    boxWidth = (int) (height * fitScale);
                    boxHeight = viewWidth;
                    fWidth = boxHeight;
                    fHeight = boxWidth;
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        viewWidth, viewHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                videoView.setScaleType(TextureVideoView.ScaleMode.FIT_CENTER);
                videoView.setLayoutParams(layoutParams);
                swapImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                swapImage.setLayoutParams(layoutParams);
                videoView.updateVideoTransform(viewWidth, viewHeight, fWidth, fHeight);
                //重置旋转和位移
                videoView.setTranslationX(0);
                videoView.setTranslationY(0);
                rotateVideo(0);

                // The stored transform is rebuilt from the texture's resulting size, with scale =
                // shown width / source width; dirty is cleared because this is the default
                // placement.
                videoInfo.offsetLeft =
                        (viewWidth - videoView.getVideoSizeWidth()) / 2 + (int) videoView.getTranslationX();
                videoInfo.offsetTop =
                        (viewHeight - videoView.getVideoSizeHeight()) / 2 + (int) videoView.getTranslationY();
                videoInfo.scale =
                    (float) videoView.getVideoSizeWidth() / item.brushMask.width;
                videoInfo.rotation = 0;
                videoInfo.dirty = false;
            } else {
                //给视图赋予默认值，在CenterCrop状态下
                fitVideoSize(width, height);
                //重置旋转和位移
                videoView.setTranslationX(0);
                videoView.setTranslationY(0);
                rotateVideo(0);

                videoInfo.offsetLeft =
                    (viewWidth - videoView.getVideoSizeWidth()) / 2 + (int) videoView.getTranslationX();
                videoInfo.offsetTop =
                    (viewHeight - videoView.getVideoSizeHeight()) / 2 + (int) videoView.getTranslationY();
                videoInfo.scale =
                    (float) videoView.getVideoSizeWidth() / item.brushMask.width;
                videoInfo.rotation = 0;
                videoInfo.dirty = false;
            }
        }
        // fitFlag is written only after the next layout pass.
        scheduleFlagSync(fitMode);
        updateSwapMatrix();

        // Saved for the next showBitmap call to compute the rescale ratio.
        lastWidth = viewWidth;
        lastHeight = viewHeight;
    }

    /**
     * Center crop: the side that would fall short is matched to the cell and the other overflows.
     * Example: cell 400x300 (ratio 1.33) and frame 1080x1920 (ratio 0.5625) give fitScale 400/1080
     * ≈ 0.370, fitWidth 400 and fitHeight 711; the 411 extra rows are cropped.
     */
    private void fitVideoSize(int width, int height) {
        int w = viewWidth;
        int h = viewHeight;

        float r1 = (float) w / h;
        float r2 = (float) width / height;
        // Scale the video so that it covers the whole cell (center crop)
        if (r1 > r2) {
            fitScale = (float) w / width;
            fitHeight = (int) (height * fitScale);
            fitWidth = w;
        } else {
            fitScale = (float) h / height;
            fitWidth = (int) (width * fitScale);
            fitHeight = h;
        }
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        videoView.setLayoutParams(flp);
        videoView.setScaleType(TextureVideoView.ScaleMode.CENTER_CROP);
        videoView.updateVideoTransform(viewWidth, viewHeight, fitWidth, fitHeight);
    }

    /**
     * The listener is added to videoView's observer and tries to remove itself from contentView's
     * on its first call, then copies fitMode into videoInfo.fitFlag. The pre-16 branch uses the
     * older method name because removeOnGlobalLayoutListener only exists from API 16.
     */
    private void scheduleFlagSync(final boolean fitMode) {
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < 16) {
                        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    videoInfo.fitFlag = fitMode;
                }
            });
    }

    /**
     * Mirrors the video placement on the overlay: rotate about the bitmap center, then scale from
     * the origin, then move by the stored offset. In this order the offset is in cell pixels and
     * is not scaled.
     */
    private void updateSwapMatrix() {
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        flp.addRule(RelativeLayout.CENTER_IN_PARENT);
        Matrix matrix = new Matrix();
        matrix.postRotate(videoInfo.rotation, bitmap.getWidth() / 2.0f,
            bitmap.getHeight() / 2.0f);
        matrix.postScale(videoInfo.scale, videoInfo.scale, 0, 0);
        matrix.postTranslate(videoInfo.offsetLeft, videoInfo.offsetTop);
        swapImage.setLayoutParams(flp);
        swapImage.setScaleType(ImageView.ScaleType.MATRIX);
        swapImage.setImageMatrix(matrix);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * The background view acts as the selection highlight.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            if (videoBg != null) {
                videoBg.setVisibility(VISIBLE);
            }
        } else {
            if (videoBg != null) {
                videoBg.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Forces the overlay visible with the current transform so the drawing cache holds a frame
     * even when the texture would not be captured. It is hidden again only if playback has
     * started; before that it stays up anyway.
     */
    public Bitmap getScreenShot() {
        updateSwapMatrix();
        if (swapImage != null) {
            swapImage.setVisibility(VISIBLE);
        }
        buildDrawingCache(true);
        Bitmap b = getDrawingCache(true);
        if (started) {
            if (swapImage != null) {
                swapImage.setVisibility(INVISIBLE);
            }
        }
        return b;
    }

    /**
     * Applies the stored muted flag to the player instead of flipping it, storing volume 0 or 1 to
     * match.
     */
    public void togglePlayback() {
        try {
            if (isMuted()) {
                if (videoView != null) {
                    videoView.mute();
                    videoInfo.volume = 0.0f;
                }
            } else {
                if (videoView != null) {
                    videoView.unmute();
                    videoInfo.volume = 1.0f;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMuted() {
        return videoInfo != null && videoInfo.muted;
    }

    /**
     * true turns sound on; unlike togglePlayback this also updates the stored muted flag.
     */
    public void setVolume(boolean value) {
        if (videoView != null) {
            if (!value) {
                videoView.mute();
                videoInfo.volume = 0.0f;
                videoInfo.muted = true;
            } else {
                videoView.unmute();
                videoInfo.volume = 1.0f;
                videoInfo.muted = false;
            }
        }
    }

    public boolean getFitMode() {
        return fitMode;
    }

    /**
     * Resets the item's zoom, pan, rotation and mirror state and stores the flag, but moves
     * nothing on screen; a following showBitmap applies the new mode.
     */
    public void setFitMode(boolean fitFlag) {
        item.scale = 1;
        item.offsetX = 0;
        item.offsetY = 0;
        item.rotation = 0;
        item.zoomStatus = 0;
        item.mirror = 1;
        item.vmirror = 1;
        fitMode = fitFlag;
        item.isFit = fitFlag;
        videoInfo.fitFlag = fitMode;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void seekVideo(int i) {
        if (videoView != null)
            videoView.seekTo(i);
    }

    /**
     * The angle is absolute, not added to the current one.
     */
    public void rotateVideo(float degree) {
        videoView.setRotation(degree);
        videoInfo.dirty = true;
    }

    public void addRotation(int degrees) {
        // The remainder keeps the angle below 360 in size, e.g. 270 + 180 = 450 becomes 90.
        item.brushMask.rotation = item.brushMask.rotation + degrees;
        item.brushMask.rotation = item.brushMask.rotation % 360;
        rotateVideo(item.brushMask.rotation);
        GridFinalSaveInfoc.isExportPending = true;
        FinalSaveReport.isExportPending = true;
    }

    public int getCurrentDegrees() {
        if (item != null && videoInfo != null) {
            return item.brushMask.rotation;
        }
        return 0;
    }

    /**
     * scale is relative to the rectangle captured by saveStartRect, so that must run when a pinch
     * begins. Each side moves by width*|scale-1|/2, e.g. a 400-wide rect at scale 1.5 grows 100
     * per side to 600. Results under 0.1x or over 10x the source width are dropped with no change.
     */
    public void scaleVideo(float scale) {

        int videoWidth = mStartRect.right - mStartRect.left;
        int videoHeight = mStartRect.bottom - mStartRect.top;
        float x = Math.abs(scale - 1);

        int newLeft;
        int newTop;
        int newRight;
        int newBottom;

        if (scale < 1) {
            newLeft = mStartRect.left + (int) (videoWidth * x / 2);
            newTop = mStartRect.top + (int) (videoHeight * x / 2);
            newRight = mStartRect.right - (int) (videoWidth * x / 2);
            newBottom = mStartRect.bottom - (int) (videoHeight * x / 2);
        } else {
            newLeft = mStartRect.left - (int) (videoWidth * x / 2);
            newTop = mStartRect.top - (int) (videoHeight * x / 2);
            newRight = mStartRect.right + (int) (videoWidth * x / 2);
            newBottom = mStartRect.bottom + (int) (videoHeight * x / 2);
        }

        int scaleWidth = newRight - newLeft;
        int scaleHeight = newBottom - newTop;

        float newScale = scaleWidth / (float) item.brushMask.width;
        if (newScale < 0.1f || newScale > 10f) {
            return;
        }
        videoView.setScaleType(TextureVideoView.ScaleMode.CENTER);
        videoView.updateVideoTransform(viewWidth, viewHeight, scaleWidth,
                scaleHeight);
        videoInfo.offsetLeft = newLeft;
        videoInfo.offsetTop = newTop;
        videoInfo.scale = scaleWidth / (float) item.brushMask.width;
        GridFinalSaveInfoc.isExportPending = true;
        FinalSaveReport.isExportPending = true;
    }

    /**
     * Video bounds in cell pixels at the start of a scale gesture.
     */
    Rect mStartRect = new Rect();

    /**
     * Uses the same centered-plus-translation formula as translateVideo, so scaleVideo starts from
     * the texture's current on-screen bounds.
     */
    public void saveStartRect() {

        mStartRect.left = (viewWidth - videoView.getVideoSizeWidth()) / 2 + (int) videoView.getTranslationX();
        mStartRect.top = (viewHeight - videoView.getVideoSizeHeight()) / 2 + (int) videoView.getTranslationY();
        mStartRect.right = mStartRect.left + videoView.getVideoSizeWidth();
        mStartRect.bottom = mStartRect.top + videoView.getVideoSizeHeight();

        Logger.log("saveVideo onScaleBegin,  mStartRect.left = " + mStartRect.left + ", mStartRect.top = " + mStartRect.top + ", mStartRect.right = " + mStartRect.right + ", mStartRect.bottom = " + mStartRect.bottom);
    }
}
