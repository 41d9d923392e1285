/*
 * Describes one "bizny_edit" analytics event for the photo edit page, made of a portal, a key
 * feature, an act and a stay time. The companion functions derive these from app state: getPageId
 * maps a save popup portal and getSessionId picks a KeyFeature. The two counters tally images in
 * ImageContainer. toString joins key=value pairs with "&" and calls the counters only then, so the
 * counts reflect the container when the string is built, not when the event was created.
 */
package com.bravonex.app.infoc.report

import com.bravonex.app.common.AppState
import com.bravonex.app.release.ImageContainer
import com.bravonex.baselib.analytics.event.BaseEvent

/**
 * 文件说明：经典照片编辑页面业务上报
 */
class BiznyEditReport(
    private val portal: Portal, private
    val keyFeature: KeyFeature, private
    val act: Act, private
    val staytime: Int
) : BaseEvent() {

    companion object {

        /**
         * MAIN becomes MAIN_FUNC and SHARE_VIA stays SHARE_VIA; any other SavePopupReport portal
         * falls to OTHER.
         */
        fun getPageId(act: SavePopupReport.Portal): Portal {
            val actionFrom = when (act) {
                SavePopupReport.Portal.MAIN -> {
                    Portal.MAIN_FUNC
                }
                SavePopupReport.Portal.SHARE_VIA -> {
                    Portal.SHARE_VIA
                }
                else -> {
                    Portal.OTHER
                }
            }
            return actionFrom
        }

        fun getSessionId(): KeyFeature {
            val imageContainer = ImageContainer.getInstance()
            // The branches are tested in order, so watermark mode wins over batch mode, and
            // currentMode matters only when neither is on: 0 gives GRID, 5 gives EDIT and any
            // other value UNKNOWN.
            return when {
                imageContainer.isWatermarkMode() -> {
                    KeyFeature.WATERMARK
                }
                ImageContainer.getInstance().isBatchProcessingMode -> {
                    KeyFeature.BATCH
                }
                AppState.currentMode == 0 -> {
                    KeyFeature.GRID
                }
                AppState.currentMode == 5 -> {
                    KeyFeature.EDIT
                }
                else -> {
                    KeyFeature.UNKNOWN
                }
            }
        }

        /**
         * For the listed acts this counts non-null images whose hasMask() is true; every other
         * act, and a null image list, gives 0.
         */
        fun countSelectedImages(act: Act): Byte {
            return when (act) {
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
                    var count = 0
                    ImageContainer.getInstance().images?.forEach {
                        it?.takeIf { it.hasMask() }?.run {
                            count += 1
                        }
                    }
                    // toByte keeps only the low eight bits, so a count above 127 wraps, e.g. 130
                    // becomes -126.
                    count.toByte()
                }
                else -> {
                    0
                }
            }
        }

        /**
         * Counts the non-null images without a mask, for the same acts and with the same wrap to a
         * byte.
         */
        fun countUnselectedImages(act: Act): Byte {
            return when (act) {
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
                    var count = 0
                    ImageContainer.getInstance().images?.forEach {
                        it?.takeIf { !it.hasMask() }?.run {
                            count += 1
                        }
                    }
                    count.toByte()
                }
                else -> {
                    0
                }
            }
        }
    }

    /**
     * toString writes these value bytes into the report, not the enum names.
     */
    enum class Portal(val value: Byte) {
        OTHER(0),
        MAIN_FUNC(1),//勾包
        SHARE_VIA(2)//Share Via
    }

    enum class KeyFeature(val value: Byte) {
        UNKNOWN(0),
        WATERMARK(1),//加水印
        GRID(2),//拼图
        EDIT(3),//编辑页
        BATCH(4)//批量处理
    }

    enum class Act(val value: Byte) {
        UNKNOWN(0),
        DISPLAY(1),
        SAVE(2),//保存并显示保存弹窗
        SHARE(2),//分享并显示保存弹窗
        BACK_IN_ACTION_BAR(3),//点击退出
        BACK_KEY(4),//点击机身退出键
        HOME_KEY(10),//点击机身Home键
        RECENTLY_KEY(11),//点击机身切换键
        DO_NOTHING(12),//操作为空
        FIRST_DISPLAY(13),//展示结果页指示圈

        EDIT_PAGE_DISPLAY(14),//弹出编辑页面退出引导
        BACK_HINT_WINDOW_DISPLAY(15),//编辑页面退出引导展示
        BACK_HINT_WINDOW_CANCEL(16),//编辑页面点击取消(cancel)，返回上一个页面
        BACK_HINT_WINDOW_DISMISS(17),//编辑页面点击空白关闭弹窗

        FUNC_PROMPT(18),//编辑页面底部功能栏提示
        GESTURE_ROTATE(21),//点击编辑页面旋转
        ACTION_CLICK(22),//点击编辑页面UI编辑图/透明区域新增为选中状态
        ACTION_MOVE(23),//移动编辑页面UI
        ACTION_LONG_PRESS(24),//长按编辑页面UI至选中
        ACTION_LONG_PRESS_SWAP(25),// 长按编辑页面UI至替换
        GESTURE_SCALE(26),//缩放编辑页面UI
        ACTION_DOUBLE_CLICK(27),//双击编辑页面UI至抠图
        ACTION_ADJUST_BORDER(28),//编辑页面调整边框

        SAVE_WINDOW_DISPLAY(31),//保存后结果页展示
        SAVE_WINDOW_CLICK(32),//保存后点击结果页背景
    }

    /**
     * Example: MAIN_FUNC, EDIT, SAVE and staytime 5, with three unmasked images and one masked
     * image, give portal=1&keyfeature=3&act=2&staytime=5&photo_nb=3&video_nb=1.
     */
    override fun toString(): String {
        return "portal=${this.portal.value}&keyfeature=${this.keyFeature.value}&act=${this.act.value}" +
                "&staytime=${this.staytime}&photo_nb=${countUnselectedImages(act)}" +
                "&video_nb=${countSelectedImages(act)}"
    }

    override fun getEventName(): String {
        return "bizny_edit"
    }

    /**
     * Only the four constructor values are compared; the image counts are read live and play no
     * part in equality or hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BiznyEditReport) return false

        if (portal != other.portal) return false
        if (keyFeature != other.keyFeature) return false
        if (act != other.act) return false
        if (staytime != other.staytime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = portal.hashCode()
        result = 31 * result + keyFeature.hashCode()
        result = 31 * result + act.hashCode()
        result = 31 * result + staytime
        return result
    }
}
