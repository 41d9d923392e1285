/*
 * Builds the "bizny_savepopup" analytics event for the save dialog, rendering portal, action,
 * quality, format, save path and slideshow quality as &-joined key=value pairs. Key feature and
 * format are not stored; they are derived when the string is built, from AppState, ImageContainer
 * and device settings. The ReportSource companion maps the current mode and the device's save
 * resolution to a Quality value.
 */
package com.bravonex.app.infoc.report

import com.bravonex.app.common.AppState
import com.bravonex.app.release.DeviceUtils
import com.bravonex.app.release.ImageContainer
import com.bravonex.baselib.analytics.event.BaseEvent
import com.bravonex.baselib.common.TheApplication

data class SavePopupReport(
    private val portal: Portal,
    private val act: SaveAct,
    private val savePath: SavePath,
    private val quality: Quality,
    private val slideshowQuality: SlideshowQuality) : BaseEvent() {
  enum class Portal(val value: Byte) {
    OTHER(0),
    MAIN(1),
    SHARE_VIA(2)
  }
  enum class KeyFeature(val value: Byte) {
    UNKNOWN(0),
    WATERMARK(1),
    GRID(2),
    EDIT(3),
    BATCH(4)
  }
  enum class SaveAct(val value: Byte) {
    UNKNOWN(0),
    SHOW_DIALOG(1),
    CLICK_SAVE_BUTTON(2),
    CLICK_CLOSE_BUTTON(3),
    CLICK_DONOT_SHOW_AGAIN(4),
  }
  enum class Quality(val value: Byte) {
    NONE(0),
    Q480P(1),
    Q720P(2),
    Q1024P(3),
    Q1080P(4),
    Q1660P(5),
    Q1920P(6),
    Q2048P(7),
    Q2560P(8)
  }
  enum class Format(val value: Byte) {
    NONE(0),
    JPG(1),
    PNG(2),
    VIDEO(3),
  }
  enum class SavePath(val value: Byte) {
    NONE(0),
    MODIFIED(1),
    NO_MODIFIED(2)
  }
  enum class SlideshowQuality(val value: Byte) {
    NONE(0),
    HIGH(1),
    MEDIUM(2),
    LOW(3),
    HD(4)
  }

  override fun getEventName() = "bizny_savepopup"

  override fun toString(): String {
    return "portal=${portal.value}&keyfeature=${keyFeature().value}&act=${act.value}&quality=${quality.value}&format=${format().value}&savepath=${savePath.value}&slideshowquality=${slideshowQuality.value}"
  }

  /**
   * Mode checks run first, so BATCH is reported only when AppState.currentMode is neither 0 nor 5;
   * with mode 0 and batch processing on, the result is GRID.
   */
  private fun keyFeature(): KeyFeature {
    return when {
      AppState.currentMode == 0 -> KeyFeature.GRID
      AppState.currentMode == 5 -> KeyFeature.EDIT
      ImageContainer.getInstance().isBatchProcessingMode -> KeyFeature.BATCH
      else -> KeyFeature.UNKNOWN
    }
  }

  private fun format(): Format {
    // This method only ever returns JPG or PNG; it never returns NONE or VIDEO.
    return if(!DeviceUtils.isDefaultPhotoFormat(TheApplication.getAppContext())) Format.PNG else Format.JPG
  }

  companion object ReportSource {
    // Modes 2 and 3 always report the lowest quality
    fun current(): Quality = if (AppState.currentMode == 2 || AppState.currentMode == 3) {
      Quality.Q480P
    } else {
      // Only the eight exact resolutions listed map to a quality; any other value, such as 1440,
      // gives NONE.
      when (DeviceUtils.getSaveResolution(TheApplication.getAppContext())) {
        480 -> Quality.Q480P
        720 -> Quality.Q720P
        1024 -> Quality.Q1024P
        1080 -> Quality.Q1080P
        1660 -> Quality.Q1660P
        1920 -> Quality.Q1920P
        2048 -> Quality.Q2048P
        2560 -> Quality.Q2560P
        else -> Quality.NONE
      }
    }
  }
}
