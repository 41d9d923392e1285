package com.bravonex.videolib.transition;

/**
 * The time span (ms) in which slide index is shown.
 */
public class SegmentInfo {
    public int index;
    public long startTime;
    public long endTime;

    public SegmentInfo() {
    }

    public SegmentInfo(int index, long startTime, long endTime) {
        this.index = index;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
