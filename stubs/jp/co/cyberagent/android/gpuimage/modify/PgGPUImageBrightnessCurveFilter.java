// Stand-in for the GPUImage fork's PgGPUImageBrightnessCurveFilter, which the served gpuimage 2.1.0 lacks.
package jp.co.cyberagent.android.gpuimage.modify;

import android.graphics.Color;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Brightness as a tone curve that keeps black and white in place: each channel x becomes
 * x^(2^-brightness), so brightness 0 leaves the picture unchanged, 1 lifts the mid-tones (gamma
 * 0.5) and -1 darkens them (gamma 2).
 */
public class PgGPUImageBrightnessCurveFilter extends GPUImageFilter {
    public static final String BRIGHTNESS_CURVE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float brightness;\n"
            + "void main() {\n"
            + "  lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  gl_FragColor = vec4(pow(color.rgb, vec3(exp2(-brightness))), color.a);\n"
            + "}";

    private float brightness;
    private int brightnessLocation;

    public PgGPUImageBrightnessCurveFilter() {
        super(NO_FILTER_VERTEX_SHADER, BRIGHTNESS_CURVE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBrightness(brightness);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat(brightnessLocation, brightness);
    }

    public float getBrightness() {
        return brightness;
    }

    @Override
    public boolean filterPixels(int[] argb, int width, int height) {
        double gamma = Math.pow(2.0, -brightness);
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            table[v] = (int) Math.round(Math.pow(v / 255.0, gamma) * 255.0);
        }
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            argb[i] = Color.argb(Color.alpha(p), table[Color.red(p)], table[Color.green(p)], table[Color.blue(p)]);
        }
        return true;
    }
}
