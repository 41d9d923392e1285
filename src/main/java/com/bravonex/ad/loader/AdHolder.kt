/*
 * Lazily creates an ad handle: getHandleOrLoad calls the subclass load only while no handle exists
 * yet.
 */
package com.bravonex.ad.loader

abstract class AdHolder(
    val placementId: String
) {
    protected var handle: AdHandle? = null

    fun getHandleOrLoad(): AdHandle? {
        if (handle == null) {
            load()
        }
        return handle
    }

    abstract fun load()
}
