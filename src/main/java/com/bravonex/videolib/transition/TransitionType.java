package com.bravonex.videolib.transition;

/**
 * The transition between the slides of a photo video. OFF shows the slides without one; TEMPLATE,
 * CHRISTMAS and ONE_LOVE are the transitions of slideshow templates; SHUFFLE picks one of the six
 * plain transitions for each cut, which are ordinals 3 to 8 (POP to FLICK, as
 * TransitionRenderer.randomType draws them). The transition picker indexes its items by ordinal,
 * and Count, the number of kinds, stays last.
 */
public enum TransitionType {
    OFF,
    TEMPLATE,
    SHUFFLE,
    POP,
    PUSH,
    FLOP,
    COVER,
    DISSOLVE,
    FLICK,
    CHRISTMAS,
    ONE_LOVE,
    Count
}
