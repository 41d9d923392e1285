/*
 * Wraps the Unsplash endpoints for listing and searching photos and for reporting downloads, and
 * keeps the search history in PrefSettings. Listing failures become Result.Failure. Search
 * failures become a SearchResponse with errorCode -1, which callers must check. History is stored
 * as one JSON string array.
 */
package com.bravonex.baselib.unsplash.apiservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bravonex.app.result.Result
import com.bravonex.baselib.settings.PrefSettings
import com.bravonex.baselib.unsplash.UnsplashConfig
import com.bravonex.baselib.unsplash.data.NetworkEndpoints
import com.bravonex.baselib.unsplash.data.SearchResponse
import com.bravonex.baselib.unsplash.data.UnsplashPhoto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object UnsplashRepository {

    private val api: NetworkEndpoints = UnsplashApiHolder.api
    private var loading = false
    val categories = arrayListOf("Trending", "Love", "Birthday")

    suspend fun loadPhotos( page: Int): Result<List<UnsplashPhoto>> = try {
        loading = true
        // Asks for 64 photos per page, newest first. `await()` suspends until the Deferred
        // completes and rethrows any network or parsing error into the catch below.
        val model = api.loadPhotos(UnsplashConfig.getDownloadPath(), page, 64, "latest").await()
        loading = false
        Result.Success(model)
    } catch (e: Throwable) {
        // Any failure clears the flag here as well, so it does not stay set after an error.
        loading = false
        Result.Failure(e)
    }

    suspend fun searchPhotos(query: String?, page: Int): SearchResponse =
            try {
                api.searchPhotos(UnsplashConfig.getDownloadPath(), query, page, 64)
                        .await().also {
                            // Code 0 marks a real response, while the catch below builds one with
                            // -1. ViewModelUnsplash tells the two apart by this code.
                            it.errorCode = 0
                        }
            } catch (e: Exception) {
                SearchResponse(-1)
            }

    fun loadSearchHistory(): ArrayList<String> {
        val historyListJson = PrefSettings.unsplashSearchList
        val type = object : TypeToken<ArrayList<String>>() {}.type
        return try {
            // If the stored JSON cannot be parsed, the history falls back to an empty list instead
            // of throwing.
            Gson().run { fromJson(historyListJson, type) }
        } catch (e: Exception) {
            arrayListOf<String>()
        }
    }

    fun saveSearchHistory(items: ArrayList<String>) {
        try {
            val historyListJson = Gson().run { toJson(items) }
            PrefSettings.unsplashSearchList = historyListJson
        } catch (e: Exception) {
        }
    }

    // Notifies the API that the photo behind the given download location was downloaded
    suspend fun reportDownload(item: String?) {
        if (!item.isNullOrEmpty()) {
            // The tracking URL is the photo's download location with the configured suffix
            // appended.
            api.trackDownload(item + UnsplashConfig.getDownloadUrlSuffix())
        }
    }

    /**
     * Each call starts a fresh IO scope that no lifecycle cancels. The returned Job is the only
     * way to wait for the report or cancel it.
     */
    fun triggerDownload(url: String): Job = CoroutineScope(Dispatchers.IO).launch {
        reportDownload(url)
    }
}
