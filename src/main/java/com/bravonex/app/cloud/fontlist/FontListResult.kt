/*
 * Outcome of a font resource query: SUCCESS holds the FontResourceInfo list, ERROR an error code
 * and ApiException; both keep the sessionId.
 */
package com.bravonex.app.cloud.fontlist

import com.bravonex.app.points.api.ApiException
import com.bravonex.app.resources.font.FontResourceInfo

sealed class FontListResult {
    data class SUCCESS(var result: List<FontResourceInfo>, val sessionId: String) :
        FontListResult()

    data class ERROR(val errorCode: Int, val errorException: ApiException, val sessionId: String) :
        FontListResult()
}
