/*
 * Checks that the glitch providers and the sky-blend provider turn a CloudFilterInfo's string
 * options into exactly one configured GPUImage filter each, and that a non-numeric option gives an
 * empty chain instead of an exception. The info helper packs alternating key and value strings
 * into a Bundle, together with an optional package folder. The sky test writes a PNG into that
 * folder for the provider to load as its texture.
 */
package com.bravonex.imagelib.filter.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.bravonex.imagelib.filter.filterinfo.CloudFilterInfo;
import com.bravonex.imagelib.filter.provider.FilterParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageGlitch2Filter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlitch3Filter;
import jp.co.cyberagent.android.gpuimage.GPUImageSkyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** The cloud glitch and sky filters build their GPUImage chains from the package's options. */
@RunWith(RobolectricTestRunner.class)
public class CloudFilterProvidersTest {

    /**
     * keyValues alternate key and value. An odd count throws ArrayIndexOutOfBoundsException when
     * reading the value for the last key.
     */
    private static CloudFilterInfo info(String dir, String... keyValues) {
        Bundle options = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            options.putString(keyValues[i], keyValues[i + 1]);
        }
        // dir is the package folder, or null when the filter reads no files.
        return new CloudFilterInfo(dir, options);
    }

    @Test
    public void glitchProvidersApplyDirectionAndColourMode() {
        Context context = RuntimeEnvironment.getApplication();

        // Options arrive as strings; "2" and "4" must come out as the int values 2 and 4 on the
        // filter.
        List<GPUImageFilter> chain = new Glitch2FilterProvider(context, info(null, "direction", "2", "color_mode", "4"))
                .createFilters(new FilterParams());
        assertEquals(1, chain.size());
        GPUImageGlitch2Filter glitch2 = (GPUImageGlitch2Filter) chain.get(0);
        assertEquals(2, glitch2.getMDirection());
        assertEquals(4, glitch2.getColorMode());

        // Glitch3 is given only color_mode; no direction is set.
        chain = new Glitch3FilterProvider(context, info(null, "color_mode", "3")).createFilters(new FilterParams());
        assertEquals(1, chain.size());
        assertEquals(3, ((GPUImageGlitch3Filter) chain.get(0)).getColorMode());
    }

    @Test
    public void glitchWithBadOptionGivesEmptyChain() {
        List<GPUImageFilter> chain = new Glitch2FilterProvider(RuntimeEnvironment.getApplication(),
                info(null, "direction", "left")).createFilters(new FilterParams());
        assertTrue(chain.isEmpty());
    }

    @Test
    public void skyBlendLoadsTextureFromPackageAndReadsOptions() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skypack");
        // The texture file must exist before the provider is created, since its name is given
        // relative to this folder.
        dir.mkdirs();
        // The 64 by 32 size matches the FilterParams passed below; the loaded texture's width of
        // 64 is checked.
        Bitmap sky = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        sky.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sky.png"))) {
            sky.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        List<GPUImageFilter> chain = new SkyBlendFilterProvider(
                info(dir.getPath(), "texture", "sky.png", "temperature", "6500", "gamma", "2.2"), 0.8f)
                .createFilters(new FilterParams(64, 32));

        assertEquals(1, chain.size());
        GPUImageSkyBlendFilter filter = (GPUImageSkyBlendFilter) chain.get(0);
        assertNotNull(filter.getBitmap());
        assertEquals(64, filter.getBitmap().getWidth());
        assertEquals(6500f, filter.getTemperature(), 0f);
        // Gamma "2.2" is parsed into a float, so it is compared with a small tolerance.
        assertEquals(2.2f, filter.getGamma(), 0.0001f);
        assertEquals(0.8f, filter.getIntensity(), 0f);
    }
}
