/*
 * Callbacks for a retouch run: start, stage changes, progress, messages, errors, cancellation,
 * completion and the resulting image Uri.
 */
package com.bravonex.imagelib.retouch

import android.net.Uri

interface RetouchCallback {
    fun onImageReady(uri: Uri)
    fun onError(throwable: Throwable, message: String)
    fun onMessage(what: Int, message: String)
    fun onProgress(stage: Int)
    fun onStageChanged(stage: Int)
    fun onStart()
    fun onComplete()
    fun onCancel()
}
