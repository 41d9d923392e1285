/*
 * Maps an Int aspect ratio value from AspectRatioType to a fixed code through one when expression,
 * with no state and no required call order.
 */
package com.bravonex.app.release.gridtemplate.builder

import com.bravonex.baselib.grid.AspectRatioType

/**
 * Convert aspect ratio type to code
 */
fun aspectRatioToCode(type: Int?): Int {
    // A null or unlisted type maps to 2, e.g. 16:9 gives 7.
    return when(type) {
        // Each branch matches the enum's value field, so callers pass that Int, not the enum
        // itself.
        AspectRatioType.TYPE_16TO9.value -> 7
        AspectRatioType.TYPE_9TO16.value -> 5
        AspectRatioType.TYPE_1TO1.value -> 3
        // Codes do not follow ratio order: 2:3 gives 16, while 3:4 gives 6.
        AspectRatioType.TYPE_2TO3.value -> 16
        AspectRatioType.TYPE_3TO2.value -> 17
        AspectRatioType.TYPE_3TO4.value -> 6
        AspectRatioType.TYPE_4TO3.value -> 8
        AspectRatioType.TYPE_4TO5.value -> 4
        AspectRatioType.TYPE_3TO5.value -> 14
        AspectRatioType.TYPE_5TO3.value -> 15
        AspectRatioType.TYPE_5TO7.value -> 11
        AspectRatioType.TYPE_7TO5.value -> 12
        else -> 2
    }
}
