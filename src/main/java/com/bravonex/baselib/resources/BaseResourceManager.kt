package com.bravonex.baselib.resources

import com.bravonex.baselib.config.AppLogger
import com.google.gson.Gson
import java.io.File
import java.util.LinkedList

/**
 * Keeps the list of downloaded materials of one type. The list is stored as JSON in the info file
 * of the current sort type; adding or deleting a material updates the list and rewrites the file,
 * and deleting also removes the material's files.
 */
abstract class BaseResourceManager<T : BaseResourcesInfo>(val resourceType: Int) {

    /** The loaded list; null until a subclass loads it. */
    protected var resourceList: LinkedList<T>? = null

    /** Which info file (sort order) is current. */
    var sortType: Int = 0

    abstract val packageCheckCycleKey: String
    abstract val urlTemplate: String?

    abstract fun isArchiveValid(packageInfo: T, checkArchiveIntegrity: Boolean): Boolean
    abstract fun getResourcePath(packageInfo: T): String?
    protected abstract fun loadResourceList(): LinkedList<T>?
    abstract fun getInfoFile(sortType: Int): File
    abstract fun rebuildResourceList()
    abstract fun getPackageKey(): String

    fun getCurrentInfoFile(): File? = getInfoFile(sortType)

    private fun sameResource(a: T, b: T): Boolean =
        if (a.packageName != null || b.packageName != null) a.packageName == b.packageName else a.id == b.id

    /** Adds (or replaces) the material at the head of the list and saves the list. */
    open fun addResource(packageInfo: T): Boolean {
        synchronized(this) {
            val list = loadResourceList() ?: LinkedList<T>().also { resourceList = it }
            list.removeAll { sameResource(it, packageInfo) }
            list.addFirst(packageInfo)
            resourceList = list
            return saveResourceList(list)
        }
    }

    /** Removes the material from the list and deletes its files; false when it was not listed. */
    open fun deleteResource(packageInfo: T): Boolean {
        synchronized(this) {
            val list = loadResourceList() ?: return false
            val removed = list.removeAll { sameResource(it, packageInfo) }
            getResourcePath(packageInfo)?.let { File(it).deleteRecursively() }
            if (removed) {
                saveResourceList(list)
            }
            return removed
        }
    }

    protected fun saveResourceList(list: List<T>): Boolean {
        val file = getCurrentInfoFile() ?: return false
        return try {
            file.parentFile?.mkdirs()
            val tmp = File(file.path + ".tmp")
            tmp.writeText(Gson().toJson(list), Charsets.UTF_8)
            if (!tmp.renameTo(file)) {
                file.delete()
                tmp.renameTo(file)
            }
            true
        } catch (e: Exception) {
            AppLogger.logException(e)
            false
        }
    }
}
