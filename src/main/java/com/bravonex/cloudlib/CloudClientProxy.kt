package com.bravonex.cloudlib

/**
 * What the cloud library asks of the app that hosts it.
 */
interface CloudClientProxy {
    /** Whether the single-edit picker is choosing a video. */
    fun isChooseVideoOnSingleEdit(): Boolean
}
