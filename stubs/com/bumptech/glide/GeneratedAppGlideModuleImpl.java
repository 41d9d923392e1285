// Stand-in for the class that Glide's annotation processor generates for the app's module (no processor runs in this build).
package com.bumptech.glide;

import android.content.Context;

import com.bravonex.glide.GlideConfigModule;

import java.util.Collections;
import java.util.Set;

/**
 * Glide looks this class up by name at start and hands it the app's GlideConfigModule calls.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideConfigModule appGlideModule = new GlideConfigModule();

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
