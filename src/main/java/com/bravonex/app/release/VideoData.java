package com.bravonex.app.release;

/**
 * The video clip of a grid cell (ImageInfo.brushMask): its file, size and duration.
 */
public class VideoData {
    public String path;
    public int width;
    public int height;
    public long duration;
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
