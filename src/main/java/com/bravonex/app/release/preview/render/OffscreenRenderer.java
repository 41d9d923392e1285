package com.bravonex.app.release.preview.render;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A renderer driven on an offscreen EGL thread (GlRenderer): the GLSurfaceView.Renderer calls plus
 * readiness, suspension and release of its GL objects.
 */
public interface OffscreenRenderer {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    void release();

    boolean isReady();

    void setSuspended(boolean suspended);

    /** The GL thread failed (EGL set-up or a frame) and ends. */
    void onFailed(RuntimeException e);
}
