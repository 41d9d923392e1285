/*
 * Turns a source bitmap into a filtered one in up to two stages that apply runs in order. First,
 * createEffects picks a provider by the filter's option name and tunes its GPUImage shaders from
 * the values map, drawEffects renders them and mix blends the render into the source by intensity.
 * Then adjust recolours every pixel from the FilterConfig, with rotateHue, sharpen and clamp as
 * helpers. Setters only store state, read at the next apply, and nothing happens until
 * setActive(true). A stage that fails or has nothing to do passes on the picture it got.
 */
package com.bravonex.imagelib.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravonex.baselib.config.Logger;
import com.bravonex.imagelib.adjust.config.FilterConfig;
import com.bravonex.imagelib.filter.cloud.Glitch2FilterProvider;
import com.bravonex.imagelib.filter.cloud.Glitch3FilterProvider;
import com.bravonex.imagelib.filter.cloud.GlitchFilterProvider;
import com.bravonex.imagelib.filter.cloud.SkyBlendFilterProvider;
import com.bravonex.imagelib.filter.filterinfo.CloudFilterInfo;
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;
import com.bravonex.imagelib.filter.provider.FilterParams;
import com.bravonex.imagelib.filter.provider.FilterProvider;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGlitch2Filter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlitch3Filter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlitchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * One filter as the editor configures it: the chosen filter of a group (a shader effect from a
 * filter pack, drawn with GPUImage and mixed with the picture by the intensity) followed by the
 * five adjustments of a FilterConfig (brightness, contrast, saturation, hue, sharpness), which are
 * worked out pixel by pixel.
 */
public class FilterFactory implements ImageFilter {
    /** The option of a pack's filter that names the effect it draws. */
    public static final String OPTION_PROVIDER = "provider";

    /**
     * Needed to build the GPUImage renderer and the glitch providers.
     */
    private final Context context;
    /**
     * Null, or any info that is not a CloudFilterInfo, means no shader stage.
     */
    private IFilterInfo filterInfo;
    /**
     * Null means no adjustment stage.
     */
    private FilterConfig filterConfig;
    /**
     * Full effect until setIntensity says otherwise.
     */
    private int intensity = 100;
    /**
     * Only kinds present here override the shaders; createEffects reads it each time, so a change
     * shows at the next apply.
     */
    private final Map<FilterId.FilterKind, Number> values = new EnumMap<>(FilterId.FilterKind.class);
    /**
     * False by default, so apply hands back its input untouched until this is set.
     */
    private boolean active;
    /**
     * Only stored and returned here; apply does not read it.
     */
    private boolean persistent;

    public FilterFactory(Context context) {
        this.context = context;
    }

