package com.bravonex.baselib.sns.request

import com.bravonex.baselib.common.TheApplication
import com.google.gson.Gson
import java.io.File

/**
 * Local copy of the last server response of one type: save() writes it as JSON to the app's cache
 * (one file per response class) and load() reads it back, or null when there is none or it cannot
 * be read.
 */
class SnsRequest<T>(private val type: Class<T>) {

    private fun cacheFile(): File? {
        val dir = TheApplication.getAppContext()?.cacheDir ?: return null
        return File(File(dir, "sns_cache"), type.name + ".json")
    }

    fun load(): T? {
        val file = cacheFile() ?: return null
        if (!file.isFile) return null
        return try {
            Gson().fromJson(file.readText(Charsets.UTF_8), type)
        } catch (e: Exception) {
            null
        }
    }

    fun save(value: T?) {
        val file = cacheFile() ?: return
        if (value == null) {
            file.delete()
            return
        }
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.writeText(Gson().toJson(value), Charsets.UTF_8)
        if (!tmp.renameTo(file)) {
            file.delete()
            tmp.renameTo(file)
        }
    }
}
