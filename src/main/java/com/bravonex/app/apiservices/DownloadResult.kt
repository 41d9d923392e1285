/*
 * Outcome of one download: whether the file was written, and the path it was written to.
 */
package com.bravonex.app.apiservices

data class DownloadResult(val success: Boolean, val filename: String)
