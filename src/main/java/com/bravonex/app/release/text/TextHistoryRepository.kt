package com.bravonex.app.release.text

import com.bravonex.app.release.gridtemplate.repo.TemplateInfo2
import com.bravonex.baselib.common.TheApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * The texts the user added recently, newest first, kept as JSON in the app's files.
 */
object TextHistoryRepository {
    private const val FILE_NAME = "text_history.json"

    /** The recent texts, or null when there are none or the file cannot be read. */
    @JvmStatic
    fun loadHistory(): List<TemplateInfo2>? {
        val file = File(TheApplication.getAppContext().filesDir, FILE_NAME)
        if (!file.exists()) {
            return null
        }
        return try {
            Gson().fromJson<List<TemplateInfo2>>(file.readText(), object : TypeToken<List<TemplateInfo2>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }
}
