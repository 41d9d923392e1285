/*
 * Downloads a URL to a local file on the IO dispatcher and reports the outcome through a channel.
 * getFile splits the URL into host and path-with-query, builds a DownloadApiService for that host
 * with the header interceptor, and awaits the body. It then hands the body to writeResponseToFile,
 * which streams it to disk in 4096-byte chunks. Request failures are logged and leave the body
 * null, so the caller still receives a DownloadResult with success false. Other exceptions
 * escaping the launch go to DownloadExceptionHandler.
 */
package com.bravonex.app.apiservices

import android.net.Uri
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.config.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class DownloadFileRepository {
    private val apiFactory = ApiServiceFactory()
    private val exceptionHandler: CoroutineExceptionHandler = DownloadExceptionHandler(CoroutineExceptionHandler)
    /**
     * GlobalScope ties each download to no lifecycle; the handler logs what the launch block does
     * not catch.
     */
    private val scope = GlobalScope + exceptionHandler + Dispatchers.IO

    fun getFile(path: String, filename: String, channle: SendChannel<DownloadResult>) {
        scope.launch {
            val uri = Uri.parse(path)
            val host = uri.scheme + "://" + uri.authority
            val query = uri.query
            val pathAndQuery = uri.path + if (query.isNullOrEmpty()) "" else "?" + uri.query

            var result: ResponseBody? = null
            try {
                // A service is built per download because the host comes from each URL. This also
                // replaces the factory's stored production host.
                val apiService = apiFactory.buildService(DownloadApiService::class.java, listOf(RequestInterceptors.headerInterceptor), host)
                result = apiService.getFile(pathAndQuery).await()
            } catch (e: Exception) {
                Logger.e("DownloadFileRepository download exception $e")
                AppLogger.logException(e)
            }
            // This runs even when the request failed, since a null result makes the write return
            // false.
            val success = writeResponseToFile(result, filename)
            channle.send(DownloadResult(success, filename))
        }
    }

    private fun deleteFile(file: File?) {
        try {
            file?.delete()
        } catch (ignore: Exception) { }
    }

    /**
     * Returns true only once the whole stream is copied and flushed, and an IOException deletes
     * the partial file and returns false. The outer catch handles IOExceptions thrown by close in
     * the inner finally, which override a pending true.
     */
    private fun writeResponseToFile(body: ResponseBody?, outputPath: String): Boolean {
        if (body == null) return false
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        val file = File(outputPath)

        try {
            try {
                // if file's parent folder is not create yet, create once.
                try {
                    // For a bare filename parent is null, and the resulting exception is swallowed
                    // here.
                    File(file.parent).mkdirs()
                } catch (ignore: Exception) { }

                val fileReader = ByteArray(4096)
                // contentLength is -1 when unknown; it only feeds the progress log.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0
                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)
                while (true) {
                    val read = inputStream!!.read(fileReader)

                    // read returns -1 at end of stream.
                    if (read == -1) break

                    outputStream.write(fileReader, 0, read)

                    fileSizeDownloaded += read.toLong()

                    Logger.e("writeResponseBodyToDisk file download: $fileSizeDownloaded of $fileSize")
                }

                outputStream.flush()
                return true
            } catch (e: IOException) {
                deleteFile(file)
                return false
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            deleteFile(file)
            return false
        }
    }

    /**
     * It is keyed by CoroutineExceptionHandler's key so the coroutine machinery finds it as the
     * scope's exception handler.
     */
    private class DownloadExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.e("DownloadFileRepository app scope exception $exception")
            AppLogger.logException(Throwable("DownloadFileRepository app scope exception $exception"))
        }

    }
}
