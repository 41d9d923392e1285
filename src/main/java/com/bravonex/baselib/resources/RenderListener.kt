package com.bravonex.baselib.resources

/** Receives a loaded resource list. */
interface RenderListener<T> {
    fun onResult(infos: T)
}