    public void setFilterInfo(IFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public IFilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void setFilterConfig(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    public FilterConfig getFilterConfig() {
        return filterConfig;
    }

    /** Strength of the filter effect in percent; 0 leaves the picture, 100 is the full effect. */
    public void setIntensity(int intensity) {
        // Out-of-range input is pinned to the ends, e.g. 150 becomes 100 and -5 becomes 0.
        this.intensity = Math.max(0, Math.min(100, intensity));
    }

    public int getIntensity() {
        return intensity;
    }

    /** A filter parameter such as a glitch offset (0-100); null leaves the effect's own value. */
    public void setValue(FilterId.FilterKind kind, Number value) {
        // Removing the key instead of storing null keeps containsKey in createEffects true only
        // for real values, so its floatValue calls never meet null.
        if (value == null) {
            values.remove(kind);
        } else {
            values.put(kind, value);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** A persistent filter is baked into the photo's file once applied. */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // Returns the very same object, so a caller can tell by identity that nothing was done.
        if (!active || source == null || source.isRecycled()) {
            return source;
        }
        // Stays the source instance when no stage runs; each stage that runs replaces it with a
        // newer bitmap.
        Bitmap result = source;
        List<GPUImageFilter> effects = createEffects(source.getWidth(), source.getHeight());
        // Intensity 0 skips the GPU rendering altogether instead of rendering and mixing at zero.
        if (!effects.isEmpty() && intensity > 0) {
            Bitmap drawn = drawEffects(effects, source);
            // A failed render leaves the source in place; the adjustments below still run.
            if (drawn != null) {
                result = mix(source, drawn, intensity / 100f);
            }
        }
        // Adjustments work on the blended result, not on the original photo.
        if (hasAdjustments(filterConfig)) {
            result = adjust(result, filterConfig);
        }
        return result;
    }

    /** The shader effects of the chosen filter; none for "original" and for built-in groups. */
    public List<GPUImageFilter> createEffects(int width, int height) {
        List<GPUImageFilter> effects = new ArrayList<>();
        // Type 0 also yields no effects even for a cloud filter.
        if (!(filterInfo instanceof CloudFilterInfo) || filterInfo.getType() == 0) {
            return effects;
        }
        CloudFilterInfo info = (CloudFilterInfo) filterInfo;
        String name = info.optionsParams.getString(OPTION_PROVIDER, "");
        FilterProvider provider;
        // A name outside the four cases returns the empty list, so apply skips the shader stage.
        switch (name) {
            case "glitch":
                provider = new GlitchFilterProvider(context, info);
                break;
            case "glitch2":
                provider = new Glitch2FilterProvider(context, info);
                break;
            case "glitch3":
                provider = new Glitch3FilterProvider(context, info);
                break;
            case "sky_blend":
                // The 0-100 value becomes a 0-1 factor, e.g. 40 gives 0.4; without a value the
                // factor is 1.
                Number alpha = values.get(FilterId.FilterKind.ALPHA_BLEND);
                provider = new SkyBlendFilterProvider(info, alpha != null ? alpha.floatValue() / 100f : 1f);
                break;
            default:
                return effects;
        }
        // If the provider throws, nothing was added, so the empty list goes back and the shader
        // stage is skipped.
        try {
            effects.addAll(provider.createFilters(new FilterParams(width, height)));
        } catch (RuntimeException e) {
            Logger.e("FilterFactory: cannot build " + name + ": " + e);
            return effects;
        }
        // Each present offset overrides the provider's own after creation, scaled from percent,
        // e.g. 25 gives 0.25; an effect matches at most one branch.
        for (GPUImageFilter effect : effects) {
            if (effect instanceof GPUImageGlitchFilter && values.containsKey(FilterId.FilterKind.GLITCH_OFFSET)) {
                ((GPUImageGlitchFilter) effect).setOffset(values.get(FilterId.FilterKind.GLITCH_OFFSET).floatValue() / 100f);
            } else if (effect instanceof GPUImageGlitch2Filter && values.containsKey(FilterId.FilterKind.GLITCH2_OFFSET)) {
                ((GPUImageGlitch2Filter) effect).setOffset(values.get(FilterId.FilterKind.GLITCH2_OFFSET).floatValue() / 100f);
            } else if (effect instanceof GPUImageGlitch3Filter && values.containsKey(FilterId.FilterKind.GLITCH3_OFFSET)) {
                ((GPUImageGlitch3Filter) effect).setOffset(values.get(FilterId.FilterKind.GLITCH3_OFFSET).floatValue() / 100f);
            }
        }
        return effects;
    }

    /** Draws the effects with OpenGL; null where the device has no OpenGL ES 2. */
    private Bitmap drawEffects(List<GPUImageFilter> effects, Bitmap source) {
        try {
            GPUImage gpuImage = new GPUImage(context);
            // One effect is set directly; several are chained in a group and drawn in list order.
            gpuImage.setFilter(effects.size() == 1 ? effects.get(0) : new GPUImageFilterGroup(effects));
            return gpuImage.getBitmapWithFilterApplied(source);
        } catch (Throwable e) {
            Logger.e("FilterFactory: cannot draw the filter: " + e);
            return null;
        }
    }

    /** source * (1 - amount) + drawn * amount, per channel. */
    private static Bitmap mix(Bitmap source, Bitmap drawn, float amount) {
        // At full amount the render is used as is, skipping the per-pixel pass; a render of
        // another size is also used whole, whatever the intensity.
        if (amount >= 1f || drawn.getWidth() != source.getWidth() || drawn.getHeight() != source.getHeight()) {
            return drawn;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        // Two full-size pixel copies plus the output bitmap are held at once during the blend.
        int[] a = new int[w * h];
        int[] b = new int[w * h];
        source.getPixels(a, 0, w, 0, 0, w, h);
        drawn.getPixels(b, 0, w, 0, 0, w, h);
        for (int i = 0; i < a.length; i++) {
            int p = a[i];
            int q = b[i];
            // Alpha comes from the source; e.g. red 100, drawn red 200 at amount 0.3 gives 100 +
            // 100 × 0.3 = 130.
            a[i] = Color.argb(Color.alpha(p),
                    Math.round(Color.red(p) + (Color.red(q) - Color.red(p)) * amount),
                    Math.round(Color.green(p) + (Color.green(q) - Color.green(p)) * amount),
                    Math.round(Color.blue(p) + (Color.blue(q) - Color.blue(p)) * amount));
        }
        // A new bitmap, leaving both inputs unchanged.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(a, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Any nonzero value turns the stage on.
     */
    private static boolean hasAdjustments(FilterConfig config) {
        return config != null && (config.first != 0 || config.second != 0 || config.third != 0
                || config.fourth != 0 || config.fifth != 0);
    }

    /**
     * The adjustments, each a percentage from -100 to 100 (hue in degrees), with the same maths as
     * GPUImage's brightness, contrast, saturation, hue and sharpen shaders: brightness adds
     * first/100 of full scale, contrast scales around mid-grey by 1 + second/100, saturation mixes
     * with the grey of the same luminance by 1 + third/100, hue turns the colour by fourth degrees
     * and sharpness adds fifth/100 of the difference to the four neighbours.
     */
    private static Bitmap adjust(Bitmap source, FilterConfig config) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        // E.g. first 20 adds 0.2, a fifth of full scale, to each channel.
        float brightness = config.first / 100f;
        // E.g. second -50 gives 0.5, halving each channel's distance from mid-grey.
        float contrast = 1f + config.second / 100f;
        // E.g. third -100 gives 0, turning the pixel fully grey.
        float saturation = 1f + config.third / 100f;
        // Cosine and sine are worked out once here, not per pixel.
        double hue = Math.toRadians(config.fourth);
        float cos = (float) Math.cos(hue);
        float sin = (float) Math.sin(hue);
        float[] rgb = new float[3];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            rgb[0] = Color.red(p) / 255f;
            rgb[1] = Color.green(p) / 255f;
            rgb[2] = Color.blue(p) / 255f;
            for (int c = 0; c < 3; c++) {
                // Brightness first, then contrast: red 0.6 with brightness 0.2 and contrast 1.5
                // gives (0.6 + 0.2 - 0.5) × 1.5 + 0.5 = 0.95; values may leave 0-1 here and are
                // only clamped at the end.
                rgb[c] = (rgb[c] + brightness - 0.5f) * contrast + 0.5f;
            }
            // Luminance of the already brightened and contrasted colour, with Rec. 709 weights.
            float lum = 0.2125f * rgb[0] + 0.7154f * rgb[1] + 0.0721f * rgb[2];
            for (int c = 0; c < 3; c++) {
                rgb[c] = lum + (rgb[c] - lum) * saturation;
            }
            // A zero hue skips the YIQ round trip, which would only add rounding error.
            if (config.fourth != 0) {
                rotateHue(rgb, cos, sin);
            }
            // Alpha is kept; clamp rescales to 0-255.
            px[i] = Color.argb(Color.alpha(p), clamp(rgb[0]), clamp(rgb[1]), clamp(rgb[2]));
        }
        // Needs at least one interior pixel, which width and height above 2 guarantee; it works on
        // the colour-adjusted pixels.
        if (config.fifth != 0 && w > 2 && h > 2) {
            px = sharpen(px, w, h, config.fifth / 100f);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Turns the colour about the grey axis (YIQ rotation, as GPUImage's hue filter does). */
    private static void rotateHue(float[] rgb, float cos, float sin) {
        // Y is the luma, kept as it is; only the I/Q chroma pair is rotated, then converted back
        // to RGB.
        float y = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        float i = 0.595716f * rgb[0] - 0.274453f * rgb[1] - 0.321263f * rgb[2];
        float q = 0.211456f * rgb[0] - 0.522591f * rgb[1] + 0.311135f * rgb[2];
        float i2 = i * cos - q * sin;
        float q2 = i * sin + q * cos;
        rgb[0] = y + 0.9563f * i2 + 0.6210f * q2;
        rgb[1] = y - 0.2721f * i2 - 0.6474f * q2;
        rgb[2] = y - 1.1070f * i2 + 1.7046f * q2;
    }

    private static int[] sharpen(int[] px, int w, int h, float amount) {
        // Neighbours are read from the unchanged input while results go to the copy, so one
        // pixel's result never feeds the next; border pixels keep their values.
        int[] out = px.clone();
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                // Left, right, above and below.
                int[] n = {px[i - 1], px[i + 1], px[i - w], px[i + w]};
                int p = px[i];
                out[i] = Color.argb(Color.alpha(p),
                        sharpenChannel(Color.red(p), Color.red(n[0]), Color.red(n[1]), Color.red(n[2]), Color.red(n[3]), amount),
                        sharpenChannel(Color.green(p), Color.green(n[0]), Color.green(n[1]), Color.green(n[2]), Color.green(n[3]), amount),
                        sharpenChannel(Color.blue(p), Color.blue(n[0]), Color.blue(n[1]), Color.blue(n[2]), Color.blue(n[3]), amount));
            }
        }
        return out;
    }

    private static int sharpenChannel(int c, int a, int b, int d, int e, float amount) {
        // E.g. centre 100 with all neighbours 90 at amount 0.5 gives 100 + 0.5 × (400 - 360) =
        // 120, then it is pinned to 0-255.
        float v = c + amount * (4 * c - a - b - d - e);
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    private static int clamp(float v) {
        // E.g. 0.5 gives 127.5, rounded to 128; 1.2 gives 306, pinned to 255; -0.1 gives 0.
        return Math.max(0, Math.min(255, Math.round(v * 255f)));
    }
}
