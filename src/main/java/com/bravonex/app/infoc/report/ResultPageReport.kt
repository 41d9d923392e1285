/*
 * Builds the result-page analytics event from values the caller supplies, plus portal and feature
 * codes read from StatsContext when toString runs. The companion helpers sort a ShareInfo into a
 * format and count the images held in the ImageContainer singleton by their hasMask() flag.
 * toString joins everything as key=value pairs separated by &.
 */
package com.bravonex.app.infoc.report

import com.bravonex.app.cloud.share.newshare.ShareInfo
import com.bravonex.app.release.ImageContainer
import com.bravonex.baselib.analytics.event.BaseEvent
import com.bravonex.baselib.analytics.event.StatsContext

/**
 * No field has a default here, so every value must be passed.
 */
data class ResultPageReport(
        val act: Act,
        val format: Format,
        val stayTime: Int,
        val more: String,
        val shareLabel: String,
        val videoNb: Int,
        val photoNb: Int,
        val shareIcon: ShareIcon) : BaseEvent() {
    companion object {
        /**
         * Only MAIN and SHARE_VIA are matched; every other source, unknown included, becomes
         * OTHER.
         */
        fun getPortal(): Portal = when (StatsContext.currentSource) {
            StatsContext.PageSource.MAIN.getValue() -> Portal.MAIN_FUNC
            StatsContext.PageSource.SHARE_VIA.getValue() -> Portal.SHARE_VIA
            else -> Portal.OTHER
        }

        /**
         * An unmatched function maps to OTHER, code 0, the same code as UNKNOWN in the pick-photo
         * event.
         */
        fun getKeyFeature(): KeyFeature = when (StatsContext.currentFunction) {
            StatsContext.PageFunction.WATERMARK.getValue() -> KeyFeature.WATERMARK
            StatsContext.PageFunction.GRID.getValue() -> KeyFeature.GRID
            StatsContext.PageFunction.EDIT.getValue() -> KeyFeature.EDIT
            StatsContext.PageFunction.BATCH.getValue() -> KeyFeature.BATCH
            else -> KeyFeature.OTHER
        }

        /**
         * GIF is tested first, so an item flagged as both GIF and video reports GIF; an item that
         * is neither reports PHOTO.
         */
        fun getFormat(item: ShareInfo): Format = when {
            item.isGifType -> Format.GIF
            item.isVideoType -> Format.VIDEO
            else -> Format.PHOTO
        }

        /**
         * Reads the shared container at call time; a null image list gives 0, and this count plus
         * countSelectedImages equals the list size.
         */
        fun countNotSelectedImages(): Int {
            return ImageContainer.getInstance().images?.count { !it.hasMask() } ?: 0
        }

        fun countSelectedImages(): Int {
            return ImageContainer.getInstance().images?.count { it.hasMask() } ?: 0
        }
    }

    enum class Portal(val value: Byte) {
        OTHER(0),
        MAIN_FUNC(1),
        SHARE_VIA(2)
    }

    enum class KeyFeature(val value: Byte) {
        OTHER(0),
        WATERMARK(1),
        GRID(2),
        EDIT(3),
        BATCH(4)
    }

    enum class Format(val value: Byte) {
        VIDEO(1),
        PHOTO(2),
        GIF(3)
    }

    enum class ShareIcon(val value: Byte) {
        UNKNOWN(0),
        INSTAGRAM(1),
        FACEBOOK(2),
        WHATSAPP(3),
        LINE(4)
    }

    /**
     * Declaration order does not follow the byte values (SHARE_PG is 4 but listed after SAVE_DONE
     * at 50), so only value matters.
     */
    enum class Act(val value: Byte) {
        UNKNOWN(0),
        DISPLAY(1),
        BACK(2),
        HOME_ICON(21),
        BACK_KEY(22),
        HOME_KEY(23),
        TRY_AGAIN(24),
        LIGHT_BOX(40),
        LIGHT_BOX_SCALE(41),
        PREVIEW(44),
        SAVE_DONE(50),
        SHARE_PG(4),
        SHARE_IG(5),
        SHARE_PATH(6),
        SHARE_BBM(7),
        SHARE_WHATSAPP(8),
        SHARE_FB(9),
        SHARE_LINE(10),
        SHARE_SNAPCHAT(11),
        SHARE_WECHAT(12),
        SHARE_MMS(13),
        SHARE_TWITTER(14),
        SHARE_FB_MESSENGER(15),
        SHARE_WECHAT_FRIEND_CIRCLE(16),
        SHARE_QQ(17),
        SHARE_QQ_SPACE(18),
        SHARE_WEIBO(19),
        SHARE_MORE(20),
        SHARE_PINTEREST(27),
        SHARE_GMAIL(28),
        SHARE_VIBER(29),
        SHARE_MORE_SHARE(43),
        SHARE_FB_LITE(51),
        SHARE_SHARE_DISPLAY(52),
        SHARE_IG_STORY(74),
        CLICK_REMOVE_AD(35)
    }

    override fun getEventName() = "bizny_resultpage"

    override fun toString(): String {
        // stayTime, videoNb and photoNb are narrowed to a byte, so a stay of 130 becomes -126;
        // more and shareLabel go in as is.
        return "portal=${getPortal().value.toInt()}&keyfeature=${getKeyFeature().value.toInt()}&format=${format.value.toInt()}&act=${act.value.toInt()}&staytime=${stayTime.toByte().toInt()}&more=${more}&share_label=${shareLabel}&video_nb=${videoNb.toByte().toInt()}&photo_nb=${photoNb.toByte().toInt()}&share_icon=${shareIcon.value.toInt()}"
    }
}
