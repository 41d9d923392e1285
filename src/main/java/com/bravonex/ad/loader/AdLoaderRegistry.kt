/*
 * Hands out ad loaders by id and keeps one instance per id in three process-wide maps, so repeated
 * lookups for the same id return the same object. Native and splash loaders come only from a fixed
 * set of ids, interstitial loaders are built for any non-empty id, and placement holders for any
 * id at all, each with the application context from TheApplication.
 */
package com.bravonex.ad.loader

import android.text.TextUtils
import com.bravonex.baselib.common.TheApplication

object AdLoaderRegistry {
    private val loaders = mutableMapOf<String, AdLoader2<*, *>>()
    private val postLoaders = mutableMapOf<String, AdLoader2<*, *>>()
    private val placementLoaders = HashMap<String, AdHolder>()

    fun getAdLoader(posId: String): AdLoader2<*, *>? {
        if (TextUtils.isEmpty(posId)) return null

        // On a cache miss the id picks the loader class; an id outside the list gives null, and
        // because also runs only on a non-null result, such ids are never cached and are checked
        // again on every call.
        return loaders[posId] ?: when (posId) {
            "ca-app-pub-0000000000000000/0000000001" ->
                FilteredNativeAdLoader(TheApplication.getAppContext(), posId)
            // 空字符串分支在上方的空值检查之后不会命中
            "ca-app-pub-0000000000000000/0000000002", "" -> AdmobNativeLoader(
                TheApplication.getAppContext(),
                posId
            )
            "ca-app-pub-0000000000000000/0000000003" -> ContentNativeAdLoader(
                TheApplication.getAppContext(),
                posId
            )
            "ca-app-pub-0000000000000000/0000000004" -> PreloadNativeAdLoader(
                TheApplication.getAppContext(),
                posId
            )
            "ca-app-pub-0000000000000000/0000000005" -> SplashAdmobAdLoader(
                TheApplication.getAppContext(),
                posId
            )
            else -> null
        }?.also {
            loaders[posId] = it
        }
    }

    fun getPostLoader(postId: String): AdLoader2<*, *>? {
        if (TextUtils.isEmpty(postId)) return null

        // Unlike getAdLoader, any non-empty id is accepted here and gets its own interstitial
        // loader.
        return postLoaders[postId] ?: AdmobInterstitialLoader(
            TheApplication.getAppContext(),
            postId
        ).also {
            postLoaders[postId] = it
        }
    }

    /**
     * There is no empty check here, so even an empty id gets a holder, with its context set before
     * it is stored.
     */
    fun getPlacementLoader(placementId: String): AdHolder? =
        if (placementLoaders.containsKey(placementId))
            placementLoaders[placementId]
        else FacebookInterstitialLoader(placementId).apply {
            setContext(TheApplication.getAppContext())
            placementLoaders[placementId] = this
        }
}
