package com.bravonex.app.release.preview.render;

import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Where the video workers put decoded frames. A null time means the frame is dropped (not drawn).
 * The MediaReader worker hands planar YUV buffers to onFrame; the MediaCodec worker decodes into
 * getSurface() and hands output buffer indexes to renderOutput.
 */
public interface VideoFrameSink {

    void onFrame(int index, ByteBuffer[] planes, Long timeUs);

    Surface getSurface();

    void renderOutput(int index, ByteBuffer[] buffers, Long timeUs);
}
