/*
 * Describes one save-dialog analytics event and renders it as a key=value string under the event
 * name vido_savepopup. Portal, action, save path, quality and slideshow quality come from the
 * caller. Key feature and save format are derived from AppState and device settings inside
 * toString, so they reflect the moment the string is built. StatsSource.current() is the helper
 * callers can use to obtain the quality argument. equals and hashCode consider only the five
 * constructor values.
 */
package com.bravonex.app.infoc.editor

import com.bravonex.app.common.AppState
import com.bravonex.app.release.DeviceUtils
import com.bravonex.baselib.analytics.vido.BaseStats
import com.bravonex.baselib.common.TheApplication

/**
 * @param portal 用于标记是在哪个功能点调出弹框
 * @param act 弹框类型和点击事件
 * @param savePath 标记保存的是用户原始图片还是修改后的图片
 * @param quality 分辨率
 * @param slideshowQuality 选择高清，中等，低清的命令标识
 */
class SavePopupReport(
        private val portal: PopupPortal,
        private val act: PopupAction,
        private val savePath: SavePath,
        private val quality: Quality,
        private val slideshowQuality: SlideshowQuality)
    :BaseStats() {

    enum class PopupPortal(val value: Byte) {
        //无
        OTHER(0),
        //主界面
        MAIN(1),
        //applications
        SHARE_VIA(2),
    }

    enum class PopupKeyFeature(val value: Byte) {
        //其他
        UNKNOWN(0),
        //拼图二级界面
        GRID(1),
        //编辑模块
        EDIT(2)
    }

    enum class PopupAction(val value: Byte) {
        //默认
        UNKNOWN(0),
        //显示弹框
        SHOW_DIALOG(1),
        //点击保存按钮
        CLICK_SAVE_BUTTON(2),
        //点击close按钮
        CLICK_CLOSE_BUTTON(3),
        //点击不再显示
        CLICK_DONOT_SHOW_AGAIN(4),
    }

    /**
     * 保存路径
     */
    enum class SavePath(val value: Byte) {
        //其他
        NONE(0),
        //修改的图片（act是保存按钮时，保存的时修改过的原始图片）
        MODIFIED(1),
        //没修改的图片路径（act是保存按钮时，保存的时没有修改的原始图片）
        NO_MODIFIED(2)
    }

    enum class Quality(val value: Byte) {
        //其他
        NONE(0),
        //480P
        Q480P(1),
        //720P
        Q720P(2),
        //1024P
        Q1024P(3),
        //1080P
        Q1080P(4),
        //1660P
        Q1660P(5),
        //1920P
        Q1920P(6),
        //2048P
        Q2048P(7),
        //2560p
        Q2560P(8),
    }

    /**
     * saveFormat produces only JPG and PNG; this class never chooses NONE or VIDEO.
     */
    enum class SaveFormat(val value: Byte) {
        //无
        NONE(0),
        //JPG
        JPG(1),
        //PNG
        PNG(2),
        //保存格式是视频
        VIDEO(3)
    }

    enum class SlideshowQuality(val value: Byte) {
        //其他
        NONE(0),
        //高清
        HIGH(1),
        //中等
        MEDIUM(2),
        //低清
        LOW(3),
        //全清
        HD(4)
    }

    companion object StatsSource {
        fun current(): Quality {
            // Modes 2 and 3 report 480P whatever the device setting is. Other modes translate the
            // numeric save resolution to its code, e.g. 1080 gives Q1080P (4) and an unlisted
            // value such as 900 gives NONE.
            return if (AppState.currentMode == 2 || AppState.currentMode == 3) {
                Quality.Q480P
            } else {
                val context = TheApplication.getAppContext()
                when (DeviceUtils.getSaveResolution(context)) {
                    480 -> { Quality.Q480P }
                    720 -> { Quality.Q720P }
                    1024 -> { Quality.Q1024P }
                    1080 -> { Quality.Q1080P }
                    1660 -> { Quality.Q1660P }
                    1920 -> { Quality.Q1920P }
                    2048 -> { Quality.Q2048P }
                    2560 -> { Quality.Q2560P }
                    else -> { Quality.NONE }
                }
            }
        }
    }

    override fun getEventName(): String {
        return "vido_savepopup"
    }

    /**
     * Keyfeature and format come from the two private helpers below, each reading current state.
     * The other five values are the constructor arguments.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("portal=").append(portal.value)
                .append("&keyfeature=").append(currentKeyFeature().value)
                .append("&act=").append(act.value)
                .append("&quality=").append(quality.value)
                .append("&format=").append(saveFormat().value)
                .append("&savepath=").append(savePath.value)
                .append("&slideshowquality=").append(slideshowQuality.value)
        return builder.toString()
    }

    /**
     * Reads AppState.currentMode at call time. 0 maps to GRID and 5 to EDIT, and every other mode,
     * including 2 and 3 used in current(), reports UNKNOWN.
     */
    private fun currentKeyFeature(): PopupKeyFeature {
        return when (AppState.currentMode) {
            0 -> {
                PopupKeyFeature.GRID
            }
            5 -> {
                PopupKeyFeature.EDIT
            }
            else -> {
                PopupKeyFeature.UNKNOWN
            }
        }
    }

    /**
     * Picks PNG when isDefaultPhotoFormat returns false and JPG when it returns true.
     */
    private fun saveFormat(): SaveFormat {
        val context = TheApplication.getAppContext()
        return if (!DeviceUtils.isDefaultPhotoFormat(context)) {
            SaveFormat.PNG
        } else {
            SaveFormat.JPG
        }
    }

    /**
     * Key feature and save format are left out because they are computed rather than stored. Equal
     * reports can therefore still produce different strings if app state changes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SavePopupReport) return false

        if (portal != other.portal) return false
        if (act != other.act) return false
        if (savePath != other.savePath) return false
        if (quality != other.quality) return false
        if (slideshowQuality != other.slideshowQuality) return false

        return true
    }

    /**
     * Folds the same five fields as equals with the 31 multiplier, which keeps hashCode consistent
     * with equals.
     */
    override fun hashCode(): Int {
        var result = portal.hashCode()
        result = 31 * result + act.hashCode()
        result = 31 * result + savePath.hashCode()
        result = 31 * result + quality.hashCode()
        result = 31 * result + slideshowQuality.hashCode()
        return result
    }
}
