package com.bravonex.app.release.attrib

/**
 * Stored attributes of a canvas item (Gson). Observers hear notifyChanged(); saved marks an
 * attribute that has been persisted.
 */
open class ItemAttrib {
    @Transient
    private var observers: MutableList<(ItemAttrib) -> Unit>? = null

    private var saved: Boolean = false

    fun isSaved(): Boolean = saved

    fun setSaved(saved: Boolean) {
        this.saved = saved
    }

    fun observe(observer: (ItemAttrib) -> Unit) {
        val list = observers ?: ArrayList<(ItemAttrib) -> Unit>().also { observers = it }
        list.add(observer)
    }

    fun notifyChanged() {
        observers?.toList()?.forEach { it(this) }
    }
}
