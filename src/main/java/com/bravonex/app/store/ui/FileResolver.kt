/*
 * Hands Fuel a fixed download target: it ignores the response and request and returns a File at
 * path.
 */
package com.bravonex.app.store.ui

import com.github.kittinunf.fuel.core.Request as s
import com.github.kittinunf.fuel.core.Response as w
import java.io.File

internal class FileResolver(private val path: String) : (w, s) -> File {
    override fun invoke(response: w, request: s) = File(path)
}
