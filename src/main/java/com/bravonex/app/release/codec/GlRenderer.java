/*
 * Runs an OffscreenRenderer on its own thread, with an EGL context that shares the given context
 * and an offscreen surface of the given size. Callers on other threads only set flags under lock
 * and notify. requestDraw asks for a draw and requestRelease asks for teardown. The thread creates
 * the context on its first pass, then waits on lock and acts on whichever flags are set when it
 * wakes. Several requestDraw calls made before the thread wakes result in a single draw.
 */
package com.bravonex.app.release.codec;

import android.opengl.EGLContext;
import android.os.Process;

import com.bravonex.app.release.preview.render.OffscreenRenderer;
import com.bravonex.baselib.config.Logger;
import com.bravonex.baselib.egl.EglCore;
import com.bravonex.baselib.egl.OffscreenSurface;

/**
 * Builds a GL env on its own thread and renders using the given renderer.
 *
 */

public class GlRenderer {
    private OffscreenRenderer renderer;
    private OffscreenSurface eglSurface;
    private EglCore eglCore = null;
    private int width;
    private int height;
    /**
     * Guards the flags and the GL objects; the render thread holds it while drawing, so requests
     * block until a draw finishes.
     */
    private Object lock = new Object();
    private EglThread eglThread;
    private boolean contextCreated = false;
    private boolean drawRequested = false;
    private boolean released = false;

    private class EglThread extends Thread {
        private EglCore eglCore = null;
        private EGLContext sharedContext;

        public EglThread(EGLContext context) {
            sharedContext = context;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
            renderLoop();
        }

        private void renderLoop() {
            try {
                while (true) {
                    synchronized (lock) {
                        // The first pass creates the context and surface, then continues, so flags
                        // set in the meantime are checked before the first wait.
                        if (!contextCreated) {
                            contextCreated = true;
                            eglCore = new EglCore(sharedContext, 0);
                            eglSurface = new OffscreenSurface(eglCore, width, height);
                            eglSurface.makeCurrent();
                            if (renderer != null && eglCore != null) {
                                renderer.onSurfaceCreated(null, null);
                                renderer.onSurfaceChanged(null, width, height);
                            }
                            continue;
                        }
                        // Release is checked before draw, so a pending draw is dropped once
                        // release has been requested.
                        if (released) {
                            releaseGl();
                            break;
                        }
                        if (drawRequested) {
                            drawRequested = false;
                            if (renderer != null) {
                                renderer.onDrawFrame(null);
                            }
                        }
                        // Waiting releases lock, which lets requestDraw and requestRelease set
                        // their flags.
                        lock.wait();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting ends the thread and frees GL.
                Logger.d("latch is interrupted!");
                releaseGl();
            } catch (RuntimeException e) {
                // Runtime failures, including those from EGL setup or drawing, are reported to the
                // renderer before GL is freed.
                Logger.d("render loop failed: " + e);
                if (renderer != null) {
                    renderer.onFailed(e);
                }
                releaseGl();
            }
        }

        private void releaseGl() {
            // The monitor is reentrant, so this works when called from inside the loop's
            // synchronized block.
            synchronized (lock) {
                if (renderer != null) {
                    renderer.release();
                }
                if (eglSurface != null) {
                    eglSurface.release();
                }
                if (eglCore != null) {
                    eglCore.release();
                }
            }
        }
    }

    public GlRenderer(EGLContext context, int width, int height, OffscreenRenderer r) {
        this.width = width;
        this.height = height;
        initialize(context, r);
    }

    public boolean isReady() {
        // False until the renderer itself reports ready; setting up the EGL thread alone is not
        // enough.
        return renderer != null && renderer.isReady();
    }

    public void setSuspended(boolean suspended) {
        if (renderer != null) {
            renderer.setSuspended(suspended);
        }
    }

    private void initialize(EGLContext context, OffscreenRenderer r) {
        renderer = r;
        eglThread = new EglThread(context);
        eglThread.start();
    }

    public void requestDraw() {
        synchronized (lock) {
            drawRequested = true;
            lock.notifyAll();
        }
    }

    public void requestRelease() {
        synchronized (lock) {
            released = true;
            lock.notifyAll();
        }
    }
}
