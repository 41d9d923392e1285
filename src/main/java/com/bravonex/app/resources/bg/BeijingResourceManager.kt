package com.bravonex.app.resources.bg

import com.bravonex.baselib.common.TheApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.LinkedList

/**
 * Keeps the background packs: the downloaded ones (saved as JSON in the app's files) and the
 * store list last fetched (cached the same way). The downloaded archive states are rechecked once
 * per process.
 */
class BeijingResourceManager private constructor() {
    private val gson = Gson()
    private var downloaded: LinkedList<BeiJingResourcesInfo>? = null
    @Volatile
    private var stateChecked = false

    @Synchronized
    fun getDownloadedList(): LinkedList<BeiJingResourcesInfo>? {
        if (downloaded == null) {
            downloaded = readList(DOWNLOADED_FILE)?.let { LinkedList(it) } ?: LinkedList()
        }
        return downloaded
    }

    /**
     * Another process changed the downloaded packs (the bg insert / delete broadcast): the list is
     * read from disk again on next use, and the archive states are rechecked.
     */
    @Synchronized
    fun onResourceChanged(intent: android.content.Intent?) {
        downloaded = null
        stateChecked = false
    }

    fun isStateChecked(): Boolean = stateChecked

    fun markStateChecked() {
        stateChecked = true
    }

    @Synchronized
    fun addDownloaded(info: BeiJingResourcesInfo): Boolean {
        val list = getDownloadedList() ?: return false
        list.remove(info)
        list.addFirst(info)
        saveDownloadedList()
        return true
    }

    @Synchronized
    fun removeDownloaded(info: BeiJingResourcesInfo): Boolean {
        val removed = getDownloadedList()?.remove(info) == true
        if (removed) saveDownloadedList()
        return removed
    }

    @Synchronized
    fun saveDownloadedList() {
        writeList(DOWNLOADED_FILE, downloaded ?: return)
    }

    /** Hands the background list (see loadBgResources) to the listener. */
    fun load(type: Int, page: Int, size: Int, refresh: Boolean, listener: com.bravonex.baselib.resources.RenderListener<BackgroundSetter>) {
        listener.onResult(loadBgResources())
    }

    /** Downloaded packs first, then the store's other packs from the cached list. */
    @Synchronized
    fun loadBgResources(): BackgroundSetter {
        val result = BackgroundSetter(getDownloadedList() ?: emptyList<BeiJingResourcesInfo>())
        readList(STORE_LIST_FILE)?.forEach { if (!result.contains(it)) result.add(it) }
        return result
    }

    /** Stores the store's list of packs for later loads. */
    @Synchronized
    fun saveStoreList(list: List<BeiJingResourcesInfo>) {
        writeList(STORE_LIST_FILE, list)
    }

    private fun file(name: String): File? = TheApplication.getAppContext()?.let { File(it.filesDir, name) }

    private fun readList(name: String): List<BeiJingResourcesInfo>? {
        val f = file(name) ?: return null
        if (!f.exists()) return null
        return try {
            gson.fromJson<List<BeiJingResourcesInfo>>(f.readText(), object : TypeToken<List<BeiJingResourcesInfo>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    private fun writeList(name: String, list: List<BeiJingResourcesInfo>) {
        val f = file(name) ?: return
        try {
            f.writeText(gson.toJson(list))
        } catch (e: Exception) {
        }
    }

    companion object {
        private const val DOWNLOADED_FILE = "bg_downloaded.json"
        private const val STORE_LIST_FILE = "bg_store_list.json"

        @Volatile
        private var instance: BeijingResourceManager? = null

        @JvmStatic
        fun getInstance(): BeijingResourceManager =
            instance ?: synchronized(this) { instance ?: BeijingResourceManager().also { instance = it } }
    }
}
