package com.bravonex.videolib.transition;

/**
 * A time span (ms, end excluded) in which a transition plays.
 */
public class FrameRange {
    public final long start;
    public final long end;

    public FrameRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
