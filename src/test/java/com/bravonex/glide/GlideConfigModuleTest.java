/*
 * Checks that Glide's registry, built with the app's module, includes DropboxModelLoader among the
 * loaders for a Dropbox URL string and leaves it out for other URLs.
 */
package com.bravonex.glide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravonex.cloudlib.dropbox.DropboxModelLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.ModelLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Glide picks up the app's module, which puts the Dropbox loader in front for Dropbox links only. */
@RunWith(RobolectricTestRunner.class)
public class GlideConfigModuleTest {

    /**
     * getModelLoaders returns only the loaders whose handles() accepts the model, so the Dropbox
     * loader is in the list only when it claims that URL.
     */
    static boolean hasDropboxLoader(String model) {
        List<ModelLoader<String, ?>> loaders =
                Glide.get(RuntimeEnvironment.getApplication()).getRegistry().getModelLoaders(model);
        for (ModelLoader<String, ?> loader : loaders) {
            if (loader instanceof DropboxModelLoader) return true;
        }
        return false;
    }

    @Test
    public void glideRegistersTheDropboxLoaderForDropboxLinksOnly() {
        assertTrue(hasDropboxLoader("https://www.dropbox.com/s/abc/photo.jpg?dl=0"));
        assertFalse(hasDropboxLoader("https://example.org/photo.jpg"));
    }
}
