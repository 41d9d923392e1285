/*
 * Builds the "vido_edit" analytics event: the constructor fixes portal, key feature, action and
 * stay time, and toString renders them as &-joined key=value pairs. The companion maps save-popup
 * portals and the global AppState mode to this event's enums. It also counts ImageContainer's
 * images when the string is built, splitting them by hasMask into photo_nb and video_nb.
 */
package com.bravonex.app.infoc.editor

import com.bravonex.app.common.AppState
import com.bravonex.app.infoc.report.SavePopupReport
import com.bravonex.app.release.ImageContainer
import com.bravonex.baselib.analytics.vido.BaseStats

data class VideoEditReport(
    private val portal: Portal,
    private val keyFeature: KeyFeature,
    private val act: Act,
    private val staytime: Int): BaseStats() {

  enum class Portal(val value: Byte) {
    OTHER(0),
    MAIN_FUNC(1),
    SHARE_VIA(2),
  }
  enum class KeyFeature(val value: Byte) {
    UNKNOWN(0),
    GRID(1),
    EDIT(2),
  }
  enum class Act(val value: Byte) {
    UNKNOWN(0x0),
    DISPLAY(0x1),
    SAVE(0x2),
    SHARE(0x2),
    BACK_IN_ACTION_BAR(0x3),
    BACK_KEY(0x4),
    HOME_KEY(0xa),
    RECENTLY_KEY(0xb),
    DO_NOTHING(0xc),
    FIRST_DISPLAY(0xd),
    EDIT_PAGE_DISPLAY(0xe),
    BACK_HINT_WINDOW_DISPLAY(0xf),
    BACK_HINT_WINDOW_CANCEL(0x10),
    BACK_HINT_WINDOW_DISMISS(0x11),
    FUNC_PROMPT(0x12),
    GESTURE_ROTATE(0x15),
    ACTION_CLICK(0x16),
    ACTION_MOVE(0x17),
    ACTION_LONG_PRESS(0x18),
    ACTION_LONG_PRESS_SWAP(0x19),
    GESTURE_SCALE(0x1a),
    ACTION_DOUBLE_CLICK(0x1b),
    ACTION_ADJUST_BORDER(0x1c),
    SAVE_WINDOW_DISPLAY(0x1f),
    SAVE_WINDOW_CLICK(0x20)
  }

  override fun getEventName() = "vido_edit"

  /**
   * photo_nb and video_nb are not stored fields; they are recomputed from ImageContainer each time
   * this string is built, so they reflect the container at that moment rather than at
   * construction.
   */
  override fun toString(): String {
    return  "portal=${portal.value}&keyfeature=${keyFeature.value}&act=${act.value}&staytime=${staytime}&photo_nb=${countPhotos(act)}&video_nb=${countVideos(act)}"
  }

  companion object companion {
    /**
     * Any portal other than MAIN and SHARE_VIA falls back to Portal.OTHER, and that includes OTHER
     * itself.
     */
    fun getPageId(act: SavePopupReport.Portal): Portal = when(act) {
      SavePopupReport.Portal.MAIN -> Portal.MAIN_FUNC
      SavePopupReport.Portal.SHARE_VIA -> Portal.SHARE_VIA
      else -> Portal.OTHER
    }

    /**
     * Only AppState.currentMode values 0 and 5 are recognised; every other mode gives UNKNOWN.
     */
    fun getSessionId(): VideoEditReport.KeyFeature = when {
      AppState.currentMode == 0 -> VideoEditReport.KeyFeature.GRID
      AppState.currentMode == 5 -> VideoEditReport.KeyFeature.EDIT
      else -> KeyFeature.UNKNOWN
    }

    /**
     * Counts only for the ten listed acts; any other act returns 0 without reading ImageContainer.
     * Unmasked images are counted, null entries are skipped because their null hasMask result
     * matches neither false nor true, and a null list gives 0.
     */
    fun countPhotos(act: Act): Byte {
      var ret: Byte = 0
      when(act) {
        Act.SAVE,
        Act.FIRST_DISPLAY,
        Act.GESTURE_ROTATE,
        Act.ACTION_CLICK,
        Act.ACTION_MOVE,
        Act.ACTION_LONG_PRESS,
        Act.ACTION_LONG_PRESS_SWAP,
        Act.GESTURE_SCALE,
        Act.ACTION_DOUBLE_CLICK,
        Act.ACTION_ADJUST_BORDER -> {
          var photos: Byte = 0
          ImageContainer.getInstance().images?.forEach { image ->
            if(image?.hasMask() == false) { photos++ }
          }
          ret = photos
        }
        else -> {

        }
      }
      return ret
    }

    /**
     * Counts masked images and otherwise mirrors countPhotos. With two unmasked images and one
     * masked image, SAVE gives video_nb=1 and photo_nb=2, while DISPLAY gives 0 for both.
     */
    fun countVideos(act: Act): Byte {
      var ret: Byte = 0
      when(act) {
        Act.SAVE,
        Act.FIRST_DISPLAY,
        Act.GESTURE_ROTATE,
        Act.ACTION_CLICK,
        Act.ACTION_MOVE,
        Act.ACTION_LONG_PRESS,
        Act.ACTION_LONG_PRESS_SWAP,
        Act.GESTURE_SCALE,
        Act.ACTION_DOUBLE_CLICK,
        Act.ACTION_ADJUST_BORDER -> {
          var videos: Byte = 0
          ImageContainer.getInstance().images?.forEach { image ->
            if(image?.hasMask() == true) { videos++ }
          }
          ret = videos
        }
        else -> {

        }
      }
      return ret
    }
  }
}
