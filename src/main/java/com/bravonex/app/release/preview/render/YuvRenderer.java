/*
 * Draws frames made of three 8-bit planes. onSurfaceCreated builds the shader program and three
 * luminance textures, and onSurfaceChanged records the viewport. Each drawFrame uploads Y at full
 * size and U and V at half size, binds them to units 0–2, and draws one full-viewport strip whose
 * shader turns the samples into RGB. Every call needs the same current GL context. drawFrame does
 * nothing before onSurfaceCreated or after release.
 */
package com.bravonex.app.release.preview.render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws planar YUV 4:2:0 frames (Y, U, V planes, as the MediaReader worker decodes them) to the
 * current EGL surface, converting to RGB (BT.601) in the fragment shader and filling the viewport.
 */
public class YuvRenderer {
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n"
            + "attribute vec2 texCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = position;\n"
            + "  vTexCoord = texCoord;\n"
            + "}\n";
    /**
     * Luma is stretched out of the limited range: a texel of 0.0625 gives 0, and 1.0 gives about
     * 1.09, which the output clamps to 1. Chroma is centred on 0.5, so u = v = 0.5 leaves a grey
     * level.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D texY;\n"
            + "uniform sampler2D texU;\n"
            + "uniform sampler2D texV;\n"
            + "void main() {\n"
            + "  float y = 1.1643 * (texture2D(texY, vTexCoord).r - 0.0625);\n"
            + "  float u = texture2D(texU, vTexCoord).r - 0.5;\n"
            + "  float v = texture2D(texV, vTexCoord).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.5958 * v, y - 0.39173 * u - 0.81290 * v, y + 2.017 * u, 1.0);\n"
            + "}\n";
    /**
     * A full-viewport quad in strip order, so the frame fills the surface whatever its aspect.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** Frame rows run top to bottom, GL texture rows bottom to top. */
    private static final float[] TEX = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final int frameWidth;
    private final int frameHeight;
    private int program;
    /**
     * Y, U and V textures, bound to units 0, 1 and 2 in drawFrame.
     */
    private final int[] textures = new int[3];
    private FloatBuffer quad;
    private FloatBuffer tex;
    private int viewWidth;
    private int viewHeight;

    public YuvRenderer(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /**
     * Needs a current GL context; the shaders are compiled and linked here once, and program stays
     * 0 until then.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // The vertex data is built once and reused on every frame.
        quad = buffer(QUAD);
        tex = buffer(TEX);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Until this is called the viewport is 0×0, so nothing is visible.
        viewWidth = width;
        viewHeight = height;
    }

    /** Uploads the three planes and draws them. */
    public void drawFrame(GL10 gl, ByteBuffer[] planes) {
        if (program == 0 || planes == null || planes.length < 3) {
            return;
        }
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glUseProgram(program);
        // Rows are byte-aligned: a 1921-pixel frame has 961-byte chroma rows, which the default
        // 4-byte alignment would misread.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        String[] names = {"texY", "texU", "texV"};
        for (int i = 0; i < 3; i++) {
            // Chroma planes are half size rounded up, so 1921×1081 gives 961×541. Each plane must
            // hold its w×h bytes with no row padding.
            int w = i == 0 ? frameWidth : (frameWidth + 1) / 2;
            int h = i == 0 ? frameHeight : (frameHeight + 1) / 2;
            // Rewinds the plane so the upload reads from its start, even if the buffer was read
            // before.
            planes[i].position(0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // LUMINANCE puts each byte into the r channel that the shader reads.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
            // Sampler i reads texture unit i, matching the unit chosen above.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, names[i]), i);
        }
        int position = GLES20.glGetAttribLocation(program, "position");
        int texCoord = GLES20.glGetAttribLocation(program, "texCoord");
        GLES20.glEnableVertexAttribArray(position);
        // A stride of 8 bytes is two floats per vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    public void release() {
        // program 0 marks the renderer as released, so a second call does nothing.
        if (program != 0) {
            GLES20.glDeleteTextures(3, textures, 0);
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
