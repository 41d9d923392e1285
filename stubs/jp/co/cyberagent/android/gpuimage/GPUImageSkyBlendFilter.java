// Stand-in for the GPUImage fork's GPUImageSkyBlendFilter, which the served gpuimage 2.1.0 lacks: a two-input filter built on the served library.
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Blends a sky texture (the second input, set with setBitmap) over the image. The sky is first
 * tinted by a colour temperature in kelvin (6500 is neutral, lower is warmer) and gamma
 * corrected, then laid over the image through its own alpha, scaled by opacity and intensity.
 */
public class GPUImageSkyBlendFilter extends GPUImageTwoInputFilter {
    public static final String SKY_BLEND_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp float opacity;\n"
            + "uniform lowp float temperature;\n"
            + "uniform lowp float gamma;\n"
            + "uniform lowp float intensity;\n"
            + "const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n"
            + "void main() {\n"
            + "  lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  lowp vec4 sky = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "  lowp vec3 tinted = mix(sky.rgb, sky.rgb * warmFilter, temperature);\n"
            + "  tinted = pow(tinted, vec3(1.0 / gamma));\n"
            + "  lowp float a = clamp(sky.a * opacity * intensity, 0.0, 1.0);\n"
            + "  gl_FragColor = vec4(mix(base.rgb, tinted, a), base.a);\n"
            + "}";

    private float opacity;
    private float temperature;
    private float gamma;
    private float intensity;
    private int opacityLocation = -1;
    private int temperatureLocation = -1;
    private int gammaLocation = -1;
    private int intensityLocation = -1;

    public GPUImageSkyBlendFilter(float opacity, float temperature, float gamma, float intensity) {
        super(SKY_BLEND_FRAGMENT_SHADER);
        this.opacity = opacity;
        this.temperature = temperature;
        this.gamma = gamma;
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
        temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
        gammaLocation = GLES20.glGetUniformLocation(getProgram(), "gamma");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setOpacity(opacity);
        setTemperature(temperature);
        setGamma(gamma);
        setIntensity(intensity);
    }

    public float getOpacity() { return opacity; }
    public float getTemperature() { return temperature; }
    public float getGamma() { return gamma; }
    public float getIntensity() { return intensity; }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        if (opacityLocation >= 0) setFloat(opacityLocation, opacity);
    }

    /** Kelvin; mapped as in GPUImageWhiteBalanceFilter (below 5000 K warms twice as fast). */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
        if (temperatureLocation >= 0) {
            float t = temperature < 5000 ? 0.0004f * (temperature - 5000f) : 0.00006f * (temperature - 5000f);
            setFloat(temperatureLocation, -t);
        }
    }

    public void setGamma(float gamma) {
        this.gamma = gamma <= 0f ? 1f : gamma;
        if (gammaLocation >= 0) setFloat(gammaLocation, this.gamma);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        if (intensityLocation >= 0) setFloat(intensityLocation, intensity);
    }
}
