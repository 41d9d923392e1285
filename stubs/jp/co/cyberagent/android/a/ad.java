// Stand-in for the GPUImage fork's mask filter (obfuscated name ad in the tree), built on the served gpuimage 2.1.0 GPUImageFilter.
package jp.co.cyberagent.android.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A two-input transition filter: the picture drawn through a mask image (its luminance is the
 * picture's alpha), which wipes one slide over the next as the timeline moves it.
 */
public class ad extends h {
    /** The resource kind of the mask a frame source supplies. */
    public static final a_2 y = a_2.MASK;

    private static final String MASK_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D maskTexture;\n"
            + "uniform lowp float alpha;\n"
            + "void main() {\n"
            + "  lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  lowp float m = dot(texture2D(maskTexture, textureCoordinate).rgb, vec3(0.299, 0.587, 0.114));\n"
            + "  gl_FragColor = color * m * alpha;\n"
            + "}";

    private Bitmap maskBitmap;
    private int maskTexture = -1;
    private int maskLocation = -1;

    public ad() {
        super(NO_FILTER_VERTEX_SHADER, MASK_FRAGMENT_SHADER);
    }

    /** Reads the mask image (closing the stream); it is uploaded on the GL thread. */
    public void a(InputStream input) {
        try {
            maskBitmap = BitmapFactory.decodeStream(input);
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        maskLocation = GLES20.glGetUniformLocation(getProgram(), "maskTexture");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (maskTexture == -1 && maskBitmap != null && !maskBitmap.isRecycled()) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, maskBitmap, 0);
            maskTexture = textures[0];
        }
        if (maskTexture != -1 && maskLocation >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskLocation, 3);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (maskTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
            maskTexture = -1;
        }
    }
}
