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

    /** The observers of this attrib (null when none), for a copy of it to take with setUpdateListener. */
    fun getUpdateListener(): List<(ItemAttrib) -> Unit>? = observers?.toList()

    fun setUpdateListener(listeners: List<(ItemAttrib) -> Unit>) {
        listeners.forEach { observe(it) }
    }

    fun notifyChanged() {
        if (updateDepth > 0) {
            return
        }
        observers?.toList()?.forEach { it(this) }
    }

    // Placement stored for the item: position, scale, rotation and state. Set once, the item is
    // put back there (isInitialized) instead of being placed anew.
    private var posX: Float = 0f
    private var posY: Float = 0f
    private var itemScale: Float = 1f
    private var itemRotation: Float = 0f
    private var itemState: Int = 0
    private var initialized: Boolean = false
    @Transient
    private var updateDepth: Int = 0

    fun getX(): Float = posX

    fun setX(x: Float) {
        posX = x
        initialized = true
    }

    fun getY(): Float = posY

    fun setY(y: Float) {
        posY = y
        initialized = true
    }

    fun getScale(): Float = itemScale

    fun setScale(scale: Float) {
        itemScale = scale
    }

    fun getRotation(): Float = itemRotation

    fun setRotation(rotation: Float) {
        itemRotation = rotation
    }

    fun getState(): Int = itemState

    fun setState(state: Int) {
        itemState = state
    }

    fun isInitialized(): Boolean = initialized

    /** Between beginUpdate and endUpdate, notifyChanged tells no observer. */
    fun beginUpdate() {
        updateDepth++
    }

    fun endUpdate() {
        if (updateDepth > 0) {
            updateDepth--
        }
    }
}
