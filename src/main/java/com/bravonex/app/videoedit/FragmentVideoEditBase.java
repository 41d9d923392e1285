package com.bravonex.app.videoedit;

import com.bravonex.baselib.common.CommonBaseFragment;

/**
 * Base of the video editor's panels. The panels that show no playback state ignore it.
 */
public class FragmentVideoEditBase extends CommonBaseFragment implements EditorCallback {

    /** Only the first-level tool bar answers true. */
    public boolean isMainToolBar() {
        return false;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
    }
}
