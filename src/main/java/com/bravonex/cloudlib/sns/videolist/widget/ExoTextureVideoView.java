package com.bravonex.cloudlib.sns.videolist.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * The video view of a grid cell: TextureVideoView's player with looping, stop and seek, an audio
 * track check, and a frame size set by the cell (updateVideoTransform) instead of a scale mode
 * alone. Its callback tells the cell when the first frame is on screen.
 */
public class ExoTextureVideoView extends TextureVideoView {

    public interface MediaPlayerCallback {
        void onPrepared();

        boolean onError(Exception e);

        void onCompletion();

        boolean onRenderedFirstFrame();

        void onBufferingUpdate(int percent);

        void onVideoSizeChanged(int width, int height);
    }

    private boolean looping;
    private boolean videoGrid;
    private int videoSizeWidth;
    private int videoSizeHeight;

    public ExoTextureVideoView(Context context) {
        super(context);
    }

    public ExoTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaPlayerCallback(final MediaPlayerCallback callback) {
        super.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(looping);
                if (callback != null) {
                    callback.onPrepared();
                }
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (callback != null) {
                    callback.onVideoSizeChanged(width, height);
                }
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (callback != null) {
                    callback.onBufferingUpdate(percent);
                }
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) {
                    callback.onCompletion();
                }
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return callback != null && callback.onError(new Exception("media player error " + what + "/" + extra));
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && callback != null) {
                    return callback.onRenderedFirstFrame();
                }
                return false;
            }
        });
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /** Stops playback and goes back to the start. */
    public void stop() {
        pause();
        seekTo(0);
    }

    public void seekTo(int millis) {
        if (prepared && player != null) {
            player.seekTo(millis);
        }
    }

    /** True when the clip has a sound track (false until it is prepared). */
    public boolean hasAudioTrack() {
        if (!prepared || player == null) {
            return false;
        }
        try {
            for (MediaPlayer.TrackInfo info : player.getTrackInfo()) {
                if (info != null && info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }

    /** In a grid cell the frame size comes from the cell (updateVideoTransform). */
    public void setVideoGrid(boolean videoGrid) {
        this.videoGrid = videoGrid;
    }

    /** Width of the frame as shown, after updateVideoTransform; the view's width before. */
    public int getVideoSizeWidth() {
        return videoGrid && videoSizeWidth > 0 ? videoSizeWidth : getWidth();
    }

    public int getVideoSizeHeight() {
        return videoGrid && videoSizeHeight > 0 ? videoSizeHeight : getHeight();
    }

    /** Shows the frame at videoWidth x videoHeight, centred in a view of viewWidth x viewHeight. */
    public void updateVideoTransform(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        videoSizeWidth = videoWidth;
        videoSizeHeight = videoHeight;
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale((float) videoWidth / viewWidth, (float) videoHeight / viewHeight, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }
}
