package com.bravonex.app.release;

/**
 * One picked image or video of the current edit, as ImageContainer holds it. ImageInfo is the same
 * record with the editor's fields; this is the part the reports and the video grid read.
 */
public class ImageItem {
    /** The image or video file. */
    public String path;

    /** The video clip of the cell, or null for a photo. */
    public VideoData brushMask;

    /** True when the cell holds a video clip. */
    public boolean hasMask() {
        return this.brushMask != null;
    }
}
