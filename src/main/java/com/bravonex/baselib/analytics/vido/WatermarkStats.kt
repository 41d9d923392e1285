/*
 * Describes a watermark edit for the vido_editdetail_watermark event using nine raw numeric fields
 * that all default to zero. toString writes them as key=value pairs joined by &, and equals and
 * hashCode cover all nine.
 */
package com.bravonex.baselib.analytics.vido

class WatermarkStats (
  private val portal: Byte = 0,
  private val keyFeature: Byte = 0,
  private val pageType: Byte = 0,
  private val watermark: Byte = 0,
  private val tab: Byte = 0,
  private val watermarkNumLogo: Byte = 0,
  private val watermarkNumName: Byte = 0,
  private val watermarkNumSocial: Byte = 0,
  private val typeSocial: Short = 0


) : BaseStats() {
  override fun getEventName() = "vido_editdetail_watermark"
  override fun toString(): String {
    // For example, WatermarkStats(portal = 1, tab = 3) gives
    // portal=1&keyfeature=0&pagetype=0&watermark=0&tab=3&watermark_num_logo=0&watermark_num_name=0&watermark_num_social=0&type_social=0.
    return "portal=$portal&keyfeature=$keyFeature&pagetype=$pageType&watermark=$watermark&tab=$tab" +
        "&watermark_num_logo=$watermarkNumLogo" + "&watermark_num_name=$watermarkNumName" +
        "&watermark_num_social=$watermarkNumSocial" + "&type_social=$typeSocial"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is WatermarkStats) return false

    if (portal != other.portal) return false
    if (keyFeature != other.keyFeature) return false
    if (pageType != other.pageType) return false
    if (watermark != other.watermark) return false
    if (tab != other.tab) return false
    if (watermarkNumLogo != other.watermarkNumLogo) return false
    if (watermarkNumName != other.watermarkNumName) return false
    if (watermarkNumSocial != other.watermarkNumSocial) return false
    if (typeSocial != other.typeSocial) return false

    return true
  }

  override fun hashCode(): Int {
    // Starts from an Int, so the later lines add Byte and Short values through Int's plus
    // overloads, widening each one before it is added.
    var result = portal.toInt()
    result = 31 * result + keyFeature
    result = 31 * result + pageType
    result = 31 * result + watermark
    result = 31 * result + tab
    result = 31 * result + watermarkNumLogo
    result = 31 * result + watermarkNumName
    result = 31 * result + watermarkNumSocial
    result = 31 * result + typeSocial
    return result
  }
}
