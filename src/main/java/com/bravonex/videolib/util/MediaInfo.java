package com.bravonex.videolib.util;

import android.media.MediaMetadataRetriever;

/**
 * A video clip, or one thumbnail of it: the file, where the thumbnail's frame is, and the clip's
 * length read from the file by {@link #load}.
 */
public class MediaInfo {
    public String path;
    /** Frame time of a timeline thumbnail, ms. */
    public int startTimeMs;
    /** Frame time of a trim-screen thumbnail, ms. */
    public int timeOffset;
    /** Length in ms: the whole file, or the range given to load. */
    public long duration;

    /**
     * Reads the length of the video at path. startMs / endMs (ms, -1 = the file's start / end)
     * limit the range whose length is kept. A file that cannot be read gives 0.
     */
    public void load(String path, int startMs, int endMs) {
        this.path = path;
        long fileDuration = 0;
        if (path != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (value != null) {
                    fileDuration = Long.parseLong(value.trim());
                }
            } catch (RuntimeException e) {
                fileDuration = 0;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        long start = startMs < 0 ? 0 : Math.min(startMs, fileDuration);
        long end = endMs < 0 ? fileDuration : Math.min(endMs, fileDuration);
        duration = Math.max(0L, end - start);
    }

    public long getDuration() {
        return duration;
    }
}
