/*
 * Converts Fuel progress callbacks into a percentage stored on the font info, then redraws that
 * font's list row on the main thread.
 */
package com.bravonex.app.store.ui

import com.bravonex.app.resources.font.FontResourceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ProgressListener(
    private val fragment: StoreFontFragment,
    private val info: FontResourceInfo,
    private val position: Int
) : (Any, Any) -> Unit {

    override fun invoke(p1: Any, p2: Any) = updateProgress((p1 as Number).toLong(), (p2 as Number).toLong())

    fun updateProgress(
        readBytes: Long,
        totalBytes: Long
    ) {
        // Skipped when the total is zero or unknown, which avoids a division by zero. For example,
        // 512 of 2048 bytes gives 25.
        if (totalBytes > 0) info.downloadProgress = (readBytes * 100 / totalBytes).toInt()

        GlobalScope.launch(Dispatchers.Main) {
            fragment.adapter().notifyItemChanged(position)
        }
    }
}
