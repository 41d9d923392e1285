/*
 * Carries watermark editing details as event bizny_editdetail_watermark. Every field defaults to 0
 * and toString writes each in decimal, so WatermarkEvent(tab = 2) reports tab=2 with every other
 * pair 0.
 */
package com.bravonex.baselib.analytics.event

data class WatermarkEvent(
    private val portal: Byte = 0,
    private val keyFeature: Byte = 0,
    private val pageType: Byte = 0,
    private val watermark: Byte = 0,
    private val tab: Byte = 0,
    private val watermarkNumLogo: Byte = 0,
    private val watermarkNumName: Byte = 0,
    private val watermarkNumSocial: Byte = 0,
    private val typeSocial: Short = 0
) :
    BaseEvent() {
    override fun getEventName(): String {
        return "bizny_editdetail_watermark"
    }

    /**
     * typeSocial is a Short, so unlike the Byte fields it can carry values above 127.
     */
    override fun toString(): String {
        return "portal=$portal&keyfeature=$keyFeature&pagetype=$pageType&watermark=$watermark" +
            "&tab=$tab&watermark_num_logo=$watermarkNumLogo" +
            "&watermark_num_name=$watermarkNumName&watermark_num_social=$watermarkNumSocial" +
            "&type_social=$typeSocial"
    }
}
