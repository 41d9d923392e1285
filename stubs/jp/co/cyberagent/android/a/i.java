// Stand-in for the GPUImage fork's time-aware filter group (obfuscated name i in the tree), built on the served gpuimage 2.1.0 GPUImageFilter.
package jp.co.cyberagent.android.a;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws its filters in order, each into a framebuffer whose texture is the next one's input, the
 * last to the current framebuffer. Fields as the fork names them: z the filters, A the
 * framebuffers, B their textures, C the full-screen quad, D the flipped texture coordinates.
 */
public class i extends h {
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE_FLIPPED = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    protected List<h> z = new ArrayList<>();
    protected int[] A;
    protected int[] B;
    protected FloatBuffer C = buffer(CUBE);
    protected FloatBuffer D = buffer(TEXTURE_FLIPPED);
    private int width;
    private int height;

    /** Sets the filters drawn (in order). */
    public void a(List<? extends h> filters) {
        z = new ArrayList<>();
        if (filters != null) {
            for (h filter : filters) {
                if (filter != null) {
                    z.add(filter);
                }
            }
        }
        if (m()) {
            for (h filter : z) {
                filter.ifNeedInit();
            }
            if (width > 0 && height > 0) {
                a(width, height);
            }
        }
    }

    /** Runs the tasks queued for the GL thread. */
    public void l() {
        runPendingOnDrawTasks();
    }

    public boolean m() {
        return isInitialized();
    }

    /** Builds the GL programs of the group and its filters (needs a current GL context). */
    public void h() {
        ifNeedInit();
        for (h filter : z) {
            filter.ifNeedInit();
        }
    }

    /** Frees the filters and framebuffers. */
    public void i() {
        destroy();
    }

    public int s() {
        return getProgram();
    }

    /** The texture filter index draws into, or -1. */
    public int b(int index) {
        return B != null && index >= 0 && index < B.length ? B[index] : -1;
    }

    /** The output size: the framebuffers are made for it. */
    public void a(int width, int height) {
        onOutputSizeChanged(width, height);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        this.width = width;
        this.height = height;
        deleteFramebuffers();
        for (h filter : z) {
            filter.onOutputSizeChanged(width, height);
        }
        int count = Math.max(0, z.size() - 1);
        A = new int[count];
        B = new int[count];
        for (int k = 0; k < count; k++) {
            GLES20.glGenFramebuffers(1, A, k);
            GLES20.glGenTextures(1, B, k);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, B[k]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, A[k]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, B[k], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    @Override
    public void onDestroy() {
        deleteFramebuffers();
        for (h filter : z) {
            filter.destroy();
        }
        super.onDestroy();
    }

    private void deleteFramebuffers() {
        if (B != null) {
            GLES20.glDeleteTextures(B.length, B, 0);
            B = null;
        }
        if (A != null) {
            GLES20.glDeleteFramebuffers(A.length, A, 0);
            A = null;
        }
    }

    @Override
    public void a(int texture, FloatBuffer cube, FloatBuffer textureCoords, long time, boolean flip) {
        a(texture, cube, textureCoords, time, (float[]) null);
    }

    /** Draws the chain at time; color (r, g, b, a) clears each target, transparent white when null. */
    public void a(int texture, FloatBuffer cube, FloatBuffer textureCoords, long time, float[] color) {
        l();
        if (!m() || z.isEmpty()) {
            return;
        }
        int count = z.size();
        for (int k = 0; k < count; k++) {
            boolean last = k == count - 1;
            if (!last) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, A[k]);
                if (color != null && color.length >= 4) {
                    GLES20.glClearColor(color[0], color[1], color[2], color[3]);
                } else {
                    GLES20.glClearColor(1f, 1f, 1f, 0f);
                }
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            h filter = z.get(k);
            if (k == 0) {
                filter.a(texture, count == 1 ? cube : C, textureCoords, time);
            } else {
                filter.a(texture, last ? cube : C, D, time, false);
            }
            if (!last) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                texture = B[k];
            }
        }
    }
}
