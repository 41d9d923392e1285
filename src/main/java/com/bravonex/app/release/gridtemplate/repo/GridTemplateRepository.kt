/*
 * Loads a grid template pack from a zip archive. The archive is unpacked once into a per-pack
 * folder under the grid template directory. Each JSON part (work, template, layer, text, sticker,
 * watermark, bundle data) is then read and parsed with Gson, and the parts are assembled into a
 * GridTemplate that loads itself from that folder. A marker file written after a successful load
 * lets later calls reuse the unpacked folder without unzipping again. A failure in one part leaves
 * that part null or partly filled, while an uncaught error falls back to the shared emptyTemplate.
 */
package com.bravonex.app.release.gridtemplate.repo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.bravonex.app.R
import com.bravonex.app.common.LoadResult
import com.bravonex.app.resources.bg.BackgroundSetter
import com.bravonex.app.resources.bg.BgResourceManager
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.config.ExceptionReporter
import com.bravonex.baselib.resources.RenderListener
import com.bravonex.baselib.storage.StorageUtils
import com.bravonex.baselib.util.ZipUtils
import com.bravonex.imagelib.filter.FilterGroupProvider
import com.bravonex.imagelib.resources.filter.FilterGroupInfo
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GridTemplateRepository {
    /**
     * Runs the load on Dispatchers.Default inside GlobalScope, so the work is not bound to the
     * caller's scope; awaiting the Deferred yields the new template or emptyTemplate.
     */
    fun loadGridTemplateAsync(context: Context, packPath: String): Deferred<GridTemplate?> {
        return GlobalScope.async(Dispatchers.Default) {
            loadGridTemplateInternal(context, packPath)
        }
    }

    private val resultLiveData = MutableLiveData<LoadResult>()

    /**
     * Only delegates, and suspends until the background resource callback delivers its result.
     */
    suspend fun loadBeiJingResourcesListAsync(): BackgroundSetter? {
        return loadBackgroundResources()
    }

    /**
     * mkdirs reports failure by returning false, which is ignored here along with any thrown
     * exception.
     */
    private fun ensureDirectory(dir: File) {
        try {
            dir.mkdirs()
        } catch (ignored: Exception) {
        }

    }

    /**
     * Derives the folder from the archive name: for a path ending in "summer.zip", grid_id is
     * "summer" and outpath is the grid template dir plus "summer/".
     */
    private fun loadGridTemplateInternal(context: Context, path: String): GridTemplate? {
        val grid_id = File(path).nameWithoutExtension
        val outpath = StorageUtils.getGridTemplateDir() + grid_id + "/"
        val checkFile = File(outpath + "/checkComplete")
        // Starts from the shared empty instance, so every path that fails before the assignment
        // below returns it.
        var ret: GridTemplate? = emptyTemplate
        var `is`: InputStream? = null
        try {
            val file = File(path)
            // The archive is opened before the marker check, so a missing archive throws into the
            // outer catch and yields emptyTemplate even when an unpacked copy exists.
            `is` = FileInputStream(file)
            // Unpack the template archive unless a complete copy is already there
            var unzipRet = File(outpath).exists() && checkFile.exists()
            if (!unzipRet) {
                ensureDirectory(File(outpath))
                unzipRet = ZipUtils.unzip(`is`, outpath)
            }
            // Each part starts null and keeps that value when its parse is skipped or fails.
            var gridWork: GridWork? = null
            var templateInfo: TemplateFrame? = null
            var layerInfo: ArrayList<LayerInfo>? = null
            var textWrappers: ArrayList<TextItem2>? = null
            var stickerInfo: ArrayList<StickerInfo2>? = null
            var watermarkInfo: WatermarkInfo2? = null
            var bundle: CustomGridLayout? = null
            if (unzipRet) {
                var text = readFileToString(outpath + "/work")
                if (null != text) {
                    AppLogger.e("loadGridTemplateInternal parse wrok")
                    val gson = Gson()
                    // A work or template file that cannot be parsed is not caught here; the
                    // exception reaches the outer catch and the whole load returns emptyTemplate.
                    gridWork = gson.fromJson(text, GridWork::class.java)
                }
                text = readFileToString(outpath + "/template")
                if (null != text) {
                    AppLogger.e("loadGridTemplateInternal parse template")
                    val gson = Gson()
                    templateInfo = gson.fromJson(text, TemplateFrame::class.java)
                }
                text = readFileToString(outpath + "/layer")
                if (null != text) {
                    AppLogger.e("loadGridTemplateInternal parse layer")
                    layerInfo = ArrayList()
                    try {
                        val gson = Gson()
                        // The layer file is a JSON array whose items are themselves JSON strings,
                        // e.g. ["{...}", "{...}"], so each item's string is parsed a second time
                        // into a LayerInfo.
                        val jsonObject = gson.fromJson(text, JsonElement::class.java)
                        val array = jsonObject.asJsonArray
                        for (item in array) {
                            try {
                                val layer = gson.fromJson(item.asString, LayerInfo::class.java)
                                if (null != layer) {
                                    layerInfo.add(layer)
                                }
                            } catch (ex: Exception) {
                                AppLogger.e("loadGridTemplateInternal parse layer exception $ex")
                            }

                        }
                    } catch (ex: Exception) {
                        AppLogger.e("loadGridTemplateInternal parse layer exception 2 $ex")
                    }

                }

                text = readFileToString(outpath + "/text")
                if (null != text) {
                    AppLogger.e("loadGridTemplateInternal parse text")
                    textWrappers = ArrayList()
                    try {
                        val gson = Gson()
                        val jsonObject = gson.fromJson(text, JsonElement::class.java)
                        val array = jsonObject.asJsonArray
                        // Uses the same double-encoded array format and per-item skipping as the
                        // layer file.
                        for (item in array) {
                            try {
                                val text2 = gson.fromJson(item.asString, TextItem2::class.java)
                                if (null != text2) {
                                    textWrappers.add(text2)
                                }
                            } catch (ex: Exception) {
                                AppLogger.e("loadGridTemplateInternal parse text exception $ex")
                            }

                        }
                    } catch (ex: Exception) {
                        AppLogger.e("loadGridTemplateInternal parse text exception 2 $ex")
                    }

                }

                text = readFileToString(outpath + "/sticker")
                if (null != text) {
                    AppLogger.e("loadGridTemplateInternal parse Sticker")
                    stickerInfo = ArrayList()
                    try {
                        val gson = Gson()
                        val jsonObject = gson.fromJson(text, JsonElement::class.java)
                        val array = jsonObject.asJsonArray
                        // Uses the same double-encoded array format as layers and text, one
                        // sticker per string item.
                        for (item in array) {
                            try {
                                val sticker = gson.fromJson(item.asString, StickerInfo2::class.java)
                                if (null != sticker) {
                                    stickerInfo.add(sticker)
                                }
                            } catch (ex: Exception) {
                                AppLogger.e("loadGridTemplateInternal parse Sticker exception $ex")
                            }

                        }
                    } catch (ex: Exception) {
                        AppLogger.e("loadGridTemplateInternal parse Sticker exception 2 $ex")
                    }

                }

                text = readFileToString(outpath + "/watermark")
                if (null != text) {
                    AppLogger.e("loadGridTemplateInternal parse watermark")
                    // A watermark file that cannot be parsed is silently ignored, and
                    // watermarkInfo stays null.
                    try {
                        val gson = Gson()
                        watermarkInfo = gson.fromJson(text, WatermarkInfo2::class.java)
                    } catch (ex: Exception) {
                    }

                }

                text = readFileToString(outpath + "/templateBundle/data")
                if (null != text) {
                    try {
                        val gson = Gson()
                        val parsed = gson.fromJson(text, CustomGridLayout::class.java)
                        bundle = parsed

                        parsed?.customLayout?.forEach {
                            // Gives each custom layout item the full path of its mask: with path
                            // "p1" and mask "m.png" the tag is outpath +
                            // "/templateBundle/p1/m.png".
                            it.tag = "$outpath/templateBundle/${parsed.path}/${it.mask}"
                        }
                    } catch (ex: Exception) {
                        // Any failure drops the whole bundle, even if some tags were already set.
                        bundle = null
                    }

                }
                // ret is assigned before load runs, so an exception thrown inside load still
                // returns this new template rather than emptyTemplate.
                ret = GridTemplate(gridWork, templateInfo, layerInfo, textWrappers, stickerInfo, null, null, "", bundle)
                ret.load(outpath)
                try {
                    // The marker is written only after parsing and load finish, so an unpack that
                    // stopped early is redone on the next call; if writing the marker fails, the
                    // next call just unzips again.
                    checkFile.createNewFile()
                } catch (ex: Exception) {

                }

            }
        } catch (ex: Throwable) {
            // Catches Throwable, so Errors as well as exceptions are logged, printed and reported,
            // and then the current ret is returned.
            AppLogger.e("loadGridTemplateInternal parse data ex $ex")
            ex.printStackTrace()
            ExceptionReporter.report(Throwable("loadGridTemplateInternal parse data ex $ex"))
        } finally {
            // Closes the archive stream on every path, including when the unzip was skipped.
            closeQuietly(`is`)
        }
        return ret
    }

    /**
     * Reads the whole file as UTF-8. On any exception it logs and returns an empty string rather
     * than null, so the callers' null checks still pass and the empty text reaches Gson.
     */
    private fun readFileToString(path: String): String? {
        var `is`: BufferedInputStream? = null

        try {
            `is` = BufferedInputStream(FileInputStream(path))
            val btemp = `is`.readBytes()
            return String(btemp, Charsets.UTF_8)
        } catch (ex: Exception) {
            AppLogger.e("readFileToString ex $ex: $path")
            ex.printStackTrace()
        } finally {
            closeQuietly(`is`)
        }
        return ""
    }

    private fun closeQuietly(`is`: InputStream?) {
        try {
            `is`?.close()
        } catch (e: IOException) {
            // do nothing
        }

    }

    /**
     * Bridges the callback API into a suspend call. The coroutine stays suspended until onResult
     * runs, and a second onResult on the same continuation would throw IllegalStateException.
     */
    suspend fun loadBackgroundResources(): BackgroundSetter = suspendCoroutine { continuation ->
        BgResourceManager.getInstance()
                .load(3, 0, 20, true, object : RenderListener<BackgroundSetter> {
                    override fun onResult(infos: BackgroundSetter) {
                        continuation.resume(infos)
                    }
                })
    }

    /**
     * Starts from the provider's groups and inserts the silhouette group at index 0 and the sky
     * group at index 1, so the provider's first group moves to index 2.
     */
    suspend fun getFilterGroups(context: Context): ArrayList<FilterGroupInfo> {
        val filterGroups = FilterGroupProvider().getFilterGroups()
        val silhouetteGroup = FilterGroupInfo(
                R.string.filter_silhouette_name,
                R.drawable.thumb_silhouette,
                R.color.silhouette_filter_color,
                FilterGroupProvider.getSilhouetteFilters(),
                24
        )
        filterGroups.add(0, silhouetteGroup)
        filterGroups.add(1, FilterGroupInfo(
                R.string.filter_sky_name,
                R.drawable.thumb_sky_filter,
                R.color.sky_filter_color,
                FilterGroupProvider.getSkyFilters(),
                23
        ))
        return filterGroups
    }

    companion object {

        /**
         * Shared default returned by every failed load, so callers receive the same instance each
         * time.
         */
        val emptyTemplate = GridTemplate()
    }

}
