/*
 * Describes one result-page analytics event and renders it as an ampersand-joined key=value string
 * under the event name vido_resultpage. Callers pass the action, format, stay time, more, share
 * label, counts and share icon into the constructor. Portal and key feature are not stored:
 * toString looks them up from StatsState each time it runs, so the same report can print
 * differently if that state changes between calls. The companion helpers let callers derive the
 * format and the two image counts before building a report. equals and hashCode cover only the
 * constructor values.
 */
package com.bravonex.app.infoc.editor

import com.bravonex.app.cloud.share.newshare.ShareInfo
import com.bravonex.app.release.ImageContainer
import com.bravonex.baselib.analytics.vido.BaseStats
import com.bravonex.baselib.analytics.vido.StatsState

/**
 * @param format 分享视频还是图片
 * @param stayTime 停留时间
 * @param more 附加标记
 */
class ResultPageReport(
        private val act: ResultAction,
        private val format: ResultFormat,
        private val stayTime: Int,
        private val more: String,
        private val shareLabel: String,
        private val videoCount: Int,
        private val photoCount: Int,
        private val shareIcon: ShareIcon)
    :BaseStats() {

    /**
     * Written as portal, but callers never pass it: getPortal chooses it from the current
     * StatsState feature.
     */
    enum class ResultPortal(val value: Byte) {
        //未知
        OTHER(0),
        //从软件直接进完成页
        MAIN_FUNC(1),
        //软件申请接收分享来的图片/视频后，进入完成页面（App作为别的App的分享对象，可进行选择，处理，保存，分享的App会由此上报）
        SHARE_VIA(2),
    }

    enum class ResultKeyFeature(val value: Byte) {
        //未知
        OTHER(0),
        //拼图功能处进入的完成页
        GRID(1),
        //编辑功能处进入的完成页
        EDIT(2)
    }

    enum class ResultFormat(val value: Byte) {
        //分享视频动画
        VIDEO(1),
        //分享图片
        PHOTO(2)
    }

    /**
     * The codes do not follow declaration order and skip numbers. toString writes the byte value,
     * not the ordinal, so entries can be reordered, but changing a value changes what is reported.
     */
    enum class ResultAction(val value: Byte) {
        //未知
        UNKNOWN(0),
        //进入该页面
        DISPLAY(1),
        //点击back退出
        BACK(2),
        //点击app内返回main页面的icon和text(Home)
        HOME_ICON(21),
        //点击手机backkey主动退出
        BACK_KEY(22),
        //点击手机home键主动退出
        HOME_KEY(23),
        //点击try again
        TRY_AGAIN(24),
        //点击封面大图
        LIGHT_BOX(40),
        //完成页点击图片后展开的lightbox页面上点击缩放键
        LIGHT_BOX_SCALE(41),
        //lightbox上视频完成界面点击预览Preview Icon
        PREVIEW(44),
        //lightbox上点击Save图标
        SAVE_DONE(50),
        //点击SHARE-PG
        SHARE_PG(4),
        //点击SHARE-IG
        SHARE_IG(5),
        //点击SHARE-PATH
        SHARE_PATH(6),
        //点击SHARE-BBM
        SHARE_BBM(7),
        //点击SHARE-WHATSAPP
        SHARE_WHATSAPP(8),
        //点击SHARE-FB
        SHARE_FB(9),
        //点击SHARE-LINE
        SHARE_LINE(10),
        //点击SHARE-SNAPCHAT
        SHARE_SNAPCHAT(11),
        //点击SHARE-WECHAT
        SHARE_WECHAT(12),
        //点击SHARE-MMS/SHARE-WECHATGROUP
        SHARE_MMS(13),
        //点击SHARE-TWITTER
        SHARE_TWITTER(14),
        //点击SHARE-FB messenger
        SHARE_FB_MESSENGER(15),
        //点击SHARE-WECHAT moment
        SHARE_WECHAT_FRIEND_CIRCLE(16),
        //点击SHARE-QQ
        SHARE_QQ(17),
        //点击SHARE-QQMOMENT
        SHARE_QQ_SPACE(18),
        //点击SHARE-WEIBO
        SHARE_WEIBO(19),
        //点击SHARE-more图标打开系统分享列表栏(other)
        SHARE_MORE(20),
        //点击SHARE-PINTEREST
        SHARE_PINTEREST(27),
        //点击SHARE-GMAIL
        SHARE_GMAIL(28),
        //点击SHARE-VIBER
        SHARE_VIBER(29),
        //点击MORESHARE图标
        SHARE_MORE_SHARE(43),
        //分享到FB LITE
        SHARE_FB_LITE(51),
        //lightbox上点击share图标
        SHARE_SHARE_DISPLAY(52),
        //分享到IG STORY
        SHARE_IG_STORY(74),
        //点击去广告按钮
        CLICK_REMOVE_AD(35),
    }

    enum class ShareIcon(val value: Byte) {
        //默认
        UNKNOWN(0),
        //ig
        INSTAGRAM(1),
        //facebook
        FACEBOOK(2),
        //whatsapp
        WHATSAPP(3),
        //line
        LINE(4)
    }

    companion object {
        /**
         * 获取入口
         */
        fun getPortal(): ResultPortal {
            // Compares the raw feature value against each Feature constant's value. Any feature
            // other than MAIN or SHARE_VIA falls back to OTHER.
            val feature = StatsState.getCurrentFeature()
            return when (feature) {
                StatsState.Feature.MAIN.value -> ResultPortal.MAIN_FUNC
                StatsState.Feature.SHARE_VIA.value -> ResultPortal.SHARE_VIA
                else -> ResultPortal.OTHER
            }
        }

        /**
         * 获取模式
         */
        fun getKeyFeature(): ResultKeyFeature {
            // Follows the same pattern as getPortal: only the GRID and EDIT mode values map to a
            // named key feature, and every other mode value gives OTHER.
            val mode = StatsState.getCurrentMode()
            return when (mode) {
                StatsState.Mode.GRID.value -> ResultKeyFeature.GRID
                StatsState.Mode.EDIT.value -> ResultKeyFeature.EDIT
                else -> ResultKeyFeature.OTHER
            }
        }

        /**
         * 分享格式，视频还是图片
         */
        fun getFormat(item: ShareInfo): ResultFormat {
            return if (item.isVideoType) {
                ResultFormat.VIDEO
            } else {
                ResultFormat.PHOTO
            }
        }

        /**
         * 未选中的图片数量
         */
        fun countUnselected(): Int {
            // Counts images whose hasMask() is false, and a null image list yields 0 rather than
            // throwing. Together with countSelected the two results add up to the list size, e.g.
            // 5 images with 2 masked give 3 and 2.
            return ImageContainer.getInstance().images?.count { !it.hasMask() } ?: 0
        }

        /**
         * 已选的图片
         */
        fun countSelected(): Int {
            return ImageContainer.getInstance().images?.count { it.hasMask() } ?: 0
        }
    }

    override fun getEventName(): String {
        return "vido_resultpage"
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // The Int fields are narrowed with toByte(), which keeps only the low 8 bits. A stayTime
        // of 200 prints as -56 and 300 prints as 44, and the same wrap applies to video_nb and
        // photo_nb.
        builder.append("portal=").append(getPortal().value)
                .append("&keyfeature=").append(getKeyFeature().value)
                .append("&format=").append(format.value)
                .append("&act=").append(act.value)
                .append("&staytime=").append(stayTime.toByte())
                .append("&more=").append(more)
                .append("&share_label=").append(shareLabel)
                .append("&video_nb=").append(videoCount.toByte())
                .append("&photo_nb=").append(photoCount.toByte())
                .append("&share_icon=").append(shareIcon.value)
        return builder.toString()
    }

    /**
     * Compares only the eight constructor values. Portal and key feature are left out because they
     * are not fields, so two equal reports may still print differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResultPageReport) return false

        if (act != other.act) return false
        if (format != other.format) return false
        if (stayTime != other.stayTime) return false
        if (more != other.more) return false
        if (shareLabel != other.shareLabel) return false
        if (videoCount != other.videoCount) return false
        if (photoCount != other.photoCount) return false
        if (shareIcon != other.shareIcon) return false

        return true
    }

    /**
     * Combines the same eight fields as equals with the usual 31 multiplier, adding the Int fields
     * directly. Equal reports therefore always hash alike.
     */
    override fun hashCode(): Int {
        var result = act.hashCode()
        result = 31 * result + format.hashCode()
        result = 31 * result + stayTime
        result = 31 * result + more.hashCode()
        result = 31 * result + shareLabel.hashCode()
        result = 31 * result + videoCount
        result = 31 * result + photoCount
        result = 31 * result + shareIcon.hashCode()
        return result
    }


}
