// Stand-in for the GPUImage fork's GPUImageFilter (1.x package layout), which the served gpuimage 2.1.0 lacks: built on the served filter.GPUImageFilter.
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A served GPUImage filter with the fork's clear colour: when one is set, the target is cleared to
 * it before the filter draws (the colour shows where the picture does not cover the view).
 * Subclasses that can also work on plain pixels (without OpenGL) override filterPixels.
 */
public class GPUImageFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {
    private float[] clearColor;

    public GPUImageFilter() {
        super();
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setGlClearColor(float red, float green, float blue) {
        clearColor = new float[]{red, green, blue};
    }

    /** Clears the current target to the clear colour, when one is set. */
    protected void clearTarget() {
        if (clearColor != null) {
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        clearTarget();
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    /**
     * Applies the filter to ARGB pixels in place, as its shader would, and returns true; returns
     * false when the filter has no form without OpenGL.
     */
    public boolean filterPixels(int[] argb, int width, int height) {
        return false;
    }
}
