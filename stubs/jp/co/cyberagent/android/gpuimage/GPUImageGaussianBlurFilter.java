// Stand-in for the GPUImage fork's GPUImageGaussianBlurFilter, built on the served gpuimage 2.1.0 one: adds the fork's init() and setTargetFrameBuffer(int).
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageGaussianBlurFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter {
    private int targetFrameBuffer;

    public GPUImageGaussianBlurFilter() {
        this(1f);
    }

    public GPUImageGaussianBlurFilter(float blurSize) {
        super(blurSize);
        // the second (last) pass draws into the target framebuffer
        getFilters().set(1, new TargetPass());
        updateMergedFilters();
    }

    /** Builds the GL programs (needs a current GL context). */
    public void init() {
        ifNeedInit();
    }

    /** The framebuffer the blurred result is drawn into (0 = the window). */
    public void setTargetFrameBuffer(int frameBuffer) {
        targetFrameBuffer = frameBuffer;
    }

    private class TargetPass extends GPUImageFilter {
        TargetPass() {
            super(VERTEX_SHADER, FRAGMENT_SHADER);
        }

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
            super.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }
}
