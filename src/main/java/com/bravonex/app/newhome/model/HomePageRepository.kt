/*
 * Loads the home page payload for whoever collects homeDataChannel: fetchHomeData first posts
 * whatever is cached, then, when DialogUtils.isAvailable() allows it, calls the server and posts
 * the outcome, tagging each item with a source number. The Retrofit service is built once, when
 * the singleton is first touched, against a base URL chosen by build type. A fresh successful body
 * is written to the SnsRequest store before it is sent, so the first item of the next call reads
 * it back.
 */
package com.bravonex.app.newhome.model

import android.os.Build
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.bravonex.baselib.ServerUrls
import com.bravonex.baselib.common.BuildConfigHelper
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.util.DialogUtils
import com.bravonex.baselib.network.BaseHttpFactory
import com.bravonex.baselib.release.GdprCheckUtils
import com.bravonex.baselib.sns.data.response.ResponseWithDataSource
import com.bravonex.baselib.sns.request.SnsRequest
import kotlinx.coroutines.channels.Channel
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

object HomePageRepository : BaseHttpFactory() {

    /**
     * Source tags a collector can compare against: sourceNetwork and sourceCache are readable
     * outside, while sourceLocal is used only here.
     */
    var sourceNetwork: Int = 1
        private set
    private var sourceLocal: Int = 2
    var sourceCache: Int = 3
        private set
    private const val sourceOther = 4

    private val baseUrl = if (BuildConfigHelper.isDebug()) ServerUrls.getDebugBaseUrl() else ServerUrls.getBaseUrl()

    /**
     * Unbounded, so trySend fails only once the channel is closed, never for lack of room.
     */
    val homeDataChannel = Channel<ResponseWithDataSource<HomePageResponse>>(Channel.UNLIMITED)

    private val homeApiService: HomeApiService

    /**
     * Runs once per process, so the client tag and the base URL stay fixed for the object's
     * lifetime.
     */
    init {
        val okHttpClient = createRequestBuilder("new_home_page").build()
        val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build().create(HomeApiService::class.java)

        homeApiService = retrofit
    }

    @JvmStatic
    fun createRequestBuilder(tag: String): OkHttpClient.Builder {
        return newClientBuilder(tag)
    }

    /**
     * Blocks the calling thread on execute(), so it must run off the Android main thread; each
     * call posts one item, or two when the request is made.
     */
    fun fetchHomeData() {
        // First, try to load cached home data
        loadCachedHomeData()?.let {
            // With no cache, a null body tagged sourceNetwork is sent, the same form that a failed
            // request produces.
            homeDataChannel.trySend(ResponseWithDataSource(it, sourceLocal))
        } ?: homeDataChannel.trySend(ResponseWithDataSource(null, sourceNetwork))

        if (!DialogUtils.isAvailable()) {
            return
        }

        // Build headers and query parameters
        val headers = buildHeaders()
        val country = FragmentUtils.getCountry()
        val lang = FragmentUtils.getLanguage()
        val queries = hashMapOf("country" to country,
            "locale" to lang,
            "version" to BuildConfigHelper.getVersionName(),
            "apilevel" to Build.VERSION.SDK_INT.toString(),
            "platform" to "android",
            "page" to "1",
            "app" to "APP_ID",
            "tail_id" to GdprCheckUtils.getTailAid())

        // Make the network call
        val response = try {
            // Only IOException is caught and turned into null; any other exception leaves this
            // method.
            homeApiService.getHomeData(headers, queries).execute()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }

        if (response != null && response.isSuccessful) {
            val okHttpResponse = response.raw()
            // 304: the server data is unchanged, so the cached copy is delivered
            if (okHttpResponse.networkResponse() != null && okHttpResponse.networkResponse()?.code() == 304) {
                homeDataChannel.trySend(ResponseWithDataSource(loadCachedHomeData(), sourceCache))
                return
            }

            // A null body from a successful response is saved and sent as it is.
            saveHomeData(response.body())
            homeDataChannel.trySend(ResponseWithDataSource(response.body(), sourceNetwork))
        } else {
            homeDataChannel.trySend(ResponseWithDataSource(null, sourceNetwork))
        }
    }

    /**
     * Returns null when the stored object is not a HomePageResponse or when any Exception or
     * NoClassDefFoundError is thrown, logging the error.
     */
    private fun loadCachedHomeData(): HomePageResponse? {
        return try {
            val snsRequest = SnsRequest(HomePageResponse::class.java)
            snsRequest.load() as? HomePageResponse
        } catch (e: Exception) {
            AppLogger.logException(e)
            null
        } catch (e: NoClassDefFoundError) {
            AppLogger.logException(e)
            null
        }
    }

    /**
     * Nothing is caught here, so a failing save stops fetchHomeData before the network item is
     * sent.
     */
    private fun saveHomeData(homeData: HomePageResponse?) {
        val snsRequest = SnsRequest(HomePageResponse::class.java)
        snsRequest.save(homeData)
    }

    private fun buildHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        val deviceId = getDeviceId()
        headers["X-UniqueID"] = deviceId
        return headers
    }

    private fun getDeviceId(): String {
        return GdprCheckUtils.getAndroidID()
    }
}
