package com.bravonex.videolib;

/**
 * What the video library asks of the app that hosts it.
 */
public interface VideoClientProxy {
    /** Longest recording or clip the app allows, in milliseconds. */
    long getMaxRecordDurationMs();
}
