/*
 * Contract for supplying bitmap processors and receiving nullable progress updates.
 */
package com.bravonex.app.release

interface ItemCallback {
    fun getItems(): List<BitmapProcessor>
    fun onProgress(progress: Int?)
}
