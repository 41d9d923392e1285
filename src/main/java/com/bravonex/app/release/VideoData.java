package com.bravonex.app.release;

/**
 * The video clip of a grid cell (ImageItem.brushMask): its file, size and duration.
 */
public class VideoData {
    public String path;
    public int width;
    public int height;
    public long duration;
}
