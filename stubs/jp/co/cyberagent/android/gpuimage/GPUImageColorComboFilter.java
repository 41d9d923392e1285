// Stand-in for the GPUImage fork's GPUImageColorComboFilter, which the served gpuimage 2.1.0 lacks: one shader for contrast and saturation.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;
import android.opengl.GLES20;

/**
 * Contrast (a factor around mid-grey, 1 = unchanged) and then saturation (a factor away from the
 * grey of the same luminance, 0 = grey, 1 = unchanged), as GPUImage's contrast and saturation
 * filters do, in one pass.
 */
public class GPUImageColorComboFilter extends GPUImageFilter {
    public static final String COLOR_COMBO_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float contrast;\n"
            + "uniform lowp float saturation;\n"
            + "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "  lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  lowp vec3 rgb = (color.rgb - vec3(0.5)) * contrast + vec3(0.5);\n"
            + "  lowp float luminance = dot(rgb, luminanceWeighting);\n"
            + "  gl_FragColor = vec4(mix(vec3(luminance), rgb, saturation), color.a);\n"
            + "}";

    private float contrast = 1f;
    private float saturation = 1f;
    private int contrastLocation;
    private int saturationLocation;

    public GPUImageColorComboFilter() {
        super(NO_FILTER_VERTEX_SHADER, COLOR_COMBO_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setContrast(contrast);
        setSaturation(saturation);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(contrastLocation, contrast);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat(saturationLocation, saturation);
    }

    public float getContrast() {
        return contrast;
    }

    public float getSaturation() {
        return saturation;
    }

    @Override
    public boolean filterPixels(int[] argb, int width, int height) {
        float[] rgb = new float[3];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            rgb[0] = Color.red(p) / 255f;
            rgb[1] = Color.green(p) / 255f;
            rgb[2] = Color.blue(p) / 255f;
            for (int c = 0; c < 3; c++) {
                rgb[c] = clamp01((rgb[c] - 0.5f) * contrast + 0.5f);
            }
            float luminance = 0.2125f * rgb[0] + 0.7154f * rgb[1] + 0.0721f * rgb[2];
            argb[i] = Color.argb(Color.alpha(p), toByte(luminance + (rgb[0] - luminance) * saturation),
                    toByte(luminance + (rgb[1] - luminance) * saturation), toByte(luminance + (rgb[2] - luminance) * saturation));
        }
        return true;
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    private static int toByte(float v) {
        return Math.round(clamp01(v) * 255f);
    }
}
