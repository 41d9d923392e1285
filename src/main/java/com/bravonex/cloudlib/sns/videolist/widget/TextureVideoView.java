/*
 * Plays one video file into a TextureView through a MediaPlayer. setVideoPath and
 * onSurfaceTextureAvailable both call openPlayer, which creates a player only when both the path
 * and the Surface exist and then prepares it asynchronously. The player's listeners record
 * readiness, apply the volume, update the scaling matrix and pass events to the callback. start,
 * pause and resume set playRequested, which the prepared listener follows, and act on the player
 * only once prepared is true. When the surface is destroyed, both the player and the Surface are
 * released.
 */
package com.bravonex.cloudlib.sns.videolist.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Video view on a TextureView with a MediaPlayer. The player is opened once both a path is set
 * and the surface is available; play/start, pause and resume are remembered until the player is
 * prepared. It starts muted; unmute() turns the sound on.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleMode {
        FIT_CENTER,
        FIT_XY,
        CENTER,
        CENTER_CROP
    }

    public interface MediaPlayerCallback {
        void onPrepared(MediaPlayer mp);

        void onVideoSizeChanged(MediaPlayer mp, int width, int height);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        void onCompletion(MediaPlayer mp);

        boolean onError(MediaPlayer mp, int what, int extra);

        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    private String videoPath;
    /**
     * Protected so a subclass can reach the player. It is null before openPlayer and after
     * releasePlayer.
     */
    protected MediaPlayer player;
    private Surface surface;
    protected boolean prepared;
    /**
     * Starts as true, so a video plays as soon as it is prepared unless pause or stop was called
     * first.
     */
    private boolean playRequested = true;
    private boolean muted = true;
    private ScaleMode scaleMode = ScaleMode.FIT_CENTER;
    private int videoWidth;
    private int videoHeight;
    private MediaPlayerCallback callback;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        this.callback = callback;
    }

    public void setScaleType(ScaleMode mode) {
        this.scaleMode = mode != null ? mode : ScaleMode.FIT_CENTER;
        updateTransform();
    }

    /**
     * Releases any player of an earlier path; the new one opens as soon as the surface exists.
     */
    public void setVideoPath(String path) {
        this.videoPath = path;
        // Releasing first also resets prepared, so start and pause only set the flag until the new
        // player is prepared.
        releasePlayer();
        if (surface != null) {
            openPlayer();
        }
    }

    public void play() {
        start();
    }

    public void start() {
        playRequested = true;
        // Before the player is prepared only the flag is set, and the prepared listener then
        // starts playback.
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        playRequested = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Stops playback and goes back to the start (the picker preview, when its page is left). */
    public void stop() {
        pause();
        if (prepared) {
            player.seekTo(0);
        }
    }

    /**
     * Starts a prepared player again. MediaPlayer throws IllegalStateException when it is in a
     * state that cannot start.
     */
    public void resume() {
        playRequested = true;
        if (prepared) {
            // Unlike start, this does not check isPlaying first.
            player.start();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public boolean isMuted() {
        return muted;
    }

    public void mute() {
        muted = true;
        applyVolume();
    }

    public void unmute() {
        muted = false;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    private void openPlayer() {
        if (videoPath == null || surface == null) {
            return;
        }
        // The player is stored before it is prepared, so releasePlayer can free it if setup fails
        // or the path changes in the meantime.
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            // Applies the current muted flag to the new player.
            applyVolume();
            if (callback != null) {
                callback.onPrepared(p);
            }
            if (playRequested) {
                p.start();
            }
        });
        mp.setOnVideoSizeChangedListener((p, w, h) -> {
            videoWidth = w;
            videoHeight = h;
            updateTransform();
            if (callback != null) {
                callback.onVideoSizeChanged(p, w, h);
            }
        });
        mp.setOnBufferingUpdateListener((p, percent) -> {
            if (callback != null) {
                callback.onBufferingUpdate(p, percent);
            }
        });
        mp.setOnCompletionListener(p -> {
            if (callback != null) {
                callback.onCompletion(p);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            // After an error the controls treat the player as unprepared until a new path or
            // surface opens another one.
            prepared = false;
            return callback != null && callback.onError(p, what, extra);
        });
        mp.setOnInfoListener((p, what, extra) -> callback != null && callback.onInfo(p, what, extra));
        try {
            mp.setSurface(surface);
            mp.setDataSource(videoPath);
            mp.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            if (callback != null) {
                callback.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Maps the video frame into the view: FIT_XY stretches it, FIT_CENTER keeps its aspect ratio
     * inside the view, CENTER shows it at its own size in the middle, CENTER_CROP fills the view and
 * crops the rest.
     */
    private void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Nothing changes until the view is laid out and the video size is known. onSizeChanged
        // and the video-size listener call this again later.
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float sx;
        float sy;
        // The scales are relative to the view because the TextureView first stretches the frame to
        // fill it. For a 1920x1080 video in a 1080x1080 view, FIT_CENTER gives fit 0.5625, sx 1
        // and sy 0.5625, a letterboxed band. CENTER_CROP gives crop 1, sx 1.78 and sy 1.
        switch (scaleMode) {
            case FIT_XY:
                sx = 1f;
                sy = 1f;
                break;
            case CENTER:
                sx = (float) videoWidth / viewWidth;
                sy = (float) videoHeight / viewHeight;
                break;
            case CENTER_CROP:
                float crop = Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
                sx = videoWidth * crop / viewWidth;
                sy = videoHeight * crop / viewHeight;
                break;
            case FIT_CENTER:
            default:
                float fit = Math.min((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
                sx = videoWidth * fit / viewWidth;
                sy = videoHeight * fit / viewHeight;
                break;
        }
        Matrix matrix = new Matrix();
        // Scaling about the view's centre keeps the frame centred, so any crop or band is split
        // evenly between both sides.
        matrix.setScale(sx, sy, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        openPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is released before the Surface it draws to. Returning true lets the
        // TextureView release the SurfaceTexture itself.
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
