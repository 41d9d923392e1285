/*
 * Builds the "vido_pickphoto" analytics event for the photo picker, rendering its counts and
 * durations as &-joined key=value pairs. Portal and key feature are not constructor fields;
 * toString reads them from StatsState when it is called. The companion keeps process-wide timers
 * for time spent picking and time spent in the layout. A mark call opens a span, an accumulate
 * call adds the open span to the running total, and a flush returns and clears that total, but
 * only for the closing acts.
 */
package com.bravonex.app.infoc.editor

import com.bravonex.app.release.ImageInfo
import com.bravonex.baselib.analytics.vido.BaseStats
import com.bravonex.baselib.analytics.vido.StatsState

data class VideoPickphotoReport(
    private val act: PickAct,
    private val pickPhoto: Int,
    private val pickVideo: Int,
    private val staytime: Long,
    private val loading: Long,
    private val tabAll: Int,
    private val videos: Int,
    private val photos: Int,
    private val zoomAll: Int) : BaseStats() {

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

  enum class PickAct(val value: Byte) {
    DISPLAY(1),
    NEXT_STEP(2),
    BACK_KEY(3),
    HOME_KEY(4),
    RECENTLY_KEY(5),
    BACK_IN_ACTION_BAR(6),
    NO_SELECT_ANY_PHOTOS(7),
    CLICK_CAMERA(8),
    FIRST_TIME_SHOW(9),
    DISPLAY_TAB_ALL(11),
    DISPLAY_TAB_VIDEO(12),
    DISPLAY_TAB_PHOTO(13),
    CLICK_ALBUM(14),
    CLICK_CLOUD_ALBUM(15),
    CLICK_CLOUD_ALBUM_FACEBOOK(16),
    CLICK_CLOUD_ALBUM_FLICKER(17),
    CLICK_CLOUD_ALBUM_DROPBOX(18),
    CLICK_CLOUD_ALBUM_GOOGLE(19),
    DOWNLOAD_PHOTO_FROM_FACEBOOK(20),
    DOWNLOAD_PHOTO_FROM_FLICKER(21),
    DOWNLOAD_PHOTO_FROM_DROPBOX(22),
    DOWNLOAD_PHOTO_FROM_GOOGLE(23),
    CLICK_MY_FOLDER(25),
    CLICK_GOOGLE_PHOTO(26),
    DOWNLOAD_PHOTO_FROM_GOOGLE_PHOTO(27),
    EXCEED_GOOGLE_PHOTO_API_LIMITS(28),
    CLICK_LAYOUT_PREVIEW(29),
    DISPLAY_LAYOUT_DIALOG(30),
    CLICK_MORE_LAYOUT(31),
    OPEN_SELECTED_PHOTOS_LIST(32),
    CLOSE_SELECTED_PHOTOS_LIST(33),
    CLOSE_SELECTED_PHOTOS_LIST_BY_OUTSIDE_AREA(34),
    OPEN_SELECTED_PHOTOS_LIST_AUTOMATICALLY(35),
    CLICK_SHOW_BIG_IMAGE_PREVIEW(36),
    CLOSE_SELECTED_PHOTOS_LIST_BY_BACK_KEY(37),
    CLICK_CLEAR_ALL(38),
    CLOSE_BIG_IMAGE_PREVIEW(39),
    CLICK_TAB_UNSPLASH(40),
    DOWNLOAD_PHOTO_FROM_UNSPLASH(41)
  }

  override fun getEventName() = "vido_pickphoto"

  /**
   * Int counts are narrowed with toByte, which keeps the low eight bits, so a pickPhoto of 300 is
   * written as 44; staytime and loading are narrowed from Long to Int.
   */
  override fun toString(): String {
    return  "portal=${currentPortal().value}&keyfeature=${currentKeyFeature().value}&act=${act.value}&pickphoto=${pickPhoto.toByte()}&pickvideo=${pickVideo.toByte()}&staytime=${staytime.toInt()}&loading=${loading.toInt()}&tab_all=${tabAll.toByte()}&videos=${videos.toByte()}&photos=${photos.toByte()}&zoom_all=${zoomAll.toByte()}"
  }

  companion object {
    // Start timestamps and accumulated durations, in milliseconds
    private var pickStartTime = 0L
    private var pickDuration = 0L
    private var layoutStartTime = 0L
    private var layoutDuration = 0L

    fun markPickStart() {
      pickStartTime = System.currentTimeMillis()
    }

    fun accumulatePickDuration() {
      // A start of 0 means no timer is running, so nothing is added before markPickStart or after
      // a flush.
      if(pickStartTime > 0) {
        pickDuration += System.currentTimeMillis() - pickStartTime
        pickStartTime = 0
      }
    }

    // Returns the pick duration in seconds and resets the timer
    fun flushPickDuration(act: PickAct): Long = when(act) {
      // For any act other than these five, the timer is left untouched and 0 is returned, so time
      // keeps accumulating toward the next closing act.
      PickAct.NEXT_STEP,
      PickAct.BACK_KEY,
      PickAct.BACK_IN_ACTION_BAR,
      PickAct.CLICK_MORE_LAYOUT,
      PickAct.CLICK_LAYOUT_PREVIEW -> {
        // Adds any still-open span before dividing, then truncates to whole seconds: 2500 ms
        // accumulated plus 1800 ms running gives 4300 / 1000 = 4.
        val duration = (pickDuration + (if(pickStartTime > 0) System.currentTimeMillis() - pickStartTime else 0L)) / 1000
        // Both fields are cleared, so the next picking session starts from zero even when no
        // accumulate call came in between.
        pickDuration = 0
        pickStartTime = 0
        duration
      }
      else -> 0
    }

    fun markLayoutStart() {
      layoutStartTime = System.currentTimeMillis()
    }

    /**
     * Follows the same rule as accumulatePickDuration: a zero start means no span is open, so a
     * repeated call adds nothing.
     */
    fun accumulateLayoutDuration() {
      if(layoutStartTime > 0) {
        layoutDuration += System.currentTimeMillis() - layoutStartTime
        layoutStartTime = 0
      }
    }

    // Returns the layout duration in milliseconds and resets the timer
    fun flushLayoutDuration(act: PickAct): Long = when(act) {
      PickAct.NEXT_STEP,
      PickAct.BACK_KEY,
      PickAct.BACK_IN_ACTION_BAR,
      PickAct.CLICK_MORE_LAYOUT,
      PickAct.CLICK_LAYOUT_PREVIEW -> {
        // Unlike the pick duration, this value stays in milliseconds, so 2500 ms accumulated plus
        // 1800 ms running is returned as 4300.
        val duration = layoutDuration + (if(layoutStartTime > 0) System.currentTimeMillis() - layoutStartTime else 0L)
        layoutDuration = 0
        layoutStartTime = 0
        duration
      }
      else -> 0
    }

    /**
     * A null list gives 0. Items are counted by hasMask; this counts those without a mask, and
     * countVideos counts those with one.
     */
    fun countPhotos(list: List<ImageInfo>?): Int = list?.filter { !it.hasMask() }?.size ?: 0

    fun countVideos(list: List<ImageInfo>?): Int = list?.filter { it.hasMask() }?.size ?: 0

    /**
     * Indexes 0 to 2 select the all, video and photo tabs; any other index, including a negative
     * one, falls back to the all tab.
     */
    fun tabFromIndex(index: Int): PickAct = when(index) {
      0 -> PickAct.DISPLAY_TAB_ALL
      1 -> PickAct.DISPLAY_TAB_VIDEO
      2 -> PickAct.DISPLAY_TAB_PHOTO
      else -> PickAct.DISPLAY_TAB_ALL
    }

    /**
     * Compares the raw value from StatsState with each Feature's value; any unmatched value maps
     * to OTHER, the same as OTHER itself.
     */
    fun currentPortal(): Portal = when(StatsState.getCurrentFeature()) {
      StatsState.Feature.MAIN.value -> Portal.MAIN_FUNC
      StatsState.Feature.SHARE_VIA.value -> Portal.SHARE_VIA
      StatsState.Feature.OTHER.value -> Portal.OTHER
      else -> Portal.OTHER
    }

    /**
     * Only the GRID and EDIT mode values are recognised; any other mode gives UNKNOWN.
     */
    fun currentKeyFeature(): KeyFeature = when(StatsState.getCurrentMode()) {
      StatsState.Mode.GRID.value -> KeyFeature.GRID
      StatsState.Mode.EDIT.value -> KeyFeature.EDIT
      else -> KeyFeature.UNKNOWN
    }
  }
}
