package com.bravonex.app.release

import android.content.Context
import android.graphics.Typeface
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Loads the downloaded text fonts from the app's font directory and caches their typefaces by
 * file path.
 */
class TextTypefaceUtils private constructor(context: Context) {

    /** Directory that downloaded fonts are stored in. */
    val fontDirectory: String = File(context.filesDir, "fonts").absolutePath

    private val typefaces = ConcurrentHashMap<String, Typeface>()

    /** The typeface of a font file, or null when the file is missing or cannot be read. */
    fun getTypeface(file: File): Typeface? {
        typefaces[file.absolutePath]?.let { return it }
        if (!file.exists()) {
            return null
        }
        return try {
            Typeface.createFromFile(file).also { typefaces[file.absolutePath] = it }
        } catch (e: RuntimeException) {
            null
        }
    }

    /** Names (file names without extension) of the fonts in the font directory. */
    fun getFontNames(): MutableList<String> {
        val files = File(fontDirectory).listFiles() ?: return ArrayList()
        return files.filter { it.isFile }.map { it.nameWithoutExtension }.sorted().toMutableList()
    }

    companion object {
        @Volatile
        private var instance: TextTypefaceUtils? = null

        @JvmStatic
        fun getInstance(context: Context): TextTypefaceUtils {
            return instance ?: synchronized(this) {
                instance ?: TextTypefaceUtils(context.applicationContext).also { instance = it }
            }
        }
    }
}
