/*
 * Opens a media file and probes its first video and audio tracks with MediaExtractor. It runs a
 * video worker and, when an audio clock or output is given and an audio track exists, an audio
 * worker. Both workers share syncLock and, with audio present, a one-count AudioLatch. The
 * constructor builds the video side first because that probe fills startTimeUs and
 * lastFrameTimeUs, which the audio worker also receives. Control calls take the controller's
 * monitor and forward to both workers; pausing, speed changes and seeks while paused also wake
 * threads waiting on syncLock.
 */
package com.bravonex.app.release.codec;

import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.bravonex.app.release.preview.audio.AudioOutput;
import com.bravonex.app.release.preview.util.AudioLatch;
import com.bravonex.app.release.preview.util.PcmFormat;
import com.bravonex.app.release.preview.render.ByteBufferRenderer;
import com.bravonex.app.release.preview.render.SurfaceRenderer;
import com.bravonex.baselib.config.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaDecodeController {
    private static final String TAG = MediaDecodeController.class.getSimpleName();
    private static final String VIDEO_THREAD_TAG= TAG+"_VideoThread";
    private static final String AUDIO_THREAD_TAG= TAG+"_AudioThread";
    private static final String VIDEO_LOG_TAG= "["+ VIDEO_THREAD_TAG + "]";
    private static final String AUDIO_LOG_TAG= "["+ AUDIO_THREAD_TAG + "]";

    private File sourceFile;
    private PlaybackListener playbackListener;
    private FrameSync videoClock;
    private FrameSync audioClock;
    private AudioOutput audioOutput;
    private long rangeStartUs;
    private long rangeEndUs;
    private boolean videoOnly;

    private RatioTypeProvider videoDecoder;
    private DecodeWorker audioDecoder;

    private Surface outputSurface;

    /**
     * Filled by findVideoTrack and read by ExportMediaController; they stay 0 when no video track
     * is found.
     */
    int videoWidth;
    int videoHeight;
    int frameRate;
    private long durationUs;
    /**
     * Long.MIN_VALUE until a video track supplies its first sample time; it acts as the lower
     * bound in seekTo.
     */
    private long startTimeUs=Long.MIN_VALUE;
    /**
     * Largest sample time found near the end of the video track, or -1 when none is found. It caps
     * seekTo and is handed to both workers.
     */
    long lastFrameTimeUs=0;

    // audio pcm format
    int channelCount;
    int sampleRate;
    private boolean hasAudio=false;

    int pcmEncoding;
    int bytesPerSample;
    /**
     * Equals sampleRate * channelCount * bytesPerSample; for example, 44,100 Hz stereo at 2 bytes
     * per sample gives 176,400.
     */
    int bytesPerSecond;

    /**
     * Monitor given to both workers. The controller calls notifyAll on it after a pause, after a
     * speed change, and after a seek while the video worker is paused.
     */
    Object syncLock = new Object();
    protected boolean stopped = false;

    /**
     * Created with a count of one only when audio is present, and attached to both workers;
     * pauseDecoders counts it down.
     */
    private AudioLatch frameBuffer=null;

    public static interface FrameCallback {
        void onBuffersReady(long timeUs, int index, ByteBuffer[] buffers, boolean endOfStream);

        void onPosition(long timeUs);
    }

    /**
     * Timing source handed to the workers. FrameTimer is one implementation: it paces by the wall
     * clock and returns false from waitForFrame for late frames.
     */
    public static interface FrameSync {

        boolean waitForFrame(long frameTimeUs);

        float getSpeed();

        void setSpeed(float speed);

        void reset();

        void seek(long timeUs, boolean isToKeyframe);

        void onFrameDrawn(long timeUs);

        long getStartTime();

        void flush();
    }

    /**
     * Receives events from both workers, routed through the adapters built in initVideoDecoder and
     * initAudioDecoder.
     */
    public static interface PlaybackListener {
        void onStart();

        void onStop();

        void onPause();

        void onEnd();

        void onPosition(long currentPlayTimeUs);

        void onAudioStart();

        void onSeek(long seekPositionUs);

        boolean isFinished();
    }


    public MediaDecodeController(File sourceFile, Surface outputSurface, PlaybackListener playbackListener,
                                 FrameSync videoClock, FrameSync audioClock, AudioOutput audioOutput,
                                 long rangeStartUs, long rangeEndUs, boolean videoOnly, boolean playerVidev1) {
        this.sourceFile=sourceFile;
        this.outputSurface=outputSurface;
        this.playbackListener = playbackListener;
        this.videoClock = videoClock;
        this.audioClock = audioClock;
        this.audioOutput = audioOutput;
        this.rangeStartUs = rangeStartUs;
        this.rangeEndUs = rangeEndUs;
        this.videoOnly = videoOnly;

        // Runs before audio setup because findVideoTrack sets startTimeUs and lastFrameTimeUs,
        // which the audio worker is constructed with.
        initVideoDecoder(playerVidev1);

        // Audio is attempted only when an audio clock or output was supplied; otherwise hasAudio
        // stays false and no latch is created.
        if(audioClock != null || this.audioOutput != null){

            hasAudio = initAudioDecoder(playerVidev1);

        }
        if(hasAudio){

            frameBuffer = new AudioLatch(1);
            if(videoDecoder!=null)
                videoDecoder.attachBuffer(frameBuffer);
            if(audioDecoder!=null)
                audioDecoder.attachBuffer(frameBuffer);
        }
    }

    public boolean hasAudio(){
        return hasAudio;
    }

    public boolean isVideoTimed(){
        return videoOnly || !hasAudio();
    }

    public void setVideoOnly(boolean videoOnly){
        this.videoOnly = videoOnly;
        // Only the output is switched to pass-through to match the new flag; the decoder workers
        // are not told about it.
        if (audioOutput != null){
            audioOutput.setPassThrough(videoOnly);
        }
    }

    public void initVideoDecoder(final boolean playerVideo1) {
        synchronized (this) {
            // An unreadable file leaves videoDecoder null, and every later control method checks
            // for that.
            if (!sourceFile.canRead()) {
                Logger.d("Unable to read " + sourceFile);
                return;
            }
            try {
                // Just one track for now
                findVideoTrack();

                // Each worker event is forwarded to playbackListener only when one is set. A seek
                // that asks to resume also resumes the audio worker, flushes the audio clock and
                // reports onEnd, provided audio and an output exist.
                DecodeWorker.DecodeListener videoListener = new DecodeWorker.DecodeListener() {
                    @Override
                    public void onReady() {
                        if(playbackListener != null)
                            playbackListener.onStart();
                    }

                    @Override
                    public void onPause() {
                        if(playbackListener != null)
                            playbackListener.onStop();
                    }

                    @Override
                    public void onResume() {
                        if(playbackListener != null)
                            playbackListener.onPause();
                    }

                    @Override
                    public void onSeek(long timeUs, boolean doResume) {
                        if(playbackListener != null)
                            playbackListener.onPosition(timeUs);

                        if(doResume && hasAudio() && audioOutput!=null){
                            audioDecoder.resume();
                            if(audioClock != null)
                                audioClock.flush();

                            if(playbackListener != null)
                                playbackListener.onEnd();
                        }
                    }

                    @Override
                    public boolean isFinished() {
                        return playbackListener != null && playbackListener.isFinished();
                    }

                    @Override
                    public void onPosition(long timeUs) {
                        if (null != playbackListener) {
                            playbackListener.onSeek(timeUs);
                        }
                    }
                };

                // playerVideo1 selects VideoDecoder rendering through SurfaceRenderer; otherwise
                // VideoDecoder2 with ByteBufferRenderer is used. Both receive the probed size,
                // frame rate, start and last-frame times, and syncLock.
                if(playerVideo1) {
                    videoDecoder = new VideoDecoder(sourceFile.getPath(), videoListener, videoClock,
                            rangeStartUs, rangeEndUs, frameRate, startTimeUs, lastFrameTimeUs,
                            new SurfaceRenderer(videoWidth, videoHeight, outputSurface), syncLock);
                }else{
                    videoDecoder = new VideoDecoder2(sourceFile.getPath(), videoListener, videoClock,
                            rangeStartUs, rangeEndUs, frameRate, startTimeUs, lastFrameTimeUs,
                            new ByteBufferRenderer(videoWidth, videoHeight, outputSurface), syncLock);
                }

                //video codec initial and configure
                if(videoDecoder!=null)
                    videoDecoder.start();


            } catch (IOException e) {
                // The exception is logged and swallowed. videoDecoder stays null only if the
                // failure happened before it was assigned.
                Logger.d("IOException occured! " + e);
            }

            if (videoDecoder == null) {
                Logger.d("video decoder not found");
            }
        }
    }

    public int getVideoState(){
        // Gives -2 when no video decoder exists; otherwise it gives the worker's own ratio type.
        return videoDecoder != null ? videoDecoder.getRatioType() : -2;
    }

    private void findVideoTrack() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
        extractor.setDataSource(sourceFile.toString());
        // Only the first track whose MIME type starts with "video/" is used; any later video
        // tracks are ignored.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                extractor.selectTrack(i);
                startTimeUs = extractor.getSampleTime();
                if (videoClock != null){
                    // The clock is told the first sample time before any frame is decoded.
                    videoClock.onFrameDrawn(extractor.getSampleTime());
                }
                videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                durationUs = format.getLong(MediaFormat.KEY_DURATION);
                try {
                    // MediaFormat.getInteger throws NullPointerException when the key is absent,
                    // so a missing or non-positive frame rate falls back to 30.
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    if (frameRate <= 0) {
                        frameRate = 30;
                    }
                } catch(NullPointerException e) {
                    Logger.d("Cannot retrieve frame rate! Use 30 as default");
                    frameRate = 30;
                }
                // The duration is passed as the point to scan back from; the extractor is released
                // right after this, in the finally block.
                lastFrameTimeUs = findLastFrameTime(extractor, durationUs);
                break;
            }
        }
        } finally {
            extractor.release();
        }
    }

    /**
     * The second argument is the track duration. The scan starts 10000 us before it, e.g. at
     * 4,990,000 for a 5,000,000 us track. It seeks to the previous sync sample and keeps the
     * largest sample time up to the end; -1 when the track gives no sample times.
     */
    private long findLastFrameTime(MediaExtractor extractor, long startTimeUs) {
        // Saved so the extractor can be moved back near its earlier position once the last time is
        // found.
        long previousSampleTimeUs = extractor.getSampleTime();
        if (startTimeUs >= 10000) {
            startTimeUs -= 10000;
        } else {
            startTimeUs = 0;
        }
        long lastTimeUs = -1;
        if (null != extractor) {
            while (true) {
                // Each pass seeks to the sync sample at or before startTimeUs and reads to the end
                // of the track, keeping the largest time rather than the last one read.
                extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                long time;
                while ((time = extractor.getSampleTime()) >= 0) {
                    lastTimeUs = Math.max(lastTimeUs, time);
                    extractor.advance();
                    if (extractor.getSampleTime() == time) {
                        // the extractor does not move on: it gives no sample times
                        return -1;
                    }
                }
                if (lastTimeUs == -1) {
                    if (startTimeUs == 0) {
                        // no sample even from the start: the track gives no sample times
                        return -1;
                    }
                    // No frame found; retry with a more backward time.
                    long originalStartTimeUs = startTimeUs;
                    // Steps back another 10,000 us on each pass, for example 4,980,000 after
                    // 4,990,000, until a sample is found or zero has been tried.
                    if (startTimeUs >= 10000) {
                        startTimeUs -= 10000;
                    } else {
                        startTimeUs = 0;
                    }
                    Logger.d("failed to retrieve last frame time via starting time " + originalStartTimeUs + ", adjust it to " + startTimeUs);
                } else {
                    extractor.seekTo(previousSampleTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    return lastTimeUs;
                }
            }
        }
        return -1;
    }

    // Returns the index of the first audio track, or -1 if there is none.
    private int findAudioTrack() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        // The finally block releases the extractor on both return paths and on exceptions.
        try {
        extractor.setDataSource(sourceFile.toString());
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            // The first "audio/" track wins, and its format fills channelCount, sampleRate,
            // pcmEncoding, bytesPerSample and bytesPerSecond as a side effect.
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                // 16-bit PCM is assumed unless API 24 or later reports KEY_PCM_ENCODING.
                pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                        pcmEncoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
                    }
                }
                bytesPerSample = PcmFormat.getBytesPerSample(pcmEncoding);
                bytesPerSecond = sampleRate * channelCount * bytesPerSample;
                return i;
            }
        }
        return -1;
        } finally {
            extractor.release();
        }
    }

    public AudioOutput getAudioOutput() {
        return this.audioOutput;
    }

    public boolean initAudioDecoder(final boolean playerAudio1) {
        synchronized (this){
            if (!sourceFile.canRead()) {
                Logger.d("Unable to read " + sourceFile);
                return false;
            }
            try {
                int audioTrack = findAudioTrack();

                // With no audio track, the output is released and cleared, so later code sees no
                // audio output.
                if (audioTrack == -1) {
                    Logger.d("cannot init audio decoder due to no audio channel present...");
                    audioOutput.release();
                    audioOutput = null;
                    return false;
                }
                // Configured with the audio clock's speed, or 1.0 when there is no clock, and with
                // the current videoOnly flag.
                audioOutput.configure(audioTrack, channelCount, sampleRate, bytesPerSample, bytesPerSecond,
                        audioClock != null? audioClock.getSpeed():1.0f,
                        0,
                        videoOnly);
                // If playback cannot start, the output is released and cleared, and the audio
                // worker is still built afterwards with that null output.
                try{
                    audioOutput.play();
                }catch(Exception e){
                    Logger.w("failed to start audio track playing", e);
                    audioOutput.release();
                    audioOutput = null;
                }

                // The audio thread's start is reported as onAudioStart, and its stop as onEnd.
                DecodeWorker.ThreadCallback audioListener = new DecodeWorker.ThreadCallback() {
                    @Override
                    public void onStart() {
                        if(playbackListener != null)
                            playbackListener.onAudioStart();
                    }

                    @Override
                    public void onStop() {
                        if(playbackListener != null)
                            playbackListener.onEnd();
                    }
                };

                // playerAudio1 selects AudioDecoder, otherwise AudioDecoder2 is used; both share
                // syncLock and the start and last-frame times taken from the video probe.
                audioDecoder = playerAudio1 ?
                        new AudioDecoder(sourceFile.getPath(), audioListener, audioClock, rangeStartUs, rangeEndUs, startTimeUs, lastFrameTimeUs, audioOutput, syncLock) :
                        new AudioDecoder2(sourceFile.getPath(), audioListener, audioClock, rangeStartUs, rangeEndUs, startTimeUs, lastFrameTimeUs, audioOutput, syncLock);

                //audio codec initial and configure
                if(audioDecoder!=null)
                    audioDecoder.start();

            } catch (IOException e) {
                Logger.e("IOException occurred while init audio! " + e);
            } catch (Exception e) {
                Logger.e("Exception occurred while init audio! " + e);
            }

            // Exceptions above are logged and swallowed, so the result is true only when an audio
            // worker object was created.
            if (audioDecoder == null) {
                Logger.d("cannot init audio decoder impl! no audio present...");
                return false;
            }
            return true;
        }
    }

    /**
     * Needs a video decoder; the audio worker is paused as well only while an audio output
     * remains.
     */
    protected void setPaused(final boolean paused){
        if(videoDecoder == null) {
            Logger.d("video codec is not available!!!");
            return;
        }
        videoDecoder.setPaused(paused);
        if(audioOutput != null){
            if(audioDecoder != null){
                audioDecoder.setPaused(paused);
            }
        }
    }

    public long getVideoPositionUs() {
        // Reads under the controller's monitor, so it waits for any pause, seek or release already
        // in progress.
        synchronized (this) {
            return videoDecoder != null ?
                    videoDecoder.getPosition() : 0;
        }
    }

    /**
     * Skipped when there is no video decoder or it is paused. The shared latch is counted
     * down before either worker is paused.
     */
    void pauseDecoders() {
        synchronized (this) {
            if (videoDecoder == null ||
                    videoDecoder.isPaused()) {
                return;
            }
            if (frameBuffer!=null) {
                frameBuffer.countDown();
            }

            videoDecoder.pause();

            if (audioDecoder != null) {
                audioDecoder.pause();
            }

            //waiting thread to be pause.
            int checkCount = 0;
            // Polls at most 20 times, 10 ms apart (about 200 ms), for the audio thread to reach
            // WAITING before waking syncLock waiters.
            while (hasAudio() && audioDecoder != null && !audioDecoder.isInState(Thread.State.WAITING) && checkCount < 20) {
                try {
                    Thread.sleep(10);
                    checkCount++;
                } catch (Throwable e) {
                    Logger.d("Play state waiting is interrupted!");
                }
            }

            // notifyAll must hold the syncLock monitor; it wakes any worker blocked on the shared
            // lock.
            synchronized (syncLock) {
                syncLock.notifyAll();
            }
        }
    }

    /**
     * Resumes both workers without notifying syncLock, unlike pausing, speed changes and seeks.
     */
    void resumeDecoders() {
        synchronized (this) {
            if (videoDecoder != null) {
                videoDecoder.resume();
            }
            if (audioDecoder != null) {
                audioDecoder.resume();
            }
        }
    }

    void seekTo(final long seekPosition, final boolean isSync) {
        synchronized (this) {
            // Bound numbers to right range
            long timeUs = Math.min(
                    Math.min(rangeEndUs,
                            Math.max(
                                    seekPosition + rangeStartUs,
                                    startTimeUs)),
                    lastFrameTimeUs);

            if (videoDecoder != null) {
                videoDecoder.seek(timeUs, isSync);
            }
            if (audioDecoder != null) {
                audioDecoder.seek(timeUs, isSync);
            }

            synchronized (syncLock) {
                // Make sure there is at least one waiting job
                if (videoDecoder != null &&
                        videoDecoder.isPaused()) {
                    syncLock.notifyAll();
                }
            }
        }
    }

    void setSpeed(final float speed){
        synchronized (this) {
            if (videoDecoder != null) {
                // Each clock change is posted to its own worker rather than applied here. The
                // audio side also sets the output's pitch to the same speed, and does so only
                // while an audio output exists.
                videoDecoder.post(new Runnable() {
                    @Override
                    public void run() {
                        if(videoClock != null){
                            videoClock.setSpeed(speed);
                        }
                    }
                });
            }

            if (audioDecoder != null) {
                audioDecoder.post(new Runnable() {
                    @Override
                    public void run() {

                        if(audioOutput != null) {
                            if(audioClock != null){
                                audioClock.setSpeed(speed);
                            }
                            audioOutput.setPitch(speed);
                        }
                    }
                });
            }

            synchronized (syncLock) {
                syncLock.notifyAll();
            }
        }
    }

    /**
     * Releases video first, then audio, then the audio output that the audio worker was built
     * with.
     */
    void release() {
        releaseVideo();
        releaseAudio();
        releaseAudioOutput();
    }


    void releaseVideo() {
        synchronized (this) {
            if (videoDecoder != null) {
                videoDecoder.release();
                // Cleared after release so that later calls find no decoder and skip it.
                videoDecoder = null;
            }
        }
    }

    void releaseAudio() {
        synchronized (this) {
            if (audioDecoder != null) {
                audioDecoder.release();
                audioDecoder = null;
            }
        }
    }



    void releaseAudioOutput(){
        if(audioOutput != null) {
            audioOutput.release();
            audioOutput=null;
        }
    }
}
