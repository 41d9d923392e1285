package com.bravonex.videolib.transition;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.a.h;

/**
 * Keyframes that animate a set of frames: seekTo(time) gives each frame, for every kind of value
 * a keyframe animates, the value of the latest keyframe of that kind that has started by then
 * (or the first one, before any has started).
 */
public class Timeline {
    private final List<Keyframe> keyframes = new ArrayList<>();
    private final List<h> frames = new ArrayList<>();

    public void clear() {
        keyframes.clear();
        frames.clear();
    }

    public void addKeyframe(Keyframe keyframe) {
        if (keyframe != null) {
            keyframes.add(keyframe);
        }
    }

    /** A frame the keyframes animate. */
    public void addFrame(h frame) {
        if (frame != null && !frames.contains(frame)) {
            frames.add(frame);
        }
    }

    public List<Keyframe> getKeyframes() {
        return keyframes;
    }

    /** Sets the frames' animated values for time (ms). */
    public void seekTo(long time) {
        List<Integer> kinds = new ArrayList<>();
        for (Keyframe keyframe : keyframes) {
            if (!kinds.contains(keyframe.type)) {
                kinds.add(keyframe.type);
            }
        }
        for (int kind : kinds) {
            Keyframe started = null;
            Keyframe first = null;
            for (Keyframe keyframe : keyframes) {
                if (keyframe.type != kind) {
                    continue;
                }
                if (first == null || keyframe.startTime < first.startTime) {
                    first = keyframe;
                }
                if (keyframe.startTime <= time && (started == null || keyframe.startTime >= started.startTime)) {
                    started = keyframe;
                }
            }
            Keyframe current = started != null ? started : first;
            if (current == null) {
                continue;
            }
            float value = current.valueAt(time);
            for (h frame : frames) {
                frame.setAnimatedValue(kind, value);
            }
        }
    }
}
