// Stand-in for the GPUImage fork's resource-kind type (obfuscated name a_2 in the tree), which the served gpuimage 2.1.0 lacks.
package jp.co.cyberagent.android.a;

/** The kinds of raw resources a transition's frame source supplies (FrameSource.getResource). */
public enum a_2 {
    /** The mask image of a masked (two-input) transition. */
    MASK,
    /** An overlay image drawn on top of the frames. */
    OVERLAY
}
