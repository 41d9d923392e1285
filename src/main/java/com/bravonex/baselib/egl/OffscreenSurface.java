package com.bravonex.baselib.egl;

/**
 * A pbuffer surface of the given size, for drawing without a window.
 */
public class OffscreenSurface extends EglSurfaceBase {
    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        eglSurface = eglCore.createOffscreenSurface(width, height);
    }
}
