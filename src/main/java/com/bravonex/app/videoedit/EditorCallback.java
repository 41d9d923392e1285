package com.bravonex.app.videoedit;

/**
 * What the video editor tells its panels: the playback state, and the back key. A panel that is
 * busy (blocked) keeps the editor from switching away from it.
 */
public interface EditorCallback {

    enum PlaybackState {
        PLAY,
        PAUSE,
        COMPLETED
    }

    void onPlaybackStateChanged(PlaybackState state);

    /** True when the panel consumed the back key. */
    default boolean onBackPressed() {
        return false;
    }

    default boolean isBlocked() {
        return false;
    }
}
