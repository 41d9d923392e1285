/*
 * Handles the end of a Fuel byte download of one font. On error, it logs the error and sends a
 * report to three analytics sinks with the resource type, font title and selected tab text. On
 * success, it removes the font from the fragment's pending set, applies the font from path, sets
 * progress to 100 and redraws the list row at position on the main thread.
 */
package com.bravonex.app.store.ui

import com.github.kittinunf.fuel.core.FuelError as l
import com.github.kittinunf.fuel.core.Request as s
import com.github.kittinunf.fuel.core.Response as w
import com.github.kittinunf.result.Result as a_2
import com.bravonex.app.resources.font.FontResourceInfo
import com.bravonex.baselib.analytics.event.MaterialStatsEvent
import com.bravonex.baselib.analytics.grid.Metrics
import com.bravonex.baselib.analytics.vido.VidoMaterialEvent
import com.bravonex.baselib.config.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class DownloadCallback(
    private val fragment: StoreFontFragment,
    private val info: FontResourceInfo,
    private val path: String,
    private val position: Int
) : (s, w, a_2<ByteArray, l>) -> Unit {

    /**
     * Only forwards the Fuel request, response and Result to onDownloadResult.
     */
    override fun invoke(request: s, response: w, result: a_2<ByteArray, l>) =
        onDownloadResult(request, response, result)

    private fun onDownloadResult(
        request: s,
        response: w,
        result: a_2<ByteArray, l>
    ) {
        val bytes = result.component1()
        val error = result.component2()
        // A non-null error from component2 routes every failed download here, so failures are
        // logged and reported in this branch.
        if (error != null) {
            Logger.d("error: $error")

            run {
                val resourceType = fragment.resourceType()
                val resourceName = info.title
                // Becomes an empty string when there is no tab layout, no selected tab or no tab
                // text, so each report always gets a non-null tag.
                val resourceTag =
                    fragment.mTagTabLayout?.run { getTabAt(selectedTabPosition)?.text?.toString() }
                        ?: ""
                Metrics.reportTagged(
                    resourceType,
                    0,
                    resourceName,
                    4,
                    3,
                    resourceTag
                )

                MaterialStatsEvent.reportMaterialRestore(
                    resourceType,
                    0,
                    resourceName,
                    4,
                    3,
                    resourceTag
                )

                VidoMaterialEvent.reportMore(
                    resourceType,
                    0,
                    resourceName,
                    4,
                    3,
                    resourceTag
                )
            }

        } else {
            when (result) {
                is a_2.Success -> {
                    result.get() as ByteArray
                    // Locks on the set returned by pendingDownloads() so the removal is ordered
                    // against other code that locks on it.
                    synchronized(fragment.pendingDownloads()) {
                        fragment.pendingDownloads().remove(info)
                    }
                    fragment.applyFont(info, path)
                    // Set after applyFont so the row is redrawn as finished only once the font has
                    // been applied.
                    info.downloadProgress = 100
                    // The adapter is touched only on the main thread, and position is the row
                    // fixed when this callback was built.
                    GlobalScope.launch(Dispatchers.Main) {
                        fragment.adapter().notifyItemChanged(position)
                    }
                }
                is a_2.Failure -> {
                    Logger.d("error: ${result.error as l}")
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
