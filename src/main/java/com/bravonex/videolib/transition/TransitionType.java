package com.bravonex.videolib.transition;

/**
 * The transition between the slides of a photo video. OFF shows the slides without one.
 */
public enum TransitionType {
    OFF
}
