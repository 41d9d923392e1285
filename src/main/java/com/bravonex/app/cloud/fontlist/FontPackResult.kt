/*
 * Outcome of the font pack query: SUCCESS holds the parsed items with preview_url as
 * archiveUrlPrefix, ERROR a code and ApiException; both echo sessionId.
 */
package com.bravonex.app.cloud.fontlist

import com.bravonex.app.points.api.ApiException
import com.bravonex.app.release.font.FontPackItem

sealed class FontPackResult {
    data class SUCCESS(var result: ArrayList<FontPackItem>, var archiveUrlPrefix: String?, val sessionId: String) :
        FontPackResult()

    data class ERROR(val errorCode: Int, val errorException: ApiException, val sessionId: String) :
        FontPackResult()
}
