package com.bravonex.imagelib.filter;

/**
 * Names of the filter parameters that can be set on a filter besides its strength.
 */
public class FilterId {
    public enum FilterKind {
        /** Opacity of a blend layer (for example a sky or texture blend). */
        ALPHA_BLEND,
        /** Offsets of the three glitch effects. */
        GLITCH_OFFSET,
        GLITCH2_OFFSET,
        GLITCH3_OFFSET
    }
}
