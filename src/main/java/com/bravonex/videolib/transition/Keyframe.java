package com.bravonex.videolib.transition;

/**
 * One animated value of a transition: from startValue at startTime to endValue at endTime (ms),
 * of a kind: 3 scale, 4 sideways move, 8 alpha (the frames' animated values).
 */
public class Keyframe {
    public long startTime;
    public long endTime;
    public float startValue;
    public float endValue;
    public int type;

    /** The value at time: linear between the ends, held before and after. */
    public float valueAt(long time) {
        if (time <= startTime || endTime <= startTime) {
            return time >= endTime ? endValue : startValue;
        }
        if (time >= endTime) {
            return endValue;
        }
        return startValue + (endValue - startValue) * (time - startTime) / (float) (endTime - startTime);
    }
}
