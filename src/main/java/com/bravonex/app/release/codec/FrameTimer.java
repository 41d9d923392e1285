/*
 * Paces decoded frames against the wall clock. The first call after a reset ties a wall time to
 * the frame's timestamp. Each later call sleeps until the gap since the previous frame has
 * elapsed, then moves both anchors forward. Frames that are more than a frame duration late are
 * reported invalid, except that every lateFrameLimit-th consecutive late frame is let through.
 * reset, seek, flush and setSpeed only clear the anchor, and the speed is fixed at 1.0.
 */
package com.bravonex.app.release.codec;

import com.bravonex.baselib.config.Logger;

public class FrameTimer implements MediaDecodeController.FrameSync {
    private static int rateNumerator = 5;
    private static int rateDenominator = 5;

    private int frameRate = 30;
    /**
     * Field initialisers run in order, so frameRate is already 30 here: (long)(5 * 1.0) * (1000000
     * / 30) = 5 * 33333 = 166,665 us.
     */
    private long frameDurationUs = computeFrameDurationUs();
    private long startWallTimeUs;
    private long baseVideoTimeUs;
    private boolean needsResync;
    /**
     * Starts at 10 and becomes frameRate / 5 only after setFrameRate is called, for example 6 at
     * 30 fps.
     */
    private int lateFrameLimit = 10;
    private int lateFrameCount = 0;

    @Override
    public void onFrameDrawn(long time) {}

    @Override
    public boolean waitForFrame(long frameTimeUs) {
        // Zero marks an unset anchor, so the first frame after any reset is passed through
        // immediately without waiting.
        if (startWallTimeUs == 0) {
            startWallTimeUs = System.nanoTime() / 1000;
            baseVideoTimeUs = frameTimeUs;
            return true;
        }

        if (needsResync) {
            baseVideoTimeUs = frameTimeUs - 33333;
            needsResync = false;
        }

        long diff = frameTimeUs - baseVideoTimeUs;
        boolean valid = true;
        if (diff < 0) {
            Logger.d("Weird, video times went backward");
            diff = 0;
            valid = false;
        } else if (diff == 0) {
            Logger.d("Warning: current frame and previous frame had same timestamp");
            valid = false;
        } else if (diff > 1000 * 10000) {
            diff = 1000 * 5000; // 5 seconds, in microseconds
        }

        long desiredUs = startWallTimeUs + diff;
        long nowUs = System.nanoTime() / 1000;
        long allowedEarlyUs = 100;

        if (nowUs - desiredUs > frameDurationUs) {
            // Too late: drop the frame, but let one through after lateFrameLimit late frames in a row.
            lateFrameCount++;
            if (lateFrameCount == lateFrameLimit) {
                lateFrameCount = 0;
                valid = true;
            } else {
                valid = false;
            }
        } else {
            lateFrameCount = 0;
        }

        // Sleeps until within 100 us of the target time; a late frame skips the loop entirely.
        // Interrupts are swallowed and the remaining wait is recomputed.
        while (nowUs < (desiredUs - allowedEarlyUs)) {
            long sleepTimeUs = desiredUs - nowUs;
            if (sleepTimeUs > (100 * 5000)) {
                // Never sleep for more than 500ms at once.
                sleepTimeUs = 100 * 5000;
            }

            try {
                System.nanoTime();
                Thread.sleep(sleepTimeUs / 1000, (int) (sleepTimeUs % 1000) * 1000);
                System.nanoTime();
            } catch (InterruptedException e) { }
            nowUs = System.nanoTime() / 1000;
        }

        // Both anchors move by the same diff, so the next frame is timed from this frame rather
        // than from the first one.
        startWallTimeUs += diff;
        baseVideoTimeUs += diff;

        return valid;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        frameDurationUs = computeFrameDurationUs();
        lateFrameLimit = computeLateFrameLimit();
    }

    private long computeFrameDurationUs() {
        return (long) (rateNumerator * getSpeed()) * (1000000 / (long) (frameRate * getSpeed()));
    }

    // Number of consecutive late frames after which one is shown anyway
    private int computeLateFrameLimit() {
        return frameRate / rateDenominator;
    }

    @Override
    public void setSpeed(float speed) {
        startWallTimeUs = 0;
        frameDurationUs = computeFrameDurationUs();
    }

    @Override
    public void reset() {
        startWallTimeUs = 0;
    }

    @Override
    public void seek(long timeUs, boolean isToKeyframe) {
        startWallTimeUs = 0;
    }

    @Override
    public void flush() {
        startWallTimeUs = 0;
    }

    @Override
    public long getStartTime() {
        return 0;
    }

    @Override
    public float getSpeed() {
        return 1.0f;
    }

}
