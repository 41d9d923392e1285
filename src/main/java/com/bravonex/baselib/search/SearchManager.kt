/*
 * Every request goes through get(). It builds the URL from the base URL, the locale and the call's
 * parameters, sends it asynchronously with OkHttp, and hands the unwrapped JSON to a parser that
 * the calling method supplies. Results and errors are posted to the main looper. They go to the
 * caller's listener, or to every registered listener when none was passed, which is how trending
 * keywords reach them. The one instance from getInstance() holds the HTTP client and the listener
 * list.
 */
package com.bravonex.baselib.search

import android.os.Handler
import android.os.Looper
import com.bravonex.baselib.ServerUrls
import com.bravonex.baselib.common.FragmentUtils
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Client of the material search service (under the app's base URL): trending keywords,
 * autocomplete and search. Registered listeners get the trending keywords, which are requested on
 * registration; the other answers go to the listener of the call. Answers and errors arrive on the
 * main thread; a failed search reports getErrorCode(), failed keyword and autocomplete requests
 * their own codes.
 */
class SearchManager private constructor() {

    /**
     * Both callbacks carry the keyword of the request; answers to the trending-keyword request
     * carry an empty keyword.
     */
    interface SearchListener {
        fun onResponse(searchResponse: SearchResponse, keyword: String)
        fun onError(ex: Throwable, keyword: String, errorCode: Int)
    }

    /**
     * Copy-on-write, so a broadcast loop on the main thread walks a snapshot and is not disturbed
     * when a listener registers or unregisters during delivery.
     */
    private val listeners = CopyOnWriteArrayList<SearchListener>()
    /**
     * One client serves all requests; a connection or read that stalls for 20 seconds fails and is
     * reported through onError.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A listener already in the list is not added twice, but every call still sends a fresh
     * keyword request, whose answer goes to all registered listeners.
     */
    fun registerListener(listener: SearchListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        requestKeywords()
    }

    fun unregisterListener(listener: SearchListener) {
        listeners.remove(listener)
    }

    fun requestKeywords() {
        get("v1/search/keywords", emptyMap(), "", ERROR_KEYWORDS, null) { json ->
            KeywordsResponse(gson.fromJson(json, KeywordsData::class.java))
        }
    }

    fun search(keyword: String, listener: SearchListener) {
        get("v1/search", mapOf("keyword" to keyword), keyword, ERROR_SEARCH, listener) { json ->
            ResultResponse(gson.fromJson(json, Array<SearchResultItem>::class.java).toList())
        }
    }

    /** Searches text the service does not know as a label, ranked under topLabel when given. */
    fun searchWithTopLabel(keyword: String, listener: SearchListener, topLabel: String?) {
        // The top_label parameter is sent only when topLabel is non-null; an empty string is still
        // sent.
        val params = if (topLabel == null) mapOf("keyword" to keyword) else mapOf("keyword" to keyword, "top_label" to topLabel)
        get("v1/search", params, keyword, ERROR_SEARCH, listener) { json ->
            ResultResponse(gson.fromJson(json, Array<SearchResultItem>::class.java).toList())
        }
    }

    fun requestAutocomplete(keyword: String, listener: SearchListener) {
        get("v1/search/autocomplete", mapOf("keyword" to keyword), keyword, ERROR_AUTOCOMPLETE, listener) { json ->
            AutocompleteResponse(gson.fromJson(json, AutocompleteData::class.java))
        }
    }

    private fun get(
        path: String, params: Map<String, String>, keyword: String, errorCode: Int,
        listener: SearchListener?, parse: (com.google.gson.JsonElement) -> SearchResponse
    ) {
        // path has no leading slash, so the base URL must end with one; a URL that cannot be
        // parsed is reported as an error and no request is made.
        val base = HttpUrl.parse(ServerUrls.getBaseUrl() + path)
        if (base == null) {
            deliverError(listener, IOException("bad search url"), keyword, errorCode)
            return
        }
        // locale is added before the call's own parameters, so search("cat", l) requests
        // <base>v1/search?locale=<locale>&keyword=cat, with the values URL-encoded.
        val url = base.newBuilder()
            .addQueryParameter("locale", FragmentUtils.getLocale())
            .apply { params.forEach { (k, v) -> addQueryParameter(k, v) } }
            .build()
        // enqueue runs these callbacks on an OkHttp worker thread, hence the posts to mainHandler.
        client.newCall(Request.Builder().url(url).get().build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliverError(listener, e, keyword, errorCode)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path; a non-2xx status, unparsable JSON or a
                // failing parse lambda all land in the catch and become an error with this
                // request's code.
                val result = try {
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP " + it.code())
                        val root = JsonParser.parseString(it.body()?.string() ?: "")
                        // An object with a data field is unwrapped, so {"data":[...]} gives the
                        // array; any other root is parsed as it is.
                        val data = if (root.isJsonObject && root.asJsonObject.has("data")) root.asJsonObject.get("data") else root
                        parse(data)
                    }
                } catch (e: Exception) {
                    deliverError(listener, e, keyword, errorCode)
                    // Leaves onResponse so that no success is posted after the error.
                    return
                }
                mainHandler.post {
                    // Only requestKeywords passes a null listener, so only keyword answers reach
                    // every registered listener.
                    if (listener != null) {
                        listener.onResponse(result, keyword)
                    } else {
                        listeners.forEach { l -> l.onResponse(result, keyword) }
                    }
                }
            }
        })
    }

    private fun deliverError(listener: SearchListener?, e: Throwable, keyword: String, errorCode: Int) {
        mainHandler.post {
            if (listener != null) {
                listener.onError(e, keyword, errorCode)
            } else {
                listeners.forEach { it.onError(e, keyword, errorCode) }
            }
        }
    }

    companion object {
        private const val ERROR_SEARCH = 1
        private const val ERROR_KEYWORDS = 2
        private const val ERROR_AUTOCOMPLETE = 3

        @Volatile
        private var instance: SearchManager? = null

        @JvmStatic
        fun getInstance(): SearchManager =
            instance ?: synchronized(this) { instance ?: SearchManager().also { instance = it } }

        /** The code of a failed search, the error the search screen shows. */
        @JvmStatic
        fun getErrorCode(): Int = ERROR_SEARCH
    }
}
