/*
 * Drives a MediaDecodeController for export. When enabled, it seeks to the video clock's start
 * time and pauses the workers at construction. Later resume and seek calls do nothing while
 * disabled. It also turns the probed source format into a TextureMovieEncoder configuration: width
 * and height are swapped for orthogonal rotations, or the edit info's layout is used instead, and
 * an audio configuration is added only when an audio track was found.
 */
package com.bravonex.app.release.codec;

import android.opengl.EGL14;
import android.view.Surface;

import com.bravonex.app.release.preview.audio.AudioOutput;
import com.bravonex.app.release.preview.util.VideoLayout;
import com.bravonex.app.videoedit.VideoEditInfo;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.gles.encoder2.TextureMovieEncoder;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtils;

public class ExportMediaController extends MediaDecodeController{

    /**
     * Holds the video clock so getStartTime can ask it for the start position; 0 is used when no
     * clock was given.
     */
    MediaDecodeController.FrameSync frameSync2;
    final boolean enabled;


    public ExportMediaController(File sourceFile, Surface outputSurface, PlaybackListener playbackListener, FrameSync videoClock, FrameSync audioClock, AudioOutput audioOutput, long rangeStartUs, long rangeEndUs, boolean videoOnly, boolean enabled, boolean seekOnStart, boolean playerVideo1) {
        super(sourceFile, outputSurface, playbackListener, videoClock, audioClock ,audioOutput, rangeStartUs, rangeEndUs, videoOnly, playerVideo1);
        // Assigned before the seek below, because getStartTime reads it; seekTo then adds
        // rangeStartUs to that value before clamping.
        this.frameSync2=videoClock;
        this.enabled = enabled;
        if (this.enabled) {
            super.seekTo(getStartTime(), seekOnStart);
            setPaused(true);
        }
    }

    public long getStartTime(){
        return frameSync2==null? 0 : frameSync2.getStartTime();
    }

    public long getLastFrameTimeUs(){
        return lastFrameTimeUs;
    }

    public int getFrameRate(){
        return this.frameRate;
    }

    public void pausePlayback() {
        if (enabled) {
            super.pauseDecoders();
        }
        else {
            // When disabled, this call parks the workers paused.
            setPaused(true);
        }
    }

    @Override
    public void resumeDecoders() {
        if (enabled) {
            super.resumeDecoders();
        }
    }

    public void seekTo(long timeUs) {
        if (enabled) {
            super.seekTo(timeUs, true);
        }
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
    }

    @Override
    public void release() {
        stopped = true;
        super.release();
    }

    /**
     * Returns null when outputFile is null. It must run on a thread with a current EGL context,
     * because EGL14.eglGetCurrentContext() is captured here as the encoder's shared context.
     */
    public TextureMovieEncoder.EncoderConfig createEncoderConfig(File outputFile, long maxDurationUs, int rotation,VideoEditInfo videoEditInfo){
        TextureMovieEncoder.EncoderConfig.AudioConfig audioConfig = null;
        if (outputFile == null){
            return null;
        }

        float bitrate;
        int width = TextureRotationUtils.isOrthoRotation(rotation) ? videoHeight : videoWidth;
        int height = TextureRotationUtils.isOrthoRotation(rotation) ? videoWidth : videoHeight;

        int videoFps = frameRate;

        TextureMovieEncoder.EncoderConfig encoderConfig;

        if (hasAudio()) {
            audioConfig = new TextureMovieEncoder.EncoderConfig.AudioConfig(channelCount,sampleRate,bytesPerSecond,pcmEncoding, bytesPerSample);
        }

        if (videoEditInfo == null){
            bitrate = computeBitrate(width, height, videoFps);
            encoderConfig = new TextureMovieEncoder.EncoderConfig(outputFile, width, height, width, height, EGL14.eglGetCurrentContext(),
                    maxDurationUs, null, videoFps, bitrate, 10, audioConfig);
        }else {
            // The edit info's rotation is added to the requested rotation before VideoLayout picks
            // the output size, and the bitrate then follows that size rather than the source size.
            int[] outputSize = VideoLayout.computeLayout(videoEditInfo, videoWidth, videoHeight, rotation + videoEditInfo.rotation);
            bitrate = computeBitrate(outputSize[0], outputSize[1], videoFps);
            encoderConfig = new TextureMovieEncoder.EncoderConfig(outputFile, outputSize[0], outputSize[1], outputSize[0], outputSize[1], EGL14.eglGetCurrentContext(), maxDurationUs, null,
                    videoFps, bitrate, 10, audioConfig);
        }
        return encoderConfig;
    }

    private float computeBitrate(int width, int height, int videoFps)
    {
        // For 1280x720 at 30 fps the divisor is 27,648,000, which gives about 0.116.
        float bitrate = 3.2E06F / (width * height * videoFps);
        return bitrate;
    }

}
