package com.bravonex.videolib.gl;

import android.opengl.GLES20;

import com.bravonex.baselib.config.Logger;

/**
 * GL checks of the transition renderers.
 */
public final class GlUtil2 {
    private GlUtil2() {
    }

    /** Logs the pending GL error, if any, with the operation that caused it. */
    public static void checkGlError(String operation) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Logger.e(operation + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
