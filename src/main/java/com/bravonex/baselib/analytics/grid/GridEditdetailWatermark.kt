/*
 * Records the watermark settings of an edit-detail screen for the grid_editdetail_watermark event.
 * These are the page type, watermark, tab, the counts of logo, name and social watermarks, a
 * social type and a social name. toString writes them as key=value pairs, and equals and hashCode
 * cover all eight fields.
 */
package com.bravonex.baselib.analytics.grid

/**
 *  水印的属性埋点
 *  name: grid_editdetail_watermark
 */
class GridEditdetailWatermark(
    private val pageType: Byte = 0, private val watermark: Byte = 0,
    private val tab: Byte = 0,
    private val watermarkNumLogo: Byte = 0,
    private val watermarkNumName: Byte = 0,
    private val watermarkNumSocial: Byte = 0,
    private val typeSocial: Short = 0,
    private val socialName: String = ""
) : GridEvent()  {

    override fun getEventName(): String {
        return "grid_editdetail_watermark"
    }

    override fun toString(): String {
        // Keys use the event's own spelling, such as pagetype and socialname, rather than the
        // property names. With all defaults, the output ends in socialname= with nothing after it.
        return "pagetype=$pageType&watermark=$watermark&tab=$tab&watermark_num_logo=$watermarkNumLogo&watermark_num_name=$watermarkNumName&watermark_num_social=$watermarkNumSocial&type_social=$typeSocial&socialname=$socialName"
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is GridEditdetailWatermark) return false

        if (pageType != o.pageType) return false
        if (watermark != o.watermark) return false
        if (tab != o.tab) return false
        if (watermarkNumLogo != o.watermarkNumLogo) return false
        if (watermarkNumName != o.watermarkNumName) return false
        if (watermarkNumSocial != o.watermarkNumSocial) return false
        if (typeSocial != o.typeSocial) return false
        return socialName == o.socialName
    }

    override fun hashCode(): Int {
        var result = pageType.toInt()
        // Byte and Short fields widen to Int when added to an Int, so only the first field needs
        // an explicit toInt.
        result = 31 * result + watermark
        result = 31 * result + tab
        result = 31 * result + watermarkNumLogo
        result = 31 * result + watermarkNumName
        result = 31 * result + watermarkNumSocial
        result = 31 * result + typeSocial
        result = 31 * result + socialName.hashCode()
        return result
    }
}
