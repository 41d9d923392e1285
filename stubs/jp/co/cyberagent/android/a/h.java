// Stand-in for the GPUImage fork's time-aware filter (obfuscated name h in the tree), built on the served gpuimage 2.1.0 GPUImageFilter.
package jp.co.cyberagent.android.a;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A filter drawn at a time of an animation: its quad can be scaled and moved sideways and the
 * picture faded, by the values a transition timeline sets (kind 3 scale, 4 translate, 8 alpha).
 */
public class h extends GPUImageFilter {
    public static final int VALUE_SCALE = 3;
    public static final int VALUE_TRANSLATE = 4;
    public static final int VALUE_ALPHA = 8;

    private static final String FADE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float alpha;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * alpha;\n"
            + "}";
    private static final float[] FLIPPED = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    protected float scale = 1f;
    /** Sideways shift in quad widths (1 = one whole width to the right). */
    protected float translate = 0f;
    protected float alpha = 1f;
    protected long time;
    private int alphaLocation = -1;
    private FloatBuffer movedCube;
    private FloatBuffer flippedTexture;

    public h() {
        super(NO_FILTER_VERTEX_SHADER, FADE_FRAGMENT_SHADER);
    }

    public h(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
    }

    /** Sets an animated value: VALUE_SCALE, VALUE_TRANSLATE or VALUE_ALPHA. */
    public void setAnimatedValue(int kind, float value) {
        switch (kind) {
            case VALUE_SCALE:
                scale = value;
                break;
            case VALUE_TRANSLATE:
                translate = value;
                break;
            case VALUE_ALPHA:
                alpha = value;
                break;
            default:
                break;
        }
    }

    public float getAnimatedValue(int kind) {
        switch (kind) {
            case VALUE_SCALE:
                return scale;
            case VALUE_TRANSLATE:
                return translate;
            case VALUE_ALPHA:
                return alpha;
            default:
                return 0f;
        }
    }

    /** Draws the texture at the given time (ms). */
    public void a(int texture, FloatBuffer cube, FloatBuffer textureCoords, long time) {
        a(texture, cube, textureCoords, time, false);
    }

    /** Draws the texture at the given time (ms); with flip, upside down (framebuffer textures). */
    public void a(int texture, FloatBuffer cube, FloatBuffer textureCoords, long time, boolean flip) {
        this.time = time;
        FloatBuffer quad = cube;
        if (scale != 1f || translate != 0f) {
            quad = moved(cube);
        }
        FloatBuffer coords = textureCoords;
        if (flip) {
            if (flippedTexture == null) {
                flippedTexture = buffer(FLIPPED);
            }
            coords = flippedTexture;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        onDraw(texture, quad, coords);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (alphaLocation >= 0) {
            GLES20.glUniform1f(alphaLocation, alpha);
        }
    }

    private FloatBuffer moved(FloatBuffer cube) {
        int n = cube.capacity();
        if (movedCube == null || movedCube.capacity() != n) {
            movedCube = ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        for (int k = 0; k < n; k++) {
            float value = cube.get(k) * scale;
            if (k % 2 == 0) {
                value += translate * 2f;
            }
            movedCube.put(k, value);
        }
        movedCube.position(0);
        return movedCube;
    }

    static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
