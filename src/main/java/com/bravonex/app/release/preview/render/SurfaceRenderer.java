package com.bravonex.app.release.preview.render;

import android.view.Surface;

import com.bravonex.app.release.codec.FrameRenderer;

import java.nio.ByteBuffer;

/**
 * The sink of the MediaReader worker: hands each shown planar YUV frame to a
 * {@link FrameRenderer}, which draws it with a {@link YuvRenderer} on its own EGL thread onto the
 * output Surface (created on the first frame).
 */
public class SurfaceRenderer implements VideoFrameSink {
    private final int width;
    private final int height;
    private final Surface surface;
    private FrameRenderer frameRenderer;

    public SurfaceRenderer(int width, int height, Surface surface) {
        this.width = width;
        this.height = height;
        this.surface = surface;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void renderOutput(int index, ByteBuffer[] buffers, Long timeUs) {
        onFrame(index, buffers, timeUs);
    }

    @Override
    public void onFrame(int index, ByteBuffer[] planes, Long timeUs) {
        if (timeUs == null || planes == null || surface == null || width <= 0 || height <= 0) {
            return;
        }
        if (frameRenderer == null) {
            frameRenderer = new FrameRenderer(width, height, surface, new YuvRenderer(width, height));
        }
        frameRenderer.submitFrame(planes, timeUs * 1000L);
    }

    /** Frees the GL side. */
    public void release() {
        if (frameRenderer != null) {
            frameRenderer.release();
            frameRenderer = null;
        }
    }
}
