package com.bravonex.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.c.d_2
import java.io.InputStream

/**
 * Glide配置类
 */
class GlideConfigModule : d_2() {
    override fun a(context: Context, glide: Glide, registry: Registry) {
        super.a(context, glide, registry)
        // Pairs String models with InputStream data through DropboxModelLoader.Factory.
        registry.b(String::class.java, InputStream::class.java, com.bravonex.cloudlib.dropbox.DropboxModelLoader.Factory())
    }
}
