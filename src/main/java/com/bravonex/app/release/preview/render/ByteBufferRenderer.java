package com.bravonex.app.release.preview.render;

import android.media.MediaCodec;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * The sink of the MediaCodec worker: the codec decodes straight into the output Surface, and each
 * output buffer is released to it, drawn when it has a time and dropped when not.
 */
public class ByteBufferRenderer implements VideoFrameSink {
    private final int width;
    private final int height;
    private final Surface surface;
    private MediaCodec codec;

    public ByteBufferRenderer(int width, int height, Surface surface) {
        this.width = width;
        this.height = height;
        this.surface = surface;
    }

    public void setCodec(MediaCodec codec) {
        this.codec = codec;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void renderOutput(int index, ByteBuffer[] buffers, Long timeUs) {
        if (codec == null || index < 0) {
            return;
        }
        try {
            codec.releaseOutputBuffer(index, timeUs != null);
        } catch (IllegalStateException e) {
            // the codec was flushed or released meanwhile: the buffer is gone already
        }
    }

    @Override
    public void onFrame(int index, ByteBuffer[] planes, Long timeUs) {
        renderOutput(index, planes, timeUs);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
