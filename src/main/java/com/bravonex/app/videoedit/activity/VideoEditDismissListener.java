package com.bravonex.app.videoedit.activity;

/**
 * Told by the video save dialog when it is dismissed.
 */
public interface VideoEditDismissListener {
    void onVideoEditDismissed();
}
