/*
 * Runs each element of the inherited list z in order as one render pass over a chain of
 * framebuffers. Each pass except the last clears and draws into framebuffer A[pass], and its
 * result becomes the input texture B[pass] of the next pass. The last pass clears and draws into
 * targetFramebuffer, which is 0 unless setTargetFramebuffer changes it. The swapped flag is set by
 * markSwapped and never cleared here; it changes which texture-coordinate buffers the first and
 * last passes receive.
 */
package com.bravonex.videolib.transition;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import com.bravonex.videolib.gl.GlUtil2;
import jp.co.cyberagent.android.a.h;
import jp.co.cyberagent.android.a.i;

public class MultiPassRenderer extends i {

    private int targetFramebuffer = 0;
    private boolean swapped = false;

    public void setTargetFramebuffer(int framebuffer) {
        targetFramebuffer = framebuffer;
    }

    public void markSwapped() {
        swapped = true;
    }

    @Override
    public void a(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, long time, float[] bColor) {
        l();

        if (!m()) {
            return;
        }

        // Every non-final pass indexes A and B by its position, so without both arrays nothing is
        // drawn.
        if (A == null || B == null) {
            return;
        }

        if (z == null) {
            return;
        }

        int iFilter = 0;
        int iFilterCount = z.size();
        boolean bNeedFlip = false;

        for (h glFilter : z) {
            // With three entries, passes 0 and 1 draw off-screen and pass 2 draws into
            // targetFramebuffer. With one entry, the only pass is also the last.
            bNeedFlip = iFilter < iFilterCount - 1;
            if (bNeedFlip) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, A[iFilter]);
                // A null colour array, or one shorter than four, falls back to white with zero
                // alpha.
                if (bColor == null || bColor.length < 4) {
                    GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);
                } else {
                    GLES20.glClearColor(bColor[0], bColor[1], bColor[2], bColor[3]);
                }
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFramebuffer);
                GlUtil2.checkGlError("glBindFramebuffer");
                if (bColor == null || bColor.length < 4) {
                    GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);
                } else {
                    GLES20.glClearColor(bColor[0], bColor[1], bColor[2], bColor[3]);
                }
                GlUtil2.checkGlError("glClearColor");
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                GlUtil2.checkGlError("glClear");
            }

            if (iFilter == 0) {
                if (iFilterCount == 1) {
                    glFilter.a(texture, vertexBuffer, textureBuffer, time);
                } else {
                    // The first of several passes gets C as vertices and D as texture coordinates,
                    // or the caller's texture coordinates once swapped.
                    glFilter.a(texture, C, swapped ? textureBuffer : D, time);
                }
            } else if (iFilter == iFilterCount - 1) {
                glFilter.a(texture,
                           vertexBuffer,
                           swapped ? D : textureBuffer,
                           time,
                           !swapped);
            } else {
                glFilter.a(texture, C, D, time, true);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // 中间的pass输出到离屏纹理，作为下一个pass的输入
            if (bNeedFlip) {
                texture = B[iFilter];
            }
            iFilter++;
        }
    }
}
