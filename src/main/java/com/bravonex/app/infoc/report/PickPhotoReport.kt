/*
 * Builds the pick-photo analytics event and keeps timers, shared across the whole process, for how
 * long the picker and its layout view stay open. Screen code starts and pauses the display and
 * layout timers through the companion. It then reads their totals with getDisplaySeconds or
 * getLayoutMillis, which return a value and reset only when given a leaving act. Those totals go
 * into the constructor with the media counts from countVideos and countPhotos. toString renders
 * the event as key=value pairs joined by &, reading portal and feature from StatsContext at that
 * moment rather than from the instance.
 */
package com.bravonex.app.infoc.report

import com.bravonex.app.release.ImageInfo
import com.bravonex.baselib.analytics.event.BaseEvent
import com.bravonex.baselib.analytics.event.StatsContext

data class PickPhotoReport(
        val act: Act = PickPhotoReport.Act.DISPLAY,
        val pickPhoto: Int = 0,
        val pickVideo: Int = 0,
        val stayTime: Long = 0L,
        val loading: Long = 0L,
        val tabAll: Int = 0,
        val videos: Int = 0,
        val photos: Int = 0,
        val zoomAll: Int = 0,
        val searchResult: String = "") : BaseEvent() {

    /**
     * Nine-argument form for callers without a search result; it passes an empty searchResult.
     */
    constructor(
            act: Act,
            pickPhoto: Int,
            pickVideo: Int,
            stayTime: Long,
            loading: Long,
            tabAll: Int,
            videos: Int,
            photos: Int,
            zoomAll: Int) : this(act, pickPhoto, pickVideo, stayTime, loading, tabAll, videos, photos, zoomAll, "")

    /**
     * Timer state lives in the companion, so every instance shares it and it outlives any one
     * event; a start stamp of 0 means that timer is not running.
     */
    companion object {
        // Start timestamps and accumulated durations, in milliseconds
        private var displayStart = 0L
        private var displayAccumulated = 0L
        private var layoutStart = 0L
        private var layoutAccumulated = 0L

        fun resetTimers() {
            displayStart = 0L
            displayAccumulated = 0L
            layoutStart = 0L
            layoutAccumulated = 0L
        }

        // Reads the page source held in StatsContext at call time; the OTHER case and any unknown
        // source both give Portal.OTHER.
        fun getPortal(): Portal = when (StatsContext.currentSource) {
            StatsContext.PageSource.MAIN.getValue() -> Portal.MAIN_FUNC
            StatsContext.PageSource.SHARE_VIA.getValue() -> Portal.SHARE_VIA
            StatsContext.PageSource.OTHER.getValue() -> Portal.OTHER
            else -> Portal.OTHER
        }

        fun getKeyFeature(): KeyFeature = when (StatsContext.currentFunction) {
            StatsContext.PageFunction.WATERMARK.getValue() -> KeyFeature.WATERMARK
            StatsContext.PageFunction.GRID.getValue() -> KeyFeature.GRID
            StatsContext.PageFunction.EDIT.getValue() -> KeyFeature.EDIT
            StatsContext.PageFunction.BATCH.getValue() -> KeyFeature.BATCH
            else -> KeyFeature.UNKNOWN
        }

        // Tabs 0, 1 and 2 map to all, video and photo; any other index, negative included, falls
        // back to the all tab.
        fun getActForTab(tabIndex: Int): Act = when (tabIndex) {
            0 -> Act.DISPLAY_TAB_ALL
            1 -> Act.DISPLAY_TAB_VIDEO
            2 -> Act.DISPLAY_TAB_PHOTO
            else -> Act.DISPLAY_TAB_ALL
        }

        // Overwrites the start stamp without folding in a running span, so pause before starting
        // again to keep that span.
        fun startDisplayTimer() {
            displayStart = System.currentTimeMillis()
        }

        fun pauseDisplayTimer() {
            // A stopped timer is skipped, so a repeated pause adds nothing.
            if (displayStart > 0) {
                displayAccumulated += System.currentTimeMillis() - displayStart
                displayStart = 0L
            }
        }

        // Only leaving acts close the timer; the result is in seconds
        fun getDisplaySeconds(act: Act): Long = when (act) {
            // These five acts end the stay; for every other act the timer keeps its state and 0 is
            // returned.
            PickPhotoReport.Act.NEXT_STEP,
            PickPhotoReport.Act.BACK_KEY,
            PickPhotoReport.Act.BACK_IN_ACTION_BAR,
            PickPhotoReport.Act.CLICK_MORE_LAYOUT,
            PickPhotoReport.Act.CLICK_LAYOUT_PREVIEW -> {
                // Adds the running span, if any, then clears both fields so the next stay counts
                // from zero; 4500 ms accumulated plus 2300 ms running gives 6800 ms, returned as 6
                // because the division truncates.
                val total = displayAccumulated + (if (displayStart > 0) System.currentTimeMillis() - displayStart else 0L)
                displayAccumulated = 0L
                displayStart = 0L
                total / 1000L
            }
            else -> 0L
        }

        fun startLayoutTimer() {
            layoutStart = System.currentTimeMillis()
        }

        fun pauseLayoutTimer() {
            if (layoutStart > 0) {
                layoutAccumulated += System.currentTimeMillis() - layoutStart
                layoutStart = 0L
            }
        }

        // Only leaving acts close the timer; the result is in milliseconds
        fun getLayoutMillis(act: Act): Long = when (act) {
            PickPhotoReport.Act.NEXT_STEP,
            PickPhotoReport.Act.BACK_KEY,
            PickPhotoReport.Act.BACK_IN_ACTION_BAR,
            PickPhotoReport.Act.CLICK_MORE_LAYOUT,
            PickPhotoReport.Act.CLICK_LAYOUT_PREVIEW -> {
                // Same close-and-reset as the display timer, but the total stays in milliseconds:
                // 800 ms accumulated plus 150 ms running returns 950.
                val total = layoutAccumulated + (if (layoutStart > 0) System.currentTimeMillis() - layoutStart else 0L)
                layoutAccumulated = 0L
                layoutStart = 0L
                total
            }
            else -> 0L
        }

        // Counts entries whose hasMask() is true as videos; a null list gives 0.
        fun countVideos(list: List<ImageInfo>?): Int {
            return list?.count { it.hasMask() } ?: 0
        }

        // Counts the entries countVideos leaves out, so for a non-null list the two counts add up
        // to its size.
        fun countPhotos(list: List<ImageInfo>?): Int {
            return list?.count { !it.hasMask() } ?: 0
        }
    }

    enum class Portal(val value: Byte) {
        OTHER(0),
        MAIN_FUNC(1),
        SHARE_VIA(2)
    }

    enum class KeyFeature(val value: Byte) {
        UNKNOWN(0),
        WATERMARK(1),
        GRID(2),
        EDIT(3),
        BATCH(4)
    }

    /**
     * The byte value, not the ordinal, is what gets reported, and the values skip numbers, so give
     * a new act an unused value.
     */
    enum class Act(val value: Byte) {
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
        DOWNLOAD_PHOTO_FROM_UNSPLASH(41),
        UNSPLASH_SEARCH_PAGE(42),
        UNSPLASH_SEARCH_SHOW_RESULT(43),
        UNSPLASH_SEARCH_CLICK_HISTORY(44),
        UNSPLASH_SEARCH_CLICK_TRENDING(45)
    }

    override fun getEventName() = "bizny_pickphoto"

    override fun toString(): String {
        // Int fields pass through toByte, so counts outside -128..127 wrap (200 becomes -56);
        // stayTime and loading are cut to Int, and searchResult goes in as is.
        return "portal=${getPortal().value.toInt()}&keyfeature=${getKeyFeature().value.toInt()}&act=${act.value.toInt()}&pickphoto=${pickPhoto.toByte().toInt()}&pickvideo=${pickVideo.toByte().toInt()}&staytime=${stayTime.toInt()}&loading=${loading.toInt()}&tab_all=${tabAll.toByte().toInt()}&videos=${videos.toByte().toInt()}&photos=${photos.toByte().toInt()}&zoom_all=${zoomAll.toByte().toInt()}&searchresult=${searchResult}"
    }
}
