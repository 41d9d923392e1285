/*
 * Holds a file string paired with a key string, both empty by default.
 */
package com.bravonex.videolib.core

data class FileInfo(
    val file: String = "",
    val key: String = ""
)
