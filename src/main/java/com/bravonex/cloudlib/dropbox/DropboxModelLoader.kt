/*
 * A Glide model loader for string models whose host is dropbox.com or one of its subdomains.
 * handles picks out those models. buildLoadData rewrites the link into a direct download and hands
 * it to Glide's HttpUrlFetcher. Factory lets the loader be registered with Glide.
 */
package com.bravonex.cloudlib.dropbox

import android.net.Uri
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.HttpUrlFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.InputStream

/**
 * Loads images that a Dropbox shared link names: the link's page is turned into its direct
 * download (dl=1) and fetched over HTTP.
 */
class DropboxModelLoader : ModelLoader<String, InputStream> {

    override fun buildLoadData(model: String, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> {
        // Every existing query parameter is dropped and only dl=1 is added, so ".../a.jpg?dl=0"
        // becomes ".../a.jpg?dl=1". The cache key is the untouched model string, so links that
        // differ only in their query are cached separately.
        val url = Uri.parse(model).buildUpon().clearQuery().appendQueryParameter("dl", "1").build().toString()
        return ModelLoader.LoadData(ObjectKey(model), HttpUrlFetcher(GlideUrl(url), TIMEOUT_MS))
    }

    override fun handles(model: String): Boolean {
        val host = Uri.parse(model).host ?: return false
        // The leading dot keeps hosts such as "notdropbox.com" out. A model without a host, such
        // as a plain file path, is not handled.
        return host == "dropbox.com" || host.endsWith(".dropbox.com")
    }

    class Factory : ModelLoaderFactory<String, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> = DropboxModelLoader()

        override fun teardown() {}
    }

    companion object {
        /**
         * Passed to HttpUrlFetcher as its timeout in milliseconds.
         */
        private const val TIMEOUT_MS = 15000
    }
}
