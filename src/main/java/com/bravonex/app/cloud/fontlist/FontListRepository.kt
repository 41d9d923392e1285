/*
 * Fetches the font pack list from the server and turns the JSON reply into a FontPackResult. Both
 * entry points send the same query map from buildCommonParams to the /v2/font call. Both run the
 * reply through parseFontListResponse, which throws ApiException on a nonzero code. queryFontList
 * starts on the main thread, awaits the reply on IO under a 30-second watchdog, and posts the
 * outcome to resultLiveData. queryFontListCo suspends and returns the result directly. Every
 * result carries back the caller's sessionId.
 */
package com.bravonex.app.cloud.fontlist

import android.content.Context
import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.bravonex.app.api.ApiClient
import com.bravonex.app.points.api.ApiException
import com.bravonex.app.points.api.ApiExceptionUtils
import com.bravonex.app.release.font.FontPackItem
import com.bravonex.baselib.ServerUrls
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.config.Logger
import java.lang.reflect.Type
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * 网络请求
 */
class FontListRepository {

    /**
     * A subclass, so Gson gets the full FontPackItem type from the token's generic superclass.
     */
    private class FontPackItemTypeToken : TypeToken<FontPackItem>()

    private val apiServiceFactory = ApiClient()

    val resultLiveData = MutableLiveData<FontPackResult>()

    /**
     * Built on first use; the production and dev URLs are the same base URL.
     */
    val fontListApi: FontListApi by lazy {
        apiServiceFactory.createService(
            FontListApi::class.java,
            productionUrl = ServerUrls.getBaseUrl(),
            devUrl = ServerUrls.getBaseUrl()
        )
    }

    /**
     * Returns the launched Job so a caller can cancel it; the outcome arrives only through
     * resultLiveData.
     */
    fun queryFontList(context: Context, sessionId: String): Job {
        return GlobalScope.launch(context = Dispatchers.Main + exceptionHandler) {
            val deferred = fontListApi.queryFontList(buildCommonParams(context))
            // 超时监控：30 秒后抛出异常以取消本次请求
            val jobMonitor: Job = launch {
                Logger.log("FontListRepository coroutine run monitor")
                delay(30 * 1000L)
                // The exception fails this coroutine and cancels the IO wait, so nothing is posted
                // and exceptionHandler only logs it.
                throw ApiException(124)
            }
            jobMonitor.invokeOnCompletion {
                Logger.log("FontListRepository coroutine monitor complete isActive " + jobMonitor.isActive + ", isCompleted " + jobMonitor.isCompleted + ", isCancelled " + jobMonitor.isCancelled)
            }
            val result: Any? = withContext(Dispatchers.IO) {
                try {
                    val responseObj: JsonObject = deferred.await()
                    parseFontListResponse(responseObj, sessionId)
                } catch (ex: Exception) {
                    // Errors that are not already an ApiException, including cancellation while
                    // awaiting, are mapped to one by ApiExceptionUtils.
                    var apiException = ex as? ApiException
                    if (apiException == null) {
                        apiException = ApiExceptionUtils.getApiException(ex)
                    }
                    FontPackResult.ERROR(
                        apiException.getErrorCode(),
                        apiException,
                        sessionId
                    )
                }
            }
            // Stops the watchdog once the reply is in, so it cannot fail the coroutine later.
            jobMonitor.cancel()
            // setValue needs the main thread, which this coroutine is back on after withContext;
            // only the two FontPackResult types are posted.
            if (result is FontPackResult.ERROR) {
                resultLiveData.setValue(result)
            } else if (result is FontPackResult.SUCCESS) {
                resultLiveData.setValue(result)
            }
        }
    }

    /**
     * The version falls back to an empty string when no version name is found.
     */
    fun buildCommonParams(context: Context): Map<String, String> {
        return mapOf(
            "country" to FragmentUtils.getCountry(),
            "locale" to FragmentUtils.getLocale(),
            "version" to (FragmentUtils.getVersionName(context) ?: ""),
            "platform" to "android",
            "platform_version" to Build.VERSION.RELEASE
        )
    }

    private fun parseFontListResponse(
        responseObj: JsonObject,
        sessionId: String
    ): Any? {
        var result: FontPackResult.SUCCESS? = null
        // A missing code counts as 111, and any nonzero code is thrown for the caller to map. For
        // example, {"code":3} throws ApiException(3). A missing preview_url becomes an empty
        // string.
        val code: Int = if (!responseObj.has("code")) 111 else responseObj["code"].asInt
        val previewUrl: String = responseObj["preview_url"]?.asString ?: ""

        if (code != 0) {
            throw ApiException(code)
        } else {
            val itemArray = if (!responseObj.has("data")) null else responseObj["data"].asJsonArray
            if (itemArray != null) {
                val fontItemType: Type = FontPackItemTypeToken().type
                val listRes = arrayListOf<FontPackItem>()
                val gson = Gson()
                // An element that fails to parse is logged and skipped, so {"code":0,"data":[good,
                // bad]} yields SUCCESS with one item.
                for (element in itemArray) {
                    try {
                        val item1: FontPackItem = gson.fromJson(element, fontItemType)
                        listRes.add(item1)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        AppLogger.log(Throwable("FontListRepository json error $ex"))
                    }
                }
                result = FontPackResult.SUCCESS(listRes, previewUrl, sessionId)
            }
        }
        // Gives ERROR 111 when code is 0 but data is absent; an empty data array still gives
        // SUCCESS with an empty list.
        return result ?: FontPackResult.ERROR(111, ApiException(111), sessionId)
    }

    /**
     * Only logs; it is attached at launch, so a failure such as the timeout ends here rather than
     * at the thread's default handler.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.log("FontListRepository coroutine got ex $exception")
        }
    }

    /**
     * No timeout here; every failure other than cancellation, including a nonzero server code, returns ERROR 111 and the
     * cause is only logged.
     */
    suspend fun queryFontListCo(context: Context, sessionId: String): FontPackResult {
        val scope = GlobalScope + exceptionHandler
        try {
            val deferred = fontListApi.queryFontList(buildCommonParams(context))
            val responseObj: JsonObject = deferred.await()

            val result = parseFontListResponse(responseObj, sessionId)
            if(result is FontPackResult) {
                return result
            }
        } catch(ex: Exception) {
            // Cancellation is rethrown so the caller's cancellation propagates instead of becoming
            // an ERROR.
            if (ex is CancellationException) throw ex
            Logger.log("queryFontListCo ex $ex")
        }
        return FontPackResult.ERROR(111, ApiException(111), sessionId)
    }

    companion object
}
