package com.bravonex.app.release;

/**
 * The video clip of a grid cell (ImageInfo.brushMask): its file, size and duration.
 */
public class VideoData {
    public String path;
    public int width;
    public int height;
    public long duration;
    /** The part of the clip the grid uses, in ms, set by the trim screen (endTimeMs 0: to its end). */
    public long startTimeMs;
    public long endTimeMs;
    /** The clip's input to the grid save's encoder, set by VideoGridTask.doSave: the clip's file (not trimmed or placed). */
    public String maskPath;
    /** Stacking order of the clip in a video grid save: higher comes first. */
    public int sortIndex;
    /** The clip fits inside its cell (true) or fills it, cropped (false). */
    public boolean fitFlag;
    /** The placement changed since the cell's image layer was last rendered. */
    public boolean dirty;
    /** The clip's sound is off in the grid; volume is 0 then, else 1. */
    public boolean muted;
    public float volume = 1f;
    /** The clip played through once in its cell (its first frames are known). */
    public boolean ready;
    /** The clip has a sound track. */
    public boolean hasAudio;
    /** False when the clip is switched off in its cell (shown as a still). */
    public boolean enabled = true;

    /** Placement of the clip in its cell: offset, scale and rotation. */
    public float offsetLeft;
    public float offsetTop;
    public float scale = 1f;
    public int rotation;

    /** Puts the clip back to its initial placement in the cell. */
    public void reset() {
        offsetLeft = 0f;
        offsetTop = 0f;
        scale = 1f;
        rotation = 0;
    }
}
