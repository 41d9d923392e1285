package com.bravonex.app.release.gridtemplate.repo

import android.graphics.Color

/**
 * Colours and ranges as template files write them: "#RRGGBB" / "#AARRGGBB", or components
 * "{r, g, b, a}" (each 0..1, or 0..255 when any is above 1); ranges "{location, length}".
 */
object ColorParser {
    @JvmStatic
    fun parseColor(value: String?, default: Int): Int {
        val text = value?.trim() ?: return default
        if (text.isEmpty()) return default
        return try {
            if (text.startsWith("#")) {
                Color.parseColor(text)
            } else {
                val parts = numbers(text)
                if (parts.size < 3) return default
                val scale = if (parts.any { it > 1f }) 1f else 255f
                val alpha = if (parts.size > 3) parts[3] else if (scale == 1f) 255f else 1f
                Color.argb(
                    (alpha * scale).toInt().coerceIn(0, 255),
                    (parts[0] * scale).toInt().coerceIn(0, 255),
                    (parts[1] * scale).toInt().coerceIn(0, 255),
                    (parts[2] * scale).toInt().coerceIn(0, 255)
                )
            }
        } catch (e: IllegalArgumentException) {
            default
        }
    }

    /** A colour written as one string (same forms as parseColor). */
    @JvmStatic
    fun parseColorString(value: String?, default: Int): Int = parseColor(value, default)

    /** "{location, length}" as (location, length); null when it is not two whole numbers. */
    @JvmStatic
    fun parseRange(value: String, type: String): Pair<Int, Int>? {
        return try {
            val parts = numbers(value)
            if (parts.size < 2) null else Pair(parts[0].toInt(), parts[1].toInt())
        } catch (e: NumberFormatException) {
            null
        }
    }

    private fun numbers(text: String): List<Float> =
        text.replace("{", "").replace("}", "").split(",").map { it.trim().toFloat() }
}
