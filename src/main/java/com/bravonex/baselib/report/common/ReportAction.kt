package com.bravonex.baselib.report.common

/**
 * Action and tab codes of the watermark panel's edit reports (GridEditdetailWatermark,
 * WatermarkEvent, WatermarkStats: their watermark and tab fields).
 */
enum class ReportAction(val value: Byte) {
    Show(1),
    Close(2),
    OriginalTab(1),
    LogoTab(2),
    NameTab(3),
    SocialTab(4)
}
