package com.bravonex.videolib.gl;

import java.nio.ByteBuffer;

import jp.co.cyberagent.android.a.a_2;

/**
 * Where a transition renderer takes its frames from: the current texture, raw resources of the
 * transition (by kind, 0 when none), and the frame's buffers or textures.
 */
public interface FrameSource {
    int getTextureId();

    boolean isReady();

    /** A raw resource id of the given kind, or 0. */
    int getResource(a_2 type);

    ByteBuffer[] getBuffers();

    int[] getTextures();
}
