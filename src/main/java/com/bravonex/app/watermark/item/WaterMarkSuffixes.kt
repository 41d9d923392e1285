/*
 * Two brand suffixes, each worked out once on first access: type 1 adds " | " on the same line,
 * and type 2 starts a new line.
 */
package com.bravonex.app.watermark.item

import com.bravonex.app.watermark.repository.WatermarkRepository

val WATER_MARK_TYPE1_APPEND_TEXT: String by lazy {
    // Bizny is checked before Vido, and PhotoGrid is the fallback. Once cached, the value stays
    // fixed.
    if (WatermarkRepository.instance.isBiznyFlavor()) {
        " | Bizny"
    } else if (WatermarkRepository.instance.isVidoFlavor()) {
        " | Vido"
    } else {
        " | PhotoGrid"
    }
}

val WATER_MARK_TYPE2_APPEND_TEXT: String by lazy {
    if (WatermarkRepository.instance.isBiznyFlavor()) {
        "\nBizny"
    } else if (WatermarkRepository.instance.isVidoFlavor()) {
        "\nVido"
    } else {
        "\nPhotoGrid"
    }
}
