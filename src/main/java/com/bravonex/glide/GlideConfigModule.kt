/*
 * A Glide module that puts a Dropbox model loader factory ahead of the built-in loaders for String
 * models that produce an InputStream, so string sources are offered to it first.
 */
package com.bravonex.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

/**
 * Glide配置类
 */
class GlideConfigModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        registry.prepend(String::class.java, InputStream::class.java, com.bravonex.cloudlib.dropbox.DropboxModelLoader.Factory())
    }
}
