package com.bravonex.app.store.ui

import com.b.a.a.a.s
import com.b.a.a.a.w
import java.io.File

/**
 * Every download resolves to the same file at path, whatever the request or response.
 */
internal class FileResolver(private val path: String) : (w, s) -> File {
    override fun invoke(response: w, request: s) = File(path)
}
