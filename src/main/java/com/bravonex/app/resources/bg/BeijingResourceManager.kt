package com.bravonex.app.resources.bg

import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.resources.ResourceCallback
import com.bravonex.baselib.resources.ResourceRequest
import com.bravonex.baselib.util.getListUrl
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

    /**
     * Asks the app server for one page of the background list (type 3, the store's background
     * tab), each time (refresh); the answer becomes the store list and the callback gets
     * loadBgResources on the main thread.
     */
    fun loadResources(type: Int, page: Int, size: Int, refresh: Boolean, clz: Class<BgResourceList>, callback: ResourceCallback<BgResourceList>?) {
        ResourceRequest(clz).setCallback(object : ResourceCallback<BgResourceList> {
            override fun onSuccess(data: BgResourceList) {
                saveStoreList(data)
                callback?.onSuccess(loadBgResources())
            }

            override fun onFailure(code: Int, e: Exception?) {
                callback?.onFailure(code, e)
            }

            override fun onCancel() {
                callback?.onCancel()
            }
        }).setResourceType("background").request(listUrl(type, page, size), 0)
    }

    /**
     * Downloaded packs first, then the store's other packs from the store list. With no store list
     * yet, its first page is asked for here, on the caller's thread (callers run this on workers).
     */
    fun loadBgResources(): BackgroundSetter {
        val store = readList(STORE_LIST_FILE)
            ?: ResourceRequest(BgResourceList::class.java).setResourceType("background").requestNow(listUrl(3, 0, 20))
                ?.also { saveStoreList(it) }
        return synchronized(this) {
            val result = BackgroundSetter(getDownloadedList() ?: emptyList<BeiJingResourcesInfo>())
            store?.forEach { if (!result.contains(it)) result.add(it) }
            result
        }
    }

    /** The address of one page of the background list (GET v1/background), as the sticker list's. */
    private fun listUrl(type: Int, page: Int, size: Int): String =
        getListUrl("v1/background?type=" + type + "&page=" + page + "&size=" + size)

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
