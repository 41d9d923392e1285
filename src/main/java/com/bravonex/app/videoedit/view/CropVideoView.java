/*
 * Stacks a TextureView that shows a MediaPlayer's frames and an overlay that dims everything
 * outside the crop rectangle. setVideoPath creates the player and prepares it asynchronously;
 * onPrepared stores the video size, refits the crop and requests a layout, and the surface reaches
 * the player whichever of texture and player comes first. A start before preparation is only
 * remembered and carried out in onPrepared. setCropRatio and onPrepared both recentre the crop
 * through updateCropArea, while drags on the overlay shift it within the frame.
 */
package com.bravonex.app.videoedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Plays one video and lets the user place a crop frame over it. The frame keeps the ratio set by
 * setCropRatio (0:0 = the whole frame), is as large as the video allows, and can be dragged. The
 * result is in fractions of the video frame (0..1).
 */
public class CropVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = "CropVideoView";

    private final TextureView textureView;
    private final CropOverlay overlay;
    /**
     * Owned by this view: replaced in setVideoPath and released on detach.
     */
    private MediaPlayer player;
    private Surface surface;
    /**
     * False until onPrepared; start, pause, isPlaying and seekTo all check it before touching the
     * player.
     */
    private boolean prepared;
    /**
     * Whether playback is wanted; lets a start before preparation take effect in onPrepared, and
     * pause cancels it.
     */
    private boolean startRequested;
    private int videoWidth;
    private int videoHeight;
    private int ratioW;
    private int ratioH;
    /** Crop frame in fractions of the video frame. */
    private final RectF crop = new RectF(0f, 0f, 1f, 1f);

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;

    public CropVideoView(Context context) {
        this(context, null);
    }

    public CropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new CropOverlay(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVideoPath(String path) {
        // Drops any previous player and its prepared flag before a new one is made, also when the
        // path is null.
        releasePlayer();
        if (path == null) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
                updateCropArea();
                requestLayout();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mediaPlayer);
                }
                // Starts here when start() came before preparation.
                if (startRequested) {
                    mediaPlayer.start();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (completionListener != null) {
                    completionListener.onCompletion(mediaPlayer);
                }
            }
        });
        try {
            mp.setDataSource(path);
            // The texture may not exist yet; onSurfaceTextureAvailable hands the surface over
            // later.
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot open " + path, e);
            // A path that fails to open leaves no player, so later calls do nothing.
            releasePlayer();
        }
    }

    public void start() {
        startRequested = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        startRequested = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void seekTo(int positionMs) {
        if (player != null && prepared) {
            player.seekTo(positionMs);
        }
    }

    /** Ratio of the crop frame, e.g. 1:1 or 16:9; 0:0 frees it to the whole video. */
    public void setCropRatio(int w, int h) {
        ratioW = w;
        ratioH = h;
        updateCropArea();
    }

    /** Fits the crop frame to the ratio and the video size, centred. */
    public void updateCropArea() {
        // Any zero or negative ratio side, or a video size not yet known, gives the whole frame.
        // Each call recentres, so a dragged frame goes back to the middle.
        if (ratioW <= 0 || ratioH <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            crop.set(0f, 0f, 1f, 1f);
        } else {
            float videoAspect = (float) videoWidth / videoHeight;
            float target = (float) ratioW / ratioH;
            // E.g. a 1080x1920 video (aspect 0.5625) with 16:9 (1.778): h = 0.5625 / 1.778 =
            // 0.316, so top 0.342, bottom 0.658.
            if (target > videoAspect) {
                // Wider than the video: full width, part of the height.
                float h = videoAspect / target;
                crop.set(0f, (1f - h) / 2f, 1f, (1f + h) / 2f);
            } else {
                // E.g. a 1920x1080 video with 1:1: w = 1 / 1.778 = 0.5625, so left 0.219, right
                // 0.781.
                float w = target / videoAspect;
                crop.set((1f - w) / 2f, 0f, (1f + w) / 2f, 1f);
            }
        }
        overlay.invalidate();
    }

    public RectF getCropResult() {
        // A copy, so callers cannot move the live frame.
        return new RectF(crop);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A wrap_content side follows the video's aspect ratio from the other side.
        if (videoWidth > 0 && videoHeight > 0) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            android.view.ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null && params.width == LayoutParams.WRAP_CONTENT && h > 0) {
                // E.g. width wrap_content, height 800 and a 1920x1080 video: w = min(available
                // width, 800 * 1920 / 1080 = 1422). An available width of 0 counts as no limit.
                w = Math.min(w > 0 ? w : Integer.MAX_VALUE, h * videoWidth / videoHeight);
            } else if (params != null && params.height == LayoutParams.WRAP_CONTENT && w > 0) {
                h = Math.min(h > 0 ? h : Integer.MAX_VALUE, w * videoHeight / videoWidth);
            }
            // Both sizes are forced exactly, so texture and overlay fill the computed box; if
            // neither side is wrap_content the given sizes are used as they are.
            super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            return;
        }
        // Before the video size is known the usual measuring applies.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }

    private void releasePlayer() {
        // Cleared first so start, pause and seekTo ignore the player until a new one is prepared.
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Kept so a player made later can be given it in setVideoPath.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is detached before the surface it draws to is released.
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // True lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /** Dims the video outside the crop frame, draws the frame and moves it with a drag. */
    private class CropOverlay extends View {
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint();
        private float lastX;
        private float lastY;

        CropOverlay(Context context) {
            super(context);
            dimPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float l = crop.left * w;
            float t = crop.top * h;
            float r = crop.right * w;
            float b = crop.bottom * h;
            // Four strips, above, below, left and right of the frame, dim the rest without drawing
            // over the frame's inside.
            canvas.drawRect(0, 0, w, t, dimPaint);
            canvas.drawRect(0, b, w, h, dimPaint);
            canvas.drawRect(0, t, l, b, dimPaint);
            canvas.drawRect(r, t, w, b, dimPaint);
            canvas.drawRect(l, t, r, b, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A zero size would divide by zero in the move step.
            if (getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    // Claiming the down event is what makes the following moves arrive here.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Finger movement converted to fractions of the view, the same units as crop.
                    float dx = (event.getX() - lastX) / getWidth();
                    float dy = (event.getY() - lastY) / getHeight();
                    lastX = event.getX();
                    lastY = event.getY();
                    // Clamped so the frame stays within 0..1: e.g. left 0.2 and dx -0.3 gives dx
                    // -0.2, stopping at the left edge.
                    dx = Math.max(-crop.left, Math.min(dx, 1f - crop.right));
                    dy = Math.max(-crop.top, Math.min(dy, 1f - crop.bottom));
                    // The frame's size never changes here, only its place.
                    crop.offset(dx, dy);
                    invalidate();
                    return true;
                default:
                    return true;
            }
        }
    }
}
